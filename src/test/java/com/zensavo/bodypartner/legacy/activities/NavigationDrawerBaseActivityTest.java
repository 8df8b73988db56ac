/*
 * Drives the navigation drawer after sign-in: what each menu entry shows, the status bar's message
 * and action as each prerequisite is met in turn, switching profiles through the carousel, and
 * back navigation. open() always goes through SignedInApp.drawer on the dashboard entry. A fresh
 * drawer is opened after every change of device, Bluetooth or location state, and for the entries
 * tried last. select() returns a class name for entries that start another activity and a Class
 * for entries that swap the fragment in content_frame. That lets one assertEquals cover both
 * kinds.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedInApp;
import com.zensavo.bodypartner.discover.DiscoverActivity;
import com.zensavo.bodypartner.fixgoal.FixGoalsActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.fragments.DashboardFragment;
import com.zensavo.bodypartner.legacy.fragments.GuideFragment;
import com.zensavo.bodypartner.legacy.fragments.LightCoachingFragment;
import com.zensavo.bodypartner.legacy.fragments.ProfileFragment;
import com.zensavo.bodypartner.legacy.fragments.SettingsFragment;
import com.zensavo.bodypartner.legacy.fragments.histories.HistoricFragment;
import com.zensavo.bodypartner.onboarding.DeviceFragment;
import com.zensavo.bodypartner.onboarding.MyDevicesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The drawer as the app opens it after sign-in and a full sync (the stand-in cloud up before the Application). */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NavigationDrawerBaseActivityTest {

    /**
     * Household from SignedIn, shared by every drawer a test opens; the carousel test reads its
     * members.
     */
    private BodyPartnerHousehold household;

    @Before
    public void setUp() {
        StandInServer.start().reset();
        // With lazy loading, this call is what creates the Application, here after the server
        // reset.
        Application app = RuntimeEnvironment.getApplication();
        household = SignedIn.household();
    }

    private NavigationDrawerBaseActivity open() {
        // Every drawer starts on the dashboard entry.
        return SignedInApp.drawer(household, NavigationDrawerBaseActivity.MENU_DASHBOARD_POSITION);
    }

    private static Object select(NavigationDrawerBaseActivity drawer, int position) {
        ListView menu = drawer.findViewById(R.id.menu_list);
        // only what this entry starts is read, not a screen the drawer opened on its own before
        shadowOf(drawer).clearNextStartedActivities();
        // The entry's position doubles as its row id, and no row view is passed.
        menu.performItemClick(null, position, position);
        // read before the looper runs, where a dashboard sync's end may route on as well
        Intent started = shadowOf(drawer).getNextStartedActivity();
        // An entry that starts an activity leaves the fragment as it was, so its class name is
        // returned at once.
        if (started != null) {
            return started.getComponent().getClassName();
        }
        // Fragment transactions are committed on the main looper, so it is idled before the
        // container is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment shown = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return shown == null ? null : shown.getClass();
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        NavigationDrawerBaseActivity drawer = open();
        // The dashboard is the first fragment shown.
        assertEquals(DashboardFragment.class, drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());

        assertEquals(HistoricFragment.class, select(drawer, NavigationDrawerBaseActivity.MENU_HISTORY_POSITION));
        assertEquals(LightCoachingFragment.class, select(drawer, NavigationDrawerBaseActivity.MENU_LIGHT_COACHING));
        assertEquals(ProfileFragment.class, select(drawer, NavigationDrawerBaseActivity.MENU_PROFILE_POSITION));
        assertEquals(DeviceFragment.class, select(drawer, NavigationDrawerBaseActivity.MENU_DEVICES_POSITION));
        assertEquals(SettingsFragment.class, select(drawer, NavigationDrawerBaseActivity.MENU_SETTINGS_POSITION));
        assertEquals(GuideFragment.class, select(drawer, NavigationDrawerBaseActivity.MENU_GUIDE_POSITION));
        // Selecting the dashboard after the guide puts it back in place of whatever fragment was
        // shown.
        assertEquals(DashboardFragment.class, select(drawer, NavigationDrawerBaseActivity.MENU_DASHBOARD_POSITION));
        // From here on, entries start activities; the last three each use a new drawer from open()
        // rather than the one used above.
        assertEquals(FixGoalsActivity.class.getName(), select(drawer, NavigationDrawerBaseActivity.MENU_OBJECTIVE_POSITION));
        assertEquals(SilhouetteActivity.class.getName(), select(open(), NavigationDrawerBaseActivity.MENU_SILHOUETTE_POSITION));
        assertEquals(ChartsActivity.class.getName(), select(open(), NavigationDrawerBaseActivity.MENU_CHART_POSITION));
        assertEquals(DiscoverActivity.class.getName(), select(open(), NavigationDrawerBaseActivity.MENU_DISCONNECT_POSITION));
    }

    private static String statusBar(NavigationDrawerBaseActivity drawer) {
        // Text of the status bar's description line.
        return ((TextView) drawer.findViewById(R.id.tvStateDescription)).getText().toString();
    }

    /** The screen the status bar's action starts (null when it starts none). */
    private static Intent statusBarAction(NavigationDrawerBaseActivity drawer) {
        // Clears earlier starts so that only what the button starts is returned.
        shadowOf(drawer).clearNextStartedActivities();
        drawer.findViewById(R.id.btnStateAction).performClick();
        return shadowOf(drawer).getNextStartedActivity();
    }

    @Test
    public void theStatusBarTellsWhatKeepsTheAppliancesAwayAndItsActionMendsIt() {
        Application app = RuntimeEnvironment.getApplication();
        NavigationDrawerBaseActivity drawer = open();
        // With no device paired, the bar asks for a product to be paired and its action opens My
        // Devices.
        assertEquals(app.getString(R.string.dashboard_banner_no_product_paired), statusBar(drawer));
        assertEquals(MyDevicesActivity.class.getName(), statusBarAction(drawer).getComponent().getClassName());

        // A scale paired with the account, as its first product status leaves it.
        Device scale = new Device();
        scale.setType(Device.DEVICE_TYPE_BFA);
        scale.setAssociatedAccountID(new AccountRequest().getCurrentAccount().getId());
        scale.setPaired(true);
        // Stored as paired with the current account, so the next drawer sees a paired scale.
        new DeviceRequest().createOrUpdateDeviceAndPair(scale);
        // With a product paired, Bluetooth being off is the message the bar shows first.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        drawer = open();
        assertEquals(app.getString(R.string.dashboard_banner_enable_bluetooth), statusBar(drawer));
        Intent prerequisite = statusBarAction(drawer);
        assertEquals(PrerequisiteBluetoothActivity.class.getName(), prerequisite.getComponent().getClassName());
        // The prerequisite screen receives its title as a "Title" extra.
        assertEquals(app.getString(R.string.pairing_connection_lost_title), prerequisite.getStringExtra("Title"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        drawer = open();
        // With Bluetooth on, location is the next message, and its action opens the same
        // prerequisite screen.
        assertEquals(app.getString(R.string.dashboard_banner_enable_location_android), statusBar(drawer));
        assertEquals(PrerequisiteBluetoothActivity.class.getName(), statusBarAction(drawer).getComponent().getClassName());

        // Granting the fine location permission and enabling location together clear the location
        // message.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        drawer = open();
        // With all of these met and nothing found, the bar reports that no product was detected,
        // and its button starts nothing.
        assertEquals(app.getString(R.string.dashboard_banner_no_product_detected), statusBar(drawer));
        assertNull(statusBarAction(drawer));
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, a data-recovery popup has been added under its tag.
        assertNotNull(drawer.getSupportFragmentManager().findFragmentByTag("dashboard_popup_recover_data"));
    }

    @Test
    public void tappingTheNextProfileOfTheCarouselMakesItCurrent() {
        NavigationDrawerBaseActivity drawer = open();
        View carousel = drawer.findViewById(R.id.carousel);
        // 90% of the width is a point on the carousel's right side, where the next profile sits.
        float right = carousel.getWidth() * 0.9f;

        // A down and an up at the same point, 50 ms apart, make a tap rather than a swipe.
        drawer.onTouch(carousel, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, 10, 0));
        drawer.onTouch(carousel, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, right, 10, 0));
        // Three seconds of looper time lets the work posted by the tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The member at index 1 is the one the tap selects; its name shows as "Lou".
        String louis = household.getHouseholdMembers().get(1).getFunctionalId();
        assertEquals("Lou", ((TextView) drawer.findViewById(R.id.headerProfileName)).getText().toString());
        // The choice is saved as the account's last logged profile.
        assertEquals(louis, new AccountRequest().getCurrentAccount().getLastProfileIDLogged());
    }

    @Test
    public void backGoesToTheDashboardOrToTheChartsItCameFrom() {
        NavigationDrawerBaseActivity drawer = open();
        select(drawer, NavigationDrawerBaseActivity.MENU_SETTINGS_POSITION);
        // Back from settings returns to the dashboard fragment within the same activity.
        drawer.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DashboardFragment.class, drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());

        Intent fromCharts = new Intent(RuntimeEnvironment.getApplication(), NavigationDrawerBaseActivity.class)
                .putExtra("current_household", household)
                .putExtra("base_activity_fragment_selected", NavigationDrawerBaseActivity.MENU_HISTORY_POSITION)
                .putExtra("start_from_chart_activity", true);
        // With start_from_chart_activity set, back leaves for ChartsActivity instead of showing
        // the dashboard.
        NavigationDrawerBaseActivity history = Robolectric.buildActivity(NavigationDrawerBaseActivity.class, fromCharts).setup().get();
        history.onBackPressed();
        assertEquals(ChartsActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }
}
