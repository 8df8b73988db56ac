/*
 * Tests when the feedback prompt is raised after enough measures and how an answer stops it,
 * including across restarts. launch() re-inits FeedbackManager with a threshold of three measures,
 * as the app does at each start. It also adds a listener that appends to the shared events list.
 * setUp launches once, clears the stored counts and answers with resetUserPrefs, and builds a host
 * activity for dialogs. Counts and answers persist across launch() calls, which is what the tests
 * rely on.
 */
package com.zensavo.modappfeedback.service;

import android.app.Application;
import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zensavo.modappfeedback.ui.fragments.FeedbackDialogBuilder;
import com.zensavo.modappfeedback.ui.fragments.PositiveFeedbackFragment;
import com.zensavo.modappfeedback.utils.FeedbackConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackManagerTest {

    /**
     * Every listener added by launch() appends here, so events from several launches in one test
     * land in the same list.
     */
    private final List<String> events = new ArrayList<>();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        launch();
        FeedbackManager.getInstance().resetUserPrefs();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** What the app does at each start: a new manager over the stored counts and answers. */
    private FeedbackManager launch() {
        FeedbackManager.init(RuntimeEnvironment.getApplication(),
                new FeedbackModuleConfig.Builder().setMinMeasureMade(3).build());
        FeedbackManager manager = FeedbackManager.getInstance();
        manager.addFeedBackListener(new FeedbackManager.FeedbackListener() {
            @Override
            public void onFeedbackItemTriggered() {
                events.add("triggered");
            }

            @Override
            public void onFeedbackItemHasToBeRemoved() {
                events.add("removed");
            }

            @Override
            public void onFeedbackItemHasToBeTriggered() {
                events.add("has to be triggered");
            }

            @Override
            public void onFeedbackDismissed() {
                events.add("dismissed");
            }
        });
        return manager;
    }

    private void measure(FeedbackManager manager, int count) {
        for (int i = 0; i < count; i++) {
            manager.logAction(FeedbackConstants.Scenario.USER_MEASURE_MADE);
        }
    }

    @Test
    public void asksOnceEnoughMeasuresAreMadeAndNoMoreAfterTheRating() {
        // Two measures stay below the threshold of three, so nothing is raised.
        measure(FeedbackManager.getInstance(), 2);
        assertFalse(FeedbackManager.getInstance().shouldTriggerCustomBehavior());
        assertTrue(events.isEmpty());

        // After a relaunch, the stored count of two plus one more measure reaches three. This
        // fires "has to be triggered" and then "triggered", in that order.
        FeedbackManager manager = launch();
        measure(manager, 1);
        assertTrue(manager.shouldTriggerCustomBehavior());
        assertEquals(Arrays.asList("has to be triggered", "triggered"), events);

        // Showing the positive feedback dialog counts as the user's answer.
        new FeedbackDialogBuilder()
                .withCustomPositiveFeedbackFragment(new PositiveFeedbackFragment())
                .withFeedbackType(FeedbackConstants.FeedbackType.SHARE_EXP)
                .show(activity.getSupportFragmentManager());
        // Idling the main looper lets the fragment transaction commit so the dialog is actually
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so that only events after the answer are checked.
        events.clear();
        measure(manager, 3);

        // Three more measures raise nothing, even after a relaunch, so the answer is stored and
        // not just held in memory.
        assertFalse(manager.shouldTriggerCustomBehavior());
        assertFalse(launch().shouldTriggerCustomBehavior());
        assertTrue(events.isEmpty());
    }

    @Test
    public void dismissingTheItemIsAnAnswerToo() {
        FeedbackManager manager = FeedbackManager.getInstance();
        measure(manager, 3);
        // Dismissing the rating item sends "dismissed" as the last event and, like a rating, stops
        // any later prompt after a relaunch.
        manager.dismissRatingThumb();

        assertEquals("dismissed", events.get(events.size() - 1));
        assertFalse(launch().shouldTriggerCustomBehavior());
    }
}
