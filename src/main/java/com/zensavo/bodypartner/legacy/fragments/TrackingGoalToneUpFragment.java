/*
 * Shows the tracking screen for a tone-up goal. It reads the current profile's settings, current
 * goal and body measures, then fills a silhouette view with the latest and starting value of each
 * area the goal selects. It also builds a sentence listing those areas and the goal start date.
 * newInstance stores the household in the arguments bundle, and onCreateView reads it back, loads
 * the settings and goal, and sets up the labels. onCreateView then calls initComponentSilhouette,
 * which ends by calling updateSubtitleExplainLabel. The goal's six area flags drive both the
 * silhouette and the sentence, in the same order.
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
import com.zensavo.bodypartner.legacy.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment relative to fragment_tracking_goal_muscle_and_tone_up
 */
public class TrackingGoalToneUpFragment extends CustomFragment {
    /**
     * Key under which newInstance stores the household and onCreateView reads it back, so both
     * sides must use this same value.
     */
    private static final String BUNDLE_HOUSEHOLD_KEY = "arg_household";
    /**
     * Appended after every selected area name. updateSubtitleExplainLabel then finds its last
     * occurrences to end the sentence and to join the final pair of names.
     */
    private static final String SEPARATOR = ", ";
    /**
     * Assigned in onCreateView before initComponentSilhouette runs, because
     * updateSubtitleExplainLabel, reached from there, writes its text.
     */
    private TextView subtitleExplainLabel;

    private BodyPartnerHousehold mHousehold;
    /**
     * Only its height unit is read, to pick the silhouette's unit label and conversion factor.
     */
    private Settings currentSettings;
    private MeasureRequest mMeasureRequest;
    /**
     * Loaded once per view creation. Its area flags and start date are read without null checks,
     * so the profile needs a current goal when this screen opens.
     */
    private Goal currentGoal;

    private SilhouetteLayout silhouette;

    /**
     * Create the fragment with a new initialization
     *
     * @return the new instance of the fragment
     */
    public static TrackingGoalToneUpFragment newInstance(BodyPartnerHousehold household) {
        TrackingGoalToneUpFragment fragment = new TrackingGoalToneUpFragment();
        Bundle args = new Bundle();
        // onCreateView reads this entry with the same key and dereferences it at once, so the
        // fragment has to be built through this method.
        args.putParcelable(BUNDLE_HOUSEHOLD_KEY, household);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_tracking_goal_muscle_and_tone_up, container, false);
        ((NavigationDrawerBaseActivity) getActivity()).setHeaderTitle(getString(R.string.tracking_goal_title));

