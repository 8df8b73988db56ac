/*
 * Walks the pairing flow for the scale and the tape with StandInBluetoothDevice as the Bluetooth
 * device shadow: PIN entry, the sync screen, the finish screen, and the trouble screen reached
 * when a scan runs out of time or a PIN is wrong. Devices.start() prepares a household before each
 * test, and Devices.scale() or Devices.tape() sets up the device a test pairs with. Each step
 * reads the next started intent through Devices.next and builds the following activity from it, so
 * every screen gets the extras the previous one set. The timeout tests shorten the scan limit in
 * BodyPartnerPreferences so they end within seconds.
 */
package com.zensavo.bodypartner.legacy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.ble.StandInBluetoothDevice;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
@Config(shadows = StandInBluetoothDevice.class)
public class PairingTest {

    /**
     * Household from Devices.start(), put into every intent pin() builds.
     */
    private BodyPartnerHousehold household;

    @BeforeClass
    public static void serverUp() {
        // The server is started once for the whole class and, unlike the other tests here, is not
        // reset before each test.
        StandInServer.start();
    }

    @Before
    public void setUp() {
        household = Devices.start();
    }

    @Test
    public void scalePinPairsTheScaleSyncsItAndStoresItsDevicePaired() {
        Devices.scale();
        // pin(true) marks the pairing as started for a scale.
        PINCodeActivity activity = Robolectric.buildActivity(PINCodeActivity.class, pin(true)).setup().get();

        enterPin(activity, Devices.PIN);
        Intent next = Devices.next(activity, 3000);
        // Once the PIN is accepted, the PIN screen goes on to the scale sync screen.
        assertEquals(PairingBFAActivity.class.getName(), next.getComponent().getClassName());
        PairingBFAActivity sync = Robolectric.buildActivity(PairingBFAActivity.class, next).setup().get();
        // The sync screen starts the finish screen only when it is done, so it is polled.
        Intent finished = Await.until(() -> Devices.next(sync, 100));
        assertEquals(FinishedPairingActivity.class.getName(), finished.getComponent().getClassName());
        List<Device> paired = new DeviceRequest().getAllDevicePairedWithAccount();
        assertEquals(1, paired.size());
        // The stored device must carry exactly the serial number the test expects from the scale
        // set up above.
        assertEquals(0x01020304L, paired.get(0).getSerialNumber());
        assertTrue(paired.get(0).isPaired());
    }

    @Test
    public void tapePinPairsTheTapeAndSuccessLeadsToTheMeasuringTutorial() {
        Devices.tape();
        PINCodeActivity activity = Robolectric.buildActivity(PINCodeActivity.class, pin(false)).setup().get();

        enterPin(activity, Devices.PIN);
        Intent next = Devices.next(activity, 3000);
        // With pin(false), the PIN screen goes on to the tape sync screen instead.
        assertEquals(PairingDTMActivity.class.getName(), next.getComponent().getClassName());
        PairingDTMActivity sync = Robolectric.buildActivity(PairingDTMActivity.class, next).setup().get();
        Intent finished = Await.until(() -> Devices.next(sync, 100));
        assertEquals(FinishedPairingActivity.class.getName(), finished.getComponent().getClassName());
        FinishedPairingActivity success = Robolectric.buildActivity(FinishedPairingActivity.class, finished).setup().get();

        // The finish screen moves on by itself to the measuring tutorial.
        Intent tutorial = Await.until(() -> Devices.next(success, 100));
        assertEquals(FirstMeasuringHelpActivity.class.getName(), tutorial.getComponent().getClassName());
        // getDeviceFromType(0) finds the tape, so it was stored with type 0 and marked paired.
        assertEquals(0, new DeviceRequest().getDeviceFromType(0).getType());
        assertTrue(new DeviceRequest().getDeviceFromType(0).isPaired());
    }

    @Test
    public void noDeviceFoundBeforeTheScanTimeLeadsToTroubleWhoseRetryAsksThePinAgain() {
        // No device is set up, and the scan limit is cut to 1000 ms so trouble comes quickly.
        BodyPartnerPreferences.getInstance().setSettingsPairingScanMaxTime(1000);
        PINCodeActivity activity = Robolectric.buildActivity(PINCodeActivity.class, pin(true)).setup().get();

        enterPin(activity, Devices.PIN);
        Intent trouble = Await.until(() -> Devices.next(activity, 100));

        assertEquals(PairingTroubleActivity.class.getName(), trouble.getComponent().getClassName());
        PairingTroubleActivity troubleScreen = Robolectric.buildActivity(PairingTroubleActivity.class, trouble).setup().get();
        // Retry on the trouble screen goes back to the PIN screen.
        troubleScreen.findViewById(R.id.buttonRetry).performClick();
        assertEquals(PINCodeActivity.class.getName(), Devices.next(troubleScreen, 100).getComponent().getClassName());
    }

