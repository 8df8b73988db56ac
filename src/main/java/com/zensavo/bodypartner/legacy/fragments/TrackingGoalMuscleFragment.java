/*
 * Shows the current profile's progress toward a muscle goal on a body silhouette. newInstance
 * stores the household in the arguments, and onCreateView reads it back, loads that profile's
 * settings and current goal, and styles the labels. It then calls initComponentSilhouette, which
 * sets gender and unit and, for each area the goal tracks, passes the latest and the baseline
 * measure to the silhouette. Last, updateSubtitleExplainLabel builds the sentence naming the
 * tracked areas. The fields set in onCreateView are shared by both private methods, so they must
 * be set before those run.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.fixgoal.FixGoalsActivity;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TrackingGoalMuscleFragment extends CustomFragment {

    /**
     * Used both to join area names and to find the last two joins in updateSubtitleExplainLabel,
     * so changing it changes which characters that method replaces.
     */
    private static final String SEPARATOR = ", ";
    /**
     * Loaded once in onCreateView; its area flags and start date drive the silhouette and the
     * subtitle.
     */
    private Goal currentGoal;
    private BodyPartnerHousehold mHousehold;
    private Settings currentSettings;
    /**
     * Looked up in onCreateView before initComponentSilhouette, which needs it already set.
     */
    private SilhouetteLayout silhouette;
    private MeasureRequest mMeasureRequest;
    /**
     * Kept as a field because updateSubtitleExplainLabel fills it after the silhouette is set up.
     */
    private TextView subtitleExplainLabel;

    //region Constants
    private static final String BUNDLE_HOUSEHOLD_KEY = "arg_household";
    //endregion

    public TrackingGoalMuscleFragment() {}

    /**
     * Puts the household in the arguments Bundle, which the framework keeps when it recreates the
     * fragment; onCreateView reads it back under the same key.
     */
    public static TrackingGoalMuscleFragment newInstance(BodyPartnerHousehold pHousehold)
    {
        TrackingGoalMuscleFragment tf = new TrackingGoalMuscleFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(BUNDLE_HOUSEHOLD_KEY, pHousehold);
        tf.setArguments(arguments);
        return tf;
    }

    /**
     * Reads the arguments, loads data for the current profile, styles the static labels, fills the
     * silhouette and wires the link to goal editing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tracking_goal_muscle_and_tone_up, container, false);

        ((NavigationDrawerBaseActivity) getActivity()).setHeaderTitle(getString(R.string.tracking_goal_title));
        // Requires creation through newInstance; with the empty constructor alone no arguments are
        // set and this read fails.
        mHousehold = getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY);
        // Both lookups use the current profile's functional id; settings and goal are read later
        // with no null check.
        currentSettings = new SettingsRequest().getSettings(mHousehold.getCurrentProfile().getFunctionalId());
        currentGoal = new GoalRequest().getCurrentGoal(mHousehold.getCurrentProfile().getFunctionalId());
        mMeasureRequest = new MeasureRequest();

        ImageView imgObjective = view.findViewById(R.id.objective_icon);
        imgObjective.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.setgoal_ic_muscle, null));

        TextView subtitleLabel = view.findViewById(R.id.subtitle_label);
        subtitleLabel.setTypeface(tfBold);
        // Upper-casing uses the device's default locale, so the result follows the user's language
        // rules.
        subtitleLabel.setText(getString(R.string.tracking_goal_muscle_subtitle).toUpperCase(Locale.getDefault()));

        subtitleExplainLabel = view.findViewById(R.id.subtitle_explain_label);
        subtitleExplainLabel.setTypeface(tfLight);

        TextView appreciationLabel = view.findViewById(R.id.appreciation_label);
        appreciationLabel.setTypeface(tfBold);

        TextView appreciationExplainLabel = view.findViewById(R.id.appreciation_explain_label);
        appreciationExplainLabel.setTypeface(tfLight);

        TextView adviceLabel = view.findViewById(R.id.advice_label);
        adviceLabel.setText(getString(R.string.tracking_goal_muscle_idea));
        adviceLabel.setTypeface(tfLight);

        silhouette = view.findViewById(R.id.silhouette);

        // Must run after silhouette and subtitleExplainLabel are looked up, since it ends by
        // writing to the label.
        initComponentSilhouette();

        TextView goToFixGoalLabel = view.findViewById(R.id.goToDefineObjective);
        goToFixGoalLabel.setTypeface(tfLight);

        LinearLayout goToFixGoalLayout = view.findViewById(R.id.GoToObjectiveLayout);
        goToFixGoalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens goal editing with key_initiation_route set to false and the whole
                // household passed as current_household.
                startActivity(new Intent(view.getContext(), FixGoalsActivity.class)
                    .putExtra("key_initiation_route", false)
                    .putExtra("current_household", mHousehold));
            }
        });

        return view;
    }

    /**
     * Runs the same steps for arm, calf, chest, hip, thigh and waist in turn: skip if not in the
     * goal, else pass the latest and baseline values scaled by one shared multiplier.
     */
    private void initComponentSilhouette() {

        // Set Silhouette
        if (mHousehold.getCurrentProfile().getGender().equals(BodyPartnerProfile.GENDER.FEMALE.getValue())) {
            // Any gender value other than the female one, including unknown values, gets the 0
            // silhouette.
            silhouette.setGender(1);
        } else {
            silhouette.setGender(0);
        }

        // Stays 1 for unit 0 and for unknown units, so stored values are shown unscaled.
        float multiplier = 1f;
        //Set units
        switch (currentSettings.getHeightUnit()){
            case 0:
                silhouette.setUnit(getString(R.string.profile_unit_cm_label));
                break;
            case 1:
                silhouette.setUnit(getString(R.string.profile_unit_in_label));
                // Unit 1 divides by CONVERSION_CM_TO_INCHES, e.g. a stored 38 becomes about 14.96.
                multiplier = 1 / Constant.Global.CONVERSION_CM_TO_INCHES;
                break;
            // An unknown unit code shows no unit label and keeps multiplier at 1.
            default:
                silhouette.setUnit("");
                break;
        }

        // With no goal start date the baseline is looked up relative to now.
        Date dateRef = new Date();

        Calendar calendarBegin = Calendar.getInstance();
        if (currentGoal.getStartDate() != null) {
            calendarBegin.setTime(currentGoal.getStartDate());
            // Copies the start date's instant into dateRef, the reference date passed to every
            // getOldestMeasure call below.
            dateRef = new Date(calendarBegin.getTimeInMillis());
        }
        //Arm
        if (currentGoal.getArm()) {
            // Latest arm measure; if none exists the area still shows, but with zeros.
            Measure measureArm = mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.ARM);
            if (measureArm != null) {
                // Baseline measure, queried relative to dateRef, that the latest value is compared
                // with.
                Measure measureOldArm = mMeasureRequest.getOldestMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.ARM, dateRef);
                if (measureOldArm != null) {
                    // Both values use the same multiplier, so any difference between them is in
                    // the displayed unit.
                    silhouette.setValue(SilhouetteLayout.Area.ARM, measureArm.getValue() * multiplier, measureOldArm.getValue() * multiplier);
                } else {
                    // With no baseline, 0 is passed as the old value.
                    silhouette.setValue(SilhouetteLayout.Area.ARM, measureArm.getValue() * multiplier, 0);
                }
            } else {
                silhouette.setValue(SilhouetteLayout.Area.ARM, 0, 0);
            }
        } else {
            // Areas not chosen in the goal are unchecked and get no values.
            silhouette.setCheckArea(SilhouetteLayout.Area.ARM, false);
        }

        //Calf
        if (currentGoal.getCalf()) {
            // Same pattern as the arm block for calf and the areas below.
            Measure measureCalf = mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.CALF);
            if (measureCalf != null) {
                Measure measureOldCalf = mMeasureRequest.getOldestMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.CALF, dateRef);
                if (measureOldCalf != null) {
                    silhouette.setValue(SilhouetteLayout.Area.CALF, measureCalf.getValue() * multiplier, measureOldCalf.getValue() * multiplier);
                } else {
                    silhouette.setValue(SilhouetteLayout.Area.CALF, measureCalf.getValue() * multiplier, 0);
                }
            } else {
                silhouette.setValue(SilhouetteLayout.Area.CALF, 0, 0);
            }
        } else {
            silhouette.setCheckArea(SilhouetteLayout.Area.CALF, false);
        }

        //Chest
        if (currentGoal.getChest()) {
            Measure measureChest = mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.CHEST);
            if (measureChest != null) {
                Measure measureOldChest = mMeasureRequest.getOldestMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.CHEST, dateRef);
                if (measureOldChest != null) {
                    silhouette.setValue(SilhouetteLayout.Area.CHEST, measureChest.getValue() * multiplier, measureOldChest.getValue() * multiplier);
                } else {
                    silhouette.setValue(SilhouetteLayout.Area.CHEST, measureChest.getValue() * multiplier, 0);
                }
            } else {
                silhouette.setValue(SilhouetteLayout.Area.CHEST, 0, 0);
            }
        } else {
            silhouette.setCheckArea(SilhouetteLayout.Area.CHEST, false);
        }

        //Hip
        if (currentGoal.getHip()) {
            Measure measureHip = mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.HIP);
            if (measureHip != null) {
                Measure measureOldHip = mMeasureRequest.getOldestMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.HIP, dateRef);
                if (measureOldHip != null) {
                    // The goal's hip flag maps to Area.HIPS, the plural area name.
                    silhouette.setValue(SilhouetteLayout.Area.HIPS, measureHip.getValue() * multiplier, measureOldHip.getValue() * multiplier);
                } else {
                    silhouette.setValue(SilhouetteLayout.Area.HIPS, measureHip.getValue() * multiplier, 0);
                }
            } else {
                silhouette.setValue(SilhouetteLayout.Area.HIPS, 0, 0);
            }
        } else {
            silhouette.setCheckArea(SilhouetteLayout.Area.HIPS, false);
        }

        //Thigh
        if (currentGoal.getThigh()) {
            Measure measureThigh = mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.THIGH);
            if (measureThigh != null) {
                Measure measureOldThigh = mMeasureRequest.getOldestMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.THIGH, dateRef);
                if (measureOldThigh != null) {
                    silhouette.setValue(SilhouetteLayout.Area.THIGH, measureThigh.getValue() * multiplier, measureOldThigh.getValue() * multiplier);
                } else {
                    silhouette.setValue(SilhouetteLayout.Area.THIGH, measureThigh.getValue() * multiplier, 0);
                }
            } else {
                silhouette.setValue(SilhouetteLayout.Area.THIGH, 0, 0);
            }
        } else {
            silhouette.setCheckArea(SilhouetteLayout.Area.THIGH, false);
        }

        //Waist
        if (currentGoal.getWaist()) {
            Measure measureWaist = mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.WAIST);
            if (measureWaist != null) {
                Measure measureOldWaist = mMeasureRequest.getOldestMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.WAIST, dateRef);
                if (measureOldWaist != null) {
                    silhouette.setValue(SilhouetteLayout.Area.WAIST, measureWaist.getValue() * multiplier, measureOldWaist.getValue() * multiplier);
                } else {
                    silhouette.setValue(SilhouetteLayout.Area.WAIST, measureWaist.getValue() * multiplier, 0);
                }
            } else {
                silhouette.setValue(SilhouetteLayout.Area.WAIST, 0, 0);
            }
        } else {
            silhouette.setCheckArea(SilhouetteLayout.Area.WAIST, false);
        }
        // Called after every area is set; it reads only currentGoal and resources.
        updateSubtitleExplainLabel();
    }

    /**
     * Builds the intro text, then each chosen area followed by SEPARATOR, then replaces the comma
     * of the last two separators. Example with arm, chest and a start date: "INTRO arm, chest, "
     * becomes "INTRO arm, chest SINCE d. " and then "INTRO arm AND chest SINCE d. ", where INTRO,
     * SINCE and AND are the resource texts; the trailing space is kept.
     */
    private void updateSubtitleExplainLabel(){

        String subtitle = getString(R.string.tracking_goal_muscle_subtitle_explain) + " ";

        subtitle += currentGoal.getArm() ? getResources().getString(R.string.tracking_elem_body_arm) + SEPARATOR : "";
        subtitle += currentGoal.getCalf() ? getResources().getString(R.string.tracking_elem_body_calf) + SEPARATOR : "";
        subtitle += currentGoal.getChest() ? getResources().getString(R.string.tracking_elem_body_chest) + SEPARATOR : "";
        subtitle += currentGoal.getHip() ? getResources().getString(R.string.tracking_elem_body_hips) + SEPARATOR : "";
        subtitle += currentGoal.getThigh() ? getResources().getString(R.string.tracking_elem_body_thigh) + SEPARATOR : "";
        subtitle += currentGoal.getWaist() ? getResources().getString(R.string.tracking_elem_body_waist) + SEPARATOR : "";

        // The date text follows the format returned by this helper.
        SimpleDateFormat sdf = Utils.BodyPartnerDate.getSimpleDateFormat();
        String sinceWhen = "";
        if(currentGoal.getStartDate() != null) {
            String dbUpdateDate = sdf.format(currentGoal.getStartDate());
            // Without a start date sinceWhen stays empty, so the last comma becomes just a period.
            sinceWhen = " " + getString(R.string.tracking_goal_muscle_subtitle_explain2) + " " + dbUpdateDate;
        }

        //Replace the comma of the last ", " sequence by the date part and a final "."
        int index = subtitle.lastIndexOf(SEPARATOR);
        // No area chosen means no separator, and the label keeps its layout text.
        if(index != -1) {

            // Only the comma (index to index + 1) is replaced, so the space after it stays after
            // the inserted period.
            subtitle = new StringBuilder(subtitle).replace(index, index + 1, sinceWhen + '.').toString();

            //Replace the comma of the new last ", " sequence by the last occurrences separator
            index = subtitle.lastIndexOf(SEPARATOR);
            // With a single area there is no second separator, unless one of the inserted resource
            // texts contains one.
            if(index != -1){
                subtitle = new StringBuilder(subtitle).replace(index, index + 1, " " + getString(R.string.tracking_last_occurrences_separator)).toString();
            }
            // Set only when at least one separator was found.
            subtitleExplainLabel.setText(subtitle);
        }
    }

    /**
     * Returns a fixed value for this screen, overriding the CustomFragment method.
     */
    @Override
    public String getSebAnaElementType() {
        return "Tracking_goal_gain_muscle";
    }

    /**
     * Fixed section label "GOAL" returned for this screen.
     */
    @Override
    public String getSebAnaSectionLabel() {
        return "GOAL";
    }
}
