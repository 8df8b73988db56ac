/*
 * Robolectric tests of the ideal-weight goal screen for a male profile weighing 80 kg, aged 40 or
 * 70. A 5 kg loss over 10 weeks is rated hard at 40 and saved as the current ideal-weight goal.
 * The same choice is refused at 70. open builds the screen and draws its tape once. pick moves the
 * weight tape and the week list the way a finger would. text reads a label. ProfileFixture
 * supplies the household, measures, idling and popup helpers.
 */
package com.zensavo.bodypartner.fixgoal;

import static com.zensavo.bodypartner.ProfileFixture.idle;
import static com.zensavo.bodypartner.ProfileFixture.minutesAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensavo.bodypartner.ProfileFixture;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.layouts.MeasureTapeLayout;
import com.zensavo.bodypartner.legacy.views.CustomHorizontalScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;


public class FixGoalIdealWeightActivityTest extends ProfileFixture {

    /** The ideal-weight screen as the goal list opens it for a new goal. */
    private static FixGoalIdealWeightActivity open(BodyPartnerHousehold household) {
        // "key_goal_modification" false opens the screen for a new goal, as the goal list does.
        FixGoalIdealWeightActivity activity = Robolectric.buildActivity(FixGoalIdealWeightActivity.class,
                ProfileFixture.intent(RuntimeEnvironment.getApplication(), FixGoalIdealWeightActivity.class, household)
                        .putExtra("key_goal_modification", false)).setup().visible().get();
        // Idles first so that posted layout work is done before the tape is drawn.
        idle();
        // Robolectric draws no frame: the tape is drawn once, as the display would, to get its length.
        MeasureTapeLayout tape = activity.findViewById(R.id.weight_goal_bar);
        // The 10x10 bitmap only gives the canvas a target; the idle that follows runs whatever the
        // draw left queued.
        tape.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        idle();
        return activity;
    }

    /** Scrolls the weight tape to a tick and lifts the finger, then the week list to a duration. */
    private static void pick(FixGoalIdealWeightActivity activity, int tick, int weeks) {
        MeasureTapeLayout tape = activity.findViewById(R.id.weight_goal_bar);
        CustomHorizontalScrollView scroll = activity.findViewById(R.id.weight_goal_scroll);
        // Aims at the middle of the tick's span, not its edge. For example, tick 44 with a 20 px
        // gap scrolls to (44 + 0.5) × 20 = 890.
        scroll.scrollTo((int) ((tick + 0.5f) * tape.getGapBetweenValues()), 0);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP with no DOWN before it stands for the end of a drag, after scrollTo has
        // already moved the tape.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        RecyclerView list = activity.findViewById(R.id.time_scroll_layout);
        String wanted = "In " + weeks + " weeks";
        // Scrolls the week list 5 px at a time, idling the main looper after each step so the
        // label updates, until it reads "In N weeks". After 200 steps (1000 px) it stops quietly
        // and leaves the mismatch to the caller's assertions.
        for (int i = 0; i < 200 && !text(activity, R.id.time_objective).equals(wanted); i++) {
            list.scrollBy(5, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(FixGoalIdealWeightActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loseFiveKilosInTenWeeksIsHardAtFortyAndIsSaved() {
        BodyPartnerHousehold household = ProfileFixture.household(40, "M", 180f);
        ProfileFixture.measure(Measure.MEASURE_TYPE.WEIGHTING, 80f, minutesAgo(10));
        FixGoalIdealWeightActivity activity = open(household);

        // Tick 44 of the kilogram tape: 4 to the right of the -10 label, one step up when negative.
        pick(activity, 44, 10);
        assertEquals("-5.0 kg", text(activity, R.id.weight_objective));
        assertEquals("In 10 weeks", text(activity, R.id.time_objective));
        // The label itself is the failure message, so a wrong rating shows what was displayed.
        assertTrue(text(activity, R.id.challenge), text(activity, R.id.challenge).endsWith("\nhard"));

        activity.findViewById(R.id.accept_challenge_button).performClick();
        assertTrue(ProfileFixture.confirmGoalPopup(activity).contains("10 weeks"));

        Goal goal = new GoalRequest().getCurrentGoal(ProfileFixture.ID);
        assertEquals(Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT, goal.getType());
        assertEquals(-5f, goal.getWeightVariation(), 0f);
        assertEquals(80f, goal.getWeightRefValue(), 0f);
        // The end date should lie 70 days ahead. Adding 60 s absorbs the time elapsed since
        // saving; without it, a span a few milliseconds short of 70 days would truncate to 69.
        assertEquals(10 * 7, TimeUnit.MILLISECONDS.toDays(goal.getEndDate().getTime() - System.currentTimeMillis() + 60_000));
        assertTrue(ProfileFixture.startedScreens(activity).contains(NavigationDrawerBaseActivity.class.getName()));
    }

    @Test
    public void theSameChangeIsImpossibleAtSeventyAndCannotBeAccepted() {
        ProfileFixture.measure(Measure.MEASURE_TYPE.WEIGHTING, 80f, minutesAgo(10));
        // Same weight and same pick as the test above; only the age differs.
        FixGoalIdealWeightActivity activity = open(ProfileFixture.household(70, "M", 180f));

        pick(activity, 44, 10);

        assertEquals("This goal is too hard. Choose a longer time.", text(activity, R.id.challenge));
        assertFalse(activity.findViewById(R.id.accept_challenge_button).isEnabled());
    }
}