    @Test
    public void tapePinRightAfterTheScaleWaitsForTheTapeThoughThePairedScaleReconnects() {
        Devices.scale();
        ActivityController<PINCodeActivity> scalePin = Robolectric.buildActivity(PINCodeActivity.class, pin(true)).setup();
        enterPin(scalePin.get(), Devices.PIN);
        ActivityController<PairingBFAActivity> scaleSync = Robolectric.buildActivity(PairingBFAActivity.class,
                Devices.next(scalePin.get(), 3000)).setup();
        Await.until(() -> Devices.next(scaleSync.get(), 100));
        // Both scale screens are torn down so only the tape flow runs next, while the scale stays
        // stored as paired.
        scalePin.pause().stop().destroy();
        scaleSync.pause().stop().destroy();
        // The short limit applies to the tape scan that follows.
        BodyPartnerPreferences.getInstance().setSettingsPairingScanMaxTime(1000);

        PINCodeActivity activity = Robolectric.buildActivity(PINCodeActivity.class, pin(false)).setup().get();
        enterPin(activity, Devices.PIN);
        // No tape is set up, so the tape scan times out even though the paired scale is around.
        Intent trouble = Await.until(() -> Devices.next(activity, 100));

        assertEquals(PairingTroubleActivity.class.getName(), trouble.getComponent().getClassName());
        // The default passed here is true, so the assert also fails if the extra is missing.
        assertFalse(trouble.getBooleanExtra("pairing_from_scale", true));
    }

    @Test
    public void noSynchronizationOfThePairedScaleBeforeTheScanTimeLeadsToTrouble() {
        BodyPartnerPreferences.getInstance().setSettingsPairingScanMaxTime(1000);
        // The sync screen is started directly, with the intent built for the PIN screen as its
        // extras and no scale set up.
        PairingBFAActivity activity = Robolectric.buildActivity(PairingBFAActivity.class, pin(true)).setup().get();

        Intent trouble = Await.until(() -> Devices.next(activity, 100));

        assertEquals(PairingTroubleActivity.class.getName(), trouble.getComponent().getClassName());
        // The default passed here is false, so only an extra actually set to true passes.
        assertTrue(trouble.getBooleanExtra("pairing_from_scale", false));
    }

    @Test
    public void aPauseDuringTheScaleSyncCountsTheScanTimeAgainFromTheResume() {
        // 1500 ms is the limit in force when setup first resumes the screen.
        BodyPartnerPreferences.getInstance().setSettingsPairingScanMaxTime(1500);
        ActivityController<PairingBFAActivity> sync = Robolectric.buildActivity(PairingBFAActivity.class, pin(true)).setup();
        sync.pause();
        // The limit is raised while the screen is paused, so the resume below reads 4000 ms and
        // counts from there.
        BodyPartnerPreferences.getInstance().setSettingsPairingScanMaxTime(4000);
        long resumed = System.currentTimeMillis();
        sync.resume();

        Intent trouble = Await.until(() -> Devices.next(sync.get(), 100));

        assertEquals(PairingTroubleActivity.class.getName(), trouble.getComponent().getClassName());
        // Trouble comes at least 4000 ms after the resume, which shows the count restarted rather
        // than finishing the 1500 ms begun in setup.
        assertTrue(System.currentTimeMillis() - resumed >= 4000);
    }

    @Test
    public void wrongPinFailsTheBondingAndLeadsToTrouble() {
        Devices.scale();
        PINCodeActivity activity = Robolectric.buildActivity(PINCodeActivity.class, pin(true)).setup().get();

        // A PIN the scale does not accept makes the bonding fail.
        enterPin(activity, "000000");
        Intent trouble = Devices.next(activity, 3000);

        assertEquals(PairingTroubleActivity.class.getName(), trouble.getComponent().getClassName());
        // Nothing is stored as paired after a failed bonding.
        assertTrue(new DeviceRequest().getAllDevicePairedWithAccount().isEmpty());
    }

    @Test
    public void pinOfAnotherLengthIsRefusedWithoutScanning() {
        PINCodeActivity activity = Robolectric.buildActivity(PINCodeActivity.class, pin(true)).setup().get();

        // Five characters, a length the PIN screen refuses.
        enterPin(activity, "12345");

        // The error shows, and the field stays enabled for another try.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertTrue(activity.findViewById(R.id.edit_pin_code).isEnabled());
    }

    private Intent pin(boolean scale) {
        // Intent for the PIN screen; two tests also build the scale sync screen from it.
        return new Intent(RuntimeEnvironment.getApplication(), PINCodeActivity.class)
                .putExtra("pairing_from_scale", scale)
                .putExtra("key_pairing_started_from", "pairing_started_from_my_devices_activity")
                .putExtra("current_household", household);
    }

    /**
     * Types the PIN and presses OK, as a user would.
     */
    private static void enterPin(PINCodeActivity activity, String pin) {
        ((EditText) activity.findViewById(R.id.edit_pin_code)).setText(pin);
        activity.findViewById(R.id.buttonOK).performClick();
    }
}
