/*
 * Body silhouette showing, for six body areas, the profile's latest measure and the measure that
 * getCenterMeasureFromInterval returns for a chosen time window. onCreate loads or creates the
 * profile's Settings, restores the last window as the selected tab, and sets gender and unit
 * before the first refresh. Each tab selection reruns refreshSilhouette, which queries
 * MeasureRequest twice per area, redraws, and sends an analytics event. Back saves the selected
 * tab and returns to NavigationDrawerBaseActivity with the incoming scroll position; history opens
 * that activity with fragment index 3 without saving.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.event.bean.DisplayElement;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout;

import java.util.Calendar;
import java.util.Date;

public class SilhouetteActivity extends BleActivity implements View.OnClickListener {

    /**
     * Tags the warnings logged when the selected tab position matches none of the six windows.
     */
    private static final String TAG = SilhouetteActivity.class.getSimpleName();

    private TabLayout tabLayout;
    private SilhouetteLayout silhouette;

    private SettingsRequest mSettingsRequest;
    private MeasureRequest mMeasureRequest;

    /**
     * Non-null once onCreate has run, because a missing row is created; back press writes the
     * selected tab into it.
     */
    private Settings mSettings;
    private BodyPartnerHousehold mHousehold;

    /**
     * Multiplies every value shown: 1 for metric or an unknown unit, 0.39370078 for imperial, the
     * number of inches per centimetre.
     */
    private float unitCoefficient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silhouette);

        // Required: the next lines call getCurrentProfile on it straight away, so launching
        // without this extra throws a NullPointerException.
        mHousehold = getIntent().getParcelableExtra("current_household");

        // ---------------------------------------------------------------------------------------
        //  Databases Requests
        // ---------------------------------------------------------------------------------------

        mSettingsRequest = new SettingsRequest();
        mMeasureRequest = new MeasureRequest();

        // ---------------------------------------------------------------------------------------
        //  User Settings
        // ---------------------------------------------------------------------------------------

        // Retrieving Setting of the actual user
        mSettings = mSettingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId());

        // If Setting is null, creating it
        if (mSettings == null) {
            // A new row takes the profile's id and modification date and is saved at once, so the
            // rest of onCreate and later saves work on a stored row.
            mSettings = new Settings();
            mSettings.setSebUserId(mHousehold.getCurrentProfile().getFunctionalId());
            mSettings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
            mSettingsRequest.saveSettings(mSettings);
        }

        // ---------------------------------------------------------------------------------------
        //  Header
        // ---------------------------------------------------------------------------------------

        TextView textView = (TextView) findViewById(R.id.btn_back);
        textView.setTypeface(mTfLight);
        textView.setOnClickListener(this);

        textView = (TextView) findViewById(R.id.title);
        textView.setTypeface(mTfLight);

        findViewById(R.id.btn_history).setOnClickListener(this);

        // ---------------------------------------------------------------------------------------
        //  Tab Time Choice
        // ---------------------------------------------------------------------------------------

        textView = (TextView) findViewById(R.id.sub_title);
        textView.setTypeface(mTfLight);

        // ------------------------------------------
        //  Handling Tab Layout
        // ------------------------------------------

        // Retrieving the Tab Layout
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        // Caps the stored index at the last tab: a stored 7 becomes 5, the one-week window.
        int selectedChoice = Math.min(mSettings.getSilhouetteLastIntervalSelected(), 5);

        // Tab order matches the position switch in refreshSilhouette, from index 0 (one year) to 5
        // (one week); the tab selected here fires no refresh, since the listener is added later
        // and onCreate refreshes explicitly.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.silhouette_time_choice_1), selectedChoice == 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.silhouette_time_choice_2), selectedChoice == 1);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.silhouette_time_choice_3), selectedChoice == 2);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.silhouette_time_choice_4), selectedChoice == 3);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.silhouette_time_choice_5), selectedChoice == 4);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.silhouette_time_choice_6), selectedChoice == 5);

        // ------------------------------------------
        //  Changing Tab Layout Font
        // ------------------------------------------

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        // Relies on the view tree TabLayout builds: its first child holds one ViewGroup per tab,
        // and any TextView inside such a group gets the regular font.
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(mTfReg);
                }
            }
        }

        // ------------------------------------------
        //  Adding Listener to TabLayout
        // ------------------------------------------

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a change of tab refreshes; reselecting the current tab does nothing.
                refreshSilhouette();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

        });

        // ---------------------------------------------------------------------------------------
        //
        //  Silhouette
        //
        // ---------------------------------------------------------------------------------------

        silhouette = (SilhouetteLayout) findViewById(R.id.silhouette);
        // refreshSilhouette later sets each area's check state from whether a measure exists.
        silhouette.setCheckArea(SilhouetteLayout.Area.ARM, true);
        // Female profiles get gender 1; every other gender value gets 0.
        if (mHousehold.getCurrentProfile().getGender().equals(BodyPartnerProfile.GENDER.FEMALE.getValue())) {
            silhouette.setGender(1);
        } else {
            silhouette.setGender(0);
        }

        unitCoefficient = 1;
        // Height unit 1 shows inches and converts values; 0 shows centimetres; any other value
        // shows an empty unit label and keeps coefficient 1.
        switch (mSettings.getHeightUnit()) {
            case 1: // Imperial
                silhouette.setUnit(getString(R.string.profile_unit_in_label));
                unitCoefficient = 0.39370078F;
                break;
            case 0: // Metric
                silhouette.setUnit(getString(R.string.profile_unit_cm_label));
                break;
            default:
                silhouette.setUnit("");
        }
        refreshSilhouette();
    }

    /**
     * Window start is now minus the tab's period, paired with a count passed to the query: tab 2
     * gives three months back and 10. An unexpected position leaves the start at now and the count
     * at 0.
     */
    private void refreshSilhouette() {
        int measureCount = 0;
        Calendar calendar = Calendar.getInstance();
        switch (tabLayout.getSelectedTabPosition()) {
            case 0: // 1 year
                calendar.add(Calendar.YEAR, -1);
                measureCount = 30;
                break;
            case 1: // 6 months
                calendar.add(Calendar.MONTH, -6);
                measureCount = 15;
                break;
            case 2: // 3 months
                calendar.add(Calendar.MONTH, -3);
                measureCount = 10;
                break;
            case 3: // 1 month
                calendar.add(Calendar.MONTH, -1);
                measureCount = 5;
                break;
            case 4: // 2 weeks
                calendar.add(Calendar.DATE, -14);
                measureCount = 3;
                break;
            case 5: // 1 week
                calendar.add(Calendar.DATE, -7);
                measureCount = 3;
                break;
            default:
                Log.w(TAG, "#refreshSilhouette: unexpected range");
                break;
        }
        Date interval = calendar.getTime();

        // Each area gets the latest measure overall and the measure chosen from the window for the
        // same profile and measure type; HIPS is read from measure type HIP.
        setSilhouetteValue(
                SilhouetteLayout.Area.ARM,
                mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.ARM),
                mMeasureRequest.getCenterMeasureFromInterval(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.ARM, interval, measureCount));

        setSilhouetteValue(
                SilhouetteLayout.Area.CALF,
                mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.CALF),
                mMeasureRequest.getCenterMeasureFromInterval(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.CALF, interval, measureCount));

        setSilhouetteValue(
                SilhouetteLayout.Area.CHEST,
                mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.CHEST),
                mMeasureRequest.getCenterMeasureFromInterval(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.CHEST, interval, measureCount));

        setSilhouetteValue(
                SilhouetteLayout.Area.HIPS,
                mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.HIP),
                mMeasureRequest.getCenterMeasureFromInterval(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.HIP, interval, measureCount));

        setSilhouetteValue(
                SilhouetteLayout.Area.THIGH,
                mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.THIGH),
                mMeasureRequest.getCenterMeasureFromInterval(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.THIGH, interval, measureCount));

        setSilhouetteValue(
                SilhouetteLayout.Area.WAIST,
                mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.WAIST),
                mMeasureRequest.getCenterMeasureFromInterval(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.WAIST, interval, measureCount));

        // Redraws only after all six areas have been updated.
        silhouette.invalidate();

        // Runs on every refresh, including the first one from onCreate, so opening the screen also
        // sends an event.
        generateAnalyticEvent();
    }

    /**
     * With no latest measure, the area is unchecked and both values are 0. When the window measure
     * is missing or has the same id as the latest, the second value is 0. Example: a latest value
     * of 80 in imperial is shown as 80 × 0.39370078 ≈ 31.5.
     */
    private void setSilhouetteValue(SilhouetteLayout.Area area, Measure lastMeasure, Measure centerMeasure) {
        if (lastMeasure == null) {
            silhouette.setCheckArea(area, false);
            silhouette.setValue(area, 0, 0);
        } else {
            silhouette.setCheckArea(area, true);
            if (centerMeasure == null || lastMeasure.getId() == centerMeasure.getId()) {
                silhouette.setValue(area, lastMeasure.getValue() * unitCoefficient, 0);
            } else {
                silhouette.setValue(area, lastMeasure.getValue() * unitCoefficient, centerMeasure.getValue() * unitCoefficient);
            }
        }
    }

    /**
     * Maps the same tab positions as refreshSilhouette to x-axis names; the y-axis is always the
     * silhouette chart type.
     */
    private void generateAnalyticEvent() {
        DisplayElement displayElement = new DisplayElement("graph");

        switch (tabLayout.getSelectedTabPosition()) {
            case 0: // 1 year
                displayElement.setParamXAxis("chart_zoom_year");
                break;
            case 1: // 6 months
                displayElement.setParamXAxis("chart_zoom_semester");
                break;
            case 2: // 3 months
                displayElement.setParamXAxis("chart_zoom_trimester");
                break;
            case 3: // 1 month
                displayElement.setParamXAxis("chart_zoom_month");
                break;
            case 4: // 2 weeks
                displayElement.setParamXAxis("chart_zoom_2week");
                break;
            case 5: // 1 week
                displayElement.setParamXAxis("chart_zoom_week");
                break;
            default:
                Log.w(TAG, "#generateAnalyticEvent: unexpected range");
                break;
        }

        displayElement.setParamYAxis("chart_type_silhouette");

        mEventCollector.collectEvent(displayElement);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back button goes through onBackPressed so the selected tab is saved; the history
        // branch below does not save it.
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_history) {
            startActivity(
                    new Intent(this, NavigationDrawerBaseActivity.class)
                            .putExtra("base_activity_fragment_selected", 3)
                            .putExtra("current_household", mHousehold));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Saves the tab position that the next onCreate restores, and copies the profile's
        // modification date into the row.
        mSettings.setSilhouetteLastIntervalSelected(tabLayout.getSelectedTabPosition());
        mSettings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
        mSettingsRequest.saveSettings(mSettings);
        // Passes on the scroll position received at launch, 0 when absent; super is not called,
        // and finish() closes this screen instead.
        startActivity(
                new Intent(this, NavigationDrawerBaseActivity.class)
                        .putExtra("scroll_position", getIntent().getIntExtra("scroll_position", 0))
                        .putExtra("current_household", mHousehold));
        finish();
    }

    @Override
    public String getSebAnaElementType() {
        return "Silhouette";
    }

    @Override
    public String getSebAnaSectionLabel() {
        return "CHART";
    }

}
