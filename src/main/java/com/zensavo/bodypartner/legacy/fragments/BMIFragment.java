/*
 * Shows the current household profile's latest weight, its change since the previous measure and a
 * BMI gauge, and switches the page between a data view and help prompts depending on whether
 * measures exist and whether a Google Fit binding or a paired device is present. A reload starts
 * from onResume, from a current-measure notification of the BFA device type, or from a parent
 * calling refreshData. Each of these goes to displayData. getFragmentState loads the last two
 * measures into the shared mLastMeasures list and picks a STATE. The update methods then read that
 * list and state to set each view. Clicks on the help, pairing, Google Fit and chart rows start
 * another activity and close the host.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.firstweighing.FirstWeighingActivity;
import com.zensavo.bodypartner.legacy.activities.ChartsActivity;
import com.zensavo.bodypartner.legacy.activities.EnableBluetoothActivity;
import com.zensavo.bodypartner.legacy.activities.GoogleFitActivity;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener for every clickable row. The typefaces, mEventCollector and
 * isFragmentVisible it uses are inherited from BleFragment.
 */
public class BMIFragment extends BleFragment implements View.OnClickListener {

    /**
     * Household whose current profile is displayed. It is read from the arguments in onCreateView
     * and replaced on every refreshData call.
     */
    private BodyPartnerHousehold mHousehold;

    // Bundle data
    private static final String BUNDLE_HOUSEHOLD_KEY = "arg_household";

    // Views
    private RelativeLayout mBackground;
    private TextView mTextDate;
    private ImageView mIconSource;
    private LinearLayout mWeightCircle;
    private TextView mWeightValue;
    private TextView mWeightUnit;
    private TextView mSecondaryWeightValue;
    private TextView mSecondaryWeightUnit;
    private TextView mDelta;
    private RelativeLayout mHelpWeightingLayout;
    private RelativeLayout mBmiLayout;
    private RelativeLayout mBmiInfoLayout;
    private TextView mBmiValue;
    /**
     * Four range labels. Their array order matches the rangeIndex 0 to 3 chosen in
     * bmiBubblePositioning, so reordering them would bold the wrong range.
     */
    private TextView[] mBmiRangeTextView;
    /**
     * Its measured width is used as the pixel width of one BMI range segment when placing the
     * value bubble.
     */
    private View mBmiRoundedGauge;
    private RelativeLayout mHowToGetDataLayout;
    private LinearLayout mBindWithGoogleFitLayout;
    private RelativeLayout mGoToChartLayout;

    // Private attributes
    private static final float BMI_RANGE0_MIN = 16.5f; // Under-weight
    /**
     * Range boundaries are 16.5 to 18.5, 18.5 to 25, 25 to 30 and 30 to 35. A BMI below 16.5 or
     * above 35 is clamped to the start of the first segment or the end of the last one.
     */
    private static final float BMI_RANGE0_MAX = 18.5f;
    private static final float BMI_RANGE1_MAX = 25f; // Regular weight
    private static final float BMI_RANGE2_MAX = 30f; // Over-weight
    private static final float BMI_RANGE3_MAX = 35f; // Obese

    /**
     * Formats a day and an abbreviated month in the device locale as of construction. updateDate
     * uppercases the result.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d MMM", Locale.getDefault());
    /**
     * Replaced on every getFragmentState call. The code reads index 0 as the latest measure and
     * index 1 as the one before it. updateDelta handles only the empty and two-element cases
     * specially.
     */
    private List<Measure> mLastMeasures = new ArrayList<>();

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; data
     * arrives through the arguments instead.
     */
    public BMIFragment() {}

