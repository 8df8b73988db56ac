/*
 * Checks what the drawer's goal entry shows once a goal has been saved through GoalUtils. Each
 * test stores a measure before the goal, saves the goal, and stores two measures just after the
 * goal's start date. It then waits for the sync that saving starts to finish and opens the drawer
 * on the goal entry. The assertions check the fragment class, the values the silhouette or weight
 * labels show, and that defining an objective opens FixGoalsActivity. Every test relies on setUp
 * having reset StandInServer and signed in a household first.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.content.Context;
import android.widget.TextView;

import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedInApp;
import com.zensavo.bodypartner.fixgoal.FixGoalsActivity;
import com.zensavo.bodypartner.fixgoal.utils.GoalUtils;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.Date;

import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The goal entry of the drawer once a goal is chosen as the goal screens save it: a measure taken
 * before the goal, then two after its start (the stand-in cloud up before the Application).
 */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrackingGoalFragmentsTest {

    /**
     * Signed-in household; its main profile owns every measure and goal the tests create.
     */
    private BodyPartnerHousehold household;
    private Context context;
    /**
     * Functional id of the main profile, used both to store measures and to read the current goal
     * back.
     */
    private String profileId;

    @Before
    public void setUp() {
        // The server is started and reset before signing in, so each test signs in against an
        // empty server.
        StandInServer.start().reset();
        household = SignedIn.household();
        profileId = household.getMainProfile().getFunctionalId();
        context = RuntimeEnvironment.getApplication();
    }

    private void measure(Measure.MEASURE_TYPE type, float value, Date date) {
        // Every measure is stored locally for the main profile, marked as coming from the app
        // rather than from a device.
        new MeasureRequest().createMeasure(new Measure(type, value, date, profileId, Measure.MEASURE_FROM_BODY_PARTNER));
    }

    /** Measures of the type: one ten minutes before the goal, then two just after its start. */
    private void measuresAroundTheGoal(Measure.MEASURE_TYPE type, float before, float first, float last, Runnable goal) {
        // 600_000 ms is ten minutes, so this measure predates the goal and must not count as the
        // goal's first measure.
        measure(type, before, new Date(System.currentTimeMillis() - 600_000));
        goal.run();
        // The later measures are dated from the saved goal's own start date rather than from the
        // clock, so they fall after the start whatever time saving took.
        long start = new GoalRequest().getCurrentGoal(profileId).getStartDate().getTime();
        // Offsets of 5 and 10 ms keep the two measures in order: the 5 ms one is the first since
        // the start and the 10 ms one is the last.
        measure(type, first, new Date(start + 5));
        measure(type, last, new Date(start + 10));
        // Waits until the clock passes both measure dates, so neither lies in the future when the
        // drawer reads them.
        Await.until(() -> System.currentTimeMillis() > start + 20);
    }

    /** The goal entry of the drawer, once the sync that saving the goal starts is over. */
    private NavigationDrawerBaseActivity goals(Class<?> tracking) {
        // Opening the drawer before the sync ends could show a goal or measures that the sync then
        // rewrites.
        Await.until(() -> !DCPSynchronization.isRunning());
        NavigationDrawerBaseActivity drawer = SignedInApp.drawer(household, NavigationDrawerBaseActivity.MENU_OBJECTIVE_POSITION);
        // Fails straight away if the goal type maps to a different tracking fragment than the test
        // expects.
        assertEquals(tracking, drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        return drawer;
    }

    private static String text(NavigationDrawerBaseActivity drawer, int id) {
        return ((TextView) drawer.findViewById(id)).getText().toString();
    }

    private static String definingAnObjectiveOpens(NavigationDrawerBaseActivity drawer) {
        // Clearing the queue first makes the next started activity the one the click launched, not
        // one queued while the drawer was set up.
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.GoToObjectiveLayout).performClick();
        return shadowOf(drawer).getNextStartedActivity().getComponent().getClassName();
    }

    /** What the silhouette draws for the area (its index in chest, arm, waist, hips, thigh, calf): last, then start. */
    private static float[] silhouette(NavigationDrawerBaseActivity drawer, int area) throws ReflectiveOperationException {
        SilhouetteLayout silhouette = drawer.findViewById(R.id.silhouette);
        // The two arrays are private, so reflection is the only way to read what the silhouette
        // draws.
        Field last = SilhouetteLayout.class.getDeclaredField("mCurrentValue");
        Field start = SilhouetteLayout.class.getDeclaredField("mOldValue");
        last.setAccessible(true);
        start.setAccessible(true);
        return new float[]{((float[]) last.get(silhouette))[area], ((float[]) start.get(silhouette))[area]};
    }

    private void measureGoal(Goal.GoalType type, SilhouetteLayout.Area area) {
        // A throwaway silhouette with only one area checked is how the chosen body area is handed
        // to the goal builder.
        SilhouetteLayout picked = new SilhouetteLayout(context);
        picked.setCheckArea(area, true);
        new GoalUtils(household).buildAndSaveGoalMeasure(context, type, picked, true);
    }

    @Test
    public void aToneUpGoalShowsTheWaistAgainstItsFirstMeasureSinceTheStart() throws Exception {
        measuresAroundTheGoal(Measure.MEASURE_TYPE.WAIST, 82f, 80f, 77.5f, () -> measureGoal(Goal.GoalType.GOAL_TYPE_SLIM, SilhouetteLayout.Area.WAIST));

        NavigationDrawerBaseActivity drawer = goals(TrackingGoalToneUpFragment.class);

        // The waist shows 77.5 against 80, the first measure after the start, not against the 82
        // taken before the goal.
        assertArrayEquals(new float[]{77.5f, 80f}, silhouette(drawer, 2), 0.01f);
        // Index 1 is the arm, which has no measure, so both of its values stay 0 with no
        // tolerance.
        assertArrayEquals(new float[]{0f, 0f}, silhouette(drawer, 1), 0f);
        assertEquals(FixGoalsActivity.class.getName(), definingAnObjectiveOpens(drawer));
    }

    @Test
    public void aMuscleGoalShowsTheArmAgainstItsFirstMeasureSinceTheStart() throws Exception {
        measuresAroundTheGoal(Measure.MEASURE_TYPE.ARM, 30f, 31f, 32.5f, () -> measureGoal(Goal.GoalType.GOAL_TYPE_MUSCLE, SilhouetteLayout.Area.ARM));

        NavigationDrawerBaseActivity drawer = goals(TrackingGoalMuscleFragment.class);

        // The arm shows 32.5 against 31. The 30 taken before the goal is ignored.
        assertArrayEquals(new float[]{32.5f, 31f}, silhouette(drawer, 1), 0.01f);
        assertEquals(FixGoalsActivity.class.getName(), definingAnObjectiveOpens(drawer));
    }

    @Test
    public void aStableGoalShowsTheChangeSinceTheFirstWeighingOfTheGoal() {
        measuresAroundTheGoal(Measure.MEASURE_TYPE.WEIGHTING, 66f, 65f, 64.5f,
                () -> new GoalUtils(household).buildAndSaveGoalNoneAndStable(context, Goal.GoalType.GOAL_TYPE_STABLE, true));

        NavigationDrawerBaseActivity drawer = goals(TrackingGoalStabilizedFragment.class);

        // -0.5 is 64.5 minus 65, the first weighing since the start. The 66 from before the goal
        // is not used.
        assertEquals("-0.5 kg", text(drawer, R.id.weight_objective));
        assertEquals("(64.5 kg)", text(drawer, R.id.current_weight_value));
        assertEquals("Weight goal\n(65.0 kg)", text(drawer, R.id.ideal_weight_label));
        assertEquals(FixGoalsActivity.class.getName(), definingAnObjectiveOpens(drawer));
    }

    @Test
    public void anIdealWeightGoalShowsTheChangeSinceTheWeighingItStartedFrom() {
        measuresAroundTheGoal(Measure.MEASURE_TYPE.WEIGHTING, 66f, 65f, 64.5f,
                () -> new GoalUtils(household).buildAndSaveGoalIdealWeight(context, -4, 12, true));

        NavigationDrawerBaseActivity drawer = goals(TrackingGoalIdealWeightFragment.class);

        // Unlike the stable goal, the change is measured from 66, the weighing before the goal:
        // 64.5 minus 66 gives -1.5.
        assertEquals("-1.5 kg", text(drawer, R.id.weight_objective));
        assertEquals("(64.5 kg)", text(drawer, R.id.current_weight_value));
        assertEquals("Weight at start\n(66.0 kg)", text(drawer, R.id.initial_weight_label));
        // 62.0 equals the 66 start weight plus the -4 passed when the goal was built.
        assertEquals("Weight goal\n(62.0 kg)", text(drawer, R.id.ideal_weight_label));
        assertEquals(FixGoalsActivity.class.getName(), definingAnObjectiveOpens(drawer));
    }
}
