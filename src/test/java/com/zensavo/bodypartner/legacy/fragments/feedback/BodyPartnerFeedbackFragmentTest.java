/*
 * Checks the feedback dialogs that the settings' feedback entry opens. Each test starts with
 * StandInServer reset, a signed-in household, reset feedback preferences, and the drawer on
 * settings. The rate helper taps a smiley in the rating dialog, checks which answer dialog
 * follows, and presses its button. The tests then compare the activity intent that started and the
 * answer the feedback module saved.
 */
package com.zensavo.bodypartner.legacy.fragments.feedback;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.orhanobut.hawk.Hawk;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.modappfeedback.service.FeedbackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback dialogs as the settings' feedback entry opens them. */
@RunWith(AppTestRunner.class)
public class BodyPartnerFeedbackFragmentTest {

    /** Where the feedback module keeps the user's answer. */
    private static final String ANSWER = "UserFeedbackAnswer";

    /**
     * Drawer built on the settings entry; every dialog under test is looked up in its fragment
     * manager.
     */
    private BodyPartnerHousehold household;
    private NavigationDrawerBaseActivity drawer;

    @Before
    public void setUp() {
        StandInServer.start().reset();
        household = SignedIn.household();
        // Clears earlier answers, so the null answer checked after closing the dialog is not left
        // over from another test.
        FeedbackManager.getInstance().resetUserPrefs();
        drawer = Robolectric.buildActivity(NavigationDrawerBaseActivity.class, new Intent().putExtra("current_household", household)
                .putExtra("base_activity_fragment_selected", NavigationDrawerBaseActivity.MENU_SETTINGS_POSITION)).setup().get();
        Devices.idle(50);
    }

    private DialogFragment dialog(String type) {
        // Idling first lets a dialog just shown or dismissed settle. A tag with no fragment gives
        // null.
        Devices.idle(50);
        return (DialogFragment) drawer.getSupportFragmentManager().findFragmentByTag(type);
    }

    /** Rates the app from the settings and presses the button of the dialog the rating opens; gives what it starts. */
    private Intent rate(int smiley, String answerDialog, Class<?> answerClass) {
        drawer.findViewById(R.id.feedback_layout).performClick();
        dialog("APP_FEEDBACK").getDialog().findViewById(smiley).performClick();
        DialogFragment answer = dialog(answerDialog);
        // Each smiley leads to its own answer dialog class, checked here before its button is
        // pressed.
        assertEquals(answerClass, answer.getClass());
        // Clearing the queue makes the returned intent the one the validation button started.
        shadowOf(drawer).clearNextStartedActivities();
        answer.getDialog().findViewById(R.id.bt_validation).performClick();
        return shadowOf(drawer).getNextStartedActivity();
    }

    @Test
    public void closingTheRatingAnswersNothingAndAHappyRatingInvitesToTheStore() {
        drawer.findViewById(R.id.feedback_layout).performClick();
        dialog("APP_FEEDBACK").getDialog().findViewById(R.id.iv_close).performClick();
        // Closing removes the rating dialog and stores no answer.
        assertNull(dialog("APP_FEEDBACK"));
        assertNull(Hawk.get(ANSWER));

        // The happy smiley leads to the share dialog, whose button opens the app's store page.
        Intent store = rate(R.id.rl_happy_view, "SHARE_EXP", BodyPartnerPositiveFeedbackFragment.class);

        assertEquals("market://details?id=com.zensavo.bodypartner", store.getDataString());
        assertEquals("SHARE_EXP", Hawk.get(ANSWER));
    }

    @Test
    public void anAverageOrBadRatingMailsTheMarketsAddressOrTheAppsOwn() {
        // The address the preferences hold for the market, read before any change.
        String marketAddress = BodyPartnerPreferences.getInstance().getFeedbackEmail();
        Intent mail = rate(R.id.rl_neutral_view, "IMPROVE_APP", BodyPartnerImproveAppFragment.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes to the market's address from the preferences.
        assertEquals("mailto:feedback-gb@zensavo.example", mail.getDataString());
        assertEquals("feedback-gb@zensavo.example", marketAddress);
        // The subject ends with the market and language markers. The whole subject is the
        // assertion message, so a failure shows what was sent.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(GS_GB, en)"));
        assertEquals("IMPROVE_APP", Hawk.get(ANSWER));

        // With no market address saved, the unhappy rating below falls back to the app's own
        // feedback_email string.
        BodyPartnerPreferences.getInstance().setFeedbackEmail(null);
        mail = rate(R.id.rl_unhappy_view, "IMPROVE_APP", BodyPartnerImproveAppFragment.class);
        assertEquals("mailto:" + drawer.getString(R.string.feedback_email), mail.getDataString());
    }
}
