/*
 * Robolectric tests of the charts screen. Each test first seeds the local database for the fixture
 * profile with measures, an ideal-weight goal or settings. It then opens the chart and reads back
 * the plotted points and the left-axis limit lines. Seeding has to come before openChart, since
 * the asserts expect the data to be there when the screen is built. openChart starts the activity
 * with chart type 0, entries turns the first data set into "value@x-index" strings, and select
 * changes a spinner and idles again so the chart redraws before the next read.
 */
package com.zensavo.bodypartner.legacy.activities;

import static com.zensavo.bodypartner.ProfileFixture.daysAgo;
import static com.zensavo.bodypartner.ProfileFixture.minutesAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.zensavo.bodypartner.ProfileFixture;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;


public class ChartsActivityTest extends ProfileFixture {

    /** The chart as the BMI tile opens it, for the chart type it names. */
    private static ChartsActivity openChart(BodyPartnerHousehold household) {
        Intent intent = ProfileFixture.intent(RuntimeEnvironment.getApplication(), ChartsActivity.class, household)
                .putExtra("chart_type", 0);
        ChartsActivity activity = Robolectric.buildActivity(ChartsActivity.class, intent).setup().get();
        // Idling the main looper for a second runs the work the screen posts or delays after
        // setup, so the chart holds its data before the test reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static List<String> entries(ChartsActivity activity) {
        LineChart chart = activity.findViewById(R.id.chart);
        List<String> values = new ArrayList<>();
        // Only the first data set is read, and each entry becomes one string: a weekly point of 72
        // kg at x-index 0 reads "72.0@0".
        for (Entry entry : ((LineDataSet) chart.getData().getDataSets().get(0)).getYVals()) {
            values.add(String.format("%.1f@%d", entry.getVal(), entry.getXIndex()));
        }
        return values;
    }

    private static void select(ChartsActivity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void fatMassMeasure(float weight, float fatMass, Date date) {
        // Stores a weighing for the fixture profile with a fat mass set, which the fat and lean
        // series need; the plain weighing made with ProfileFixture.measure in the same test is
        // left out of them.
        Measure measure = new Measure(Measure.MEASURE_TYPE.WEIGHTING, weight, date, ProfileFixture.ID, Measure.MEASURE_FROM_BODY_PARTNER);
        measure.setFatMass(fatMass);
        new MeasureRequest().createMeasure(measure);
    }

    private static void idealWeightGoal(float reference, float variation) {
        // Changes the profile's stored ideal-weight goal instead of creating one, and marks it
        // current. The target line is the reference plus the variation, so 68 and -5 give 63 kg.
        Goal goal = new GoalRequest().getGoal(ProfileFixture.ID, Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT);
        goal.setWeightRefValue(reference);
        goal.setWeightVariation(variation);
        goal.setCurrentGoal(true);
        new GoalRequest().saveGoal(goal);
    }

    @Test
    public void weightPerWeekWithTheBmiBandsAndTheTargetWeightThenHistories() {
        BodyPartnerHousehold household = ProfileFixture.household(40, "F", 170f);
        ProfileFixture.measure(Measure.MEASURE_TYPE.WEIGHTING, 72f, daysAgo(14));
        ProfileFixture.measure(Measure.MEASURE_TYPE.WEIGHTING, 70f, minutesAgo(20));
        // The 72 kg weighing from fourteen days ago sits at index 0. The two weighings from today
        // fall at index 2, two weeks later, and average to (70 + 68) / 2 = 69.
        ProfileFixture.measure(Measure.MEASURE_TYPE.WEIGHTING, 68f, minutesAgo(10));
        idealWeightGoal(68f, -5f);

        ChartsActivity activity = openChart(household);

        // Three-month zoom: one point a week, today's two measures averaged.
        assertEquals(Arrays.asList("72.0@0", "69.0@2"), entries(activity));
        List<String> lines = new ArrayList<>();
        for (LimitLine line : ((LineChart) activity.findViewById(R.id.chart)).getAxisLeft().getLimitLines()) {
            lines.add(String.format("%.2f %s", line.getLimit(), line.getLabel()));
        }
        // Target 68 - 5 kg; BMI 18.5 and 25 at 1.70 m inside the axis, 30 above it; three zone names.
        assertTrue(lines.toString(), lines.contains("63.00 63.0 kg target weight"));
        // The band lines have an empty label, hence the trailing space. At 1.70 m, 18.5 x 2.89 =
        // 53.465 prints as 53.47, 25 x 2.89 = 72.25, and 30 x 2.89 = 86.7 lies above the axis.
        assertTrue(lines.toString(), lines.contains("53.47 ") && lines.contains("72.25 "));
        // There are six lines: the target, the two band bounds inside the axis and the three zone
        // names.
        assertEquals(6, lines.size());
        assertTrue(lines.toString(), lines.toString().contains("Overweight") && lines.toString().contains("Normal")
                && lines.toString().contains("Underweight") && !lines.toString().contains("Obesity"));

        // The histories button leaves for the drawer screen with fragment index 3 selected; -1 is
        // only the fallback if the extra were missing.
        activity.findViewById(R.id.btn_histories).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationDrawerBaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("base_activity_fragment_selected", -1));
    }

    @Test
    public void fatAndLeanMassPerDayOnTheWeekZoom() {
        BodyPartnerHousehold household = ProfileFixture.household(40, "M", 180f);
        // On the week zoom, the fat-mass weighings from two days ago and five minutes ago land at
        // day indexes 0 and 2. Yesterday's plain weighing would sit at index 1.
        fatMassMeasure(80f, 20f, daysAgo(2));
        fatMassMeasure(79f, 18f, minutesAgo(5));
        ProfileFixture.measure(Measure.MEASURE_TYPE.WEIGHTING, 78f, daysAgo(1));
        ChartsActivity activity = openChart(household);

        // As the expected points show, zoom position 3 is one point a day and type position 2 is
        // the fat-mass series.
        select(activity, R.id.spinner_zoom, 3);
        select(activity, R.id.spinner_type, 2);
        // A day a point; the weighing without fat mass is left out.
        assertEquals(Arrays.asList("20.0@0", "18.0@2"), entries(activity));
        select(activity, R.id.spinner_type, 1);
        // Type position 1 gives 80 and 82, which are 100 minus the fat values 20 and 18.
        assertEquals(Arrays.asList("80.0@0", "82.0@2"), entries(activity));
    }

    @Test
    public void weightInPoundsWithTheTargetInPounds() {
        BodyPartnerHousehold household = ProfileFixture.household(40, "F", 170f);
        Settings settings = new SettingsRequest().getSettings(ProfileFixture.ID);
        // Weight unit 1 gives pounds: 70 kg x 2.2046 = 154.32 prints as 154.3, and the target of
        // 70 - 5 = 65 kg becomes 143.3 lb.
        settings.setWeightUnit(1);
        new SettingsRequest().saveSettings(settings);
        ProfileFixture.measure(Measure.MEASURE_TYPE.WEIGHTING, 70f, minutesAgo(10));
        idealWeightGoal(70f, -5f);

        ChartsActivity activity = openChart(household);

        assertEquals(1, entries(activity).size());
        assertTrue(entries(activity).get(0), entries(activity).get(0).startsWith("154.3@"));
        LimitLine target = ((LineChart) activity.findViewById(R.id.chart)).getAxisLeft().getLimitLines().get(0);
        assertEquals("143.3 lb target weight", target.getLabel());
        assertEquals(65f * 2.2046f, target.getLimit(), 0.01f);
    }
}
