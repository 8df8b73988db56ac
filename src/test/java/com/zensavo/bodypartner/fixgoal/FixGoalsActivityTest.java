/*
 * Robolectric tests of the goal list screen for a profile with no current goal. Choosing stable
 * saves that goal at once, with the current weight as its reference, and marks the first objective
 * as defined. Choosing no objective, and later resuming a stored slim goal, restores that goal
 * with its start date and reference unchanged. Both goal-saving choices show a confirmation popup.
 * Every tested choice starts the drawer and finishes the list, which assertRoutedToTheDrawer
 * checks.
 */
package com.zensavo.bodypartner.fixgoal;

import static com.zensavo.bodypartner.ProfileFixture.confirmGoalPopup;
import static com.zensavo.bodypartner.ProfileFixture.daysAgo;
import static com.zensavo.bodypartner.ProfileFixture.minutesAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zensavo.bodypartner.ProfileFixture;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;


public class FixGoalsActivityTest extends ProfileFixture {

    /** The goal list as the drawer's Goals entry opens it for a profile with no goal. */
    private static FixGoalsActivity open(BodyPartnerHousehold household) {
        // Only the fixture's household intent is passed; no goal-modification extra is set.
        return Robolectric.buildActivity(FixGoalsActivity.class,
                ProfileFixture.intent(RuntimeEnvironment.getApplication(), FixGoalsActivity.class, household)).setup().get();
    }

    /**
     * Routing means both that the drawer was started and that the list itself is finishing.
     */
    private static void assertRoutedToTheDrawer(FixGoalsActivity activity) {
        assertTrue(ProfileFixture.startedScreens(activity).contains(NavigationDrawerBaseActivity.class.getName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stableIsSavedAtOnceFromTodaysWeightThenTheDrawer() {
        BodyPartnerHousehold household = ProfileFixture.household(40, "M", 180f);
        // A weighing 5 minutes old counts as today's weight, and it becomes the stable goal's
        // reference.
        ProfileFixture.measure(Measure.MEASURE_TYPE.WEIGHTING, 80f, minutesAgo(5));
        FixGoalsActivity activity = open(household);

        // Stable needs no further screen; the click alone saves the goal.
        activity.findViewById(R.id.fix_goals_stable).performClick();
        assertEquals("Your goal: keep your weight stable.", confirmGoalPopup(activity));

        Goal current = new GoalRequest().getCurrentGoal(ProfileFixture.ID);
        assertEquals(Goal.GoalType.GOAL_TYPE_STABLE, current.getType());
        assertEquals(80f, current.getWeightRefValue(), 0f);
        assertTrue(new SettingsRequest().getSettings(ProfileFixture.ID).isFirstObjectiveDefineDone());
        assertRoutedToTheDrawer(activity);
    }

    @Test
    public void noObjectiveThenAPreviousGoalResumed() {
        BodyPartnerHousehold household = ProfileFixture.household(40, "F", 165f);
        Date started = daysAgo(30);
        // A slim goal with a waist of 80, started 30 days ago, is stored without being made
        // current, so it is there to resume.
        Goal slim = new GoalRequest().getGoal(ProfileFixture.ID, Goal.GoalType.GOAL_TYPE_SLIM);
        slim.setStartDate(started);
        slim.setWaist(true);
        slim.setWaistRefValue(80f);
        new GoalRequest().saveGoal(slim);

        FixGoalsActivity activity = open(household);
        // With that stored slim goal present, the list shows its resume entry.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fix_goals_slim_resume).getVisibility());
        activity.findViewById(R.id.no_objective).performClick();
        // "No objective" is itself stored as a current goal of type GOAL_TYPE_NONE.
        assertEquals(Goal.GoalType.GOAL_TYPE_NONE, new GoalRequest().getCurrentGoal(ProfileFixture.ID).getType());
        assertRoutedToTheDrawer(activity);

        // A new list for the same household shows that the slim goal survived the no-objective
        // choice.
        FixGoalsActivity again = open(household);
        again.findViewById(R.id.fix_goals_slim_resume).performClick();
        assertTrue(confirmGoalPopup(again).startsWith("You are toning up waist since "));
        Goal current = new GoalRequest().getCurrentGoal(ProfileFixture.ID);
        assertEquals(Goal.GoalType.GOAL_TYPE_SLIM, current.getType());
        // Resuming keeps the old start date and waist reference instead of starting afresh.
        assertEquals(started, current.getStartDate());
        assertEquals(80f, current.getWaistRefValue(), 0f);
        assertRoutedToTheDrawer(again);
    }
}
