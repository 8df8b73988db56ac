package com.zensavo.bodypartner.legacy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedInApp;
import com.zensavo.bodypartner.legacy.beans.ComWithAppliances;
import com.zensavo.bodypartner.legacy.ble.appliances.DTMAppliance;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ble.StandInBluetoothDevice;
import standin.ble.StandInTape;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
@Config(shadows = StandInBluetoothDevice.class)
public class FirstMeasuringTest {

    /**
     * These fields are shared by every test: the household, its current profile id, the tape and
     * the appliance object the app talks through.
     */
    private BodyPartnerHousehold household;
    private String profileId;
    private StandInTape tape;
    private DTMAppliance appliance;

    @BeforeClass
    public static void serverUp() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        household = Devices.start();
        profileId = household.getCurrentProfile().getFunctionalId();
        tape = Devices.tape();
        appliance = ConnectedAppliancesSingleton.getInstance().getDTMAppliance();
        // The tape is connected before any screen opens, so commands such as profile activation
        // reach it.
        Devices.connect(appliance);
    }

    @Test
    public void tutorialLeadsToTheSilhouetteWhereTapeLengthsShowAndAreStoredThenExitSavesTheFlag() {
        FirstMeasuringHelpActivity help = Robolectric.buildActivity(FirstMeasuringHelpActivity.class, intent(FirstMeasuringHelpActivity.class)).setup().get();
        // Three taps on OK page through the tutorial, and the last one leads on to the silhouette.
        for (int page = 0; page < 3; page++) {
            help.findViewById(R.id.button_ok).performClick();
        }
        Intent silhouette = Devices.next(help, 100);
        assertEquals(FirstMeasuringActivity.class.getName(), silhouette.getComponent().getClassName());
        FirstMeasuringActivity activity = Robolectric.buildActivity(FirstMeasuringActivity.class, silhouette).setup().get();
        // The app activates the profile on the tape. The wait compares the tape's active profile
        // with the functional id parsed as a number.
        new ComWithAppliances(appliance).sendActivateProfile(appliance.getDeviceId(), profileId, 255);
        Await.until(() -> tape.getActiveProfile() == Long.parseLong(profileId) ? true : null);

        tape.measure(StandInTape.WAIST, 80.5f);
        // This gives the length time to travel from the tape to the screen and the database.
        Devices.idle(500);

        SilhouetteLayout layout = activity.findViewById(R.id.silhouette);
        assertTrue(layout.isCheckArea(SilhouetteLayout.Area.WAIST));
        Measure waist = new MeasureRequest().getLastMeasure(profileId, Measure.MEASURE_TYPE.WAIST);
        assertEquals(80.5f, waist.getValue(), 0.01f);
        activity.findViewById(R.id.exitMessage).performClick();
        // Exit saves the first-measure flag and leaves for the drawer.
        assertTrue(new SettingsRequest().getSettings(profileId).isFirstMeasureDone());
        assertEquals(NavigationDrawerBaseActivity.class.getName(), Devices.next(activity, 100).getComponent().getClassName());

        // Reopened with the same intent, the silhouette shows the stored waist as checked, leaves
        // the chest unchecked and shows the finish text as its exit message.
        FirstMeasuringActivity reopened = Robolectric.buildActivity(FirstMeasuringActivity.class, silhouette).setup().get();
        SilhouetteLayout stored = reopened.findViewById(R.id.silhouette);
        assertTrue(stored.isCheckArea(SilhouetteLayout.Area.WAIST));
        assertFalse(stored.isCheckArea(SilhouetteLayout.Area.CHEST));
        assertEquals(reopened.getString(R.string.first_measuring_finish), ((TextView) reopened.findViewById(R.id.exitMessage)).getText().toString());
    }

    @Test
    public void lengthForAnotherProfileShowsTheWrongUserPopupAndIsNotShown() {
        FirstMeasuringActivity activity = Robolectric.buildActivity(FirstMeasuringActivity.class, intent(FirstMeasuringActivity.class)).setup().get();
        String member = household.getHouseholdMembers().get(1).getFunctionalId();
        // The tape is bound to the second member, so the waist length belongs to someone other
        // than the current profile.
        new ComWithAppliances(appliance).sendActivateProfile(appliance.getDeviceId(), member, 255);
        Await.until(() -> tape.getActiveProfile() == Long.parseLong(member) ? true : null);

        tape.measure(StandInTape.WAIST, 80.5f);
        Devices.idle(500);

        // The length raises the wrong-user popup and is not marked on the silhouette.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("measuring_popup_dialog"));
        SilhouetteLayout layout = activity.findViewById(R.id.silhouette);
        assertEquals(false, layout.isCheckArea(SilhouetteLayout.Area.WAIST));
    }

    @Test
    public void theTapesZoneOpensItsAdviceWhichSavesItsSeenFlagAndGoesBackToTheSilhouette() {
        FirstMeasuringActivity silhouette = Robolectric.buildActivity(FirstMeasuringActivity.class, intent(FirstMeasuringActivity.class)).setup().get();
        new ComWithAppliances(appliance).sendActivateProfile(appliance.getDeviceId(), profileId, 255);
        Await.until(() -> tape.getActiveProfile() == Long.parseLong(profileId) ? true : null);
        tape.measure(StandInTape.WAIST, 80.5f);
        // After the length and a BLE-only synchronization, the silhouette must start the advice
        // screen, carrying body zone 6.
        SignedInApp.sync(RuntimeEnvironment.getApplication(), DCPSynchronization.SYNCHRONIZATION_MODE.BLE_ONLY);

        Intent advice = Await.until(() -> Devices.next(silhouette, 100));
        assertEquals(6, advice.getIntExtra("advice_body_zone", -1));
        FirstMeasuringAdviceActivity activity = Robolectric.buildActivity(FirstMeasuringAdviceActivity.class, advice).setup().get();

        // Opening the advice saves the waist help-seen flag, and back returns to the silhouette.
        assertTrue(new SettingsRequest().getSettings(profileId).isWaistMeasuringHelpSeen());
        activity.onBackPressed();
        assertEquals(FirstMeasuringActivity.class.getName(), Devices.next(activity, 100).getComponent().getClassName());
    }

    @Test
    public void exitBeforeTheZonesAdviceOpensLeavesForTheDashboardAndNoAdviceFollows() {
        FirstMeasuringActivity silhouette = Robolectric.buildActivity(FirstMeasuringActivity.class, intent(FirstMeasuringActivity.class)).setup().get();
        new ComWithAppliances(appliance).sendActivateProfile(appliance.getDeviceId(), profileId, 255);
        Await.until(() -> tape.getActiveProfile() == Long.parseLong(profileId) ? true : null);
        tape.measure(StandInTape.WAIST, 80.5f);
        // The saved flag shows the waist length was handled, and the exit below comes before any
        // advice screen has started.
        new ComWithAppliances(appliance).askProductStatus();
        Await.until(() -> new SettingsRequest().getSettings(profileId).isWaistMeasuringHelpSeen());

        silhouette.findViewById(R.id.exitMessage).performClick();

        assertEquals(NavigationDrawerBaseActivity.class.getName(), Devices.next(silhouette, 100).getComponent().getClassName());
        // Waiting past the help waiting time plus 100 shows that no advice screen follows the
        // exit.
        assertNull(Devices.next(silhouette, BodyPartnerPreferences.getInstance().getSettingsMeasuringHelpWaitingTime() + 100));
    }

    private Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("key_pairing_started_from", "pairing_started_from_my_devices_activity")
                .putExtra("current_household", household);
    }
}
