/*
 * Draws a line chart of one profile's weight, fat-mass or lean-mass history, grouped into date
 * buckets whose size depends on the chosen zoom. Two spinners set the chart type and the zoom, and
 * each change, like onCreate, runs refreshChartContent. That method reloads measures, builds
 * bucket start dates with getXAxisDates, turns them into labels and averaged entries, then
 * computes the Y range and limit lines before customizeAxis applies that range. The fields
 * maxYAxisValue and minYAxisValue carry the range from refreshChartContent to customizeAxis, and
 * allMeasuresOfProfile is shared by the bucket helpers. onClick and onBackPressed return to the
 * navigation activity, passing the household along.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.event.bean.DisplayElement;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.adapters.ChartSpinnerAdapter;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.mpchart.CustomMarkerView;
import com.zensavo.bodypartner.legacy.mpchart.MultiLineXAxisRenderer;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.modeventcollector.GSEventCollector;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalField;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

/**
 * Chart screen built on BleActivity; it is also the click listener that handles the back and
 * history buttons.
 */
public class ChartsActivity extends BleActivity implements View.OnClickListener {

    private static final String LOG_TAG = ChartsActivity.class.getSimpleName();
    /**
     * Indexes into heightLimitYAxis, which is built from BMI_RANGE_LIMITS; the limits are
     * ascending, so index 0 is the lowest weight line and index 2 the highest.
     */
    private static final int BMI_UNDERWEIGHT_LIMIT_INDEX = 0;
    private static final int BMI_NORMAL_LIMIT_INDEX = 1;
    private static final int BMI_OVERWEIGHT_LIMIT_INDEX = 2;
    /**
     * The ascending order matters: the range loops in refreshChartContent search upward for the
     * max and downward for the min.
     */
    private static final float[] BMI_RANGE_LIMITS = new float[]{18.5f, 25f, 30f};
    private GSEventCollector mEventCollector;
    private SettingsRequest mSettingsRequest;
    private LineChart chart;
    /**
     * Both start from the intent extra and TRIMESTER in onCreate and change only through the
     * spinner listeners; every refresh and analytics event reads them.
     */
    private Constant.Chart.CHART_TYPE currentChartType;
    private Constant.Chart.CHART_ZOOM currentChartZoom;
    private int colorLightPurple;
    private int colorPurple;
    private int colorWhite;
    /**
     * Written by refreshChartContent and read afterwards by customizeAxis to set both Y-axis
     * bounds, so customizeAxis must run after the range is computed.
     */
    private float maxYAxisValue;
    private float minYAxisValue;
    private BodyPartnerHousehold mHousehold;
    /**
     * Replaced on every refresh with the measures for the current chart type; getXAxisDates sorts
     * it in place newest first and getMeasureForDates scans it once per bucket.
     */
    private List<Measure> allMeasuresOfProfile;

    private MeasureRequest mMeasureRequest;

