/*
 * Checks the text of the app's notification with id 1 as BLE appliances connect, and that a
 * weighing from a connected scale is both broadcast locally and stored as a measure. The server is
 * started once for the class, and each test starts the device environment through Devices.start,
 * which gives the household used to open screens. connectFrom opens a screen with that household,
 * starts a BLE scan from it and blocks until the appliance reports ready. text reads the
 * notification back through Robolectric's shadow of NotificationManager, so each assertion sees
 * the text as last posted.
 */
package com.zensavo.bodypartner.legacy.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.firstweighing.FirstWeighingActivity;
import com.zensavo.bodypartner.legacy.activities.FirstMeasuringActivity;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.modble.beans.GSBleAppliance;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.ble.StandInBluetoothDevice;
import standin.ble.StandInScale;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
@Config(shadows = StandInBluetoothDevice.class)
public class GSBleServiceTest {

    /**
     * Given by Devices.start before each test; passed to the opened screen as the
     * "current_household" extra and used for the current profile's functional id.
     */
    private BodyPartnerHousehold household;

    @BeforeClass
    public static void serverUp() {
        // Static and run once for the whole class, so the server keeps running between the two
        // tests.
        StandInServer.start();
    }

    @Before
    public void setUp() {
        household = Devices.start();
    }

    @Test
    public void notificationTellsScanningThenTheConnectedScaleWhoseWeighingIsStoredAndBroadcast() {
        assertEquals("Searching for your devices", text());
        StandInScale scale = Devices.scale();
        // The screen is kept because the frame receiver below is registered on its
        // LocalBroadcastManager.
        Activity screen = connectFrom(FirstWeighingActivity.class, ConnectedAppliancesSingleton.getInstance().getBFAAppliance());
        assertEquals("Connected to your device Scale", text());

        List<Intent> frames = new ArrayList<>();
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                frames.add(intent);
            }
        }, new IntentFilter("key_intent_ble_frame_type"));
        String profileId = household.getCurrentProfile().getFunctionalId();
        // The scale reports its active profile as a long while the profile id is a string, so the
        // id is parsed before comparing; the weighing is only sent once the scale holds this
        // profile.
        Await.until(() -> scale.getActiveProfile() == Long.parseLong(profileId) ? true : null);
        Devices.idle(1000);
        // Frames sent while connecting and setting the profile are dropped, so the last frame
        // checked below can only come from the weighing; with no frame at all, get(size - 1)
        // throws.
        frames.clear();
        scale.weigh(64.2f, 25.0f);
        Devices.idle(500);

        assertEquals(Constant.Ble.FRAME_TYPE.CURRENT_MEASURE, frames.get(frames.size() - 1).getSerializableExtra("key_intent_ble_frame_type"));
        assertEquals(Constant.Ble.DEVICE_TYPE.BFA_DEVICE, frames.get(frames.size() - 1).getSerializableExtra("key_intent_ble_device_type"));
        // The broadcast alone is not enough: the weighing must also be the profile's last
        // WEIGHTING measure in the database, within 0.01.
        Measure stored = new MeasureRequest().getLastMeasure(profileId, Measure.MEASURE_TYPE.WEIGHTING);
        assertEquals(64.2f, stored.getValue(), 0.01f);
    }

    @Test
    public void notificationTellsTheConnectedTapeThenBothOnceTheScaleIsPairedBeside() {
        Devices.tape();
        connectFrom(FirstMeasuringActivity.class, ConnectedAppliancesSingleton.getInstance().getDTMAppliance());
        assertEquals("Connected to your device Measuring tape", text());

        Devices.scale();
        // The scale joins through Devices.connect instead of a screen; the notification then names
        // both devices joined by " - ", with the scale first even though the tape connected first.
        Devices.connect(ConnectedAppliancesSingleton.getInstance().getBFAAppliance());
        assertEquals("Connected to your device Scale - Measuring tape", text());
    }

    /** Opens the screen, which scans as the app's screens do, until the appliance is connected and ready. */
    private Activity connectFrom(Class<? extends Activity> screenClass, GSBleAppliance appliance) {
        // The pin code is set before the screen is built and the scan starts, so it is in place
        // when the appliance is found.
        appliance.setPinCode(Devices.PIN);
        Activity screen = Robolectric.buildActivity(screenClass, new Intent(RuntimeEnvironment.getApplication(), screenClass)
                .putExtra("current_household", household)).setup().get();
        // The scan is started explicitly on the opened screen, and the wait below lasts until the
        // appliance is ready, not just found.
        Utils.Connectivity.startBleScan(screen);
        Await.until(() -> appliance.isReady() ? true : null);
        return screen;
    }

    private static String text() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 1; String.valueOf turns a missing text into the
        // string "null", so a wrong state shows in the assertion message.
        Notification notification = shadowOf(manager).getNotification(1);
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
