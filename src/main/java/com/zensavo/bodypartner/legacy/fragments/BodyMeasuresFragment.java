package com.zensavo.bodypartner.legacy.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.EnableBluetoothActivity;
import com.zensavo.bodypartner.legacy.activities.FirstMeasuringHelpActivity;
import com.zensavo.bodypartner.legacy.activities.SilhouetteActivity;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A subclass of the {@code BleFragment}.
 * <p>
 * The fragment display the {@link SilhouetteLayout} component to see the last measures for each
 * part of the body.
 * The component depends on the user's configuration (metric or imperial).
 * <p>
 * If no measure is currently take, {@code BodyPartnerHousehold} and if the {@code DTM} device is
 * paired, the fragment display a link with a new view allows user to get help.
 * <p>
 * The fragment display a feature to see all history data in a chart view.
 *
 * @see com.zensavo.bodypartner.legacy.activities.FirstMeasuringHelpActivity
 * @see BleFragment
 */
public class BodyMeasuresFragment extends BleFragment implements View.OnClickListener {

    /**
     * The three display states are derived from the loaded measures and the pairing status, and
     * each update method shows or hides its views from one of them.
     */
    enum STATE {
        DATA_AVAILABLE,
        DATA_NOT_AVAILABLE_DTM_NOT_PAIRED,
        DATA_NOT_AVAILABLE_DTM_PAIRED
    }

    private static final String BUNDLE_HOUSEHOLD_KEY = "arg_household";

    /**
     * The locale is fixed when the fragment is created. "d MMM" gives "5 Mar", which
     * updateLastMeasureDate upper-cases to "5 MAR" in an English locale.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d MMM", Locale.getDefault());

    private LinearLayout mBackground;
    private ImageView mIconDate;
    private TextView mTextDate;
    private SilhouetteLayout mSilhouette;
    private RelativeLayout mHelpMeasuringLayout;
    private RelativeLayout mHowToGetDataLayout;
    private RelativeLayout mGoToChartLayout;
    private BodyPartnerHousehold mHousehold;

    private Measure mLastChestMeasure;
    private Measure mLastArmMeasure;
    private Measure mLastWaistMeasure;
    private Measure mLastHipsMeasure;
    private Measure mLastThighMeasure;
    private Measure mLastCalfMeasure;

    /**
     * Public constructor to create new instance of the fragment.
     * <p>
     * The fragment takes a {@link BodyPartnerHousehold} object as argument,
     *
     * @param household the current {@code BodyPartnerHousehold}
     * @return the new fragment instance
     */
    public static BodyMeasuresFragment newInstance(BodyPartnerHousehold household) {
        // Create fragment
        BodyMeasuresFragment bodyMeasuresFragment = new BodyMeasuresFragment();
        // Set arguments
        Bundle args = new Bundle();
        // The household travels in the arguments bundle, and onCreateView reads it back under the
        // same key.
        args.putParcelable(BUNDLE_HOUSEHOLD_KEY, household);
        bodyMeasuresFragment.setArguments(args);
        // Returns new fragment
        return bodyMeasuresFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_body_measures, container, false);

