package com.zensavo.bodypartner.firstweighing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedInApp;
import com.zensavo.bodypartner.legacy.activities.FirstWeighingResultActivity;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.ble.StandInBluetoothDevice;
import standin.ble.StandInScale;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
@Config(shadows = StandInBluetoothDevice.class)
public class FirstWeighingTest {

    /**
     * Set anew before every test from Devices.start() and passed to screens as the
     * "current_household" extra.
     */
    private BodyPartnerHousehold household;
    /**
     * Kept as a string; parsed as a long for the scale's active profile and as an int when storing
     * measures.
     */
    private String profileId;

    @BeforeClass
    public static void serverUp() {
        // Started once for the whole class and not reset between its tests.
        StandInServer.start();
    }

    @Before
    public void setUp() {
        household = Devices.start();
        profileId = household.getCurrentProfile().getFunctionalId();
    }

    @Test
    public void weighingOnTheActivatedProfileIsStoredAndShownInKilograms() {
        StandInScale scale = Devices.scale();
        Devices.connect(ConnectedAppliancesSingleton.getInstance().getBFAAppliance());
        FirstWeighingActivity guide = Robolectric.buildActivity(FirstWeighingActivity.class, weighingIntent()).setup().get();
        // The lambda returns null until the scale's active profile equals this profile's id, so
        // weighing waits for the guide to activate the profile on the scale.
        Await.until(() -> scale.getActiveProfile() == Long.parseLong(profileId) ? true : null);

        // 72.5 kg with 21.3 fat mass; later checks compare with a 0.01 tolerance to absorb float
        // rounding.
        scale.weigh(72.5f, 21.3f);
        Intent result = Devices.next(guide, 1000);

        assertEquals(FirstWeighingResultActivity.class.getName(), result.getComponent().getClassName());
        Measure stored = new MeasureRequest().getLastMeasure(profileId, Measure.MEASURE_TYPE.WEIGHTING);
        assertEquals(72.5f, stored.getValue(), 0.01f);
        assertEquals(21.3f, stored.getFatMass(), 0.01f);
        // The result intent is built into a real screen to check its display. With the unit
        // setting left untouched, it shows "72.5" beside the kilogram label.
        FirstWeighingResultActivity screen = Robolectric.buildActivity(FirstWeighingResultActivity.class, result).setup().get();
        assertEquals("72.5", ((TextView) screen.findViewById(R.id.weight_value)).getText().toString());
        assertEquals(screen.getString(R.string.profile_unit_kg_label),
                ((TextView) screen.findViewById(R.id.weight_unit)).getText().toString());
    }