    /**
     * Stores the household as a parcelable argument so it survives re-creation. onCreateView reads
     * it back under the same key.
     */
    public static BMIFragment newInstance(BodyPartnerHousehold household) {
        BMIFragment f = new BMIFragment();

        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_HOUSEHOLD_KEY, household);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_bmi, container, false);

        // Requires creation through newInstance. Without arguments, getArguments returns null and
        // this line fails.
        mHousehold = getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY);

        mBackground = (RelativeLayout)root.findViewById(R.id.background);

        TextView tmp = (TextView)root.findViewById(R.id.pageTitle);
        tmp.setTypeface(tfBold);

        mTextDate = (TextView)root.findViewById(R.id.date);
        mTextDate.setTypeface(tfLight);
        mIconSource = (ImageView) root.findViewById(R.id.sourceIcon);

        mWeightCircle = (LinearLayout)root.findViewById(R.id.weightLayout);
        mWeightValue = (TextView)root.findViewById(R.id.weightValue);
        mWeightValue.setTypeface(tfLight);
        mWeightUnit = (TextView)root.findViewById(R.id.weightUnit);
        mWeightUnit.setTypeface(tfLight);
        mSecondaryWeightValue = (TextView)root.findViewById(R.id.secondaryWeightValue);
        mSecondaryWeightValue.setTypeface(tfLight);
        mSecondaryWeightUnit = (TextView)root.findViewById(R.id.secondaryWeightUnit);
        mSecondaryWeightUnit.setTypeface(tfLight);
        mDelta = (TextView)root.findViewById(R.id.delta);
        mDelta.setTypeface(tfLight);

        tmp = (TextView)root.findViewById(R.id.weightingHelpLabel);
        tmp.setTypeface(tfReg);
        tmp = (TextView)root.findViewById(R.id.learnWeightingLabel);
        tmp.setTypeface(tfReg);
        View learnWeightingLayout = root.findViewById(R.id.learnWeightingLayout);
        learnWeightingLayout.setOnClickListener(this);
        mHelpWeightingLayout = (RelativeLayout)root.findViewById(R.id.help_weighting_layout);

        tmp = (TextView)root.findViewById(R.id.bmiLabel);
        tmp.setTypeface(tfLight);
        View bmiInfo = root.findViewById(R.id.bmiInfo);
        bmiInfo.setOnClickListener(this);
        mBmiInfoLayout = (RelativeLayout)root.findViewById(R.id.BMIInfoLayout);
        mBmiLayout = (RelativeLayout)root.findViewById(R.id.BMILayout);
        mBmiValue = (TextView)root.findViewById(R.id.bmiValue);
        mBmiValue.setTypeface(tfReg);
        // The order here defines the range index used for bolding and positioning.
        mBmiRangeTextView = new TextView[]{(TextView)root.findViewById(R.id.bmiRange1),
                (TextView)root.findViewById(R.id.bmiRange2),
                (TextView)root.findViewById(R.id.bmiRange3),
                (TextView)root.findViewById(R.id.bmiRange4)};
        mBmiRoundedGauge = root.findViewById(R.id.bmiRoundedGauge);

        tmp = (TextView)root.findViewById(R.id.howToGetDataLabel);
        tmp.setTypeface(tfReg);
        tmp = (TextView)root.findViewById(R.id.connectBFALabel);
        tmp.setTypeface(tfReg);
        tmp = (TextView)root.findViewById(R.id.bindWithGoogleFit);
        tmp.setTypeface(tfReg);
        mHowToGetDataLayout = (RelativeLayout)root.findViewById(R.id.howToGetDataLayout);
        View connectBFALayout = root.findViewById(R.id.connectBFALayout);
        connectBFALayout.setOnClickListener(this);
        mBindWithGoogleFitLayout = (LinearLayout)root.findViewById(R.id.bindWithGoogleFitLayout);
        mBindWithGoogleFitLayout.setOnClickListener(this);

        tmp = (TextView)root.findViewById(R.id.goToGraph);
        tmp.setTypeface(tfLight);
        mGoToChartLayout = (RelativeLayout)root.findViewById(R.id.GoToGraphLayout);
        mGoToChartLayout.setOnClickListener(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so measures or settings changed on other screens appear when
        // the user returns.
        refreshData(mHousehold);
    }

    /**
     * Raw BLE intents are ignored here. Updates arrive through onReceivedBleApplianceDataChanged
     * instead.
     */
    @Override
    protected void onReceiveBleData(Intent data) {
    }


    @Override
    public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE frame, Constant.Ble.DEVICE_TYPE deviceType) {

        // Only a current-measure frame from the BFA device type triggers a reload, and only while
        // the fragment is visible. All other frames are ignored.
        if (frame == Constant.Ble.FRAME_TYPE.CURRENT_MEASURE && deviceType == Constant.Ble.DEVICE_TYPE.BFA_DEVICE && isFragmentVisible()) {
            refreshData(mHousehold);
        }
    }

    /**
     * If the household has no current profile, the views keep whatever they showed before.
     */
    public void refreshData(BodyPartnerHousehold household) {
        mHousehold = household;

        if (mHousehold.getCurrentProfile() != null) {
            displayData(mHousehold.getCurrentProfile());
        }
    }

    /**
     * DATA_AVAILABLE means at least one measure exists. The other three states are chosen when
     * there is none, according to Google Fit binding and device pairing.
     */
    enum STATE {
        DATA_AVAILABLE, DATA_NOT_AVAILABLE_NOT_BFA_NO_GOOGLE_FIT, DATA_NOT_AVAILABLE_BFA_ONLY, DATA_NOT_AVAILABLE_GOOGLE_FIT_ONLY
    }

    /**
     * Has the side effect of replacing mLastMeasures, which every later update method relies on.
     * The Google Fit check comes before the device check, so a profile bound to Google Fit with no
     * measures is GOOGLE_FIT_ONLY even when a device is paired.
     */
    STATE getFragmentState(String functionalId) {
        mLastMeasures = new MeasureRequest().getLastTwoMeasure(functionalId);

        if (mLastMeasures.isEmpty()) {
            // The preferences hold the single profile id bound to Google Fit. updateHelpLayout
            // treats "-1" as no binding.
            if (BodyPartnerPreferences.getInstance().getUserIdBoundWithGoogleFit().equals(functionalId)) {
                return STATE.DATA_NOT_AVAILABLE_GOOGLE_FIT_ONLY;
            } else {
                // Look for a paired scale
                if (new DeviceRequest().getAllDevicesPairedWithAccount("APPLIANCE_GROUP_1016").isEmpty()) {
                    return STATE.DATA_NOT_AVAILABLE_NOT_BFA_NO_GOOGLE_FIT;
                } else {
                    return STATE.DATA_NOT_AVAILABLE_BFA_ONLY;
                }
            }
        } else {
            return STATE.DATA_AVAILABLE;
        }
    }

    /**
     * getFragmentState must run before the update calls because it fills mLastMeasures.
     * updateDelta and updateBmi read that list directly rather than the state.
     */
    private void displayData(BodyPartnerProfile currentProfile) {
        STATE state = getFragmentState(currentProfile.getFunctionalId());
        Settings settings = new SettingsRequest().getSettings(currentProfile.getFunctionalId());

        updateBackground(state);
        updateDate(state, getContext());
        updateCircleBackground(state);
        updateWeight(state, settings);
        updateDelta(settings);
        updateHelpWeighingLayout(state);
        updateBmi(state, currentProfile);
        updateHelpLayout(state);
        updateSeeChartLayout(state);
    }

    private void updateBackground(STATE state) {
        Drawable background;
        // Only the case with no measures, no Google Fit binding and no paired device gets the
        // disabled gradient. Every other state uses the normal one.
        if (state == STATE.DATA_NOT_AVAILABLE_NOT_BFA_NO_GOOGLE_FIT) {
            background = ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_disable, null);
        } else {
            background = ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_mode_1, null);
        }
        mBackground.setBackground(background);
    }

    private void updateDate(STATE state, Context context) {
        // In DATA_AVAILABLE the list is non-empty, so get(0) has an element.
        if (state == STATE.DATA_AVAILABLE) {
            Measure lastMeasure = mLastMeasures.get(0);
            Date lastMeasureDate = lastMeasure.getDate();
            if (Utils.BodyPartnerDate.isToday(lastMeasureDate)) {
                mTextDate.setText(getString(R.string.dashboard_today));
            } else {
                // A measure from an earlier day shows as a day and an uppercased short month.
                mTextDate.setText(DATE_FORMAT.format(lastMeasureDate).toUpperCase(Locale.getDefault()));
            }
            mTextDate.setTextColor(ContextCompat.getColor(context, R.color.color_7));

            mIconSource.setVisibility(View.VISIBLE);
            // Any source other than Google Fit, including unknown ones, gets the same icon as
            // body-partner measures.
            switch (lastMeasure.getSource()) {
                case "from_body_partner":
                    mIconSource.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.calendar_mode1_off, null));
                    break;
                case "from_google_fit":
                    mIconSource.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_source_googlefit, null));
                    break;
                default:
                    mIconSource.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.calendar_mode1_off, null));
                    break;
            }

        } else {
            mTextDate.setText(getString(R.string.dashboard_no_data));
            mTextDate.setTextColor(ContextCompat.getColor(context, R.color.color_1));
            // GONE rather than INVISIBLE, so the date text takes the icon's space.
            mIconSource.setVisibility(View.GONE);
        }
    }

    private void updateCircleBackground(STATE state) {
        Drawable circle;
        if (state == STATE.DATA_NOT_AVAILABLE_NOT_BFA_NO_GOOGLE_FIT) {
            circle = ResourcesCompat.getDrawable(getResources(), R.drawable.circle_weight_grey, null);
        } else {
            circle = ResourcesCompat.getDrawable(getResources(), R.drawable.circle_weight, null);
        }
        mWeightCircle.setBackground(circle);
    }

    /**
     * The unit setting is 1 for pounds, 2 for stones and pounds, and anything else for kilograms.
     * Measure values are stored in kilograms and converted here.
     */
    private void updateWeight(STATE state, Settings settings) {
        if (state == STATE.DATA_AVAILABLE) {
            // Main weight value
            switch (settings.getWeightUnit()) {
                case 1: // lb
                    float valueLb = mLastMeasures.get(0).getValue() * Constant.Global.CONVERSION_KG_TO_LBS;
                    // Forces the shown tenth to be even. For example, 154.3 lb rounds to 1543
                    // tenths, which is odd, so 154.2 is shown. 154.4 is left as is.
                    if ((Math.round(valueLb * 10) % 2) == 1) {
                        valueLb -= 0.1;
                    }
                    mWeightValue.setText(String.format(Locale.getDefault(), "%.1f", valueLb));
                    mSecondaryWeightValue.setVisibility(View.GONE);
                    mSecondaryWeightUnit.setVisibility(View.GONE);
                    break;
                case 2: // st lb
                    float valueStStLb = mLastMeasures.get(0).getValue() * Constant.Global.CONVERSION_KG_TO_LBS;
                    if ((Math.round(valueStStLb * 10) % 2) == 1) {
                        valueStStLb -= 0.1;
                    }

                    // Splits pounds into whole stones and a remainder. For example, 154.2 lb gives
                    // 11 stones, since 154 / 14 is 11, and 0.2 lb.
                    int stones = (int) (valueStStLb / 14f);
                    String secondaryValueString = String.format(Locale.getDefault(), "%.1f", valueStStLb % 14f);
                    // The remainder can round up to 14.0. For example, 167.96 lb gives 11 stones
                    // and 13.96, which formats as "14.0". That becomes 12 stones and "0.0". Both
                    // sides are formatted with the same locale, so the decimal separator matches.
                    if (secondaryValueString.equals(String.format(Locale.getDefault(), "%.1f", 14d))) {
                        secondaryValueString = String.format(Locale.getDefault(), "%.1f", 0d);
                        stones++;
                    }

                    mWeightValue.setText(String.format(Locale.getDefault(), "%d", stones));
                    mSecondaryWeightValue.setText(secondaryValueString);
                    mSecondaryWeightUnit.setText(getString(R.string.profile_unit_lb_label));
                    mSecondaryWeightValue.setVisibility(View.VISIBLE);
                    mSecondaryWeightUnit.setVisibility(View.VISIBLE);
                    break;
                default: // kg
                    mWeightValue.setText(String.format(Locale.getDefault(), "%.1f", mLastMeasures.get(0).getValue()));
                    mSecondaryWeightValue.setVisibility(View.GONE);
                    mSecondaryWeightUnit.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Placeholder for every no-data state. The unit label below is still set, so the unit
            // shows next to it.
            mWeightValue.setText("- -.-");
            mSecondaryWeightValue.setVisibility(View.GONE);
            mSecondaryWeightUnit.setVisibility(View.GONE);
        }

        // Main weight label
        String stLbString;
        switch (settings.getWeightUnit()) {
            case 1:
                mWeightUnit.setText(getString(R.string.profile_unit_lb_label));
                break;
            case 2:
                stLbString = getString(R.string.profile_unit_st_lb_label);
                int spaceIndex = stLbString.indexOf(" ");
                // Keeps the text before the first space of the stones-and-pounds label as the main
                // unit. The secondary unit uses the pound label. The label string must contain a
                // space, or substring gets an index of -1.
                mWeightUnit.setText(stLbString.substring(0, spaceIndex));
                break;
            default:
                mWeightUnit.setText(getString(R.string.profile_unit_kg_label));
                break;
        }
    }

    /**
     * Uses the stored values without conversion; formatWeight applies the unit setting. A single
     * measure leaves the text empty, because no previous value exists.
     */
    private void updateDelta(Settings settings) {
        if (mLastMeasures.isEmpty()) {
            mDelta.setText(getString(R.string.dashboard_no_data_available));
        } else if (mLastMeasures.size() == 2) {
            // Unit base value (no conversion)
            float delta = mLastMeasures.get(0).getValue() - mLastMeasures.get(1).getValue();
            long diff = mLastMeasures.get(0).getDate().getTime() - mLastMeasures.get(1).getDate().getTime();
            long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            long diffHours = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
            long diffMinutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);

            String txt;
            // Only non-negative deltas get an explicit "+".
            txt = delta >= 0 ? "+" : "";
            txt += Utils.Conversion.formatWeight(getContext(), delta, settings.getWeightUnit())
                    + " " + getString(R.string.dashboard_delta_interval);

            // Each threshold is strictly greater than 1, and TimeUnit truncates, so a larger unit
            // is used only from 2 upward. For example, 30 hours gives diffDays 1, which shows as
            // "30 hours". 50 hours shows as "2 days". 90 seconds shows as "90 seconds".
            if (diffDays > 1) {
                // more than 1 day: "*** day(s)"
                txt += " " + diffDays + " " + getString(R.string.dashboard_delta_days);
            } else if (diffHours > 1) {
                // more than 1 hour: "*** hour(s)"
                txt += " " + diffHours + " " + getString(R.string.dashboard_delta_hours);
            } else if (diffMinutes > 1) {
                // more than 1 minute: "*** minute(s)"
                txt += " " + diffMinutes + " " + getString(R.string.dashboard_delta_minutes);
            } else {
                // else: "*** second(s)"
                txt += " " + TimeUnit.SECONDS.convert(diff, TimeUnit.MILLISECONDS) + " "
                        + getString(R.string.dashboard_delta_seconds);
            }

            mDelta.setText(txt);
        } else {
            mDelta.setText("");
        }
    }

    private void updateHelpWeighingLayout(STATE state) {
        // The weighing help is shown only when a device is paired but no measure has been taken
        // yet.
        if (state == STATE.DATA_NOT_AVAILABLE_BFA_ONLY) {
            mHelpWeightingLayout.setVisibility(View.VISIBLE);
        } else {
            mHelpWeightingLayout.setVisibility(View.GONE);
        }
    }

    private void updateBmi(STATE state, final BodyPartnerProfile currentProfile) {
        // A stored BMI of 0 is treated as no BMI. The value is hidden with INVISIBLE, which keeps
        // its layout space, and all range labels are set back to light.
        if (mLastMeasures.isEmpty() || mLastMeasures.get(0).getBmi() == 0f) {
            mBmiValue.setVisibility(View.INVISIBLE);
            for (TextView range : mBmiRangeTextView) {
                range.setTypeface(tfLight);
            }
        } else {
            mBmiValue.setVisibility(View.VISIBLE);

            // Positioning waits for a layout pass because the gauge width is 0 before it is
            // measured. The listener removes itself, so it runs once per displayData call. The BMI
            // is copied first, so a later change to mLastMeasures does not affect it.
            final ViewTreeObserver viewTreeObserver = mBmiRoundedGauge.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                final float lastMeasureBmi = mLastMeasures.get(0).getBmi();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        mBmiRoundedGauge.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        bmiBubblePositioning(lastMeasureBmi);
                    }
                });
            }
        }

        // The BMI section is hidden for the no-measure states without a Google Fit binding and for
        // child profiles. In GOOGLE_FIT_ONLY it stays visible, but its value is invisible because
        // no measure exists.
        if (state == STATE.DATA_NOT_AVAILABLE_NOT_BFA_NO_GOOGLE_FIT
                || state == STATE.DATA_NOT_AVAILABLE_BFA_ONLY
                || currentProfile.isChild()) {
            mBmiInfoLayout.setVisibility(View.GONE);
            mBmiLayout.setVisibility(View.GONE);
        } else {
            mBmiInfoLayout.setVisibility(View.VISIBLE);
            mBmiLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateHelpLayout(STATE state) {
        if (state == STATE.DATA_NOT_AVAILABLE_NOT_BFA_NO_GOOGLE_FIT) {
            mHowToGetDataLayout.setVisibility(View.VISIBLE);
            // The Google Fit binding prompt appears only when no profile is bound, which the
            // stored id "-1" marks. Otherwise only the pairing prompt remains.
            if (BodyPartnerPreferences.getInstance().getUserIdBoundWithGoogleFit().equals("-1")) {
                mBindWithGoogleFitLayout.setVisibility(View.VISIBLE);
            } else {
                mBindWithGoogleFitLayout.setVisibility(View.GONE);
            }
        } else {
            mHowToGetDataLayout.setVisibility(View.GONE);
        }
    }

    private void updateSeeChartLayout(STATE state) {
        // The chart link is shown when measures exist or when Google Fit is bound, even without a
        // local measure yet.
        if (state == STATE.DATA_AVAILABLE || state == STATE.DATA_NOT_AVAILABLE_GOOGLE_FIT_ONLY) {
            mGoToChartLayout.setVisibility(View.VISIBLE);
        } else {
            mGoToChartLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each navigation passes the household and then finishes the host activity. The BMI info
        // case instead opens a dialog inside this fragment and logs an analytics page event.
        switch (v.getId()) {
            case R.id.learnWeightingLayout:
                startActivity(new Intent(getActivity(), FirstWeighingActivity.class)
                        .putExtra("key_pairing_started_from", "pairing_started_from_dashboard_fragment")
                        .putExtra("current_household", mHousehold));
                getActivity().finish();
                break;
            case R.id.bmiInfo:
                CustomDialogFragment.newInstance(getActivity(), CustomDialogFragment.Style.POPUP_INFO,
                        getString(R.string.dashboard_imc_popup_info_title),
                        getString(R.string.dashboard_imc_popup_info_message),
                        0).show(getChildFragmentManager(), "dashboard_popup_dialog");
                Utils.Navigation.generatePageLoadEvent("HELP", "Help_Popup_Info_Bmi", mEventCollector);
                break;
            case R.id.connectBFALayout:
                startActivity(new Intent(getActivity(), EnableBluetoothActivity.class)
                        .putExtra("key_pairing_started_from", "pairing_started_from_dashboard_fragment")
                        .putExtra("pairing_from_scale", true)
                        .putExtra("current_household", mHousehold));
                getActivity().finish();
                break;
            case R.id.bindWithGoogleFitLayout:
                startActivity(new Intent(getActivity(), GoogleFitActivity.class)
                        .putExtra("key_google_fit_bonding_started_from", "started_from_dashboard")
                        .putExtra("current_household", mHousehold));
                getActivity().finish();
                break;
            case R.id.GoToGraphLayout:
                startActivity(new Intent(getActivity(), ChartsActivity.class)
                        .putExtra("chart_type", Constant.Chart.CHART_TYPE.WEIGHT.getIntValue())
                        .putExtra("scroll_position", ((DashboardFragment)getParentFragment()).getScrollViewYPosition())
                        .putExtra("current_household", mHousehold));
                getActivity().finish();
                break;
        }
    }

    /**
     * Sets the bubble text, bolds the range containing the value, and shifts the bubble by a left
     * margin across four gauge-width segments separated by 10 dp gaps.
     */
    private void bmiBubblePositioning(float bmiValue) {
        mBmiValue.setText(String.format(Locale.getDefault(), "%.1f", bmiValue));

        float rangeMin; // Minimum value of the range
        float rangeMax; // Maximum value of the range
        int rangeIndex; // Index to choose which range number is in bold

        // Range init (from the lowest ranges, incrementing the value),
        // rangeIndex is the index of mBmiRangeTextView to display in bold
        if (bmiValue < BMI_RANGE0_MAX) {
            rangeMin = BMI_RANGE0_MIN;
            rangeMax = BMI_RANGE0_MAX;
            rangeIndex = 0;
        } else if (bmiValue < BMI_RANGE1_MAX) {
            rangeMin = BMI_RANGE0_MAX;
            rangeMax = BMI_RANGE1_MAX;
            rangeIndex = 1;
        } else if (bmiValue < BMI_RANGE2_MAX) {
            rangeMin = BMI_RANGE1_MAX;
            rangeMax = BMI_RANGE2_MAX;
            rangeIndex = 2;
        } else {
            rangeMin = BMI_RANGE2_MAX;
            rangeMax = BMI_RANGE3_MAX;
            rangeIndex = 3;
        }

        // Set the range (number in bold)
        for (int i = 0; i < mBmiRangeTextView.length; i++) {
            if (i == rangeIndex) {
                mBmiRangeTextView[i].setTypeface(tfBold);
            } else {
                mBmiRangeTextView[i].setTypeface(tfLight);
            }
        }

        // Position the current bmi along the rounded gauge through the left margin
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBmiValue.getLayoutParams();
        // 10 dp converted to pixels and truncated. At a display density of 2 this is 20 px.
        int internalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        int rangeSize = mBmiRoundedGauge.getWidth();
        // Margin = segment width times index, plus gap times index, plus segment width times the
        // position within the range clamped to 0 to 1. For example, with width 200 and gap 20, a
        // BMI of 27.5 has index 2 and fraction 0.5, giving 400 + 40 + 100 = 540.
        int marginLeft = rangeSize * rangeIndex + internalMargin * rangeIndex + (int) (rangeSize
                * Math.max(Math.min(1, (bmiValue - rangeMin) / (rangeMax - rangeMin)), 0));
        layoutParams.setMargins(marginLeft, 0, 0, 0);
        mBmiValue.setLayoutParams(layoutParams);
    }

    @Override
    public String getSebAnaSectionLabel() {
        // No SebAna section label is reported for this page.
        return null;
    }

    @Override
    public String getSebAnaElementType() {
        // No SebAna element type is reported for this page either.
        return null;
    }
}
