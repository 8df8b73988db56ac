/*
 * A Robolectric test of the tone-up goal screen. With a waist of 90 and a chest of 100 stored, two
 * taps on the silhouette pick chest and waist, which enables the accept button. Accepting shows a
 * confirmation popup, saves a slim-type goal with only those zones flagged and their measures as
 * references, and starts the drawer. tap is also used by FixGoalMuscleActivityTest.
 */
package com.zensavo.bodypartner.fixgoal;

import static com.zensavo.bodypartner.ProfileFixture.confirmGoalPopup;
import static com.zensavo.bodypartner.ProfileFixture.minutesAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zensavo.bodypartner.ProfileFixture;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


public class FixGoalToneUpActivityTest extends ProfileFixture {

    /** A tap on the silhouette at a fraction of its body picture, where the zones are laid out. */
    static void tap(SilhouetteLayout silhouette, float x, float y) {
        // Coordinates scale from the body bitmap's pixel size, not the view's measured size. For a
        // 400 × 800 px bitmap, (0.5, 0.26) becomes (200, 208).
        Bitmap body = ((BitmapDrawable) ((ImageView) silhouette.findViewById(R.id.silhouette_body)).getDrawable()).getBitmap();
        long now = SystemClock.uptimeMillis();
        // DOWN and then UP at the same point, 50 ms apart and sharing one down time, form a single
        // tap.
        silhouette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, body.getWidth() * x, body.getHeight() * y, 0));
        silhouette.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, body.getWidth() * x, body.getHeight() * y, 0));
        // Idling runs whatever the tap queued on the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void zonesPickedOnTheSilhouetteAreSavedAsAToneUpGoalWithTheirMeasures() {
        BodyPartnerHousehold household = ProfileFixture.household(40, "M", 180f);
        ProfileFixture.measure(Measure.MEASURE_TYPE.WAIST, 90f, minutesAgo(10));
        ProfileFixture.measure(Measure.MEASURE_TYPE.CHEST, 100f, minutesAgo(10));
        FixGoalToneUpActivity activity = Robolectric.buildActivity(FixGoalToneUpActivity.class,
                ProfileFixture.intent(RuntimeEnvironment.getApplication(), FixGoalToneUpActivity.class, household)
                        .putExtra("key_goal_modification", false)).setup().get();
        SilhouetteLayout silhouette = activity.findViewById(R.id.silhouette);
        // With no zone picked yet, the goal cannot be accepted.
        assertFalse(activity.findViewById(R.id.accept_challenge_button).isEnabled());

        // Two taps on the body's centre line, the higher one first; the popup below names them
        // chest and waist.
        tap(silhouette, 0.5f, 0.26f);
        tap(silhouette, 0.5f, 0.375f);
        assertTrue(activity.findViewById(R.id.accept_challenge_button).isEnabled());
        activity.findViewById(R.id.accept_challenge_button).performClick();
        assertEquals("Your goal: tone up chest and waist.", confirmGoalPopup(activity));

        Goal goal = new GoalRequest().getCurrentGoal(ProfileFixture.ID);
        // A tone-up choice is stored with type GOAL_TYPE_SLIM.
        assertEquals(Goal.GoalType.GOAL_TYPE_SLIM, goal.getType());
        assertTrue(goal.getChest() && goal.getWaist() && !goal.getArm() && !goal.getHip());
        assertEquals(100f, goal.getChestRefValue(), 0f);
        assertEquals(90f, goal.getWaistRefValue(), 0f);
        assertTrue(ProfileFixture.startedScreens(activity).contains(NavigationDrawerBaseActivity.class.getName()));
    }
}