    @Test
    public void theDashboardOpensTheGuideOnceWhenTheScaleOfAProfileThatHasNeverWeighedSyncs() {
        Devices.scale();
        Devices.connect(ConnectedAppliancesSingleton.getInstance().getBFAAppliance());
        NavigationDrawerBaseActivity drawer = SignedInApp.drawer(household, NavigationDrawerBaseActivity.MENU_DASHBOARD_POSITION);

        // The end of the dashboard's sync also routes the incomplete profile on, maybe in the same moment.
        Await.until(() -> {
            // Each poll consumes one started intent, so screens other than the guide are skipped
            // until it appears.
            Intent next = shadowOf(drawer).getNextStartedActivity();
            return next != null && FirstWeighingActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The first-weighing flag is already set by the time the guide opens. The rest of the test
        // relies on this to show that a later sync opens no second guide.
        assertTrue(new SettingsRequest().getSettings(profileId).isFirstWeighingDone());
        SignedInApp.sync(RuntimeEnvironment.getApplication(), DCPSynchronization.SYNCHRONIZATION_MODE.BLE_ONLY);
        // Drains every screen started after the second BLE-only sync, ending when Devices.next
        // returns null, and fails if any of them is the guide.
        for (Intent next = Devices.next(drawer, 100); next != null; next = Devices.next(drawer, 100)) {
            assertNotEquals(FirstWeighingActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void resultInStonesAndPoundsThenContinueSavesTheFirstWeighingAndGoesBack() {
        Settings settings = new SettingsRequest().getSettings(profileId);
        // Unit 2 is the value this test uses for stones and pounds.
        settings.setWeightUnit(2);
        new SettingsRequest().saveSettings(settings);
        // A stored 80 kg gives 176.37 lb, which is 12 st with 176.37 − 168 = 8.37 lb left over,
        // shown as "12" and "8.4".
        storeWeighing(80f);

        FirstWeighingResultActivity screen = Robolectric.buildActivity(FirstWeighingResultActivity.class, resultIntent()).setup().get();
        assertEquals("12", ((TextView) screen.findViewById(R.id.weight_value)).getText().toString());
        assertEquals("8.4", ((TextView) screen.findViewById(R.id.secondary_weight_value)).getText().toString());
        screen.findViewById(R.id.buttonContinue).performClick();

        assertTrue(new SettingsRequest().getSettings(profileId).isFirstWeighingDone());
        Intent next = Devices.next(screen, 100);
        assertEquals(NavigationDrawerBaseActivity.class.getName(), next.getComponent().getClassName());
        // Fragment index 0 is expected. The -1 default makes a missing extra fail instead of
        // passing.
        assertEquals(0, next.getIntExtra("base_activity_fragment_selected", -1));
    }

    @Test
    public void backOnTheResultDeletesThatWeighingAndWeighsAgain() {
        storeWeighing(80f);

        FirstWeighingResultActivity screen = Robolectric.buildActivity(FirstWeighingResultActivity.class, resultIntent()).setup().get();
        // Back must remove the weighing just stored and start the guide again, so the user can
        // weigh afresh.
        screen.onBackPressed();

        assertNull(new MeasureRequest().getLastMeasure(profileId, Measure.MEASURE_TYPE.WEIGHTING));
        assertEquals(FirstWeighingActivity.class.getName(), Devices.next(screen, 100).getComponent().getClassName());
    }

    /**
     * Inserts a weighing dated now for the current profile, so the result screen can be tested
     * without a scale; getLastMeasure then finds it.
     */
    private void storeWeighing(float kg) {
        Measure measure = new Measure();
        measure.setType(Measure.MEASURE_TYPE.WEIGHTING);
        measure.setValue(kg);
        measure.setDate(new java.util.Date());
        // A profile id that is not numeric would throw NumberFormatException here.
        measure.setProfileID(Integer.parseInt(profileId));
        new MeasureRequest().createMeasure(measure);
    }

    @Test
    public void leavingWhileTheAnimatedPageIsShownStopsItsAnimation() {
        // Threads already running are snapshotted so that only those the page starts are tracked.
        Set<Thread> before = animationThreads();
        ActivityController<FirstWeighingActivity> controller = Robolectric.buildActivity(FirstWeighingActivity.class, weighingIntent()).setup();
        // In this flow, skipping is what brings up the animated page.
        controller.get().findViewById(R.id.skip_weighing).performClick();
        // Waits until at least one new animation thread exists; the lambda returns null while
        // there is none.
        Set<Thread> started = Await.until(() -> {
            Set<Thread> threads = animationThreads();
            threads.removeAll(before);
            return threads.isEmpty() ? null : threads;
        });

        // After a full teardown, every thread the page started must end, or the wait below never
        // succeeds.
        controller.pause().stop().destroy();
        Await.until(() -> started.stream().noneMatch(Thread::isAlive));
    }

    /** The threads that run the animated page's frames. */
    private static Set<Thread> animationThreads() {
        Set<Thread> threads = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().contains("AnimationThread"))) {
                threads.add(thread);
            }
        });
        return threads;
    }

    /**
     * Opens the guide as the device list would, carrying the test's household.
     */
    private Intent weighingIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), FirstWeighingActivity.class)
                .putExtra("key_pairing_started_from", "pairing_started_from_my_devices_activity")
                .putExtra("current_household", household);
    }

    /**
     * Same extras as weighingIntent, aimed at the result screen.
     */
    private Intent resultIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), FirstWeighingResultActivity.class)
                .putExtra("key_pairing_started_from", "pairing_started_from_my_devices_activity")
                .putExtra("current_household", household);
    }
}