        // Retrieves arguments
        mHousehold = getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY);

        mBackground = (LinearLayout) view.findViewById(R.id.background);

        // Title
        TextView pageTitle = (TextView) view.findViewById(R.id.pageTitle);
        pageTitle.setTypeface(tfBold);

        // Date
        mTextDate = (TextView) view.findViewById(R.id.date);
        mTextDate.setTypeface(tfLight);
        mIconDate = (ImageView) view.findViewById(R.id.calendarIcon);

        // Silhouette
        mSilhouette = (SilhouetteLayout) view.findViewById(R.id.silhouette);

        // How to get data component
        TextView howToGetDataLabel = (TextView) view.findViewById(R.id.howToGetDataLabel);
        howToGetDataLabel.setTypeface(tfReg);
        TextView connectDTMLabel = (TextView) view.findViewById(R.id.connectDTMLabel);
        connectDTMLabel.setTypeface(tfReg);
        mHowToGetDataLayout = (RelativeLayout) view.findViewById(R.id.howToGetDataLayout);
        View connectDTMLayout = view.findViewById(R.id.connectDTMLayout);
        // All three clickable layouts share this fragment as listener, and onClick tells them
        // apart by view id.
        connectDTMLayout.setOnClickListener(this);

        // Help measuring layout
        TextView helpMeasuringLayout = (TextView) view.findViewById(R.id.measuringHelpLabel);
        helpMeasuringLayout.setTypeface(tfReg);
        TextView learnMeasuringLabel = (TextView) view.findViewById(R.id.learnMeasuringLabel);
        learnMeasuringLabel.setTypeface(tfReg);
        View learnMeasuringLayout = view.findViewById(R.id.learnMeasuringLayout);
        learnMeasuringLayout.setOnClickListener(this);
        mHelpMeasuringLayout = (RelativeLayout) view.findViewById(R.id.help_measuring_layout);

        // Go to chart
        TextView goToChart = (TextView) view.findViewById(R.id.goToGraph);
        goToChart.setTypeface(tfLight);
        mGoToChartLayout = (RelativeLayout) view.findViewById(R.id.GoToGraphLayout);
        mGoToChartLayout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the measures and recomputes the state, so returning from another
        // screen shows current database content.
        refreshData(mHousehold);
    }

    @Override
    public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE frameType, Constant.Ble.DEVICE_TYPE deviceType) {
        // We ony need to refresh data if the DTM send a new measure.
        if ((frameType == Constant.Ble.FRAME_TYPE.CURRENT_MEASURE)
                && (deviceType == Constant.Ble.DEVICE_TYPE.DTM_DEVICE)) {
            // Only a current-measure frame from the DTM triggers a reload, and all other frame and
            // device types are ignored.
            refreshData(mHousehold);
        }
    }

    /**
     * Refresh data displayed by the fragment. This method is called when the fragment is displayed
     * in order to display the latest measures taken with the dtm.
     *
     * @param household the current {@link BodyPartnerHousehold}
     */
    public void refreshData(BodyPartnerHousehold household) {
        // The household and its current profile must be non-null. The stored household is replaced
        // so that clicks and silhouette settings use the one just passed.
        mHousehold = household;
        loadLastMeasures(household.getCurrentProfile().getFunctionalId());
        // The state must be computed after loadLastMeasures, because it reads the six fields set
        // there.
        STATE state = getFragmentState();
        displayData(state);
    }

    /**
     * Returns the current state of the view.
     *
     * @return the current view {@link STATE}
     */
    STATE getFragmentState() {
        STATE state;
        // It is "no data" only if all six areas lack a measure, and a single measure of any area
        // gives DATA_AVAILABLE.
        if ((mLastChestMeasure == null) && (mLastArmMeasure == null)
            && (mLastWaistMeasure == null) && (mLastHipsMeasure == null)
            && (mLastThighMeasure == null) && (mLastCalfMeasure == null)) {
            // Pairing is queried only when there are no measures, and with any measure present it
            // does not affect the state.
            DeviceRequest deviceRequest = new DeviceRequest();
            // An empty list of paired devices means the not-paired state.
            if (deviceRequest.getAllDevicesPairedWithAccount("APPLIANCE_GROUP_1015").isEmpty()) {
                state = STATE.DATA_NOT_AVAILABLE_DTM_NOT_PAIRED;
            } else {
                state = STATE.DATA_NOT_AVAILABLE_DTM_PAIRED;
            }
        } else {
            state = STATE.DATA_AVAILABLE;
        }
        return state;
    }

    /**
     * Update the measures values.
     */
    public void loadLastMeasures(String functionalId) {
        // A null result for a type marks that body area as unmeasured for this profile.
        MeasureRequest measureRequest = new MeasureRequest();
        mLastChestMeasure = measureRequest.getLastMeasure(functionalId, Measure.MEASURE_TYPE.CHEST);
        mLastArmMeasure = measureRequest.getLastMeasure(functionalId, Measure.MEASURE_TYPE.ARM);
        mLastWaistMeasure = measureRequest.getLastMeasure(functionalId, Measure.MEASURE_TYPE.WAIST);
        mLastHipsMeasure = measureRequest.getLastMeasure(functionalId, Measure.MEASURE_TYPE.HIP);
        mLastThighMeasure = measureRequest.getLastMeasure(functionalId, Measure.MEASURE_TYPE.THIGH);
        mLastCalfMeasure = measureRequest.getLastMeasure(functionalId, Measure.MEASURE_TYPE.CALF);
    }

    /**
     * Display data.
     *
     * @param fragmentState the {@link STATE} to use to display data.
     */
    private void displayData(STATE fragmentState) {
        updateBackground(fragmentState);
        updateSilhouetteComponent(fragmentState);
        updateHelpMeasuringLayout(fragmentState);
        updateHelpLayout(fragmentState);
        updateSeeChartLayout(fragmentState);
    }

    /**
     * Update the background color depends on the state
     *
     * @param fragmentState the view {@link STATE} to check.
     */
    private void updateBackground(STATE fragmentState) {
        Drawable backgroundUpdated;
        // Only the not-paired state gets the disabled gradient, and the paired-without-data state
        // shares the normal one.
        if (fragmentState == STATE.DATA_NOT_AVAILABLE_DTM_NOT_PAIRED) {
            backgroundUpdated = ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_disable, null);
        } else {
            backgroundUpdated = ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_mode_1, null);
        }
        mBackground.setBackground(backgroundUpdated);
    }

    /**
     * Update the silhouette objective type depends on the state, the gender and the user's
     * settings.
     *
     * @param fragmentState the current {@link STATE} to use for silhouette
     */
    private void updateSilhouetteComponent(STATE fragmentState) {
        // Set objective type.
        if (fragmentState == STATE.DATA_NOT_AVAILABLE_DTM_NOT_PAIRED) {
            mSilhouette.setObjective(SilhouetteLayout.OBJECTIVE_TYPE.DISABLE);
        } else {
            mSilhouette.setObjective(SilhouetteLayout.OBJECTIVE_TYPE.NONE);
        }

        // Gender - 1 = female - 0 = other
        int gender;
        // Any gender value other than the FEMALE value, including an unrecognised one, maps to 0.
        if (mHousehold.getCurrentProfile().getGender().equals(BodyPartnerProfile.GENDER.FEMALE.getValue())) {
            gender = 1;
        } else {
            gender = 0;
        }
        mSilhouette.setGender(gender);

        // Unit
        // 0 = Centimeter - 1 = Inches
        SettingsRequest settingsRequest = new SettingsRequest();
        int currentUnit = settingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId()).getHeightUnit();

        // Set the silhouette layout in metric configuration
        float conversionRate = 1.f;
        switch (currentUnit) {
            case 0:
                mSilhouette.setUnit(getString(R.string.profile_unit_cm_label));
                break;

            case 1:
                mSilhouette.setUnit(getString(R.string.profile_unit_in_label));
                // 0.39370078 is inches per centimetre, so a stored 90 shows as about 35.4 in.
                conversionRate = 0.39370078f;
                break;

            // For an unknown unit code the label is blank and the rate stays 1, so raw stored
            // values are shown.
            default:
                mSilhouette.setUnit("");
                break;
        }

        setSilhouetteComponentValues(fragmentState, conversionRate);
    }

    private void setSilhouetteComponentValues(STATE fragmentState, float conversionRate) {
        Date lastMeasureDate = null;
        switch (fragmentState) {
            case DATA_AVAILABLE:
                // Only this branch yields a date, and the other states pass null so the date line
                // shows "no data".
                lastMeasureDate = applySilhouetteConfiguration(conversionRate);
                break;

            case DATA_NOT_AVAILABLE_DTM_NOT_PAIRED:
            case DATA_NOT_AVAILABLE_DTM_PAIRED:
                // In both no-data states every area is checked and given the same value pair.
                mSilhouette.setCheckArea(SilhouetteLayout.Area.ALL, true);
                mSilhouette.setValue(SilhouetteLayout.Area.ALL, -2.1474836E9f, 0f);
                break;

            default:break;
        }
        updateLastMeasureDate(lastMeasureDate, getActivity());
    }

    /**
     * Store each measure, display it in the silhouette layout component and get the closer date to
     * take.
     *
     * @param conversionRate the conversion rate on metric or imperial configuration.
     *
     * @return the closer {@link Date}
     */
    private Date applySilhouetteConfiguration(float conversionRate) {
        List<Measure> measures = new ArrayList<>();
        // Chest
        if (mLastChestMeasure != null) {
            measures.add(mLastChestMeasure);
            mSilhouette.setCheckArea(SilhouetteLayout.Area.CHEST, true);
            // The rate is 1 for centimetres, so stored values are taken as centimetres and only
            // scaled for inches.
            mSilhouette.setValue(SilhouetteLayout.Area.CHEST, mLastChestMeasure.getValue() * conversionRate, 0.f);
        } else {
            // Unmeasured areas are only unchecked, and their previous values are not overwritten
            // here.
            mSilhouette.setCheckArea(SilhouetteLayout.Area.CHEST, false);
        }
        // Arm
        if (mLastArmMeasure != null) {
            measures.add(mLastArmMeasure);
            mSilhouette.setCheckArea(SilhouetteLayout.Area.ARM, true);
            mSilhouette.setValue(SilhouetteLayout.Area.ARM, mLastArmMeasure.getValue() * conversionRate, 0.f);
        } else {
            mSilhouette.setCheckArea(SilhouetteLayout.Area.ARM, false);
        }
        // Waist
        if (mLastWaistMeasure != null) {
            measures.add(mLastWaistMeasure);
            mSilhouette.setCheckArea(SilhouetteLayout.Area.WAIST, true);
            mSilhouette.setValue(SilhouetteLayout.Area.WAIST, mLastWaistMeasure.getValue() * conversionRate, 0.f);
        } else {
            mSilhouette.setCheckArea(SilhouetteLayout.Area.WAIST, false);
        }
        // Hips
        if (mLastHipsMeasure != null) {
            measures.add(mLastHipsMeasure);
            mSilhouette.setCheckArea(SilhouetteLayout.Area.HIPS, true);
            mSilhouette.setValue(SilhouetteLayout.Area.HIPS, mLastHipsMeasure.getValue() * conversionRate, 0.f);
        } else {
            mSilhouette.setCheckArea(SilhouetteLayout.Area.HIPS, false);
        }
        // Thigh
        if (mLastThighMeasure != null) {
            measures.add(mLastThighMeasure);
            mSilhouette.setCheckArea(SilhouetteLayout.Area.THIGH, true);
            mSilhouette.setValue(SilhouetteLayout.Area.THIGH, mLastThighMeasure.getValue() * conversionRate, 0.f);
        } else {
            mSilhouette.setCheckArea(SilhouetteLayout.Area.THIGH, false);
        }
        // Calf
        if (mLastCalfMeasure != null) {
            measures.add(mLastCalfMeasure);
            mSilhouette.setCheckArea(SilhouetteLayout.Area.CALF, true);
            mSilhouette.setValue(SilhouetteLayout.Area.CALF, mLastCalfMeasure.getValue() * conversionRate, 0.f);
        } else {
            mSilhouette.setCheckArea(SilhouetteLayout.Area.CALF, false);
        }

        // In DATA_AVAILABLE at least one measure is present, so a date is normally returned.
        return getCloserDate(measures);
    }

    /**
     * Get the closer date to take as reference between several measures.
     *
     * @param measures the {@link List<Measure>} to get the closer date.
     *
     * @return the closer {@link Date}.
     */
    private Date getCloserDate(List<Measure> measures) {
        Date closerDate = null;
        for (Measure measure : measures) {
            Date measureDate = measure.getDate();
            // The comparison is strictly later, so on equal dates the first one in list order is
            // kept. An empty list returns null.
            if (closerDate == null || measureDate.after(closerDate)) {
                closerDate = measureDate;
            }
        }
        return closerDate;
    }

    /**
     * Display the date into the view. The date is the closer date to now.
     *
     * @param lastMeasureDate the last {@link Date} measured.
     * @param context         the context are needed to get the color depends on date.
     */
    private void updateLastMeasureDate(Date lastMeasureDate, Context context) {
        // A null date covers both the no-data states and a measure list without dates.
        if (lastMeasureDate == null) {
            // No measure has been taken.
            mTextDate.setText(getString(R.string.dashboard_no_data));
            mTextDate.setTextColor(ContextCompat.getColor(context, R.color.color_1));
            mIconDate.setVisibility(View.GONE);
        } else {
            // A measure from today shows the "today" label instead of a formatted day and month.
            if (Utils.BodyPartnerDate.isToday(lastMeasureDate)) {
                // Today
                mTextDate.setText(getString(R.string.dashboard_today));
            } else {
                // Another date
                mTextDate.setText(DATE_FORMAT.format(lastMeasureDate).toUpperCase(Locale.getDefault()));
            }
            mTextDate.setTextColor(ContextCompat.getColor(context, R.color.color_7));
            mIconDate.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Show or hide the help measuring layout depends on the state.
     *
     * @param fragmentState the current {@link STATE} of the view.
     */
    private void updateHelpMeasuringLayout(STATE fragmentState) {
        // Each of the three help or chart layouts is visible in exactly one state and hidden in
        // the other two.
        if (fragmentState == STATE.DATA_NOT_AVAILABLE_DTM_PAIRED) {
            mHelpMeasuringLayout.setVisibility(View.VISIBLE);
        } else {
            mHelpMeasuringLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Show or hide the help component layout depends on the state.
     *
     * @param fragmentState the current {@link STATE} of the view.
     */
    private void updateHelpLayout(STATE fragmentState) {
        if (fragmentState == STATE.DATA_NOT_AVAILABLE_DTM_NOT_PAIRED) {
            mHowToGetDataLayout.setVisibility(View.VISIBLE);
        } else {
            mHowToGetDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Show or hidden the link to see data in chart view depends on the state.
     *
     * @param fragmentState the current {@link STATE} of the view.
     */
    private void updateSeeChartLayout(STATE fragmentState) {
        if (fragmentState == STATE.DATA_AVAILABLE) {
            mGoToChartLayout.setVisibility(View.VISIBLE);
        } else {
            mGoToChartLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connectDTMLayout :
                // Each link starts the next screen, passes the household along, then finishes the
                // host activity so Back does not return here.
                startActivity(new Intent(getActivity(), EnableBluetoothActivity.class)
                        .putExtra("key_pairing_started_from", "pairing_started_from_dashboard_fragment")
                        .putExtra("pairing_from_scale", false)
                        .putExtra("current_household", mHousehold));
                getActivity().finish();
                break;

            case R.id.learnMeasuringLayout:
                startActivity(new Intent(getActivity(), FirstMeasuringHelpActivity.class)
                        .putExtra("key_pairing_started_from", "pairing_started_from_dashboard_fragment")
                        .putExtra("current_household", mHousehold));
                getActivity().finish();
                break;

            case R.id.GoToGraphLayout:
                // This cast assumes the parent fragment is a DashboardFragment, and any other
                // parent throws ClassCastException. Its scroll position is handed to the next
                // screen.
                startActivity(new Intent(getActivity(), SilhouetteActivity.class)
                        .putExtra("scroll_position", ((DashboardFragment) getParentFragment()).getScrollViewYPosition())
                        .putExtra("current_household", mHousehold));
                getActivity().finish();
                break;

            default: break;
        }

    }

    @Override
    protected void onReceiveBleData(Intent gsBleDataIntent) {
        // Do nothing
    }

    @Override
    public String getSebAnaSectionLabel() {
        return null;
    }

    @Override
    public String getSebAnaElementType() {
        return null;
    }

}
