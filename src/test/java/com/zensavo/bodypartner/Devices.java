package com.zensavo.bodypartner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;


import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.ble.appliances.DefaultAppliance;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.managers.GSBleManager;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.ble.StandInScale;
import standin.server.StandInServer;
import standin.ble.StandInTape;

/**
 * What the device screens start from: a signed-in account with its main profile saved as the app
 * leaves them after sign-in, Bluetooth on and allowed, the app's BLE service running, and the
 * stand-in scale and tape.
 */
public final class Devices {

    public static final String PIN = "123456";

    private Devices() {
    }

    /** The stand-in cloud afresh, its account signed in and Bluetooth on; gives the household. */
    public static BodyPartnerHousehold start() {
        StandInServer.start().reset();
        BodyPartnerHousehold household = SignedIn.household();
        bluetoothOn();
        return household;
    }

    /** Bluetooth on and allowed, and the BLE service that the app starts. */
    public static void bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Robolectric.buildService(com.zensavo.bodypartner.legacy.ble.GSBleService.class).create();
        // The appliances of the earlier tests' Applications, which a process of its own would not hold.
        List<DefaultAppliance> appliances = ConnectedAppliancesSingleton.getInstance().getAppliances();
        appliances.subList(0, appliances.size() - 2).clear();
        DCPSynchronization.resetActualSync();
        BodyPartnerApp.Companion.setBleApplianceState(ConnectedAppliancesSingleton.getInstance().getBFAAppliance());
        BodyPartnerApp.Companion.setBleApplianceState(ConnectedAppliancesSingleton.getInstance().getDTMAppliance());
    }

    /**
     * Pairs and connects the appliance with the device as the PIN screen does, then runs the BLE
     * synchronization that a ready appliance starts (the device then holds the account's profiles).
     */
    public static void connect(GSBleAppliance appliance) {
        appliance.setPinCode(PIN);
        appliance.setIsAutoConnectOnScan(true);
        GSBleManager.getInstance().scan(10, appliance);
        Await.until(() -> appliance.isReady());
        BodyPartnerApp.Companion.setBleApplianceState(appliance);
        SignedInApp.sync(RuntimeEnvironment.getApplication(), DCPSynchronization.SYNCHRONIZATION_MODE.BLE_ONLY);
    }

    public static StandInScale scale() {
        StandInScale scale = new StandInScale("00:11:22:33:44:55", PIN, 0x01020304L);
        scale.powerOn();
        return scale;
    }

    public static StandInTape tape() {
        StandInTape tape = new StandInTape("00:11:22:33:44:66", PIN, 0x05060708L);
        tape.powerOn();
        return tape;
    }

    /** Idles until the activity starts another one, and gives its intent (null when none in time). */
    public static Intent next(Activity activity, long millis) {
        for (long waited = 0; waited < millis; waited += 10) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle(10);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
