/*
 * Builds a tabbed history screen: a ViewPager holds ten per-measure history fragments, each
 * created with the same profile read from this fragment's arguments, and a TabLayout is linked to
 * that pager. When the user selects a page, the listener calls onResume on the page at the pager's
 * current item so it reloads its list. It then sends a page-load analytics event named after the
 * page index. After the tabs are created, it walks the tab views and applies the tfReg typeface to
 * every text label. Create instances through newInstance, because onCreateView expects the profile
 * in the arguments.
 */
package com.zensavo.bodypartner.legacy.fragments.histories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.adapters.HistoricFragmentAdapter;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.fragments.CustomFragment;
import com.zensavo.bodypartner.legacy.utils.Utils;

import timber.log.Timber;

public class HistoricFragment extends CustomFragment {
  /**
   * Argument key shared by newInstance, which writes the profile, and onCreateView, which reads it
   * back.
   */
  private static final String BUNDLE_PROFILE_KEY = "arg_profile";
  private ViewPager viewPager;

  /**
   * Stores the profile as a parcelable in the fragment arguments, so it is restored with the
   * fragment. A fragment built any other way has no arguments, and getArguments() returns null in
   * onCreateView.
   */
  public static HistoricFragment newInstance(BodyPartnerProfile profile) {
    HistoricFragment fragment = new HistoricFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable(BUNDLE_PROFILE_KEY, profile);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_historic, container, false);
    ((NavigationDrawerBaseActivity) getActivity()).setHeaderTitle(getString(R.string.historic_title_activity));

    final BodyPartnerProfile profile = getArguments().getParcelable(BUNDLE_PROFILE_KEY);
    // Uses the child fragment manager because the pages are nested inside this fragment.
    final HistoricFragmentAdapter adapter = new HistoricFragmentAdapter(getChildFragmentManager());
    // The order of these addFragment calls sets the tab order, and it must match the indices in
    // the onPageSelected switch. For example, inserting a tab before BMI would make index 1 report
    // "History_bmi" for the wrong page.
    adapter.addFragment(WeightHistoricFragment.newInstance(profile), getString(R.string.historic_title_section_1));
    adapter.addFragment(BMIHistoricFragment.newInstance(profile), getString(R.string.historic_title_section_2));
    adapter.addFragment(FatMassHistoricFragment.newInstance(profile), getString(R.string.historic_title_section_3));
    adapter.addFragment(HydrationHistoricFragment.newInstance(profile), getString(R.string.historic_title_section_4));
    adapter.addFragment(ChestHistoricFragment.newInstance(profile), getString(R.string.historic_title_section_5));
    adapter.addFragment(ArmsHistoricFragment.newInstance(profile), getString(R.string.historic_title_section_6));
    adapter.addFragment(WaistHistoricFragment.newInstance(profile), getString(R.string.historic_title_section_7));
    adapter.addFragment(HipHistoricFragment.newInstance(profile), getString(R.string.historic_title_section_8));
    adapter.addFragment(ThighHistoricFragment.newInstance(profile), getString(R.string.historic_title_section_9));
    adapter.addFragment(CalfHistoricFragment.newInstance(profile), getString(R.string.historic_title_section_10));

    // Kept in a field because the page listener reads the current item from it.
    this.viewPager = (ViewPager) view.findViewById(R.id.historic_tabs);
    this.viewPager.setAdapter(adapter);
    this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {

        // The page fragments rebuild their lists in onResume, so calling it directly refreshes the
        // newly selected page with measures recorded since it was first shown.
        adapter.getItem(viewPager.getCurrentItem()).onResume();
        /* Analytics */
        switch (position) {
          // Each index is the tab added at the same position above: 0 is weight, 1 is BMI, and so
          // on through 9, which is calf.
          case 0:
            Utils.Navigation.generatePageLoadEvent("HISTORY", "History_weight",
                mEventCollector);
            break;
          case 1:
            Utils.Navigation.generatePageLoadEvent("HISTORY", "History_bmi",
                mEventCollector);
            break;
          case 2:
            Utils.Navigation.generatePageLoadEvent("HISTORY", "History_fat_mass",
                mEventCollector);
            break;
          case 3:
            Utils.Navigation.generatePageLoadEvent("HISTORY", "History_hydration",
                mEventCollector);
            break;
          case 4:
            Utils.Navigation.generatePageLoadEvent("HISTORY", "History_chest",
                mEventCollector);
            break;
          case 5:
            Utils.Navigation.generatePageLoadEvent("HISTORY", "History_arm",
                mEventCollector);
            break;
          case 6:
            Utils.Navigation.generatePageLoadEvent("HISTORY", "History_waist",
                mEventCollector);
            break;
          case 7:
            Utils.Navigation.generatePageLoadEvent("HISTORY", "History_hips",
                mEventCollector);
            break;
          case 8:
            Utils.Navigation.generatePageLoadEvent("HISTORY", "History_thigh",
                mEventCollector);
            break;
          case 9:
            Utils.Navigation.generatePageLoadEvent("HISTORY", "History_calf",
                mEventCollector);
            break;
          default:
            // Reached only if the pager holds more than the ten pages added above.
            Timber.w("#onPageSelected: unexpected position %d", position);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    TabLayout tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
    // Creates one tab per adapter page and keeps the selected tab in step with the pager.
    tabLayout.setupWithViewPager(viewPager);

    // Relies on the TabLayout's first child being the strip that holds one ViewGroup per tab. Each
    // tab is cast to ViewGroup, so a different hierarchy would fail here.
    ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
    int tabsCount = vg.getChildCount();
    for (int j = 0; j < tabsCount; j++) {
      ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
      int tabChildCount = vgTab.getChildCount();
      for (int i = 0; i < tabChildCount; i++) {
        View tabViewChild = vgTab.getChildAt(i);
        // Only TextView children get the typeface, so other tab children keep their own look.
        if (tabViewChild instanceof TextView) {
          ((TextView) tabViewChild).setTypeface(tfReg);
        }
      }
    }

    return view;
  }

  @Override
  public String getSebAnaSectionLabel() {
    return "HISTORY";
  }

  @Override
  public String getSebAnaElementType() {
    return "History_weight";
  }
}
