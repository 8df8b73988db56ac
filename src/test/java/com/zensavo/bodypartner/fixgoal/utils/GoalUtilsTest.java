/*
 * Tests GoalUtils and MeasureUtils directly against the goal and measure tables, with a bare
 * Activity as the screen argument. A new goal of another type becomes the only current goal, while
 * the old goal keeps its data for resuming. With false, an existing goal of the same type is
 * edited and keeps its start and reference; with true, it restarts from the latest weight.
 * Measures set a zone's reference on the current goal once, and only for zones the goal covers.
 * setUp gives each test the fixture household (40, "F", 165f).
 */
package com.zensavo.bodypartner.fixgoal.utils;

import static com.zensavo.bodypartner.ProfileFixture.daysAgo;
import static com.zensavo.bodypartner.ProfileFixture.minutesAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zensavo.bodypartner.ProfileFixture;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;


public class GoalUtilsTest extends ProfileFixture {

    private BodyPartnerHousehold household;
    /**
     * Any started Activity serves, since the utils only need a screen to act from.
     */
    private Activity screen;

    @Before
    public void setUp() {
        household = ProfileFixture.household(40, "F", 165f);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads back the profile's goal of the given type, current or not.
     */
    private Goal stored(Goal.GoalType type) {
        return new GoalRequest().getGoal(ProfileFixture.ID, type);
    }

    @Test
    public void aNewGoalReplacesTheCurrentOneWhichIsKeptToResume() {
        // The waist measure exists before the slim goal is built, so it becomes the goal's waist
        // reference.
        ProfileFixture.measure(Measure.MEASURE_TYPE.WAIST, 80f, minutesAgo(10));
        SilhouetteLayout waist = new SilhouetteLayout(RuntimeEnvironment.getApplication());
        // A standalone SilhouetteLayout serves only to carry the chosen zones: all are cleared,
        // then the waist alone is checked.
        waist.setCheckArea(SilhouetteLayout.Area.ALL, false);
        waist.setCheckArea(SilhouetteLayout.Area.WAIST, true);
        new GoalUtils(household).buildAndSaveGoalMeasure(screen, Goal.GoalType.GOAL_TYPE_SLIM, waist, true);

        new GoalUtils(household).buildAndSaveGoalIdealWeight(screen, 4, 8, true);

        assertEquals(Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT, new GoalRequest().getCurrentGoal(ProfileFixture.ID).getType());
        // Counts the profile's goals marked current; replacing the slim goal must leave exactly
        // one.
        int current = 0;
        for (Goal goal : new GoalRequest().getAllGoal(ProfileFixture.ID)) {
            current += goal.isCurrentGoal() ? 1 : 0;
        }
        assertEquals(1, current);
        // The replaced slim goal still holds its data and its 80 reference, so it can be resumed.
        assertTrue(stored(Goal.GoalType.GOAL_TYPE_SLIM).existDataForObjective());
        assertEquals(80f, stored(Goal.GoalType.GOAL_TYPE_SLIM).getWaistRefValue(), 0f);
    }

    @Test
    public void aNewGoalOfTheSameTypeStartsAfreshAnEditKeepsItsStartAndTarget() {
        Date started = daysAgo(30);
        Goal old = stored(Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT);
        old.setStartDate(started);
        old.setWeightRefValue(90f);
        old.setWeightVariation(-8f);
        // Old ideal-weight goal: started 30 days ago, reference 90, variation -8; a newer weighing
        // of 85 follows.
        new GoalRequest().saveGoal(old);
        ProfileFixture.measure(Measure.MEASURE_TYPE.WEIGHTING, 85f, minutesAgo(10));

        // With false, this is an edit: start and reference 90 stay, and only the variation becomes
        // -6.
        new GoalUtils(household).buildAndSaveGoalIdealWeight(screen, -6, 12, false);
        Goal edited = stored(Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT);
        assertEquals(started, edited.getStartDate());
        assertEquals(90f, edited.getWeightRefValue(), 0f);
        assertEquals(-6f, edited.getWeightVariation(), 0f);

        // With true, the goal restarts: the start is now, the reference is the latest weight of
        // 85, and the goal is current.
        new GoalUtils(household).buildAndSaveGoalIdealWeight(screen, -6, 12, true);
        Goal fresh = stored(Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT);
        assertTrue(fresh.getStartDate().after(started));
        assertEquals(85f, fresh.getWeightRefValue(), 0f);
        assertTrue(fresh.isCurrentGoal());
    }

    @Test
    public void aMeasureSetsTheReferenceOfAZoneOfTheCurrentGoalOnce() {
        SilhouetteLayout arm = new SilhouetteLayout(RuntimeEnvironment.getApplication());
        arm.setCheckArea(SilhouetteLayout.Area.ALL, false);
        arm.setCheckArea(SilhouetteLayout.Area.ARM, true);
        // No arm measure exists yet, so the first one recorded below sets the reference.
        new GoalUtils(household).buildAndSaveGoalMeasure(screen, Goal.GoalType.GOAL_TYPE_MUSCLE, arm, true);

        // The first arm measure, 31, becomes the goal's arm reference.
        MeasureUtils.createMeasureAndUpdateGoal(new Measure(Measure.MEASURE_TYPE.ARM, 31f, new Date(), ProfileFixture.ID, ""),
                new GoalRequest(), new MeasureRequest(), ProfileFixture.ID);
        // Dated one second later so it is strictly the latest measure; it is stored as 32 but
        // leaves the reference at 31.
        MeasureUtils.createMeasureAndUpdateGoal(new Measure(Measure.MEASURE_TYPE.ARM, 32f, new Date(System.currentTimeMillis() + 1000), ProfileFixture.ID, ""),
                new GoalRequest(), new MeasureRequest(), ProfileFixture.ID);
        // The calf is not a zone of this goal, so its reference stays 0.
        MeasureUtils.createMeasureAndUpdateGoal(new Measure(Measure.MEASURE_TYPE.CALF, 38f, new Date(), ProfileFixture.ID, ""),
                new GoalRequest(), new MeasureRequest(), ProfileFixture.ID);

        Goal goal = new GoalRequest().getCurrentGoal(ProfileFixture.ID);
        assertEquals(31f, goal.getArmRefValue(), 0f);
        assertEquals(0f, goal.getCalfRefValue(), 0f);
        assertEquals(32f, new MeasureRequest().getLastMeasure(ProfileFixture.ID, Measure.MEASURE_TYPE.ARM).getValue(), 0f);
    }
}
