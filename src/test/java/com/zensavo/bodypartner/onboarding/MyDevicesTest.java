/*
 * Checks the my-devices list, both as the onboarding screen and as the drawer's Devices entry.
 * setUp makes the scale a bonded Bluetooth device, so the account's two devices split into one
 * paired scale and one unpaired device. The shared tapTheOnlyUnpairedRow helper turns Bluetooth
 * on, checks that split and taps the unpaired row to start pairing. One test follows that pairing
 * through every screen back to the Devices entry, and another counts the page loads the analytics
 * collectors receive from both entry points.
 */
package com.zensavo.bodypartner.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedInApp;
import com.zensavo.bodypartner.legacy.activities.EnableBluetoothActivity;
import com.zensavo.bodypartner.legacy.activities.FinishedPairingActivity;
import com.zensavo.bodypartner.legacy.activities.FirstMeasuringActivity;
import com.zensavo.bodypartner.legacy.activities.FirstMeasuringHelpActivity;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.activities.PINCodeActivity;
import com.zensavo.bodypartner.legacy.activities.PairingDTMActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.fragments.DashboardFragmentTest;
import com.zensavo.bodypartner.legacy.utils.Constant;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import standin.ble.StandInBluetoothDevice;
import standin.server.StandInServer;

/** My devices, as the screen of the initiation route and as the drawer's Devices entry (DeviceFragment). */
@RunWith(AppTestRunner.class)
@Config(shadows = StandInBluetoothDevice.class)
public class MyDevicesTest {

    private BodyPartnerHousehold household;

    @BeforeClass
    public static void serverUp() {
        // Started once for the class and never reset, so tests here share the server's state.
        StandInServer.start();
    }

    @Before
    public void setUp() {
        household = Devices.start();
        // Only the scale is bonded, so after the lists are fetched it alone counts as paired.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(Devices.scale().getDevice()));
    }

    @Test
    public void catalogueIsStoredForTheAccountWithTheBondedScalePairedAndTheTapeLeadsToPairing() {
        ActivityController<MyDevicesActivity> screen = Robolectric.buildActivity(MyDevicesActivity.class, intent()).setup();
        MyDevicesActivity activity = screen.get();
        RecyclerView notConnected = activity.findViewById(R.id.not_connected_devices_list);
        // The adapter appears once the device list has loaded. Pausing and resuming then makes the
        // screen fetch it again.
        Await.until(() -> notConnected.getAdapter());
        screen.pause().resume();

        List<Device> devices = new DeviceRequest().getAllDevicesAssociatedWithAccount();
        // Two devices from the catalogue are stored, all on the current account.
        assertEquals(2, devices.size());
        int accountId = new AccountRequest().getCurrentAccount().getId();
        for (Device device : devices) {
            assertEquals(accountId, device.getAssociatedAccountID());
            // Only the device named Body scale, the bonded one, is marked paired.
            assertEquals(device.getName().equals("Body scale"), device.isPaired());
        }
        Intent pairing = tapTheOnlyUnpairedRow(activity);
        // The default is true, so reading false proves the screen set the extra to false.
        assertFalse(pairing.getBooleanExtra("pairing_from_scale", true));
        assertEquals("APPLIANCE_1003", pairing.getStringExtra("key_expected_appliance_id"));
        // Showing the screen marks the profile's initiation route as done.
        assertTrue(new SettingsRequest().getSettings(household.getCurrentProfile().getFunctionalId()).isInitiationRouteDone());
    }

