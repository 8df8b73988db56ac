/*
 * Fills a menu list from parallel lists of titles and drawable resource ids, with one position
 * acting as a separator row. Each row's text color selector depends on which side of that index it
 * falls. getCount follows the titles list, so the images list needs an entry at every
 * non-separator title position.
 */
package com.zensavo.bodypartner.legacy.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zensavo.bodypartner.R;

import java.util.ArrayList;
import java.util.List;

/** MenuAdapter class
 * Menu apdater is used to manage the list of elements in menu fragment
 * Elements before the separator and elements after it use different text color selectors
 * The 2 groups of elements are separated by an item whose icon and text are hidden
 */
public class MenuAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * E.g. with 6 titles and index 3, positions 0-2 form the top group, 3 is blank and 4-5 form
     * the bottom group.
     */
    private int mIndexSeparator;    //index of separator between the 2 groups of elements

    private List<String> mTitles = new ArrayList<>();
    private List<Integer> mImages = new ArrayList<>();
    private Typeface tf_light;

    public MenuAdapter(Context context, List<String> newTitles, List<Integer> newImages, int indexSeparator) {
        super();

        mContext = context;
        mTitles = newTitles;
        mImages = newImages;
        mIndexSeparator = indexSeparator;

        tf_light = Typeface.createFromAsset(mContext.getAssets(), "fonts/Montserrat-Light.otf");
    }
    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; callers work with positions.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.menu_list_layout, null);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.menu_list_item_image);
        TextView text = (TextView) view.findViewById(R.id.menu_list_item_text);

        // Visibility is set in both branches because a recycled view may come from the separator
        // or from a normal row.
        if (position == mIndexSeparator) {
            /******* Separator ********/
            icon.setVisibility(View.GONE);
            text.setVisibility(View.GONE);

        } else {
            icon.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            // An image id of 0 means no icon and clears any drawable left on a recycled view.
            if (mImages.get(position) != 0)
                icon.setImageDrawable(ActivityCompat.getDrawable(mContext, mImages.get(position)));
            else
                icon.setImageDrawable(null);
            text.setText(mTitles.get(position));
            text.setTypeface(tf_light);
            if (position < mIndexSeparator) {
                /******* Top part ********/
                text.setTextColor(ActivityCompat.getColorStateList(mContext, R.color.menu_high_text_color_selector));
            } else {
                /******* Bottom part ********/
                text.setTextColor(ActivityCompat.getColorStateList(mContext, R.color.menu_low_text_color_selector));
            }
        }

        return view;
    }
}
