/*
 * Shows a profile's latest fat-mass measure as a vertical bar, as a value bubble placed over three
 * range gauges, and as a hydration status. refreshData runs on resume and on a current-measure
 * frame from the body device. It reads local storage, picks one of three STATE values, and
 * displayData passes that state to update methods that switch layouts, colors and texts.
 * getFragmentState sets mLastFatMassMeasure and the later update methods read it, so the state
 * must be computed before they run. Sizes that depend on layout are applied in one-shot global
 * layout listeners. A remote content lookup fills the discover button, and its subscription is
 * disposed in onPause.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.firstweighing.FirstWeighingActivity;
import com.zensavo.bodypartner.legacy.activities.ChartsActivity;
import com.zensavo.bodypartner.legacy.activities.EnableBluetoothActivity;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.singletons.ApiWrapper;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.mod.content.data.ContentDataSource;
import com.zensavo.mod.content.data.model.ContentObject;
import com.zensavo.mod.content.data.model.ContentType;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

/**
 * The body composition data and information display.
 */
public class BodyCompositionFragment extends BleFragment implements View.OnClickListener {

    /**
     * Progress used when no fat-mass measure exists, so the bar shows a placeholder fill instead
     * of an empty bar.
     */
    private static final int FAT_MASS_PROGRESS_BAR_DEFAULT_VALUE = 30;

    /**
     * Suffix for the percent labels; it also replaces "%%" in the fat-mass popup message.
     */
    private static final String BODY_PERCENT = "%";

    /**
     * Key under which newInstance stores the household and onCreateView reads it back.
     */
    private static final String BUNDLE_HOUSEHOLD_KEY = "arg_household";

    /**
     * Latest weight measure with fat mass for the current profile, reloaded on every
     * getFragmentState call. Null means no such measure exists, and the update methods either test
     * for null or rely on the state to imply it.
     */
    private Measure mLastFatMassMeasure;

    private TextView mFatMassValue;
    /**
     * Labels for the three fat-mass segments in gauge order. Their index matches currentIndex in
     * updateFatMassBubblePosition, which sets the label of the segment holding the value in bold.
     */
    private TextView[] mFatMassRangeTextView;

    /**
     * Gauge whose width is used for every segment when the bubble's left margin is computed.
     */
    private View mFatMassRoundedGauge;

    /**
     * Spacer whose height is set to the non-fat share of the progress bar height, once layout is
     * known.
     */
    private View mTransparentBackground;

    /**
     * Receives a radial gradient whose color depends on the state.
     */
    private View mRadialView;
    private ProgressBar mProgressBar;

    private TextView mTextDate;
    private ImageView mIconDate;

    private RelativeLayout mFatMassInfoLayout;
    private RelativeLayout mFatMassLayout;

    private TextView mLeanMassText;
    private TextView mLeanMassTextValue;
    private TextView mLeanMassTextPercent;
    private TextView fatMassTextValue;

    private RelativeLayout mHelpWeightingLayout;

    private BodyPartnerHousehold mHousehold;

    RelativeLayout mHowToGetDataLayout;
    private LinearLayout mConnectBFALayout;

    private RelativeLayout mDiscoverLayout;
    ProgressBar mProgress;
    AppCompatButton mDiscoverButton;

    private RelativeLayout mGoToChartLayout;

    private ImageView mHydrationImage;
    private TextView mHydrationStatus;
    private ImageView mHydrationInfo;

    /**
     * Subscription from fetchDiscoverLink, replaced on each call and disposed in onPause if still
     * active.
     */
    private Disposable disposable;

    private RelativeLayout mBackground;

    /**
     * Day and short month in the device locale; updateDate upper-cases the result.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d MMM", Locale.getDefault());
    /**
     * Resolved through Koin when the fragment instance is created.
     */
    private ApiWrapper mApiWrapper = KoinJavaComponent.get(ApiWrapper.class);