    @Test
    public void discoverLinkOpensTheBrowserAndDoneOpensTheDrawer() {
        MyDevicesActivity activity = Robolectric.buildActivity(MyDevicesActivity.class, intent()).setup().get();
        View discover = activity.findViewById(R.id.discover_button);
        // The lambda yields null rather than false until the link becomes visible.
        Await.until(() -> discover.getVisibility() == View.VISIBLE ? true : null);

        discover.performClick();
        Intent browser = Devices.next(activity, 100);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        activity.findViewById(R.id.btn_done).performClick();

        Intent drawer = Devices.next(activity, 100);
        assertEquals(NavigationDrawerBaseActivity.class.getName(), drawer.getComponent().getClassName());
        assertTrue(new SettingsRequest().getSettings(household.getCurrentProfile().getFunctionalId()).isInitiationRouteDone());
        // Done finishes the screen as well as starting the drawer.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void devicesEntryListsTheCatalogueAndATapeRowPairsItThenComesBackToTheFragmentWithTheTapePaired() {
        NavigationDrawerBaseActivity drawer = SignedInApp.drawer(household, NavigationDrawerBaseActivity.MENU_DASHBOARD_POSITION);
        ListView menu = drawer.findViewById(R.id.menu_list);
        // Clicking the menu row at the Devices position switches the drawer's content.
        menu.performItemClick(null, NavigationDrawerBaseActivity.MENU_DEVICES_POSITION, NavigationDrawerBaseActivity.MENU_DEVICES_POSITION);
        // Drops activities queued while the drawer opened, so later next-activity reads see only
        // what the row tap starts.
        shadowOf(drawer).clearNextStartedActivities();
        Devices.idle(100);
        assertTrue(showsDevices(drawer));
        RecyclerView notConnected = drawer.findViewById(R.id.not_connected_devices_list);
        Await.until(() -> notConnected.getAdapter());

        Intent pairing = tapTheOnlyUnpairedRow(drawer);
        assertEquals("pairing_started_from_devices_fragment", pairing.getStringExtra("key_pairing_started_from"));
        // Starting pairing from the Devices entry finishes the drawer, so a new drawer is built at
        // the end.
        assertTrue(drawer.isFinishing());

        // Makes the device being paired, the one the row tap started, available.
        Devices.tape();
        // Each step builds the next screen from the intent the previous one started, as the system
        // would.
        Intent pin = Devices.next(Robolectric.buildActivity(EnableBluetoothActivity.class, pairing).setup().get(), 100);
        PINCodeActivity pinScreen = Robolectric.buildActivity(PINCodeActivity.class, pin).setup().get();
        ((EditText) pinScreen.findViewById(R.id.edit_pin_code)).setText(Devices.PIN);
        pinScreen.findViewById(R.id.buttonOK).performClick();
        // The PIN check gets up to 3000 ms before the next screen is expected.
        Intent sync = Devices.next(pinScreen, 3000);
        assertEquals(PairingDTMActivity.class.getName(), sync.getComponent().getClassName());
        PairingDTMActivity syncScreen = Robolectric.buildActivity(PairingDTMActivity.class, sync).setup().get();
        Intent finished = Await.until(() -> Devices.next(syncScreen, 100));
        FinishedPairingActivity success = Robolectric.buildActivity(FinishedPairingActivity.class, finished).setup().get();
        FirstMeasuringHelpActivity help = Robolectric.buildActivity(FirstMeasuringHelpActivity.class,
                Await.until(() -> Devices.next(success, 100))).setup().get();
        // The help walks through pages, and three presses of OK get past them to the measuring
        // screen.
        for (int page = 0; page < 3; page++) {
            help.findViewById(R.id.button_ok).performClick();
        }
        FirstMeasuringActivity measuring = Robolectric.buildActivity(FirstMeasuringActivity.class, Devices.next(help, 100)).setup().get();
        measuring.findViewById(R.id.exitMessage).performClick();

        Intent back = Devices.next(measuring, 100);
        // -1 is only the default for a missing extra. The exit must send the user back to the
        // Devices entry.
        assertEquals(NavigationDrawerBaseActivity.MENU_DEVICES_POSITION, back.getIntExtra("base_activity_fragment_selected", -1));
        NavigationDrawerBaseActivity devicesDrawer = Robolectric.buildActivity(NavigationDrawerBaseActivity.class, back).setup().get();
        Devices.idle(100);
        assertTrue(showsDevices(devicesDrawer));
        RecyclerView paired = devicesDrawer.findViewById(R.id.connected_devices_list);
        // Waits until the connected list shows both devices, the bonded one and the one just
        // paired.
        Await.until(() -> paired.getAdapter() != null && paired.getAdapter().getItemCount() == 2);
    }

    private static long myDevicesPageLoads() {
        // Page loads the collectors received under the my-devices element and pairing section.
        return DashboardFragmentTest.pageLoads(Constant.Analytics.ElementType.MY_DEVICES, Constant.Analytics.SectionLabel.PAIRING);
    }

    @Test
    public void theScreenAndTheDevicesEntryReachTheCollectorsAsMyDevices() {
        // Gives consent and has events sent from a dashboard drawer, so the later page loads reach
        // the collectors.
        DashboardFragmentTest.consentAndSendEachEvent(SignedInApp.drawer(household, NavigationDrawerBaseActivity.MENU_DASHBOARD_POSITION));
        Robolectric.buildActivity(MyDevicesActivity.class, intent()).setup();
        Await.until(() -> myDevicesPageLoads() > 0);
        // The count from the screen alone. The drawer entry must raise it further.
        long fromTheScreen = myDevicesPageLoads();
        assertTrue(fromTheScreen > 0);

        SignedInApp.drawer(household, NavigationDrawerBaseActivity.MENU_DEVICES_POSITION);
        Await.until(() -> myDevicesPageLoads() > fromTheScreen);
        assertTrue(myDevicesPageLoads() > fromTheScreen);
    }

    /** Bluetooth turns on (the lists are fetched again, the bonded scale now paired), then the one unpaired row is tapped. */
    private static Intent tapTheOnlyUnpairedRow(Activity screen) {
        // The broadcast makes the screen fetch its lists again, now with the bonded scale paired.
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        RecyclerView connected = screen.findViewById(R.id.connected_devices_list);
        RecyclerView notConnected = screen.findViewById(R.id.not_connected_devices_list);
        Await.until(() -> connected.getAdapter());
        // One connected and one unconnected row: the bonded scale and the one other catalogue
        // device.
        assertEquals(1, connected.getAdapter().getItemCount());
        assertEquals(1, notConnected.getAdapter().getItemCount());

        // Idling lets the RecyclerView lay out its rows, so child 0 exists to be clicked.
        Devices.idle(100);
        notConnected.getChildAt(0).performClick();
        Intent pairing = Devices.next(screen, 100);
        // Tapping an unpaired row always starts pairing at EnableBluetoothActivity.
        assertEquals(EnableBluetoothActivity.class.getName(), pairing.getComponent().getClassName());
        return pairing;
    }

    private static boolean showsDevices(NavigationDrawerBaseActivity drawer) {
        return drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DeviceFragment;
    }

    private Intent intent() {
        // Explicit intent to the screen, carrying the household it needs.
        return new Intent(RuntimeEnvironment.getApplication(), MyDevicesActivity.class)
                .putExtra("current_household", household);
    }
}
