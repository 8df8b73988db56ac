package com.zensavo.bodypartner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.server.StandInServer;

/**
 * Tests of the app with the stand-in cloud up from before the first Application starts, and a
 * household of one complete profile, with its settings and height saved through the app's own
 * requests, as the start-up route leaves them; measures are added the same way.
 */
@RunWith(AppTestRunner.class)
public abstract class ProfileFixture {
    public static final String ID = "profile-1";

    @BeforeClass
    public static void startCloud() {
        StandInServer.start();
    }

    @Before
    public void resetCloud() {
        StandInServer.start().reset();
    }

    public static BodyPartnerHousehold household(int age, String gender, float heightCm) {
        BodyPartnerProfile profile = new BodyPartnerProfile();
        profile.setFunctionalId(ID);
        profile.setFirstName("Ada");
        profile.setLastName("Lovelace");
        profile.setPseudo("Ada");
        profile.setGender(gender);
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -age);
        birth.add(Calendar.DATE, -1);
        profile.setBirthDate(birth.getTime());
        profile.setModificationDate(new Date());
        BodyPartnerHousehold household = new BodyPartnerHousehold();
        household.setMainProfile(profile);
        Settings settings = new Settings();
        settings.setSebUserId(ID);
        settings.setInitiationRouteDone(true);
        new SettingsRequest().saveSettings(settings);
        measure(Measure.MEASURE_TYPE.HEIGHT, heightCm, daysAgo(400));
        return household;
    }

    public static Measure measure(Measure.MEASURE_TYPE type, float value, Date date) {
        Measure measure = new Measure(type, value, date, ID, Measure.MEASURE_FROM_BODY_PARTNER);
        new MeasureRequest().createMeasure(measure);
        return measure;
    }

    public static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return calendar.getTime();
    }

    public static Date minutesAgo(int minutes) {
        return new Date(System.currentTimeMillis() - minutes * 60_000L);
    }

    public static Intent intent(Context context, Class<?> screen, BodyPartnerHousehold household) {
        return new Intent(context, screen).putExtra("current_household", household);
    }

    /** Runs the main looper while the app's background work answers. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Presses the validate button of the goal confirmation popup; returns its message. */
    public static String confirmGoalPopup(FragmentActivity activity) {
        idle();
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("goal_popup_dialog");
        String message = ((android.widget.TextView) popup.getDialog().findViewById(R.id.message)).getText().toString();
        popup.getDialog().findViewById(R.id.button).performClick();
        idle();
        return message;
    }

    /**
     * The screens an activity started, in order. Signed out, the synchronization that follows a
     * goal ends on the sign-in screen.
     */
    public static List<String> startedScreens(Activity activity) {
        List<String> screens = new ArrayList<>();
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
             next = shadowOf(activity).getNextStartedActivity()) {
            screens.add(next.getComponent().getClassName());
        }
        return screens;
    }
}
