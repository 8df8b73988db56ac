/*
 * Drives the drawer's debug tabs, clicks their buttons and checks what each click leaves in the
 * local database, preferences, Bluetooth lists or permission state. setUp gets a household from
 * Devices.start, and the class config swaps Bluetooth devices for StandInBluetoothDevice so scans
 * find scripted hardware. Each test seeds data, calls openDebug for one tab of the pager, clicks,
 * then reads back through the request classes or the views. openDebug must run after the seeding,
 * because the tabs read their data as they are built.
 */
package com.zensavo.bodypartner.legacy.fragments.debug;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.dashboard.DashboardOrderUtils;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.modappfeedback.utils.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Date;

import standin.ble.StandInBluetoothDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = StandInBluetoothDevice.class)
public class DebugFragmentTest {

    /**
     * Household from Devices.start; its main profile is the one the debug tabs act on.
     */
    private BodyPartnerHousehold household;

    @Before
    public void setUp() {
        household = Devices.start();
    }

    /** The drawer opened on the debug entry, its pager on the given tab. */
    private NavigationDrawerBaseActivity openDebug(int tab) {
        // Extras passed when building the drawer: the household to show and the index of the
        // selected drawer entry.
        NavigationDrawerBaseActivity drawer = Robolectric.buildActivity(NavigationDrawerBaseActivity.class,
                new Intent().putExtra("current_household", household).putExtra("base_activity_fragment_selected", 12)).setup().get();
        // Idling after setup and again after the tab change lets the pager create the chosen tab's
        // fragment before the test looks up its views.
        Devices.idle(100);
        ((ViewPager) drawer.findViewById(R.id.debug_tabs)).setCurrentItem(tab, false);
        Devices.idle(100);
        return drawer;
    }

    @Test
    public void aFakeWeighingIsStoredForTheChosenProfile() {
        // Tab 0 holds the fake measure form that this test fills in.
        NavigationDrawerBaseActivity drawer = openDebug(0);
        ((EditText) drawer.findViewById(R.id.et_debug_value)).setText("72.5");
        ((EditText) drawer.findViewById(R.id.et_debug_bmi)).setText("23.1");
        drawer.findViewById(R.id.bt_debug_create).performClick();

        // Reads the newest weighing back from the database, so the assertions check what the
        // create button stored.
        Measure stored = new MeasureRequest().getLastMeasure(household.getMainProfile().getFunctionalId(), Measure.MEASURE_TYPE.WEIGHTING);
        assertEquals(72.5f, stored.getValue(), 0.001f);
        assertEquals(23.1f, stored.getBmi(), 0.001f);
        // The stored measure carries the device id 42 set by the create button.
        assertEquals(42L, stored.getDeviceID());
    }

    @Test
    public void theMeasureClearKeepsOnlyHeightsAndForgetsTheLastMeasureSync() {
        String profileId = household.getMainProfile().getFunctionalId();
        // A weighing and a height are stored first, so the clear can be seen removing one type and
        // keeping the other.
        new MeasureRequest().createMeasure(measure(Measure.MEASURE_TYPE.WEIGHTING, 70f, profileId));
        new MeasureRequest().createMeasure(measure(Measure.MEASURE_TYPE.HEIGHT, 170f, profileId));
        // The tab opens only after the measures are stored.
        NavigationDrawerBaseActivity drawer = openDebug(5);

        drawer.findViewById(R.id.bt_clear_measure_database).performClick();

        assertNull(new MeasureRequest().getLastMeasure(profileId, Measure.MEASURE_TYPE.WEIGHTING));
        assertEquals(170f, new MeasureRequest().getLastMeasure(profileId, Measure.MEASURE_TYPE.HEIGHT).getValue(), 0.001f);
        // The clear also wipes the profile's last measure sync date, so the next sync is not
        // limited by an old date.
        assertNull(new SettingsRequest().getSettings(profileId).getLastDCPSyncMeasureDate());
    }

