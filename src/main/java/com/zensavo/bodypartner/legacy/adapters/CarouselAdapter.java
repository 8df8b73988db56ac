package com.zensavo.bodypartner.legacy.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.fragments.CarouselFragment;
import com.zensavo.bodypartner.legacy.layouts.CarouselLinearLayout;

import java.util.ArrayList;
import java.util.List;

/** CarouselAdapter class
 *
 * CarouselAdapter extends {@link FragmentStatePagerAdapter} that keeps track of "current" page in subviews and scale
 * Principle is that "current" page is saved in mCurrentPosition. Other pages have a small scale (= SMALL_SCALE),
 * the current one has the maximum scale (= BIG_SCALE)
 * Thus besides pagerAdapter's onPageScrolled, user of CarouselAdapter must notify himself of current item changes
 */
public class CarouselAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    public static final float BIG_SCALE = 1.0f;
    public static final int MAX_NUMBER_ELEMENT = 8;                                 //max number of element displayed
    private static final int UNSELECTED_COLOR = R.color.color_5;
    private static final int SELECTED_COLOR = R.color.color_1;
    private static final float DIFF_SCALE = 0.3f;                                   //difference between biggest and smallest element
    private static final float SMALL_SCALE = 0.7f;                                  //min scale must be BIG_SCALE-DIFF_SCALE

    private FragmentManager mFragmentManager;
    private Context mContext;
    private List<Fragment> mFragmentList;                                           //list of fragment that are containers of all views (title + picture) displayed in carousel
    private List<String> mPseudoList;
    private List<String> mPictureList;

    private int mCurrentPosition;                                                   //position of current item
    private boolean mHasBlankFragment;                                              //true when index 0 holds the blank fragment


    /**
     * With fewer than MAX_NUMBER_ELEMENT pseudos, a blank fragment takes index 0 and real items
     * shift by one. For example, 3 pseudos give getCount() 4 with items at 1..3, while 8 pseudos
     * give 8 items starting at 0. pictureList must be at least as long as pseudoList.
     */
    public CarouselAdapter(Context context, FragmentManager m, List<String> pseudoList, List<String> pictureList) {
        super(m);

        this.mContext = context;
        this.mFragmentManager = m;
        mFragmentList = new ArrayList<>();
        mPseudoList = pseudoList;
        mPictureList = pictureList;
        mHasBlankFragment = pseudoList.size() < MAX_NUMBER_ELEMENT;

        //if number of element if less than MAX_NUMBER_ELEMENT, a fragment with no picture and no title must be added at first position
        if (pseudoList.size() < MAX_NUMBER_ELEMENT)
            mFragmentList.add(CarouselFragment.newInstance(context, SMALL_SCALE, null, null));
        for (int i = 0; i < pseudoList.size(); i++) {
            //fragments are added to fragmentList in increasing order
            mFragmentList.add((CarouselFragment.newInstance(context, SMALL_SCALE, pseudoList.get(i), pictureList.get(i))));
        }
    }

    @Override
    /**
     * Return a Fragment corresponding to a view to be displayed at the given position
     */
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    /**
     * Return the number of views available
     */
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Always returns {@link #POSITION_NONE} so that every item is recreated
     * when {@link #notifyDataSetChanged()} is called.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    /**
     *
     * Update all items in carousel
     *
     * @param newTitleList the new list of titles to set
     * @param newPictureList the new list of pictures to set
     */
    public void update(List<String> newTitleList, List<String> newPictureList) {
        // List equals compares contents, so passing equal lists does nothing and keeps the
        // existing fragments and their state.
        if (! (mPseudoList.equals(newTitleList) && mPictureList.equals(newPictureList))) {
            //Update is done only if there's a change in the lists
            for (Fragment f : mFragmentList) {
                // Each old fragment is removed from the manager in its own committed transaction
                // before the list is rebuilt with the same placeholder rule as the constructor.
                mFragmentManager.beginTransaction().remove(f).commit();
            }
            mFragmentList.clear();
            mPseudoList = newTitleList;
            mPictureList = newPictureList;
            mHasBlankFragment = newTitleList.size() < MAX_NUMBER_ELEMENT;

            if (newTitleList.size() < MAX_NUMBER_ELEMENT)
                mFragmentList.add(CarouselFragment.newInstance(mContext, SMALL_SCALE, null, null));
            for (int i = 0; i < newTitleList.size(); i++) {
                mFragmentList.add((CarouselFragment.newInstance(mContext, SMALL_SCALE, newTitleList.get(i), newPictureList.get(i))));
            }

            // getItemPosition returns POSITION_NONE, so every page is recreated from the new list.
            notifyDataSetChanged();
        }
    }

    /**
     * @param position the position of the item to remove, incremented order from position 0
     */
    public void removeItem(int position) {
        // Out-of-range positions are ignored. The position counts the placeholder at index 0 when
        // there is one.
        if (position < mFragmentList.size()) {
            destroyItem(null, position, mFragmentList.get(position));
            mFragmentList.remove(position);

            // When there is no blank fragment yet, going from 8 fragments down to 7 adds one at
            // index 0, so every later item moves up one position.
            if (!mHasBlankFragment && mFragmentList.size() == MAX_NUMBER_ELEMENT-1) {
                mFragmentList.add(0, CarouselFragment.newInstance(mContext, SMALL_SCALE, null, null));
                mHasBlankFragment = true;
            }

            notifyDataSetChanged();
        }
    }

    /**
     * This method will be called when this pager is being scrolled
     * the root layout of each fragment is found and the scale is changed using scaling process coded in the layout
     * the color and scale are changed for the current item and for the next item
     * @param position  current position
     * @param positionOffset value between 0 and 1 for a page smoothly !!
     * @param positionOffsetPixels distance moved in pixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        //current item scale goes down
        CarouselLinearLayout currentLayout = getRootView(position);
        if (currentLayout != null) {
            // Worked example: positionOffset 0.5 gives 1.0 - 0.3*0.5 = 0.85 here and 0.7 + 0.15 =
            // 0.85 for the next page. At offset 1 the two scales have swapped to 0.7 and 1.0.
            currentLayout.setScaleBoth((BIG_SCALE-DIFF_SCALE*positionOffset));
            TextView title = (TextView)currentLayout.findViewById(R.id.title);
            // While position equals the selected page, the current page keeps the selected color.
            // When scrolling back, position is the page to the left and differs, so the colors are
            // reversed.
            if (position == mCurrentPosition) { //if current item is changed when scrolling
                title.setTextColor(ContextCompat.getColor(mContext, SELECTED_COLOR));
            } else  {
                title.setTextColor(ContextCompat.getColor(mContext, UNSELECTED_COLOR));
            }
        }

        //next item scale goes up
        if (position+1 < getCount()) {
            CarouselLinearLayout nextLayout = getRootView(position + 1);
            if (nextLayout != null) {
                // This always goes from SMALL_SCALE up to BIG_SCALE as the offset goes from 0 to
                // 1.
                nextLayout.setScaleBoth((SMALL_SCALE+DIFF_SCALE*positionOffset));
                TextView title = (TextView)nextLayout.findViewById(R.id.title);
                if (position == mCurrentPosition) { //if current item is changed when scrolling
                    title.setTextColor(ContextCompat.getColor(mContext, UNSELECTED_COLOR));
                } else  {
                    title.setTextColor(ContextCompat.getColor(mContext, SELECTED_COLOR));
                }
            }
        }
    }

    @Override
    /**
     * This method will be called when a new page becomes selected.
     * item's color is highlighted
     */
    public void onPageSelected(int position) {
        // Only the new page's color is set here. Scale and the color of other pages are reset by
        // notifyCurrentItemChanged, which callers invoke themselves.
        mCurrentPosition = position;

        CarouselLinearLayout rootView = getRootView(position);
        if (rootView != null) {
            TextView title = (TextView)rootView.findViewById(R.id.title);
            title.setTextColor(ContextCompat.getColor(mContext, SELECTED_COLOR));
        }
    }

    @Override
    /**
     * Called when the scroll state changes.
     */
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * If the fragment has no view yet, this falls back to the previous position. It returns null
     * when positions 1 or 0 have no view, so index 0 is never used as a fallback.
     */
    private CarouselLinearLayout getRootView(int position) {
        View fragmentView = mFragmentList.get(position).getView();
        if (fragmentView != null) {
            return (CarouselLinearLayout) fragmentView.findViewById(R.id.root);
        } else {
            if (position > 1) {
                return getRootView(position-1);
            }
            return null;
        }
    }

    public void updateFragmentTitle(int position, String name) {
        CarouselFragment carouselFragment = (CarouselFragment)mFragmentList.get(position);
        carouselFragment.updateTitle(name);
    }

    public void updateFragmentPicture(int position, String pictPath) {
        CarouselFragment carouselFragment = (CarouselFragment)mFragmentList.get(position);

        carouselFragment.updatePicture(pictPath);
    }

    public void setPressedFragmentPicture(boolean bool) {
        // mCurrentPosition is 0 until onPageSelected runs, which may be the blank placeholder
        // fragment.
        CarouselFragment carouselFragment = (CarouselFragment)mFragmentList.get(mCurrentPosition);
        if (carouselFragment != null)
            carouselFragment.setPressedPicture(bool);

    }


    /**
     * This resets every page except the current one to SMALL_SCALE and the unselected color. The
     * current page is left as onPageSelected and onPageScrolled set it.
     */
    public void notifyCurrentItemChanged() {
        for (int i=0; i<getCount(); i++) {
            if (i!=mCurrentPosition) {
                CarouselLinearLayout nextLayout = getRootView(i);
                if (nextLayout!=null) {
                    nextLayout.setScaleBoth(SMALL_SCALE);
                    TextView title = (TextView) nextLayout.findViewById(R.id.title);
                    title.setTextColor(ContextCompat.getColor(mContext, UNSELECTED_COLOR));
                }
            }
        }

    }
}
