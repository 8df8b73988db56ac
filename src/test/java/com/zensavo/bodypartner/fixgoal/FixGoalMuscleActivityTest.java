/*
 * One Robolectric test edits an existing muscle goal. The goal is current, covers the arm only,
 * started 20 days ago and has an arm reference of 35. Thigh measures of 56 and 55 were taken 10
 * days ago and 1 day ago. The screen is opened in edit mode and the thigh is added by tapping the
 * silhouette. After accepting, the saved goal must keep its start date and arm reference and take
 * its thigh reference from the earlier measure.
 */
package com.zensavo.bodypartner.fixgoal;

import static com.zensavo.bodypartner.ProfileFixture.confirmGoalPopup;
import static com.zensavo.bodypartner.ProfileFixture.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zensavo.bodypartner.ProfileFixture;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;


public class FixGoalMuscleActivityTest extends ProfileFixture {

    @Test
    public void editingTheCurrentMuscleGoalAddsAZoneAndKeepsItsStartAndReferences() {
        BodyPartnerHousehold household = ProfileFixture.household(40, "M", 180f);
        Date started = daysAgo(20);
        // The profile's muscle goal is fetched, made current with the arm only, and saved back
        // before the screen opens.
        Goal muscle = new GoalRequest().getGoal(ProfileFixture.ID, Goal.GoalType.GOAL_TYPE_MUSCLE);
        muscle.setStartDate(started);
        muscle.setArm(true);
        muscle.setArmRefValue(35f);
        muscle.setCurrentGoal(true);
        new GoalRequest().saveGoal(muscle);
        // Both thigh measures fall after the goal's start; only the older one should become the
        // reference.
        ProfileFixture.measure(Measure.MEASURE_TYPE.THIGH, 56f, daysAgo(10));
        ProfileFixture.measure(Measure.MEASURE_TYPE.THIGH, 55f, daysAgo(1));

        // As the goals tile opens it to edit the goal.
        FixGoalMuscleActivity activity = Robolectric.buildActivity(FixGoalMuscleActivity.class,
                ProfileFixture.intent(RuntimeEnvironment.getApplication(), FixGoalMuscleActivity.class, household)
                        .putExtra("key_goal_modification", true)).setup().get();
        // The silhouette must come up with the stored arm zone already checked.
        SilhouetteLayout silhouette = activity.findViewById(R.id.silhouette);
        assertTrue(silhouette.isCheckArea(SilhouetteLayout.Area.ARM));
        // A tap at 42.5% across and 70% down the body picture, which the popup below names as the
        // thigh, reusing the tone-up test's tap.
        FixGoalToneUpActivityTest.tap(silhouette, 0.425f, 0.7f);
        assertTrue(activity.findViewById(R.id.accept_challenge_button).isEnabled());
        activity.findViewById(R.id.accept_challenge_button).performClick();
        assertEquals("Your goal: build muscle on arm and thigh.", confirmGoalPopup(activity));

        Goal goal = new GoalRequest().getCurrentGoal(ProfileFixture.ID);
        assertEquals(Goal.GoalType.GOAL_TYPE_MUSCLE, goal.getType());
        // An edit keeps the goal's original start date instead of restarting it today.
        assertEquals(started, goal.getStartDate());
        assertTrue(goal.getArm() && goal.getThigh());
        // The arm reference set before the edit must not be recomputed.
        assertEquals(35f, goal.getArmRefValue(), 0f);
        // The thigh's reference is its first measure since the goal began.
        assertEquals(56f, goal.getThighRefValue(), 0f);
    }
}