    @Test
    public void theDeviceClearDeletesTheAccountsDevices() {
        // The device is tied to the current account, so it counts among that account's devices
        // before the clear.
        Device device = new Device();
        device.setType(1);
        device.setSerialNumber(0x01020304L);
        device.setAssociatedAccountID(new AccountRequest().getCurrentAccount().getId());
        new DeviceRequest().createOrUpdateDevice(device);
        NavigationDrawerBaseActivity drawer = openDebug(5);

        drawer.findViewById(R.id.bt_clear_devices_database).performClick();

        // After the clear, the account has no devices at all, not just none of this type.
        assertTrue(new DeviceRequest().getAllDevicesAssociatedWithAccount().isEmpty());
    }

    @Test
    public void theBleConsoleConnectsADetectedScaleWithItsPin() {
        // Makes a scale available for the scan on the Bluetooth tab to find.
        Devices.scale();
        NavigationDrawerBaseActivity drawer = openDebug(3);
        ((EditText) drawer.findViewById(R.id.et_debug_pin_code)).setText(Devices.PIN);

        drawer.findViewById(R.id.btn_debug_scan).performClick();
        ListView detected = drawer.findViewById(R.id.lv_frag_debug_detected);
        // The lambda yields null rather than false while the detected list is still empty.
        Await.until(() -> detected.getAdapter().getCount() > 0 ? true : null);
        // Picking the first detected row starts a connection with the PIN typed above.
        detected.performItemClick(null, 0, 0);

        TextView console = drawer.findViewById(R.id.tv_debug_ble_console);
        // The console line that joins the device address and READY marks the end of the
        // connection.
        Await.until(() -> console.getText().toString().contains("00:11:22:33:44:55 : READY") ? true : null);
        assertEquals(1, ((ListView) drawer.findViewById(R.id.lv_frag_debug_connected)).getAdapter().getCount());
    }

    @Test
    public void theLocationGrantedOnTheBleTabRunsTheLocationCheck() {
        // Location starts denied so that pressing the toggle has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NavigationDrawerBaseActivity drawer = openDebug(3);
        CompoundButton location = drawer.findViewById(R.id.locationToggleButton);
        location.performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(drawer).getLastRequestedPermission();
        // 150 is the request code the toggle asks with. The result is sent back with that code.
        assertEquals(150, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Granting in the shadow and then calling onRequestPermissionsResult by hand mimics the
        // user accepting the system dialog.
        drawer.onRequestPermissionsResult(150, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Devices.idle(100);
        // Once the check has run with location granted, the toggle is disabled.
        assertFalse(location.isEnabled());
    }

    @Test
    public void theFeedbackTabForgetsTheCountedMeasuresAndTheChosenProfilesDashboardOrder() {
        String profileId = household.getMainProfile().getFunctionalId();
        // Stores a count of 2 under the feedback module's measure-count key. The tab then reads 1
        // for the rest, and 3 after its reset.
        PrefHelper.saveIntegerToPref("UserMadeMeasure", 2);
        // A saved dashboard order for the profile gives the forget button something to remove.
        BodyPartnerPreferences.getInstance().setDashboardFragmentsOrder(profileId,
                Collections.singletonList(DashboardOrderUtils.DashboardTileType.BMI));
        NavigationDrawerBaseActivity drawer = openDebug(4);
        TextView rest = drawer.findViewById(R.id.tv_debug_feedback_first_launch_date);
        assertEquals("Rest of measure made by day: 1", rest.getText().toString());

        drawer.findViewById(R.id.reset_feedback).performClick();
        drawer.findViewById(R.id.forget_order).performClick();

        assertEquals("Rest of measure made by day: 3", rest.getText().toString());
        // Forgetting removes the saved order entirely, so reading it gives null, not an empty
        // list.
        assertNull(BodyPartnerPreferences.getInstance().getDashboardFragmentsOrder(profileId));
    }

    private static Measure measure(Measure.MEASURE_TYPE type, float value, String profileId) {
        // Only type, value, current date and profile are set. Unlike the create button, no device
        // id is given.
        Measure measure = new Measure();
        measure.setType(type);
        measure.setValue(value);
        measure.setDate(new Date());
        measure.setProfileID(profileId);
        return measure;
    }
}
