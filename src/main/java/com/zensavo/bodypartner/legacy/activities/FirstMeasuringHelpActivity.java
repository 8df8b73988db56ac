/*
 * Shows a three-page swipeable help guide before the first measurement, then hands off to
 * FirstMeasuringActivity. onCreate builds one AdviceFragment per page, gives them to an
 * AdvicesAdapter on the ViewPager, and links a CirclePageIndicator to that pager. A single bottom
 * button either moves the pager forward or, on the last page, starts the next screen. A
 * page-change listener restyles that button and sends one page-load analytics event per page. Back
 * presses do nothing, so the button is the only way forward.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.ble.BleFragmentActivity;
import com.zensavo.bodypartner.legacy.adapters.AdvicesAdapter;
import com.zensavo.bodypartner.legacy.fragments.AdviceFragment;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;

public class FirstMeasuringHelpActivity extends BleFragmentActivity
{

    private static final String TAG = FirstMeasuringHelpActivity.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_measuring_help);

        final ViewPager pager = (ViewPager)findViewById(R.id.pager);

        AdviceFragment first = new AdviceFragment();
        Bundle args = new Bundle();
        // Each page's content is an int array in a fixed order: title string, message string, then
        // illustration drawable, stored under the "advice_content_id" key.
        final int[] firstContentId =
                {R.string.first_measuring_help_page1_title, R.string.first_measuring_help_page1_message, R.drawable.illu_measuringhelp_01};
        args.putIntArray("advice_content_id", firstContentId);
        first.setArguments(args);

        AdviceFragment second = new AdviceFragment();
        // Each fragment gets a fresh Bundle. Reusing the first one would overwrite the same key,
        // and every page would end up holding the last page's content.
        args = new Bundle();
        final int[] secondContentId =
                {R.string.first_measuring_help_page2_title, R.string.first_measuring_help_page2_message, R.drawable.illu_measuringhelp_02};
        args.putIntArray("advice_content_id", secondContentId);
        second.setArguments(args);

        AdviceFragment third = new AdviceFragment();
        args = new Bundle();
        final int[] thirdContentId =
                {R.string.first_measuring_help_page3_title, R.string.first_measuring_help_page3_message, R.drawable.illu_measuringhelp_03};
        args.putIntArray("advice_content_id", thirdContentId);
        third.setArguments(args);

        final AdvicesAdapter adapter = new AdvicesAdapter(getSupportFragmentManager());

        adapter.addFragment(first);
        adapter.addFragment(second);
        adapter.addFragment(third);

        pager.setAdapter(adapter);

        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        final RelativeLayout btnLayout = (RelativeLayout)findViewById(R.id.button_ok);
        final TextView btnText = (TextView)findViewById(R.id.button_text);
        final ImageView btnImage = (ImageView)findViewById(R.id.button_image);
        btnText.setTypeface(mTfReg);

        btnLayout.setOnClickListener(v -> {
            // The last-page test uses the adapter count rather than a fixed index, so it follows
            // whichever page is last. With three pages it triggers at position 2.
            if(pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                // The pairing origin and household are copied from this activity's own intent so
                // the next screen keeps the same context. The household is cast to Parcelable to
                // select the Parcelable overload of putExtra.
                startActivity(new Intent(FirstMeasuringHelpActivity.this, FirstMeasuringActivity.class)
                        .putExtra("key_pairing_started_from", getIntent().getStringExtra("key_pairing_started_from"))
                        .putExtra("current_household", (Parcelable) getIntent().getParcelableExtra("current_household")));
                // finish drops this help screen from the back stack, and overridePendingTransition
                // right after it replaces the default exit animation.
                finish();
                overridePendingTransition(R.anim.from_right, R.anim.lo_left);

            } else {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(final int position)
            {
                // Manage "swipe" buttons display
                if(position == pager.getAdapter().getCount() - 1) {
                    // On the last page the button turns into the white OK button and its arrow
                    // image is hidden. Other pages restore the Next style, so swiping back from
                    // the last page undoes the change.
                    btnLayout.setBackgroundResource(R.drawable.rounded_background_white);
                    btnText.setText(R.string.first_measuring_help_btn_ok);
                    btnText.setTextColor(ContextCompat.getColor(FirstMeasuringHelpActivity.this, R.color.color_1));
                    btnImage.setVisibility(View.GONE);

                } else {
                    btnLayout.setBackgroundResource(R.drawable.rounded_background);
                    btnText.setText(getString(R.string.next));
                    btnText.setTextColor(ContextCompat.getColor(FirstMeasuringHelpActivity.this, R.color.color_3));
                    btnImage.setVisibility(View.VISIBLE);
                }

                // Analytics labels are tied to positions 0 to 2. A page added beyond the third
                // would only log a warning and send no event.
                switch(position) {
                    case 0:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_1", mEventCollector);
                        break;
                    case 1:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_2", mEventCollector);
                        break;
                    case 2:
                        Utils.Navigation.generatePageLoadEvent("HELP", "Help_Measuring_3", mEventCollector);
                        break;
                    default:
                        Log.w(TAG, "#onPageSelected: unexpected position " + position);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(final int state)
            {

            }
        });
    }

    /**
     * Back press is ignored, the user has to press the OK button
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    public String getSebAnaElementType()
    {
        return "HELP";
    }

    @Override
    public String getSebAnaSectionLabel()
    {
        // Always reports the first page's label, whichever page is showing.
        return "Help_Measuring_1";
    }

    /**
     * BLE data received while this help screen is open is ignored.
     */
    @Override
    protected void onReceiveBleData(final Intent intent)
    {

    }
}
