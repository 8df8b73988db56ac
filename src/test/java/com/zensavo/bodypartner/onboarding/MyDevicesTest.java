package com.zensavo.bodypartner.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.EnableBluetoothActivity;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import standin.ble.StandInBluetoothDevice;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
@Config(shadows = StandInBluetoothDevice.class)
public class MyDevicesTest {

    private BodyPartnerHousehold household;

    @BeforeClass
    public static void serverUp() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        household = Devices.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(Devices.scale().getDevice()));
    }

    @Test
    public void catalogueIsStoredForTheAccountWithTheBondedScalePairedAndTheTapeLeadsToPairing() {
        MyDevicesActivity activity = Robolectric.buildActivity(MyDevicesActivity.class, intent()).setup().get();
        RecyclerView notConnected = activity.findViewById(R.id.not_connected_devices_list);
        Devices.await(() -> notConnected.getAdapter());

        List<Device> devices = new DeviceRequest().getAllDevicesAssociatedWithAccount();
        assertEquals(2, devices.size());
        int accountId = new AccountRequest().getCurrentAccount().getId();
        for (Device device : devices) {
            assertEquals(accountId, device.getAssociatedAccountID());
            assertEquals(device.getName().equals("Body scale"), device.isPaired());
        }
        RecyclerView connected = activity.findViewById(R.id.connected_devices_list);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Devices.await(() -> connected.getAdapter());
        assertEquals(1, connected.getAdapter().getItemCount());
        assertEquals(1, notConnected.getAdapter().getItemCount());

        Devices.idle(100);
        notConnected.getChildAt(0).performClick();
        Intent pairing = Devices.next(activity, 100);
        assertEquals(EnableBluetoothActivity.class.getName(), pairing.getComponent().getClassName());
        assertFalse(pairing.getBooleanExtra("pairing_from_scale", true));
        assertEquals("APPLIANCE_1003", pairing.getStringExtra("key_expected_appliance_id"));
        assertTrue(new SettingsRequest().getSettings(household.getCurrentProfile().getFunctionalId()).isInitiationRouteDone());
    }

    @Test
    public void discoverLinkOpensTheBrowserAndDoneOpensTheDrawer() {
        MyDevicesActivity activity = Robolectric.buildActivity(MyDevicesActivity.class, intent()).setup().get();
        View discover = activity.findViewById(R.id.discover_button);
        Devices.await(() -> discover.getVisibility() == View.VISIBLE ? true : null);

        discover.performClick();
        Intent browser = Devices.next(activity, 100);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        activity.findViewById(R.id.btn_done).performClick();

        Intent drawer = Devices.next(activity, 100);
        assertEquals(NavigationDrawerBaseActivity.class.getName(), drawer.getComponent().getClassName());
        assertTrue(new SettingsRequest().getSettings(household.getCurrentProfile().getFunctionalId()).isInitiationRouteDone());
        assertTrue(activity.isFinishing());
    }

    private Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), MyDevicesActivity.class)
                .putExtra("current_household", household);
    }
}