    /**
     * DATA_AVAILABLE means a fat-mass measure exists. The two other states mean there is none, and
     * they differ on whether a paired device of the group carries the classification checked in
     * getFragmentState.
     */
    enum STATE {
        DATA_AVAILABLE,
        DATA_NOT_AVAILABLE_BFA_NOT_PAIRED,
        DATA_NOT_AVAILABLE_BFA_PAIRED
    }

    /**
     * Initializes the fragment with household information.
     *
     * @param household data to initializes fragment view
     * @return a new instance of the fragment
     */
    public static BodyCompositionFragment newInstance(BodyPartnerHousehold household) {
        // The household goes into the arguments bundle so the framework can restore it when it
        // recreates the fragment through the no-argument constructor.
        BodyCompositionFragment fragment = new BodyCompositionFragment();

        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_HOUSEHOLD_KEY, household);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_body_composition, container, false);

        mBackground = (RelativeLayout) view.findViewById(R.id.background);

        mFatMassValue = (TextView) view.findViewById(R.id.fatMassValue);
        mFatMassRangeTextView = new TextView[]{
                (TextView) view.findViewById(R.id.fatMassRange1),
                (TextView) view.findViewById(R.id.fatMassRange2),
                (TextView) view.findViewById(R.id.fatMassRange3)
        };
        mFatMassRoundedGauge = view.findViewById(R.id.fatMassRoundedGauge);

        // Initial household; refreshData may replace it later. getArguments is non-null only when
        // the fragment was built through newInstance.
        mHousehold = getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY);

        TextView pageTitle = (TextView) view.findViewById(R.id.pageTitle);
        pageTitle.setTypeface(tfBold);

        mTextDate = (TextView) view.findViewById(R.id.date);
        mTextDate.setTypeface(tfLight);

        mIconDate = (ImageView) view.findViewById(R.id.calendarIcon);

        mLeanMassTextValue = (TextView) view.findViewById(R.id.light_mass_text_value);
        mLeanMassTextValue.setTypeface(tfLight);

        mLeanMassText = (TextView) view.findViewById(R.id.light_mass_text);
        mLeanMassText.setTypeface(tfLight);

        mLeanMassTextPercent = (TextView) view.findViewById(R.id.light_mass_text_percent);
        mLeanMassTextPercent.setTypeface(tfLight);
        // The percent suffixes are fixed; only the numeric values change, in
        // updateProgressBarValue.
        mLeanMassTextPercent.setText(BODY_PERCENT);

        fatMassTextValue = (TextView) view.findViewById(R.id.fat_mass_text_value);
        fatMassTextValue.setTypeface(tfLight);

        TextView fatMassText = (TextView) view.findViewById(R.id.fat_mass_text);
        fatMassText.setTypeface(tfLight);

        TextView fatMassTextPercent = (TextView) view.findViewById(R.id.fat_mass_text_percent);
        fatMassTextPercent.setTypeface(tfLight);
        fatMassTextPercent.setText(BODY_PERCENT);

        mFatMassInfoLayout = (RelativeLayout) view.findViewById(R.id.fatMassInfoLayout);
        mFatMassLayout = (RelativeLayout) view.findViewById(R.id.fatMassLayout);

        TextView fatMassLabel = (TextView) view.findViewById(R.id.fatMassLabel);
        fatMassLabel.setTypeface(tfLight);
        // Clickable views share this fragment as listener, and onClick dispatches on the view id.
        view.findViewById(R.id.fatMassInfo).setOnClickListener(this);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mTransparentBackground = view.findViewById(R.id.transparentBackground);
        mRadialView = view.findViewById(R.id.radialBackground);

        TextView noteBody = (TextView) view.findViewById(R.id.howToGetDataLabel);
        noteBody.setTypeface(tfReg);
        TextView connectBfa = (TextView) view.findViewById(R.id.connectBFALabel);
        connectBfa.setTypeface(tfReg);
        mHowToGetDataLayout = (RelativeLayout) view.findViewById(R.id.howToGetDataLayout);
        mConnectBFALayout = (LinearLayout) view.findViewById(R.id.connectBFALayout);
        mConnectBFALayout.setOnClickListener(this);

        mDiscoverLayout = (RelativeLayout) view.findViewById(R.id.discover_layout);
        mProgress = (ProgressBar) view.findViewById(R.id.progress_not_connected);
        mDiscoverButton = (AppCompatButton) view.findViewById(R.id.discover_button);

        TextView weightingHelp = (TextView) view.findViewById(R.id.weightingHelpLabel);
        weightingHelp.setTypeface(tfReg);
        TextView learnWeighting = (TextView) view.findViewById(R.id.learnWeightingLabel);
        learnWeighting.setTypeface(tfReg);
        view.findViewById(R.id.learnWeightingLayout).setOnClickListener(this);
        mHelpWeightingLayout = (RelativeLayout) view.findViewById(R.id.help_weighting_layout);

        TextView mGoToGraph = (TextView) view.findViewById(R.id.goToGraph);
        mGoToGraph.setTypeface(tfLight);
        mGoToChartLayout = (RelativeLayout) view.findViewById(R.id.GoToGraphLayout);
        mGoToChartLayout.setOnClickListener(this);

        mHydrationImage = (ImageView) view.findViewById(R.id.hydrationPicture);
        mHydrationInfo = (ImageView) view.findViewById(R.id.hydrationInfo);
        mHydrationInfo.setOnClickListener(this);
        mHydrationStatus = (TextView) view.findViewById(R.id.hydrationStatus);
        mHydrationStatus.setTypeface(tfLight);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so measures stored while the fragment was hidden appear without
        // a BLE event.
        refreshData(mHousehold);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the content lookup subscription when leaving the foreground; the state checks make
        // a repeated pause harmless.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE frameType, Constant.Ble.DEVICE_TYPE deviceType) {
        // Only current-measure frames from the body device trigger a reload; other frame or device
        // types are ignored.
        if (frameType == Constant.Ble.FRAME_TYPE.CURRENT_MEASURE && deviceType == Constant.Ble.DEVICE_TYPE.BFA_DEVICE) {
            refreshData(mHousehold);
        }
    }

    public void refreshData(BodyPartnerHousehold bodyPartnerHousehold) {
        // The household is stored even when the fragment is detached, so the next onResume
        // displays it.
        mHousehold = bodyPartnerHousehold;

        // Make sure the fragment is attached to the activity before displaying the data
        if (isAdded()) {
            // The state comes from the current profile's functional id and drives every view
            // update. A null household or current profile here would throw.
            displayData(getFragmentState(mHousehold.getCurrentProfile().getFunctionalId()));
        }
    }

    STATE getFragmentState(String profileUid) {
        // A measure with fat mass short-circuits to DATA_AVAILABLE; the device lookup runs only
        // when none is found.
        mLastFatMassMeasure = new MeasureRequest().getLastWeightMeasureWithFatMass(profileUid);
        if (mLastFatMassMeasure == null) {

            // Returns on the first paired device of this group whose classifications contain the
            // checked value. An empty list, or one where no device matches, yields
            // DATA_NOT_AVAILABLE_BFA_NOT_PAIRED.
            List<Device> allDevices = new DeviceRequest().getAllDevicesPairedWithAccount("APPLIANCE_GROUP_1016");
            for (Device device : allDevices) {
                if (device.getClassifications().contains("AC_BODY_METRIC_00002")) {
                    return STATE.DATA_NOT_AVAILABLE_BFA_PAIRED;
                }
            }
            return STATE.DATA_NOT_AVAILABLE_BFA_NOT_PAIRED;
        }
        return STATE.DATA_AVAILABLE;
    }

    private void displayData(STATE state) {
        // Each update method reads only the state and mLastFatMassMeasure, both set just before by
        // getFragmentState, so their relative order does not matter.
        updateBackground(state);
        updateDate(state, getActivity());
        updateFatMassProgressBar(state, getActivity());
        updateHelpWeightingLayout(state);
        updateHelpLayout(state);
        updateSeeChartLayout(state);
    }

    @SuppressWarnings("deprecation")
    private void updateBackground(STATE state) {
        // Only the not-paired state gets the disabled gradient; the paired-without-data state
        // shares the normal one with DATA_AVAILABLE.
        Drawable drawable = (state == STATE.DATA_NOT_AVAILABLE_BFA_NOT_PAIRED) ?
                ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_disable, null) :
                ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_mode_1, null);

        mBackground.setBackground(drawable);
    }

    private void updateDate(STATE state, Context context) {
        if (state == STATE.DATA_AVAILABLE) {
            // Non-null here because DATA_AVAILABLE is returned only when the measure was found.
            Date date = mLastFatMassMeasure.getDate();
            // A measure from today shows a localized "today" label instead of a formatted date.
            if (Utils.BodyPartnerDate.isToday(date)) {
                mTextDate.setText(getString(R.string.dashboard_today));
            } else {
                mTextDate.setText(DATE_FORMAT.format(date).toUpperCase(Locale.getDefault()));
            }
            mTextDate.setTextColor(ContextCompat.getColor(context, R.color.color_7));
            mIconDate.setVisibility(View.VISIBLE);
        } else {
            // Both no-data states show the same label and hide the calendar icon.
            mTextDate.setText(getString(R.string.dashboard_no_data));
            mTextDate.setTextColor(ContextCompat.getColor(context, R.color.color_1));
            mIconDate.setVisibility(View.GONE);
        }
    }

    private void updateFatMassProgressBar(STATE state, Context context) {
        Drawable drawableProgress;
        // The disabled look uses a gray-toned text color and progress drawable; the other two
        // states use the normal ones.
        if (state == STATE.DATA_NOT_AVAILABLE_BFA_NOT_PAIRED) {
            mLeanMassTextValue.setTextColor(ContextCompat.getColor(context, R.color.color_3));
            mLeanMassTextPercent.setTextColor(ContextCompat.getColor(context, R.color.color_3));
            mLeanMassText.setTextColor(ContextCompat.getColor(context, R.color.color_3));
            drawableProgress = ResourcesCompat.getDrawable(getResources(), R.drawable.vertical_progressbar_disable, null);
        } else {
            mLeanMassTextValue.setTextColor(ContextCompat.getColor(context, R.color.color_9));
            mLeanMassTextPercent.setTextColor(ContextCompat.getColor(context, R.color.color_9));
            mLeanMassText.setTextColor(ContextCompat.getColor(context, R.color.color_9));
            drawableProgress = ResourcesCompat.getDrawable(getResources(), R.drawable.vertical_progressbar_mode_1, null);
        }

        mProgressBar.setProgressDrawable(drawableProgress);

        GradientDrawable gradientDrawable;
        if (state == STATE.DATA_NOT_AVAILABLE_BFA_NOT_PAIRED) {
            // The gradient fades from the state color to fully transparent.
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{ContextCompat.getColor(context, R.color.color_29), 0x00000000});
        } else {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{ContextCompat.getColor(context, R.color.color_10_start), 0x00000000});
        }

        // Orientation only affects linear gradients, so the radial type, a 120 dp radius converted
        // to pixels and a center at the horizontal middle of the top edge define the glow.
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setGradientRadius(Utils.Conversion.pxFromDp(120));
        gradientDrawable.setGradientCenter(0.5f, 0);
        mRadialView.setBackground(gradientDrawable);

        // Runs after the drawable swap so the new drawable shows the current progress.
        updateProgressBarValue();
    }

    private void updateHelpWeightingLayout(STATE state) {
        // The weighing help appears only when a matching device is paired but no fat-mass measure
        // exists yet.
        if (state == STATE.DATA_NOT_AVAILABLE_BFA_PAIRED) {
            mHelpWeightingLayout.setVisibility(View.VISIBLE);
        } else {
            mHelpWeightingLayout.setVisibility(View.GONE);
        }
    }

    private void updateHelpLayout(STATE state) {
        if (state == STATE.DATA_NOT_AVAILABLE_BFA_NOT_PAIRED) {
            mHowToGetDataLayout.setVisibility(View.VISIBLE);
            mHydrationImage.setVisibility(View.GONE);
            mHydrationStatus.setVisibility(View.GONE);
            mHydrationInfo.setVisibility(View.GONE);

            // In this branch no device of the group has the checked classification. A non-empty
            // list therefore means other devices of the group are paired: the discover link is
            // fetched for them. An empty list offers device connection instead.
            List<Device> devices = new DeviceRequest().getAllDevicesPairedWithAccount("APPLIANCE_GROUP_1016");

            if (devices.isEmpty()) {
                mConnectBFALayout.setVisibility(View.VISIBLE);
                mDiscoverLayout.setVisibility(View.GONE);
            } else {
                mConnectBFALayout.setVisibility(View.GONE);
                mDiscoverLayout.setVisibility(View.VISIBLE);
                fetchDiscoverLink();
            }
        } else {
            mHowToGetDataLayout.setVisibility(View.GONE);

            // Both DATA_AVAILABLE and DATA_NOT_AVAILABLE_BFA_PAIRED reach here. The bubble hides
            // itself when the measure is null. Hydration is read from its own latest measure,
            // which may differ from the fat-mass one.
            updateFatMassBubblePosition();
            Measure lastMeasureWithHydration = new MeasureRequest().getLastWeightMeasureWithHydration(mHousehold.getCurrentProfile().getFunctionalId());
            updateHydrationLayout(lastMeasureWithHydration);
        }
    }

    private void updateSeeChartLayout(STATE state) {
        // The fat-mass gauge, its info row and the chart link appear only with data.
        if (state == STATE.DATA_AVAILABLE) {
            mFatMassInfoLayout.setVisibility(View.VISIBLE);
            mFatMassLayout.setVisibility(View.VISIBLE);
            mGoToChartLayout.setVisibility(View.VISIBLE);
        } else {
            mGoToChartLayout.setVisibility(View.GONE);
            mFatMassInfoLayout.setVisibility(View.GONE);
            mFatMassLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Navigation cases finish the host activity after starting the next one; the popup cases
        // keep it.
        switch (v.getId()) {
            case R.id.GoToGraphLayout:
                // The scroll position is read from the parent cast to DashboardFragment, so this
                // case requires that fragment as parent.
                startActivity(new Intent(getActivity(), ChartsActivity.class)
                        .putExtra("chart_type", Constant.Chart.CHART_TYPE.FAT_MASS.getIntValue())
                        .putExtra("scroll_position", ((DashboardFragment) getParentFragment()).getScrollViewYPosition())
                        .putExtra("current_household", mHousehold)
                );
                getActivity().finish();
                break;
            case R.id.fatMassInfo:
                CustomDialogFragment.newInstance(getActivity(), CustomDialogFragment.Style.POPUP_INFO,
                        getString(R.string.dashboard_fat_mass_popup_info_title),
                        getString(R.string.dashboard_fat_mass_popup_info_message).replaceAll("%%", BODY_PERCENT), 0)
                        .show(getChildFragmentManager(), "dashboard_popup_dialog");
                Utils.Navigation.generatePageLoadEvent("HELP", "Help_Popup_Info_Fat_Mass", mEventCollector);
                break;
            case R.id.hydrationInfo:
                CustomDialogFragment.newInstance(getActivity(), CustomDialogFragment.Style.POPUP_INFO,
                        getString(R.string.dashboard_hydration_popup_info_title),
                        getString(R.string.dashboard_hydration_popup_info_message), 0)
                        .show(getChildFragmentManager(), "dashboard_popup_dialog");
                Utils.Navigation.generatePageLoadEvent("HELP", "Help_Popup_Info_Hydratation", mEventCollector);
                break;
            case R.id.connectBFALayout:
                startActivity(new Intent(getActivity(), EnableBluetoothActivity.class)
                        .putExtra("key_pairing_started_from", "pairing_started_from_dashboard_fragment")
                        .putExtra("pairing_from_scale", true)
                        .putExtra("current_household", mHousehold)
                );
                getActivity().finish();
                break;
            case R.id.learnWeightingLayout:
                startActivity(new Intent(getActivity(), FirstWeighingActivity.class)
                        .putExtra("key_pairing_started_from", "pairing_started_from_dashboard_fragment")
                        .putExtra("current_household", mHousehold)
                );
                getActivity().finish();
                break;
        }
    }

    private void updateProgressBarValue() {
        final float fmPercentage;
        // Without a measure the bar uses the default fill and both values show dashes.
        if (mLastFatMassMeasure == null) {
            fmPercentage = FAT_MASS_PROGRESS_BAR_DEFAULT_VALUE;
            mLeanMassTextValue.setText("--");
            fatMassTextValue.setText("--");
        } else {
            // Fat mass is capped at 100 and lean mass is its complement. For example, 25.3 shows
            // "25.3" and "74.7" and sets progress 25, because the cast truncates.
            fmPercentage = Math.min(mLastFatMassMeasure.getFatMass(), 100);
            mLeanMassTextValue.setText(String.format(Locale.getDefault(), "%.1f", 100 - fmPercentage));
            fatMassTextValue.setText(String.format(Locale.getDefault(), "%.1f", fmPercentage));
        }
        mProgressBar.setProgress((int) fmPercentage);

        // The bar height is unknown until layout, so the spacer is sized in a listener that
        // removes itself and runs once. Each call registers a new listener.
        final ViewTreeObserver vto = mProgressBar.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mProgressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Multiplying before dividing keeps integer precision. For example, height 400
                    // and 25.3 percent round to 25, giving 400 * 75 / 100 = 300 px.
                    int weightMassHeight = mProgressBar.getHeight() * (100 - Math.round(fmPercentage)) / 100;
                    mTransparentBackground.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, weightMassHeight, 0));
                }
            });
        }
    }

    private void updateFatMassBubblePosition() {
        // With no measure the bubble is invisible but keeps its space, and no segment label is
        // bold.
        if (mLastFatMassMeasure == null) {
            mFatMassValue.setVisibility(View.INVISIBLE);

            for (TextView fatMassRange : mFatMassRangeTextView) {
                fatMassRange.setTypeface(tfLight);
            }
        } else {
            // Final so the layout listener below can capture it.
            final float value = mLastFatMassMeasure.getFatMass();
            mFatMassValue.setVisibility(View.VISIBLE);
            mFatMassValue.setText(String.format(Locale.getDefault(), "%.1f", value));
            mFatMassValue.setTypeface(tfReg);

            // Positioning needs the gauge width, which is available only after layout; the
            // listener removes itself so it runs once.
            final ViewTreeObserver vto = mFatMassRoundedGauge.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mFatMassRoundedGauge.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Age is read when the listener runs, from the household current at that
                        // moment.
                        int age = mHousehold.getCurrentProfile().getAge();

                        // Fat mass range limits depend on the profile age and gender
                        float range0, range1, range1max, range2max;

                        // Over 17 the two boundaries grow linearly with age. For a male aged 30:
                        // range1 = 10.69 + 2.4 = 13.09 and range1max = 17.544 + 2.4 = 19.944. Any
                        // gender value other than male takes the higher bounds and a larger scale
                        // end.
                        if (age > 17) {
                            range0 = 0;
                            range1 = 10.69f + (0.08f * age);
                            range1max = 17.544f + (0.08f * age);
                            range2max = 50;

                            if (!mHousehold.getCurrentProfile().getGender().equals(BodyPartnerProfile.GENDER.MALE.getValue())) {
                                range0 = 10;
                                range1 = 22.766f + (0.08f * age);
                                range1max = 29.144f + (0.08f * age);
                                range2max = 60;
                            }
                        } else if (age > 15) {
                            range0 = 0;
                            range1 = 32.617f + (-1.138f * age);
                            range1max = 8.722f + (0.57f * age);
                            range2max = 50;

                            if (!mHousehold.getCurrentProfile().getGender().equals(BodyPartnerProfile.GENDER.MALE.getValue())) {
                                range1 = -0.12f + (1.351f * age);
                                range1max = -22.51f + (2.95f * age);
                            }
                        } else {
                            range0 = 0;
                            range1 = -0.705f + (-0.082f * (age + 0.5f)) * (-0.082f * (age + 0.5f)) + (2.326f * (age + 0.5f));
                            range1max = 1.025f + (-0.082f * (age + 0.5f)) * (-0.082f * (age + 0.5f)) + (2.326f * (age + 0.5f));
                            range2max = 50;

                            if (!mHousehold.getCurrentProfile().getGender().equals(BodyPartnerProfile.GENDER.MALE.getValue())) {
                                range1 = 15.652f + (-0.031f * (age + 0.5f)) * (-0.031f * (age + 0.5f)) + (0.782f * (age + 0.5f));
                                range1max = 17.234f + (-0.031f * (age + 0.5f)) * (-0.031f * (age + 0.5f)) + (0.782f * (age + 0.5f));
                            }
                        }

                        float range1Start, range1End;

                        // Chooses the segment and its bounds. A value exactly on a boundary
                        // belongs to the upper segment; for example, value 13.09 at male age 30
                        // gives index 1.
                        int currentIndex;
                        if (value < range1) {
                            range1Start = range0;
                            range1End = range1;

                            currentIndex = 0;
                        } else if (value < range1max) {
                            range1Start = range1;
                            range1End = range1max;

                            currentIndex = 1;
                        } else {
                            range1Start = range1max;
                            range1End = range2max;

                            currentIndex = 2;
                        }

                        // Bolds only the segment label holding the value and resets the others,
                        // since earlier refreshes may have bolded another one.
                        for (int i = 0; i < mFatMassRangeTextView.length; i++) {
                            if (i == currentIndex) {
                                mFatMassRangeTextView[i].setTypeface(tfBold);
                            } else {
                                mFatMassRangeTextView[i].setTypeface(tfLight);
                            }
                        }

                        // Fraction of the way through the segment, clamped to 0..1, so values
                        // beyond the scale end pin the bubble to the last gauge's end.
                        float positionPercentage = Math.min(1, (value - range1Start) / (range1End - range1Start));
                        positionPercentage = Math.max(positionPercentage, 0);

                        RelativeLayout.LayoutParams fatMassValueLayoutParam = (RelativeLayout.LayoutParams) mFatMassValue.getLayoutParams();
                        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                        int roundGaugeWidth = mFatMassRoundedGauge.getWidth();
                        // Each earlier segment adds a gauge width plus the 10 dp gap. Example:
                        // value 16 at male age 30 gives index 1 and fraction 2.91 / 6.854 ≈ 0.42.
                        // With a 200 px gauge and a 20 px gap, the margin is 220 + 84 = 304 px.
                        fatMassValueLayoutParam.setMargins((roundGaugeWidth + margin) * currentIndex + (int) (roundGaugeWidth * positionPercentage), 0, 0, 0);
                        mFatMassValue.setLayoutParams(fatMassValueLayoutParam);
                    }
                });
            }
        }
    }

    private void updateHydrationLayout(Measure measure) {
        // Child profiles never show hydration, whatever the measure.
        if (mHousehold.getCurrentProfile().isChild()) {
            mHydrationImage.setVisibility(View.GONE);
            mHydrationStatus.setVisibility(View.GONE);
            mHydrationInfo.setVisibility(View.GONE);
        } else {
            mHydrationImage.setVisibility(View.VISIBLE);
            mHydrationStatus.setVisibility(View.VISIBLE);
            mHydrationInfo.setVisibility(View.VISIBLE);

            if (measure == null) {
                mHydrationImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dashboard_hydratation_none, null));
                mHydrationStatus.setText(getString(R.string.dashboard_hydration_unknown));
            } else {
                // Hydration counts as low when it is more than 10 points under the age and gender
                // average. For a male aged 30 the threshold is 72.4 - 10 = 62.4, so 60 reads low
                // and 65 normal. The average is 0 at age 15 or under, so any non-negative value
                // reads normal there.
                if (measure.getHydration() < getAverageHydrationValue(mHousehold.getCurrentProfile()) - 10) {
                    mHydrationImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dashboard_hydratation_faible_mode1, null));
                    mHydrationStatus.setText(getString(R.string.dashboard_hydration_low));
                } else {
                    mHydrationImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dashboard_hydratation_normal, null));
                    mHydrationStatus.setText(getString(R.string.dashboard_hydration_normal));
                }
            }
        }
    }

    private float getAverageHydrationValue(BodyPartnerProfile profile) {
        // Average hydration by gender and age band, each band excluding its lower bound. For
        // example, ages 26 to 35 give 72.4 for males. Any gender value other than male uses the
        // second table.
        int age = profile.getAge();

        if (profile.getGender().equals(BodyPartnerProfile.GENDER.MALE.getValue())) {
            if (age > 85) return 72.5f;
            else if (age > 75) return 71.6f;
            else if (age > 65) return 71.9f;
            else if (age > 55) return 72f;
            else if (age > 45) return 72.2f;
            else if (age > 35) return 72.5f;
            else if (age > 25) return 72.4f;
            else if (age > 15) return 72.4f;
            else return 0;
        } else {
            if (age > 85) return 75f;
            else if (age > 75) return 73.8f;
            else if (age > 65) return 73.2f;
            else if (age > 55) return 71.5f;
            else if (age > 45) return 71.9f;
            else if (age > 35) return 72.5f;
            else if (age > 25) return 72.5f;
            else if (age > 15) return 72.4f;
            else return 0;
        }
    }

    private void fetchDiscoverLink() {
        // Waits for the content API, then asks its repository for external-URL contents of the
        // given domain. A non-empty result swaps the spinner for the discover button. An empty
        // result, a repository failure or a subscription error each hide the whole help layout.
        disposable = mApiWrapper.getContentApi().subscribe(contentApi -> contentApi.getContentsRepository().getContentsByTypeAndDomain(ContentType.EXTERNAL_URL, "PRO_SIL", null, null, new ContentDataSource.LoadContentsCallback() {
            @Override
            public void onContentsLoaded(List<ContentObject> list) {
                if (list != null && !list.isEmpty()) {
                    mProgress.setVisibility(View.GONE);
                    mDiscoverButton.setVisibility(View.VISIBLE);
                    // The button listener opens a confirmation popup. Only its validate action
                    // opens the link, and the page-load event is logged on each button press.
                    mDiscoverButton.setOnClickListener(view -> {
                        CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(getActivity(),
                                CustomDialogFragment.Style.POPUP_GENERIC,
                                getString(R.string.popup_discover_range_title),
                                getString(R.string.popup_discover_range_message), 1,
                                getString(R.string.popup_discover_range_ok_button),
                                getString(R.string.popup_discover_range_cancel_button));

                        customDialogFragment.show(getChildFragmentManager(), "discover_product_range_popup_dialog");
                        // Setting the listener after show still works, because validation happens
                        // later on a user tap.
                        customDialogFragment.setValidateDialogFragmentListener(() -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Only the first content item is used, and its link is handed to
                            // whatever app handles ACTION_VIEW.
                            intent.setData(Uri.parse(list.get(0).getExternalLink()));
                            startActivity(intent);
                        });
                        Utils.Navigation.generatePageLoadEvent("DASHBOARD", "Dashboard_Popup_Discover_Range", mEventCollector);
                    });
                } else {
                    mHowToGetDataLayout.setVisibility(View.GONE);
                    Timber.e("#fetchDiscoverLink - onContentsLoaded: null or empty content");
                }
            }

            @Override
            public void onDataNotAvailable(Throwable error) {
                mHowToGetDataLayout.setVisibility(View.GONE);
                Timber.e(error, "#fetchDiscoverLink - onDataNotAvailable: ");
            }
        }), error -> mHowToGetDataLayout.setVisibility(View.GONE));

    }

    /**
     * BLE data is not read here; updates arrive through onReceivedBleApplianceDataChanged.
     */
    @Override
    protected void onReceiveBleData(Intent intent) {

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
