/*
 * Hosts the debug screens as six tabs in a ViewPager with a TabLayout, and passes the household
 * from its arguments to the feedback and database tabs. It keeps a reference to the BLE tab
 * because location permission and settings dialog results arrive here and must be applied to that
 * tab's location toggle. onResume sizes the pager to the screen height minus the status bar and
 * the tab area.
 */
package com.zensavo.bodypartner.legacy.fragments.debug;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.adapters.HistoricFragmentAdapter;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.fragments.CustomFragment;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.modble.components.GSPermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link CustomFragment} subclass with tabsLayout
 */
public class DebugFragment extends CustomFragment {

    /**
     * The key newInstance writes and onCreateView and getProfilesFunctionalID read back, so the
     * household must be set through newInstance.
     */
    private static final String BUNDLE_HOUSEHOLD_KEY = "arg_household";

    private ViewPager mViewPager;
    /**
     * Set in onCreateView; onActivityResult and onRequestPermissionsResult act on it and expect
     * its view to exist.
     */
    private BleDebugFragment mBleDebugFragment;

    public static DebugFragment newInstance(BodyPartnerHousehold household) {
        DebugFragment fragment = new DebugFragment();

        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_HOUSEHOLD_KEY, household);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the location settings resolution
        if (requestCode == Constant.RequestCode.REQUEST_CODE_CHECK_LOCATION) {
            // OK means location is now on, so the toggle stays checked and becomes disabled. Any
            // other result unchecks it, which through its listener makes it clickable again.
            if (resultCode == Activity.RESULT_OK) {
                //User clicked OK
                ((ToggleButton) mBleDebugFragment.getView().findViewById(R.id.locationToggleButton)).setEnabled(false);
            } else {
                //User clicked cancel
                ((ToggleButton) mBleDebugFragment.getView().findViewById(R.id.locationToggleButton)).setChecked(false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 150 is the request code used by the BLE tab's location toggle. The result is acted on
        // only while the pager shows that tab, item 3.
        if (requestCode == 150 && (mViewPager.getCurrentItem() == 3)) {
            // An empty result array, as happens when the request is cancelled, counts as a denial
            // and resets the session's permission restrictions.
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Permission not granted
                GSPermissionUtils.resetSessionRestrictionsPermission();
            } else {
                // Permission granted, so the BLE tab runs the location settings check it could not
                // run before.
                BleDebugFragment hardwareFragment = mBleDebugFragment;
                hardwareFragment.enableLocationSettings();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_debug, container, false);

        ((NavigationDrawerBaseActivity) getActivity()).setHeaderTitle("DEBUG");

        // Prepare the tabsLayout
        HistoricFragmentAdapter adapter = new HistoricFragmentAdapter(getChildFragmentManager());
        // Tab order fixes the indexes: BLE is item 3, which onRequestPermissionsResult checks, so
        // adding or moving a tab before it means that check must change too.
        adapter.addFragment(new MeasureDebugFragment(), "Measure");
        adapter.addFragment(new AppInfoDebugFragment(), "APP-Info");
        adapter.addFragment(new AnalyticsDebugFragment(), "Analytics");
        mBleDebugFragment = new BleDebugFragment();
        adapter.addFragment(mBleDebugFragment, "BLE");
        // The Feedback and Database tabs both get the household from this fragment's arguments.
        adapter.addFragment(FeedbackDebugFragment.newInstance((BodyPartnerHousehold) getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY)), "Feedback/Common features");
        adapter.addFragment(DatabaseDebugFragment.newInstance((BodyPartnerHousehold) getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY)), "Database");
        mViewPager = (ViewPager) view.findViewById(R.id.debug_tabs);
        mViewPager.setAdapter(adapter);

        // Style the tabsLayout
        TabLayout mTabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        mTabLayout.setupWithViewPager(mViewPager);

        // Apply the typeface to the tab titles
        ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(tfReg);
                }
            }
        }

        return view;
    }

    @Override
    public String getSebAnaSectionLabel() {
        return null;
    }

    @Override
    public String getSebAnaElementType() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Adapt the pager height to be full screen
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Height of the status bar
        int statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        //Height of the tab to substract to the whole screen
        int tabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 102, getResources().getDisplayMetrics());

        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        // Example: a 1920 px tall screen with a 63 px status bar at density 3 gives 102 dp = 306
        // px, so the pager is 1920 - 63 - 306 = 1551 px tall and as wide as the screen.
        params.height = size.y - statusBarHeight - tabHeight;
        params.width = size.x;

        mViewPager.setLayoutParams(params);
    }

    /**
     * Returns the functional IDs of all household members, in the order getHouseholdMembers gives
     * them; a household with no members gives an empty list.
     */
    List<String> getProfilesFunctionalID() {
        List<String> profileFunctionalIDs = new ArrayList<>();
        BodyPartnerHousehold household = getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY);
        List<BodyPartnerProfile> profiles = household.getHouseholdMembers();

        for(BodyPartnerProfile profile : profiles) {
            profileFunctionalIDs.add(profile.getFunctionalId());
        }

        return profileFunctionalIDs;
    }
}