    public ChartsActivity() {
        // Collaborators are created in the constructor, so they already exist when onCreate and
        // the spinner callbacks use them.
        mEventCollector = KoinJavaComponent.get(GSEventCollector.class);
        mSettingsRequest = new SettingsRequest();
        mMeasureRequest = new MeasureRequest();
        allMeasuresOfProfile = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorLightPurple = ContextCompat.getColor(this, R.color.color_6);
        colorPurple = ContextCompat.getColor(this, R.color.color_1);
        colorWhite = ContextCompat.getColor(this, R.color.color_3);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The starting type comes from the "chart_type" extra, defaulting to WEIGHT; the zoom
        // always starts at TRIMESTER.
        currentChartType = Constant.Chart.CHART_TYPE.fromIntValue(getIntent().getIntExtra("chart_type",
            Constant.Chart.CHART_TYPE.WEIGHT.getIntValue()));
        currentChartZoom = Constant.Chart.CHART_ZOOM.TRIMESTER;
        setContentView(R.layout.activity_charts);
        // refreshChartContent reads this household's current profile on every run, so the extra
        // must be supplied.
        mHousehold = getIntent().getParcelableExtra("current_household");
        Spinner spinnerType = (Spinner) findViewById(R.id.spinner_type);
        final ChartSpinnerAdapter typeAdapter =
                new ChartSpinnerAdapter(this, R.layout.spinner_chart_type_item,
                        getResources().getStringArray(R.array.chart_type));
        typeAdapter.setDropDownViewResource(R.layout.spinner_chart_dropdown_item);
        spinnerType.setAdapter(typeAdapter);
        // Spinner positions are read as CHART_TYPE integer values both here and in the listener,
        // so the string array order has to follow those values; false selects without animation.
        spinnerType.setSelection(currentChartType.getIntValue(), false);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // An unknown position falls back to WEIGHT, so refreshChartContent always has a
                // type it loads measures for.
                if (Constant.Chart.CHART_TYPE.fromIntValue(position) == Constant.Chart.CHART_TYPE.UNKNOWN) {
                    Log.w(LOG_TAG, "Unknown chart type detected => Switching to WEIGHT type");
                    currentChartType = Constant.Chart.CHART_TYPE.WEIGHT;
                } else {
                    currentChartType = Constant.Chart.CHART_TYPE.fromIntValue(position);
                }
                typeAdapter.setSelection(position);
                // The analytics event is sent with the new type before the chart is rebuilt.
                generateDisplayElementEvent();
                refreshChartContent();
                refreshChartContent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Spinner spinnerZoom = (Spinner) findViewById(R.id.spinner_zoom);
        final ChartSpinnerAdapter zoomAdapter =
                new ChartSpinnerAdapter(this, R.layout.spinner_chart_zoom_item,
                        getResources().getStringArray(R.array.chart_zoom));
        zoomAdapter.setDropDownViewResource(R.layout.spinner_chart_dropdown_item);
        spinnerZoom.setAdapter(zoomAdapter);
        spinnerZoom.setSelection(currentChartZoom.getIntValue());
        spinnerZoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Unknown positions fall back to YEAR; as with the type spinner, positions are
                // read as CHART_ZOOM integer values, matching the setSelection call above.
                if (Constant.Chart.CHART_ZOOM.fromIntValue(position) == Constant.Chart.CHART_ZOOM.UNKNOWN) {
                    Log.w(LOG_TAG, "Unknown chart zoom detected => Switching to YEAR zoom");
                    currentChartZoom = Constant.Chart.CHART_ZOOM.YEAR;
                } else {
                    currentChartZoom = Constant.Chart.CHART_ZOOM.fromIntValue(position);
                }
                zoomAdapter.setSelection(position);
                generateDisplayElementEvent();
                refreshChartContent();
                refreshChartContent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Pinch, double-tap and scale zoom are all off; the visible X window is instead fixed per
        // zoom by setVisibilityRange.
        chart = (LineChart) findViewById(R.id.chart);
        chart.setNoDataText(getString(R.string.txt_empty_chart));
        chart.getPaint(Chart.PAINT_INFO).setColor(ContextCompat.getColor(this, R.color.color_5));
        chart.setDescription("");
        chart.getLegend().setEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);
        chart.setExtraBottomOffset(20f);
        // X labels hold a year and a date joined by a newline, and are drawn with
        // MultiLineXAxisRenderer using the left-axis transformer.
        chart.setXAxisRenderer(new MultiLineXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));
        refreshChartContent();
    }

    /**
     * Only WEIGHT and FAT_MASS have an element type; any other type, LEAN_MASS included, logs a
     * warning and yields null.
     */
    @Nullable
    @Override
    public String getSebAnaElementType() {
        switch (this.currentChartType) {
            case WEIGHT:
                return "Chart_weight";

            case FAT_MASS:
                return "Chart_fat_mass";
        }

        Timber.w("#addNavEventMobilePageLoad: unexpected chart type %s", this.currentChartType);
        return null;
    }

    /**
     * Covers the same two types as getSebAnaElementType, both mapped to "CHART"; other types log a
     * warning and give null.
     */
    @Nullable
    @Override
    public String getSebAnaSectionLabel() {
        switch (this.currentChartType) {
            case WEIGHT:
            case FAT_MASS:
                return "CHART";
        }

        Timber.w("#addNavEventMobilePageLoad: unexpected chart type %s", this.currentChartType);
        return null;
    }

    /**
     * Builds one "graph" DisplayElement per spinner change, with the zoom as X parameter and the
     * type as Y parameter; an unmatched value leaves that parameter null and logs a warning, but
     * the event is still sent.
     */
    private void generateDisplayElementEvent() {
        DisplayElement event = new DisplayElement("graph");
        String xAxisParam = null;
        String yAxisParam = null;
        switch (currentChartZoom) {
            case YEAR:
                xAxisParam = "chart_zoom_year";
                break;
            case TRIMESTER:
                xAxisParam = "chart_zoom_trimester";
                break;
            case MONTH:
                xAxisParam = "chart_zoom_month";
                break;
            case WEEK:
                xAxisParam = "chart_zoom_week";
                break;
            default:
                Log.w(LOG_TAG, "#generateDisplayElementEvent: unexpected chart zoom");
        }
        switch (currentChartType) {
            case WEIGHT:
                yAxisParam = "chart_type_weight";
                break;
            case FAT_MASS:
                yAxisParam = "chart_type_fat_mass";
                break;
            case LEAN_MASS:
                yAxisParam = "chart_type_lean_mass";
                break;
            default:
                Log.w(LOG_TAG, "#generateDisplayElementEvent: unexpected chart type");
        }
        event.setParamXAxis(xAxisParam);
        event.setParamYAxis(yAxisParam);
        mEventCollector.collectEvent(event);
    }

    /**
     * Setting equal maximum and minimum visible X ranges shows exactly that many bucket slots at
     * once: 12 for YEAR and TRIMESTER, 10 for MONTH, 8 for WEEK, and 12 for any other zoom through
     * the initial value.
     */
    private void setVisibilityRange() {
        int minVisible = 12;
        switch (currentChartZoom) {
            case YEAR:
            case TRIMESTER:
                minVisible = 12;
                break;
            case MONTH:
                minVisible = 10;
                break;
            case WEEK:
                minVisible = 8;
                break;
        }
        chart.setVisibleXRangeMaximum(minVisible);
        chart.setVisibleXRangeMinimum(minVisible);
    }

    /**
     * Rebuilds the whole chart for the current type and zoom: load measures, derive bucket dates,
     * labels and averaged entries, style the data set, compute the Y range and limit lines, then
     * attach data, listener, marker, highlight and axes. It needs chart to be assigned, as at the
     * end of onCreate.
     */
    private void refreshChartContent() {
        // Only WEIGHT, FAT_MASS and LEAN_MASS load measures; for another type the list from the
        // previous refresh is kept. Fat and lean mass share one query because lean mass is derived
        // from fat mass.
        switch (currentChartType) {
            case WEIGHT:
                allMeasuresOfProfile = mMeasureRequest.getAllMeasuresFromProfile(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.WEIGHTING, true);
                break;
            case FAT_MASS:
            case LEAN_MASS:
                allMeasuresOfProfile = mMeasureRequest.getAllMeasuresWithFatMass(mHousehold.getCurrentProfile().getFunctionalId(), true);
                break;
        }
        // With nothing to draw, the chart is cleared and shows its no-data text; the Y range
        // fields and axes keep their previous values.
        if (allMeasuresOfProfile == null || allMeasuresOfProfile.isEmpty()) {
            chart.clear();
            return;
        }
        setVisibilityRange();
        // Limit lines are added anew on every refresh, so the old ones must be removed first or
        // they would pile up across type and zoom changes.
        chart.getAxisLeft().removeAllLimitLines();

        // The lists are index-aligned: label i and any entry with X index i both describe the
        // bucket that starts at date i.
        List<LocalDate> xAxisDates = getXAxisDates();

        List<String> xAxisStrings = getXAxisLabels(xAxisDates);

        List<Entry> entries = getEntriesToDraw(xAxisDates);

        if (entries.size() > xAxisStrings.size()) { // Report the mismatch between entries and labels
            // The bounds recorded here still hold the previous refresh's values, because this
            // refresh computes them only after this block.
            FirebaseCrashlytics.getInstance().setCustomKey("Chart-TYPE", currentChartType.name());
            FirebaseCrashlytics.getInstance().setCustomKey("Chart-ZOOM", currentChartZoom.name());
            FirebaseCrashlytics.getInstance().setCustomKey("Chart-ALL-MEASURE", allMeasuresOfProfile.size());
            FirebaseCrashlytics.getInstance().setCustomKey("Chart-X", xAxisStrings.size());
            FirebaseCrashlytics.getInstance().setCustomKey("Chart-Y", entries.size());
            FirebaseCrashlytics.getInstance().setCustomKey("Chart-Y-MIN", minYAxisValue);
            FirebaseCrashlytics.getInstance().setCustomKey("Chart-Y-MAX", maxYAxisValue);
            FirebaseCrashlytics
                .getInstance()
                .recordException(new Throwable("APPBODY-1911 : ChartData Issue"));
            //set the good range for entries to avoid crash datachart ( self exception)
            entries = entries.subList(entries.size() - xAxisStrings.size(), entries.size());
        }


        final LineDataSet dataSet = new LineDataSet(entries, "ProfileData");
        dataSet.setDrawFilled(true);
        dataSet.setLineWidth(0f);
        dataSet.setCircleRadius(8f);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(9f);
        dataSet.setFillColor(ContextCompat.getColor(this, R.color.color_0_10p));
        dataSet.setFillAlpha(0x1a);
        dataSet.setHighLightColor(colorPurple);
        dataSet.setValueTypeface(mTfReg);
        // All circles are white except the last entry's, which is purple to match the highlight of
        // the newest entry applied further down.
        dataSet.setCircleColors(getEntriesColor(entries.size(), entries.size() - 1));
        dataSet.setDrawHighlightIndicators(false);
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        // The range starts at the entries' own extremes; getMaxEntryValue never returns below 0
        // because it starts from 0.
        maxYAxisValue = getMaxEntryValue(entries);
        minYAxisValue = getMinEntryValue(entries);
        if (currentChartType == Constant.Chart.CHART_TYPE.WEIGHT) {
            // Adults get a goal line and BMI band lines with labels; children only get padding
            // around their values.
            if (!mHousehold.getCurrentProfile().isChild()) {
                YAxis leftAxis = this.chart.getAxisLeft();

                float lineHeightGoalVal = 0f;
                Goal currentGoal = new GoalRequest().getCurrentGoal(mHousehold.getCurrentProfile().getFunctionalId());
                // Only ideal-weight and stable goals with a nonzero reference give a target line,
                // placed at reference plus variation, e.g. 70 + 2 = 72 kg; otherwise the value
                // stays 0 and no line is drawn.
                if ((currentGoal.getType() == Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT || currentGoal.getType() == Goal.GoalType.GOAL_TYPE_STABLE) && currentGoal.getWeightRefValue() != 0f && currentGoal.getWeightRefValue() != 0f) {
                    lineHeightGoalVal = currentGoal.getWeightRefValue() + currentGoal.getWeightVariation();
                }
                if (lineHeightGoalVal != 0f) {
                    String labelTarget = "";
                    if (mSettingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId()).getWeightUnit() == 0) {
                        labelTarget = String.format(Locale.getDefault(), "%.1f %s %s", lineHeightGoalVal,
                                getString(R.string.profile_unit_kg_label), getString(R.string.monitoring_target_weight_label));
                    } else {
                        // Unit 0 is kg. Any other value converts kg to lb by CONVERSION_KG_TO_LBS,
                        // both for the label and for the line height.
                        labelTarget = String.format(Locale.getDefault(), "%.1f %s %s", Constant.Global.CONVERSION_KG_TO_LBS * lineHeightGoalVal,
                                getString(R.string.profile_unit_lb_label), getString(R.string.monitoring_target_weight_label));
                        lineHeightGoalVal *= Constant.Global.CONVERSION_KG_TO_LBS;
                    }
                    final LimitLine ll = new LimitLine(lineHeightGoalVal, labelTarget);
                    ll.setLineWidth(0.4f);
                    ll.enableDashedLine(10f, 10f, 0f);
                    ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                    ll.setTextColor(colorLightPurple);
                    ll.setTextSize(12f);
                    ll.setLineColor(colorLightPurple);
                    leftAxis.addLimitLine(ll);
                    // The bounds are stretched so the target line always lies inside the drawn
                    // range.
                    maxYAxisValue = Math.max(maxYAxisValue, lineHeightGoalVal);
                    minYAxisValue = Math.min(minYAxisValue, lineHeightGoalVal);
                }
                // The BMI bands need the latest height measure; without one, no band lines or
                // labels are drawn and no padding is added.
                Measure lastHouseholdHeight = mMeasureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.HEIGHT);
                if (lastHouseholdHeight != null) {
                    float[] heightLimitYAxis = new float[BMI_RANGE_LIMITS.length];
                    for (int i = 0; i < BMI_RANGE_LIMITS.length; i++) {
                        // BMI limit to weight: (height cm / 100)^2 * BMI. For 170 cm: 2.89 * 18.5
                        // = 53.465, * 25 = 72.25, * 30 = 86.7 kg. Multiplied by CONVERSION_KG_TO_LBS
                        // when the unit setting isn't 0.
                        heightLimitYAxis[i] = ((lastHouseholdHeight.getValue() / 100f) * (lastHouseholdHeight.getValue() / 100f) * BMI_RANGE_LIMITS[i]);
                        if (mSettingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId()).getWeightUnit() != 0) {
                            heightLimitYAxis[i] *= Constant.Global.CONVERSION_KG_TO_LBS;
                        }
                    }
                    // Stretches the max up to the lowest BMI weight above it, and the min down to
                    // the highest one below it, so the nearest band boundary on each side is in
                    // view. Example at 170 cm with entries from 75 to 78 kg: the max becomes 86.7
                    // and the min 72.25.
                    for (int i = 0; i < BMI_RANGE_LIMITS.length; i++) {
                        if (maxYAxisValue < heightLimitYAxis[i]) {
                            maxYAxisValue = heightLimitYAxis[i];
                            break;
                        }
                    }
                    for (int i = BMI_RANGE_LIMITS.length - 1; i >= 0; i--) {
                        if (minYAxisValue > heightLimitYAxis[i]) {
                            minYAxisValue = heightLimitYAxis[i];
                            break;
                        }
                    }
                    // Adds 25% of the span on each side, with the min clamped at 0. Continuing the
                    // example: span 14.45, padding 3.6125, range 68.6375 to 90.3125.
                    float extraSpaceY = (maxYAxisValue - minYAxisValue) * 0.25f;
                    maxYAxisValue += extraSpaceY;
                    minYAxisValue = Math.max(minYAxisValue - extraSpaceY, 0f);
                    // Thin solid lines mark each BMI weight strictly inside the range; in the
                    // example 72.25 and 86.7 are drawn and 53.465 is not.
                    for (int i = 0; i < BMI_RANGE_LIMITS.length; i++) {
                        if (heightLimitYAxis[i] > minYAxisValue && heightLimitYAxis[i] < maxYAxisValue) {
                            LimitLine imcHeight = new LimitLine(heightLimitYAxis[i]);
                            imcHeight.setLineWidth(0.3f);
                            imcHeight.disableDashedLine();
                            imcHeight.setLineColor(ContextCompat.getColor(this, R.color.color_0_50p));
                            leftAxis.addLimitLine(imcHeight);
                        }
                    }
                    // Band names are drawn as transparent limit lines at the middle of each band,
                    // clipped to the visible range and lowered by 5% of the range. In the example
                    // the offset is 21.675 * 0.05 = 1.08375.
                    float limitSpace = (maxYAxisValue - minYAxisValue) * 0.05f;

                    // As written, limitObesity holds the 30 limit, limitOperational the 25 limit
                    // and limitOverweight the 18.5 limit.
                    float limitObesity = heightLimitYAxis[BMI_OVERWEIGHT_LIMIT_INDEX];
                    float limitOperational = heightLimitYAxis[BMI_NORMAL_LIMIT_INDEX];
                    float limitOverweight = heightLimitYAxis[BMI_UNDERWEIGHT_LIMIT_INDEX];

                    // Top band above the 30 limit, labelled when that limit lies below the max.
                    // Example: (90.3125 + 86.7) / 2 - 1.08375 = 87.4225.
                    if (limitObesity < maxYAxisValue) {
                        LimitLine textLimitObesity = new LimitLine((maxYAxisValue + Math.max(limitObesity, minYAxisValue)) / 2f - limitSpace, getString(R.string.txt_upper_limit));
                        textLimitObesity = customizeLimitTextLine(textLimitObesity);
                        leftAxis.addLimitLine(textLimitObesity);
                    }

                    // Band between the 25 and 30 limits, labelled when it spans the whole range or
                    // either limit lies inside it. Example: (86.7 + 72.25) / 2 - 1.08375 =
                    // 78.39125.
                    if (limitOperational < minYAxisValue && limitObesity > maxYAxisValue
                            || limitOperational > minYAxisValue && limitOperational < maxYAxisValue
                            || limitObesity > minYAxisValue && limitObesity < maxYAxisValue) {
                        LimitLine textOverweight = new LimitLine((Math.min(limitObesity, maxYAxisValue) + Math.max(limitOperational, minYAxisValue)) / 2f - limitSpace, getString(R.string.txt_overweight_limit));
                        textOverweight = customizeLimitTextLine(textOverweight);
                        leftAxis.addLimitLine(textOverweight);
                    }

                    // Band between the 18.5 and 25 limits, same rule. Example: min(72.25, max) and
                    // max(53.465, 68.6375) give (72.25 + 68.6375) / 2 - 1.08375 = 69.36.
                    if (limitOverweight < minYAxisValue && limitOperational > maxYAxisValue
                            || limitOverweight > minYAxisValue && limitOverweight < maxYAxisValue
                            || limitOperational > minYAxisValue && limitOperational < maxYAxisValue) {
                        LimitLine textNeutral = new LimitLine((Math.min(limitOperational, maxYAxisValue) + Math.max(limitOverweight, minYAxisValue)) / 2f - limitSpace, getString(R.string.txt_middle_limit));
                        textNeutral = customizeLimitTextLine(textNeutral);
                        leftAxis.addLimitLine(textNeutral);
                    }

                    // Bottom band below the 18.5 limit, labelled only when that limit is above the
                    // min; in the example 53.465 is below 68.6375, so no label.
                    if (limitOverweight > minYAxisValue) {
                        LimitLine textDenutrition = new LimitLine((minYAxisValue + Math.min(limitOverweight, maxYAxisValue)) / 2f - limitSpace, getString(R.string.txt_lower_limit));
                        textDenutrition = customizeLimitTextLine(textDenutrition);
                        leftAxis.addLimitLine(textDenutrition);
                    }

                }
            } else {//CHILD
                // Children get at least a 20-unit span before the 25% padding. Example: entries
                // from 20 to 24 give padding 5 and a range of 15 to 29.
                float spaceDiff = Math.max(maxYAxisValue - minYAxisValue, 20f);
                float extraSpaceY = spaceDiff * 0.25f;
                maxYAxisValue += extraSpaceY;
                minYAxisValue = Math.max(minYAxisValue - extraSpaceY, 0f);
            }
        } else {//RESTE
            // Fat and lean mass bounds snap outward to multiples of 5, with a full extra step when
            // already on one. Example: min 23.4 becomes 20 and 25 becomes 20; max 31.2 becomes 35
            // and 30 becomes 35.
            if (minYAxisValue % 5 == 0) {
                minYAxisValue = minYAxisValue - 5f;
            } else {
                minYAxisValue = (int) (minYAxisValue / 5) * 5;
            }

            if (maxYAxisValue % 5 == 0) {
                maxYAxisValue += 5f;
            } else {
                maxYAxisValue = ((int) (maxYAxisValue / 5) + 1) * 5;
            }
        }

        // The labels define the X slots; each entry's X index refers to one of them.
        LineData lineData = new LineData(xAxisStrings, dataSet);
        chart.setData(lineData);

        // entries may have been reassigned by the trim above, so an effectively final copy is
        // captured for the listener.
        List<Entry> finalEntries = entries;
        // Selecting a point colours its circle purple and the rest white; clearing the selection
        // makes every circle white, since -1 matches no index.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                dataSet.setCircleColors(getEntriesColor(finalEntries.size(), findEntryPosition(finalEntries, e)));
            }

            @Override
            public void onNothingSelected() {
                dataSet.setCircleColors(getEntriesColor(finalEntries.size(), -1));
            }
        });
        // Marker unit: weight units 1 and 2 show lb, while 0 and any other value show kg; the
        // other chart types show percent.
        String unitLabel;
        if (currentChartType == Constant.Chart.CHART_TYPE.WEIGHT) {
            int weightUnit = mSettingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId()).getWeightUnit();
            switch (weightUnit) {
                case 1:
                case 2:
                    unitLabel = getString(R.string.profile_unit_lb_label);
                    break;
                case 0:
                default:
                    unitLabel = getString(R.string.profile_unit_kg_label);
                    break;
            }
        } else {
            unitLabel = "%";
        }
        CustomMarkerView mv = new CustomMarkerView(this, R.layout.custom_marker_view, unitLabel);
        chart.setMarkerView(mv);

        // Highlights the newest entry, then scrolls to the last X slot so the most recent data is
        // in view.
        if (!entries.isEmpty()) {
            chart.highlightValue(entries.get(entries.size() - 1).getXIndex(), chart.getLineData().getIndexOfDataSet(dataSet));
        }

        customizeAxis();
        chart.moveViewToX(chart.getXValCount());
    }

    /**
     * Returns one colour per entry, purple at selectedIndex and white elsewhere; an index outside
     * 0 to nbEntries - 1 gives all white.
     */
    private int[] getEntriesColor(int nbEntries, int selectedIndex) {
        int[] colors = new int[nbEntries];
        for (int i = 0; i < nbEntries; i++) {
            if (i == selectedIndex) {
                colors[i] = colorPurple;
            } else {
                colors[i] = colorWhite;
            }
        }
        return colors;
    }

    /**
     * Linear search with Entry.equalTo; returns -1 when no entry matches.
     */
    private int findEntryPosition(List<Entry> entries, Entry entry) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).equalTo(entry)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Produces at most one entry per bucket, valued at the mean of extractValue over that bucket's
     * measures, with the bucket position as X index; empty buckets are skipped, so indices can
     * have gaps. Example: 80 and 82 kg in bucket 3 give Entry(81, 3).
     */
    private List<Entry> getEntriesToDraw(List<LocalDate> xAxisDates) throws IllegalStateException {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < xAxisDates.size(); i++) {
            LocalDate xDate = xAxisDates.get(i);
            // Each bucket is the half-open range [xDate, xNextDate); the last bucket ends after
            // today, so today's measures are drawn.
            LocalDate xNextDate = (i + 1) < xAxisDates.size() ? xAxisDates.get(i + 1) : LocalDate.now().plusDays(1);
            List<Measure> dateMeasures = getMeasureForDates(xDate, xNextDate);
            if (!dateMeasures.isEmpty()) {
                float ySum = 0;
                for (Measure measure : dateMeasures) {
                    ySum += extractValue(measure);
                }
                entries.add(new Entry(ySum / dateMeasures.size(), i));
            }
        }
        return entries;
    }

    /**
     * Scans every measure for each bucket, converting each timestamp to a local date in the
     * device's default zone before the range test.
     */
    private List<Measure> getMeasureForDates(LocalDate xDate, LocalDate xNextDate) {
        List<Measure> dateMeasures = new ArrayList<>();
        for (Measure measure : allMeasuresOfProfile) {
            LocalDate measureDate = measure.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            if (!measureDate.isBefore(xDate) && measureDate.isBefore(xNextDate)) {
                dateMeasures.add(measure);
            }
        }
        return dateMeasures;
    }

    /**
     * Starting at 0 means the result is never below 0 and is 0 for an empty list.
     */
    private float getMaxEntryValue(List<Entry> entries) {
        float maxY = 0f;
        for (Entry entry : entries) {
            if (entry.getVal() > maxY) {
                maxY = entry.getVal();
            }
        }
        return maxY;
    }

    /**
     * Returns Float.MAX_VALUE for an empty list.
     */
    private float getMinEntryValue(List<Entry> entries) {
        float minY = Float.MAX_VALUE;
        for (Entry entry : entries) {
            if (entry.getVal() < minY) {
                minY = entry.getVal();
            }
        }
        return minY;
    }

    /**
     * Weight is converted with CONVERSION_KG_TO_LBS for any unit other than 0; lean mass is 100
     * minus fat mass, so 22 gives 78; FAT_MASS and any other type return the fat mass.
     */
    private float extractValue(Measure measure) {
        switch (currentChartType) {
            case WEIGHT:
                if (mSettingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId()).getWeightUnit() == 0) {
                    return measure.getValue();
                }
                return Constant.Global.CONVERSION_KG_TO_LBS * measure.getValue();
            case LEAN_MASS:
                return 100f - measure.getFatMass();
            case FAT_MASS:
            default:
                return measure.getFatMass();
        }
    }

    /**
     * Builds ascending bucket start dates from the newest measure back to the oldest. The loop
     * adds each date after the oldest measure's date, and the final add keeps one bucket starting
     * on or before it. Example with YEAR zoom, newest on day 15 of month M and oldest on day 20 of
     * month M-2: the first days of M, M-1 and M-2 are returned.
     */
    private List<LocalDate> getXAxisDates() throws IllegalStateException {
        List<LocalDate> xAxisDates = new ArrayList<>();
        // A one-element array lets the step lambdas below reassign the current date, since
        // captured locals must be effectively final.
        final LocalDate[] xCurrentDate;
        if (allMeasuresOfProfile.isEmpty()) {
            return xAxisDates;
        }
        // Sorts the shared list in place, newest first, so index 0 holds the newest measure and
        // the last index the oldest.
        Collections.sort(allMeasuresOfProfile, (m1, m2) -> m2.getDate().compareTo(m1.getDate()));
        Measure youngMeasure = allMeasuresOfProfile.get(0);
        Measure oldMeasure = allMeasuresOfProfile.get(allMeasuresOfProfile.size() - 1);
        xCurrentDate = new LocalDate[]{youngMeasure.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate()};
        LocalDate lastDate = oldMeasure.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();

        final Callable updateDateStep;

        // YEAR aligns to the first of the month and steps by months; TRIMESTER aligns to the first
        // day of the locale's week and steps by weeks; MONTH steps 3 days and WEEK 1 day, both
        // from the newest date without alignment.
        switch (currentChartZoom) {
            case YEAR:
                xCurrentDate[0] = xCurrentDate[0].withDayOfMonth(1);
                updateDateStep = () -> xCurrentDate[0] = xCurrentDate[0].minusMonths(1L);
                break;
            case TRIMESTER:
                TemporalField dayOfWeek = WeekFields.of(Locale.getDefault()).dayOfWeek();
                xCurrentDate[0] = xCurrentDate[0].with(dayOfWeek, 1);
                updateDateStep = () -> xCurrentDate[0] = xCurrentDate[0].minusWeeks(1L);
                break;
            case MONTH:
                updateDateStep = () -> xCurrentDate[0] = xCurrentDate[0].minusDays(3L);
                break;
            case WEEK:
                updateDateStep = () -> xCurrentDate[0] = xCurrentDate[0].minusDays(1L);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + currentChartZoom);
        }

        while (xCurrentDate[0].isAfter(lastDate)) {
            xAxisDates.add(xCurrentDate[0]);
            // Callable.call declares a checked Exception, hence the catch.
            try {
                updateDateStep.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        xAxisDates.add(xCurrentDate[0]);

        // Dates were generated newest first; sorting puts them oldest first, so index 0 is the
        // leftmost slot.
        Collections.sort(xAxisDates, LocalDate::compareTo);
        return xAxisDates;
    }

    private List<String> getXAxisLabels(List<LocalDate> xDates) {
        List<String> xAxisStrings = new ArrayList<>();
        for (int i = 0; i < xDates.size(); i++) {
            xAxisStrings.add(getXAxisString(xDates.get(i)));
        }
        return xAxisStrings;
    }

    /**
     * Each label is the year, a newline, then either "dd / MM" or, for YEAR and unknown zooms, the
     * full month name in the default locale.
     */
    private String getXAxisString(LocalDate date) {
        String xAxisString;
        switch (currentChartZoom) {
            case TRIMESTER:
            case MONTH:
            case WEEK:
                xAxisString = date.format(DateTimeFormatter.ofPattern("dd / MM"));
                break;
            case YEAR:
            default:
                xAxisString = date.format(DateTimeFormatter.ofPattern("MMMM"));
        }
        return date.getYear() + "\n" + xAxisString;
    }

    /**
     * The left axis is hidden but still gets the range, since the limit lines sit on it; the right
     * axis shows the same bounds with values truncated to whole numbers, so 72.9 shows as 72.
     */
    private void customizeAxis() {
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.TRANSPARENT);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.color_0_60p));

        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setEnabled(false);

        yAxisLeft.setAxisMaxValue(maxYAxisValue);
        yAxisLeft.setAxisMinValue(minYAxisValue);

        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setTextColor(ContextCompat.getColor(this, R.color.color_0_50p));
        yAxisRight.setAxisLineColor(Color.TRANSPARENT);

        yAxisRight.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return "" + (int) value;
            }
        });

        yAxisRight.setAxisMaxValue(maxYAxisValue);
        yAxisRight.setAxisMinValue(minYAxisValue);
    }

    /**
     * Gregorian rule: divisible by 4, except centuries unless divisible by 400; 1900 gives false
     * and 2000 gives true.
     */
    private boolean isLeapYear(int year) {
        if ((year % 4) == 0) {
            if ((year % 100) == 0) {
                return (year % 400) == 0;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Makes the line transparent so only its label shows, at the left above the line; returns the
     * same object it was given.
     */
    private LimitLine customizeLimitTextLine(LimitLine textLimit) {
        textLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        textLimit.setTextSize(12f);
        textLimit.setTextColor(ContextCompat.getColor(this, R.color.color_0_40p));
        textLimit.setLineColor(Color.TRANSPARENT);

        return textLimit;
    }

    /**
     * Counts weekly steps from the start week to the end week, after snapping both dates to the
     * first day of their week at midnight; a reversed pair gives the negative count. Two dates in
     * the same week give 0, and dates in weeks N and N+2 give 2.
     */
    private int getWeeksBetween(Date initDate, Date finalDate) {
        if (finalDate.before(initDate)) {
            return -getWeeksBetween(finalDate, initDate);
        }

        int result = 0;

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.setTime(initDate);
        end.setTime(finalDate);
        resetTime(start);
        resetTime(end);

        while (start.before(end)) {
            start.add(Calendar.WEEK_OF_YEAR, 1);
            result++;
        }

        return result;
    }

    /**
     * Integer division by 86,400,000 ms per day truncates, so 90,000,000 ms gives 1; days are
     * counted from the epoch instant, not in local time.
     */
    private int getDaysSinceEpoch(long milis) {
        return (int) (milis / (1000 * 60 * 60 * 24));
    }

    /**
     * Changes the given calendar in place, moving it to the first day of its week at midnight, and
     * returns the same instance.
     */
    private Calendar resetTime(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Both buttons leave for the navigation activity; the history button opens fragment 3 with a
     * flag marking this chart as origin, carries the household, and finishes this screen.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_back) {
            onBackPressed();

        } else if (i == R.id.btn_histories) {
            startActivity(new Intent(this, NavigationDrawerBaseActivity.class)
                    .putExtra("base_activity_fragment_selected", 3)
                    .putExtra("start_from_chart_activity", true)
                    .putExtra("current_household", mHousehold));

            finish();
        }
    }

    /**
     * Returns to the navigation activity instead of calling the superclass, passing back the
     * scroll position received in the intent (0 if absent) and the household, then finishes.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, NavigationDrawerBaseActivity.class)
                .putExtra("scroll_position", getIntent().getIntExtra("scroll_position", 0))
                .putExtra("current_household", mHousehold));
        finish();
    }
}