        // The household stored by newInstance; its current profile's functional id keys the
        // settings, goal and measure queries.
        mHousehold = getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY);
        currentSettings = new SettingsRequest().getSettings(mHousehold.getCurrentProfile().getFunctionalId());
        currentGoal = new GoalRequest().getCurrentGoal(mHousehold.getCurrentProfile().getFunctionalId());
        mMeasureRequest = new MeasureRequest();

        ImageView objectiveIconImageView = (ImageView) view.findViewById(R.id.objective_icon);
        objectiveIconImageView.setImageDrawable(
                ResourcesCompat.getDrawable(getResources(), R.drawable.setgoal_ic_slim, null)
        );

        // Custom the TextViews
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle_label);
        subtitle.setTypeface(tfBold);
        // Upper-cased with the device's default locale, not the locale of the string resource.
        subtitle.setText(getString(R.string.tracking_goal_tone_up_subtitle).toUpperCase(Locale.getDefault()));

        subtitleExplainLabel = (TextView) view.findViewById(R.id.subtitle_explain_label);
        subtitleExplainLabel.setTypeface(tfLight);

        TextView appreciationLabel = (TextView) view.findViewById(R.id.appreciation_label);
        appreciationLabel.setTypeface(tfBold);

        TextView appreciationExplainLabel = (TextView) view.findViewById(R.id.appreciation_explain_label);
        appreciationExplainLabel.setTypeface(tfLight);

        TextView adviceLabel = (TextView) view.findViewById(R.id.advice_label);
        adviceLabel.setText(getString(R.string.tracking_goal_tone_up_idea));
        adviceLabel.setTypeface(tfLight);

        // Init SilhouetteLayout
        silhouette = (SilhouetteLayout) view.findViewById(R.id.silhouette);
        // Must follow the lookup of subtitleExplainLabel above, since this call ends by setting
        // that label's text.
        initComponentSilhouette();

        // Action on buttons
        TextView fixObjective = (TextView) view.findViewById(R.id.goToDefineObjective);
        fixObjective.setTypeface(tfLight);

        LinearLayout fixObjectif = (LinearLayout) view.findViewById(R.id.GoToObjectiveLayout);
        // A tap opens FixGoalsActivity with key_initiation_route set to false and the household
        // passed as current_household.
        fixObjectif.setOnClickListener(v -> startActivity(new Intent(view.getContext(), FixGoalsActivity.class)
                .putExtra("key_initiation_route", false)
                .putExtra("current_household", mHousehold)));
        return view;
    }

    private void initComponentSilhouette() {
        // Factor applied to every measure value shown. It stays 1 for centimetres and for an
        // unknown unit code.
        float conversionCm = 1;
        // The silhouette gender code is 1 for a female profile and 0 for any other gender value.
        if (mHousehold.getCurrentProfile().getGender().equals(BodyPartnerProfile.GENDER.FEMALE.getValue()))
            silhouette.setGender(1);
        else
            silhouette.setGender(0);

        switch (currentSettings.getHeightUnit()) {
            case 0:
                silhouette.setUnit(getString(R.string.profile_unit_cm_label));
                break;
            case 1:
                silhouette.setUnit(getString(R.string.profile_unit_in_label));
                // Centimetres-to-inches factor, so a measure of 50 reaches the silhouette as about
                // 19.69. Values are converted here, and setValue receives numbers already in the
                // displayed unit.
                conversionCm = (float) 0.393700787;
                break;
            default:
                // Any unit code other than 0 or 1 shows an empty unit label and leaves values
                // unscaled.
                silhouette.setUnit("");
        }

        // Reference date passed to every getOldestMeasure call. It is the current time unless the
        // goal has a start date, which is copied through the Calendar.
        Date startDate = new Date();
        Calendar calendar = Calendar.getInstance();

        if (currentGoal.getStartDate() != null) {
            calendar.setTime(currentGoal.getStartDate());
            startDate = new Date(calendar.getTimeInMillis());
        }

        // Current and initial values of each selected area
        if (currentGoal.getArm()) {
            Measure lastMeasure = mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(),
                    Measure.MEASURE_TYPE.ARM);
            if (lastMeasure != null) {
                Measure firstMeasure = mMeasureRequest.getOldestMeasure(mHousehold.getCurrentProfile().getFunctionalId(),
                        Measure.MEASURE_TYPE.ARM, startDate);
                if (firstMeasure != null) {
                    silhouette.setValue(SilhouetteLayout.Area.ARM, lastMeasure.getValue() * conversionCm,
                                        firstMeasure.getValue() * conversionCm);
                } else {
                    // No starting measure was returned, so the initial value falls to 0f while the
                    // current value is still shown.
                    silhouette.setValue(SilhouetteLayout.Area.ARM, lastMeasure.getValue() * conversionCm, 0f);
                }
            } else {
                silhouette.setValue(SilhouetteLayout.Area.ARM, 0f, 0f);
            }
        } else {
            silhouette.setCheckArea(SilhouetteLayout.Area.ARM, false);
        }

        if (currentGoal.getCalf()) {
            Measure lastMeasure = mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(),
                    Measure.MEASURE_TYPE.CALF);
            if (lastMeasure != null) {
                Measure firstMeasure = mMeasureRequest.getOldestMeasure(mHousehold.getCurrentProfile().getFunctionalId(),
                        Measure.MEASURE_TYPE.CALF, startDate);
                if (firstMeasure != null) {
                    silhouette.setValue(SilhouetteLayout.Area.CALF, lastMeasure.getValue() * conversionCm,
                                        firstMeasure.getValue() * conversionCm);
                } else {
                    silhouette.setValue(SilhouetteLayout.Area.CALF, lastMeasure.getValue() * conversionCm, 0f);
                }
            } else {
                silhouette.setValue(SilhouetteLayout.Area.CALF, 0f, 0f);
            }
        } else {
            silhouette.setCheckArea(SilhouetteLayout.Area.CALF, false);
        }

        if (currentGoal.getChest()) {
            Measure lastMeasure = mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(),
                    Measure.MEASURE_TYPE.CHEST);
            if (lastMeasure != null) {
                Measure firstMeasure = mMeasureRequest.getOldestMeasure(mHousehold.getCurrentProfile().getFunctionalId(),
                        Measure.MEASURE_TYPE.CHEST, startDate);
                if (firstMeasure != null) {
                    silhouette.setValue(SilhouetteLayout.Area.CHEST, lastMeasure.getValue() * conversionCm,
                                        firstMeasure.getValue() * conversionCm);
                } else {
                    silhouette.setValue(SilhouetteLayout.Area.CHEST, lastMeasure.getValue() * conversionCm, 0f);
                }
            } else {
                silhouette.setValue(SilhouetteLayout.Area.CHEST, 0f, 0f);
            }
        } else {
            silhouette.setCheckArea(SilhouetteLayout.Area.CHEST, false);
        }

        // The goal's hip flag maps to the HIPS area of the silhouette.
        if (currentGoal.getHip()) {
            Measure lastMeasure = mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(),
                    Measure.MEASURE_TYPE.HIP);
            if (lastMeasure != null) {
                Measure firstMeasure = mMeasureRequest.getOldestMeasure(mHousehold.getCurrentProfile().getFunctionalId(),
                        Measure.MEASURE_TYPE.HIP, startDate);
                if (firstMeasure != null) {
                    silhouette.setValue(SilhouetteLayout.Area.HIPS, lastMeasure.getValue() * conversionCm,
                                        firstMeasure.getValue() * conversionCm);
                } else {
                    silhouette.setValue(SilhouetteLayout.Area.HIPS, lastMeasure.getValue() * conversionCm, 0f);
                }
            } else {
                silhouette.setValue(SilhouetteLayout.Area.HIPS, 0f, 0f);
            }
        } else {
            silhouette.setCheckArea(SilhouetteLayout.Area.HIPS, false);
        }

        if (currentGoal.getThigh()) {

            Measure lastMeasure = mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(),
                    Measure.MEASURE_TYPE.THIGH);
            if (lastMeasure != null) {
                Measure firstMeasure = mMeasureRequest.getOldestMeasure(mHousehold.getCurrentProfile().getFunctionalId(),
                        Measure.MEASURE_TYPE.THIGH, startDate);
                if (firstMeasure != null) {
                    silhouette.setValue(SilhouetteLayout.Area.THIGH, lastMeasure.getValue() * conversionCm,
                                        firstMeasure.getValue() * conversionCm);
                } else {
                    silhouette.setValue(SilhouetteLayout.Area.THIGH, lastMeasure.getValue() * conversionCm, 0f);
                }
            } else {
                silhouette.setValue(SilhouetteLayout.Area.THIGH, 0f, 0f);
            }
        } else {
            silhouette.setCheckArea(SilhouetteLayout.Area.THIGH, false);
        }

        if (currentGoal.getWaist()) {

            Measure lastMeasure = mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(),
                    Measure.MEASURE_TYPE.WAIST);
            if (lastMeasure != null) {
                Measure firstMeasure = mMeasureRequest.getOldestMeasure(mHousehold.getCurrentProfile().getFunctionalId(),
                        Measure.MEASURE_TYPE.WAIST, startDate);
                if (firstMeasure != null) {
                    silhouette.setValue(SilhouetteLayout.Area.WAIST, lastMeasure.getValue() * conversionCm,
                                        firstMeasure.getValue() * conversionCm);
                } else {
                    silhouette.setValue(SilhouetteLayout.Area.WAIST, lastMeasure.getValue() * conversionCm, 0f);
                }
            } else {
                silhouette.setValue(SilhouetteLayout.Area.WAIST, 0f, 0f);
            }

        } else {
            silhouette.setCheckArea(SilhouetteLayout.Area.WAIST, false);
        }

        // Runs after all six areas so the sentence lists the same goal flags just applied to the
        // silhouette.
        updateSubtitleExplainLabel();
    }

    private void updateSubtitleExplainLabel() {
        // The prefix gets a trailing space, then each selected area name plus SEPARATOR, in the
        // same order as the silhouette blocks.
        String subTitle = getString(R.string.tracking_goal_tone_up_subtitle_explain) + " ";

        if (currentGoal.getArm()) {
            subTitle += getResources().getString(R.string.tracking_elem_body_arm) + SEPARATOR;
        }
        if (currentGoal.getCalf()) {
            subTitle += getResources().getString(R.string.tracking_elem_body_calf) + SEPARATOR;
        }
        if (currentGoal.getChest()) {
            subTitle += getResources().getString(R.string.tracking_elem_body_chest) + SEPARATOR;
        }
        if (currentGoal.getHip()) {
            subTitle += getResources().getString(R.string.tracking_elem_body_hips) + SEPARATOR;
        }
        if (currentGoal.getThigh()) {
            subTitle += getResources().getString(R.string.tracking_elem_body_thigh) + SEPARATOR;
        }
        if (currentGoal.getWaist()) {
            subTitle += getResources().getString(R.string.tracking_elem_body_waist) + SEPARATOR;
        }
        // Defines the date format
        SimpleDateFormat dateFormat = Utils.BodyPartnerDate.getSimpleDateFormat();

        // Stays empty when the goal has no start date, so the sentence then ends with a bare
        // period.
        String dateString = "";
        if (currentGoal.getStartDate() != null) {
            dateString = " " + getString(R.string.tracking_goal_tone_up_subtitle_explain2) + " " + dateFormat.format(currentGoal.getStartDate());
        }

        // Example with arm and waist selected and a start date: "P A, W, " becomes "P A, W D. ",
        // where D is the date part. This happens because only the comma (index to index + 1) is
        // replaced and the space after it is kept. The second pass turns "A, W" into "A", a space,
        // the last-occurrences separator, then " W".
        int index = subTitle.lastIndexOf(SEPARATOR);
        // If no separator is found, as when no area is selected and the prefix holds none, setText
        // is skipped and the label keeps its layout text.
        if (index != -1) {
            subTitle = new StringBuilder(subTitle).replace(index, index + 1, dateString + ".").toString();

            index = subTitle.lastIndexOf(SEPARATOR);
            // With a single selected area no earlier separator remains, so no joining word is
            // inserted.
            if (index != -1) {
                subTitle = new StringBuilder(subTitle).replace(index, index + 1, " " + getString(R.string.tracking_last_occurrences_separator)).toString();
            }
            subtitleExplainLabel.setText(subTitle);
        }
    }

    /**
     * Both overrides return fixed strings for this screen, whatever the goal or household.
     */
    @Override
    public String getSebAnaSectionLabel() {
        return "GOAL";
    }

    @Override
    public String getSebAnaElementType() {
        return "Tracking_goal_tone_up";
    }

}
