package com.zensavo.bodypartner.legacy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
public class EnableBluetoothTest {

    private BodyPartnerHousehold household;

    @BeforeClass
    public static void serverUp() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        household = Devices.start();
        // Bluetooth starts off, so the toggle and the state-change broadcast have something to
        // switch on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    }

    @Test
    public void switchingBluetoothOnLeadsToThePinOfTheChosenAppliance() {
        EnableBluetoothActivity activity = Robolectric.buildActivity(EnableBluetoothActivity.class,
                intent(EnableBluetoothActivity.class).putExtra("pairing_from_scale", false)).setup().get();

        activity.findViewById(R.id.bluetoothToggleButton).performClick();
        // The test sends the state change itself, so the activity reacts as if the system had just
        // turned Bluetooth on.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));

        Intent pin = Devices.next(activity, 100);
        assertEquals(PINCodeActivity.class.getName(), pin.getComponent().getClassName());
        // The fallback is true, so reading false proves the extra was passed on as false.
        assertFalse(pin.getBooleanExtra("pairing_from_scale", true));
    }

    @Test
    public void withoutTheBluetoothPermissionTheToggleAsksForItAndLeavesBluetoothOff() {
        // With both runtime permissions denied, the toggle requests them, scan first and then
        // connect, and does not enable the adapter.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        EnableBluetoothActivity activity = Robolectric.buildActivity(EnableBluetoothActivity.class,
                intent(EnableBluetoothActivity.class)).setup().get();

        activity.findViewById(R.id.bluetoothToggleButton).performClick();

        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void bluetoothBackOnAfterALossReturnsToWhereItStarted() {
        PrerequisiteBluetoothActivity activity = Robolectric.buildActivity(PrerequisiteBluetoothActivity.class,
                intent(PrerequisiteBluetoothActivity.class)).setup().get();
        // The adapter is enabled first so the broadcast matches the real state. The prerequisite
        // screen then returns to the drawer with fragment 8 selected; -1 is only the fallback for
        // a missing extra.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));

        Intent back = Devices.next(activity, 100);
        assertEquals(NavigationDrawerBaseActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(8, back.getIntExtra("base_activity_fragment_selected", -1));
    }

    private Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("key_pairing_started_from", "pairing_started_from_devices_fragment")
                .putExtra("current_household", household);
    }
}
