/*
 * Debug screen that lets a tester reset the app-feedback preferences, show or dismiss the rating
 * prompt, forget a profile's dashboard order or thumbnail visibility, and open DemoActivity. It
 * must be created through newInstance, because onCreateView reads the household back from the
 * arguments and fills both profile spinners with the members' pseudos. The forget buttons turn the
 * selected spinner position into an index into the parent DebugFragment's getProfilesFunctionalID
 * list, so that list must be in the same order as the household members. Both onResume and the
 * reset button call refreshData to update the remaining-measure counter.
 */
package com.zensavo.bodypartner.legacy.fragments.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.goalsthumbnail.prefs.ThumbnailSharedPreferences;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.fragments.CustomFragment;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.modappfeedback.service.FeedbackManager;
import com.zensavo.modappfeedback.utils.PrefHelper;
import com.zensavo.modchartev2.activity.DemoActivity;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDebugFragment extends CustomFragment implements View.OnClickListener {
    /**
     * Key under which newInstance stores the household and onCreateView reads it back.
     */
    private static final String BUNDLE_HOUSEHOLD_KEY = "arg_household";

    /**
     * Despite its name, this label shows the remaining-measure count written by refreshData.
     */
    private TextView mFirstLaunchDate;
    private Spinner mSpinnerProfiles;
    private Spinner mSpinnerThumbnail;

    /**
     * Put the household in the arguments bundle rather than a field, so the fragment can read it
     * again after Android recreates it.
     */
    public static FeedbackDebugFragment newInstance(BodyPartnerHousehold household) {
        FeedbackDebugFragment feedbackFragment = new FeedbackDebugFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_HOUSEHOLD_KEY, household);
        feedbackFragment.setArguments(args);

        return feedbackFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_debug_feedback, container, false);

        TextView feedbackTitle = (TextView) rootView.findViewById(R.id.tv_debug_feedback_section_title);
        feedbackTitle.setTypeface(tfReg);

        rootView.findViewById(R.id.reset_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.display_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.remove_feedback).setOnClickListener(this);

        mFirstLaunchDate = (TextView) rootView.findViewById(R.id.tv_debug_feedback_first_launch_date);
        mFirstLaunchDate.setTypeface(tfReg);

        TextView dashboardOrderTitle = (TextView) rootView.findViewById(R.id.tv_debug_dashboard_order_section_title);
        dashboardOrderTitle.setTypeface(tfReg);

        mSpinnerProfiles = (Spinner) rootView.findViewById(R.id.sn_debug_profiles);
        // The household must be in the arguments; a null household fails in the loop below.
        BodyPartnerHousehold household = getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY);
        List<String> pseudos = new ArrayList<>();
        for (BodyPartnerProfile member : household.getHouseholdMembers()) {
            pseudos.add(member.getPseudo());
        }

        // One adapter holds the pseudos in household order, so spinner position N is member N.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item,
                pseudos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerProfiles.setAdapter(adapter);

        mSpinnerThumbnail = (Spinner) rootView.findViewById(R.id.sn_debug_thumbnail);
        // Sharing the adapter gives the thumbnail spinner the same entries and positions as the
        // profile spinner.
        mSpinnerThumbnail.setAdapter(adapter);

        rootView.findViewById(R.id.forget_order_thumbnail).setOnClickListener(this);
        rootView.findViewById(R.id.forget_order).setOnClickListener(this);

        TextView tvCharteSectionTitle = (TextView) rootView.findViewById(R.id.tv_debug_charte_section_title);
        tvCharteSectionTitle.setTypeface(tfReg);

        rootView.findViewById(R.id.bt_start_charte_demo).setOnClickListener(this);

        return rootView;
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
        refreshData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset_feedback:
                // Refresh after the reset so the counter reflects the cleared preferences at once.
                FeedbackManager.getInstance().resetUserPrefs();
                refreshData();
                break;
            case R.id.display_feedback:
                FeedbackManager.getInstance().displayRatingThumb();
                break;
            case R.id.remove_feedback:
                FeedbackManager.getInstance().dismissRatingThumb();
                break;
            case R.id.forget_order:
                BodyPartnerPreferences bodyPartnerPreferences = BodyPartnerPreferences.getInstance();
                // Assumes the parent is a DebugFragment whose functional-ID list lines up with the
                // household members used to fill this spinner.
                bodyPartnerPreferences.resetDashboardFragmentOrder(((DebugFragment) getParentFragment())
                        .getProfilesFunctionalID().get(mSpinnerProfiles.getSelectedItemPosition()));
                break;
            case R.id.forget_order_thumbnail:
                // Uses its own spinner, so the cleared thumbnail key can belong to a different
                // profile than the one chosen for the order reset.
                new ThumbnailSharedPreferences(BodyPartnerApp.bodyPartnerAppContext).resetDashboardThumbnailIsVisibleKey(
                        ((DebugFragment) getParentFragment()).getProfilesFunctionalID()
                                .get(mSpinnerThumbnail.getSelectedItemPosition()));
                break;
            case R.id.bt_start_charte_demo:
                Intent loveIntent = new Intent(getActivity(), DemoActivity.class);
                startActivity(loveIntent);
                break;

            default:
        }
    }

    /**
     * Shows min_measure_made minus the stored UserMadeMeasure count; for example, a resource of 3
     * with 1 stored shows 2, and nothing stored counts as 0 and shows 3.
     */
    private void refreshData() {
        int madeMeasure = 0;
        // The null check is needed because assigning a null Integer to an int throws on unboxing.
        if (PrefHelper.getIntegerFromPref("UserMadeMeasure") != null) {
            madeMeasure = PrefHelper.getIntegerFromPref("UserMadeMeasure");
        }
        // The result goes negative once the stored count passes the resource value; nothing clamps
        // it.
        int lastLaunchRest = getActivity().getResources().getInteger(R.integer.min_measure_made) - madeMeasure;
        mFirstLaunchDate.setText("Rest of measure made by day: " + lastLaunchRest);
    }
}
