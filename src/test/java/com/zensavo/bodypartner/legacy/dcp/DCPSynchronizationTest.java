/*
 * Runs DCPSynchronization against StandInServer through full syncs. A sync downloads members,
 * settings and measures, uploads local measures and reports deleted ones, and pages through
 * measures. It also ends on a server error, signs out on an unknown session, fills in firmware
 * versions, and takes in BLE and Google Fit data. Each test resets the server, signs in a
 * household with SignedIn, and keeps the main profile's and household's functional ids, which are
 * used to seed server data and to query local tables. Most tests seed data, run SignedInApp.sync,
 * which gives the intent that ended the run, then check its status and profile-list extras, the
 * local request tables, and the measures or requests the server holds.
 */
package com.zensavo.bodypartner.legacy.dcp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.SignedInApp;
import com.zensavo.bodypartner.discover.DiscoverActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.dcp.models.SynchronizationStatus;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.managers.GSBleManager;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.api.interfaces.GSDCPCallback;
import com.zensavo.mod.user.beans.GSNetworkError;
import com.zensavo.mod.user.beans.GSResponse;
import com.zensavo.mod.user.beans.MeasureResponseBody;
import com.zensavo.mod.user.data.model.Product;
import com.zensavo.mod.user.data.model.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.ble.StandInBluetoothDevice;
import standin.ble.StandInScale;
import standin.ble.StandInTape;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in cloud is up before the Application starts (lazily, on first use), as a device's network is. */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StandInBluetoothDevice.class)
public class DCPSynchronizationTest {

    private Application app;
    private String mainId;
    private String householdId;

    @Before
    public void setUp() {
        // The reset comes before signing in, so the session created below is the only one the
        // server knows; start gives the running server, which is why it can be chained.
        StandInServer.start().reset();
        app = RuntimeEnvironment.getApplication();
        SignedIn.household();
        Profile main = SignedInApp.profile();
        // The profile's functional id is what server measures and local measure queries are keyed
        // by.
        mainId = main.getIdentifier().getFunctionalId();
        householdId = main.getHousehold().getIdentifier().getFunctionalId();
    }

    @Test
    public void aFullSyncBringsTheServersMembersAndMeasures() {
        // Two waist values are sent in order; after the sync, the second one sent (70.0) is the
        // one at index 1 of the list read back.
        SignedInApp.sendToServer(mainId, "SIL_WAIST", "SIL_WAIST_PARAMETER", 71.5, 70.0);

        Intent end = SignedInApp.sync(app, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL);

        SynchronizationStatus status = (SynchronizationStatus) end.getSerializableExtra("key_dcp_status");
        assertFalse(status.isDcpCommunicationErrorOccurred());
        assertEquals("GS_GB", BodyPartnerPreferences.getInstance().getSettingsMarketName());
        List<BodyPartnerProfile> profiles = end.getParcelableArrayListExtra("key_dcp_profile_list");
        // The main profile plus one member, the member named Louis at index 1, whose settings row
        // the sync must also create.
        assertEquals(2, profiles.size());
        assertEquals("Louis", profiles.get(1).getFirstName());
        assertNotNull(new SettingsRequest().getSettings(profiles.get(1).getFunctionalId()));
        List<Measure> waists = new MeasureRequest().getAllMeasuresFromProfile(mainId, Measure.MEASURE_TYPE.WAIST, true);
        assertEquals(2, waists.size());
        assertEquals(70.0f, waists.get(1).getValue(), 0.01f);
    }

    @Test
    public void aLocalMeasureIsUploadedAndADeletedOneRemovedOnTheServer() {
        SignedInApp.sendToServer(mainId, "SIL_HIP", "SIL_HIP_PARAMETER", 98.0);
        SignedInApp.sync(app, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL);
        MeasureRequest measures = new MeasureRequest();
        Measure downloaded = measures.getLastMeasure(mainId, Measure.MEASURE_TYPE.HIP);
        // Kept as a string because the server lists deleted measures by id strings.
        String downloadedId = String.valueOf(downloaded.getFunctionalID());
        // As the history's delete button leaves it.
        downloaded.setValid(false);
        downloaded.setSyncWithDCP(false);
        // Invalid and not yet synced: the next sync must send this measure's id as deleted and not
        // upload it again.
        measures.updateMeasure(downloaded);
        // A local chest measure that is not yet synced; the date is a fixed epoch time in
        // milliseconds.
        measures.createMeasure(new Measure(Measure.MEASURE_TYPE.CHEST, 91.0f, new Date(1_710_000_000_000L), mainId, "from_body_partner"));

        SignedInApp.sync(app, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL);

        MeasureResponseBody server = SignedInApp.serverMeasures(householdId);
        // Only the chest measure remains on the server, and the hip measure's id is its only
        // deleted entry.
        assertEquals(1, server.getMeasures().size());
        assertEquals("SIL_CHEST", server.getMeasures().get(0).getKey());
        assertEquals(91.0, server.getMeasures().get(0).getParameters().get(0).getNumericValue(), 0.01);
        assertEquals(java.util.Collections.singletonList(downloadedId), server.getDeleted());
        // After the upload, the chest measure is flagged as synced and no invalidated measure is
        // left waiting.
        assertTrue(measures.getLastMeasure(mainId, Measure.MEASURE_TYPE.CHEST).isSyncWithDCP());
        assertTrue(measures.getInvalidatedMeasuresForProfile(mainId).isEmpty());
    }

    @Test
    public void measuresAreDownloadedPageByPageAndTheNextSyncAsksOnlyForNewerOnes() {
        // 150 distinct values, 60.0, 60.1, … 74.9, enough that the download needs more than one
        // page.
        double[] values = new double[150];
        for (int i = 0; i < values.length; i++) {
            values[i] = 60.0 + i / 10.0;
        }
        SignedInApp.sendToServer(mainId, "SIL_THIGH", "SIL_THIGH_PARAMETER", values);

        // The request count before the sync lets the loop below look only at requests made by this
        // sync.
        int before = StandInServer.start().received().size();
        SignedInApp.sync(app, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL);

        assertEquals(150, new MeasureRequest().getAllMeasuresFromProfile(mainId, Measure.MEASURE_TYPE.THIGH, true).size());
        List<String> pages = new ArrayList<>();
        List<StandInServer.Request> received = StandInServer.start().received();
        for (StandInServer.Request request : received.subList(before, received.size())) {
            if (request.path.endsWith("/measures") && request.method.equals("GET")) {
                // Each measures download is recorded as "page@since", for example "0@1710000000".
                pages.add(request.query.get("page") + "@" + request.query.get("since"));
            }
        }
        // Discover's sync at sign-in set the time the first page is asked from.
        String asked = pages.get(0).substring(2);
        // Pages 0 and 1 are asked with the same since value, so the 150 measures arrive in two
        // pages.
        assertEquals(java.util.Arrays.asList("0@" + asked, "1@" + asked), pages.subList(0, 2));
        Date saved = new SettingsRequest().getSettings(mainId).getLastDCPSyncMeasureDate();
        // The saved sync date must be within the last minute, that is, set by this sync.
        assertTrue(saved.getTime() > System.currentTimeMillis() - 60_000);
        long since = Long.parseLong(pages.get(2).substring(2));
        // The third measures request asks from a positive time in seconds no later than the saved
        // date, which is in milliseconds and so divided by 1000.
        assertTrue(since > 0 && since <= saved.getTime() / 1000);
    }

    @Test
    public void aServerErrorEndsTheSyncWithTheErrorAndNoWrite() {
        StandInServer.start().fail(".*/members", 500);
        // A local measure the sync would upload if it went on past the members step.
        new MeasureRequest().createMeasure(new Measure(Measure.MEASURE_TYPE.CHEST, 91.0f, new Date(1_710_000_000_000L), mainId, "from_body_partner"));

        Intent end = SignedInApp.sync(app, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL);

        assertTrue(((SynchronizationStatus) end.getSerializableExtra("key_dcp_status")).isDcpCommunicationErrorOccurred());
        // The error stops the run before any upload, and isRunning is false again, so a later run
        // can start.
        assertTrue(SignedInApp.serverMeasures(householdId).getMeasures().isEmpty());
        assertFalse(DCPSynchronization.isRunning());
    }

    @Test
    public void aBleOnlyRunEndedByTheScaleDoesNotEndAgainWhileTheNextRunWaits() {
        Devices.bluetoothOn();
        Devices.scale();
        // A BLE-only run that the scale's answer ends, then the dashboard's delayed run, still waiting when the first run's watchdog expires.
        Devices.connect(ConnectedAppliancesSingleton.getInstance().getBFAAppliance());
        // firstEndAfter gives the first end broadcast after the lambda runs; startWithDelay waits
        // 11_000 ms before starting.
        Intent end = SignedInApp.firstEndAfter(app, () -> DCPSynchronization.startWithDelay(app, 11_000));

        // The first end seen carries both profiles, that is, a full run's result rather than a
        // second end from the BLE-only run.
        assertEquals(2, end.getParcelableArrayListExtra("key_dcp_profile_list").size());
    }

    @Test
    public void anExpiredSessionSignsOutToDiscover() {
        // The server forgets its sessions, as when the token expires.
        StandInServer.start().reset();

        // A plain Activity serves as the context, so the screen the sign-out starts can be read
        // from its shadow.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DCPSynchronization.start(screen);
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity consumes the intent it returns, so updateAndGet keeps the first
        // non-null one instead of polling it away.
        Await.until(() -> next.updateAndGet(started -> started != null ? started : shadowOf(screen).getNextStartedActivity()) != null);

        assertEquals(DiscoverActivity.class.getName(), next.get().getComponent().getClassName());
        // -1 is what the preferences hold once no account is logged in.
        assertEquals(-1, BodyPartnerPreferences.getInstance().getLastAccountIdLogged());
    }

    @Test
    public void aPairedDeviceWithoutAFirmwareVersionTakesItsProductsAndADottedVersionEndsTheSyncWell() {
        // A scale paired without a firmware version and a tape paired with "0.0"; the server
        // products below match them by serial number.
        Device scale = pairedDevice(1, 42, null);
        Device tape = pairedDevice(3, 43, "0.0");
        serverProduct("42", "1.2");
        serverProduct("43", "1.2.3");

        Intent end = SignedInApp.sync(app, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL);

        assertFalse(((SynchronizationStatus) end.getSerializableExtra("key_dcp_status")).isDcpCommunicationErrorOccurred());
        // The scale takes "1.2" from its server product, while the tape keeps "0.0" and the
        // three-part "1.2.3" on the server does not make the sync fail.
        assertEquals("1.2", new DeviceRequest().getDeviceFromProductId(scale.getSerialNumber()).getFirmwareVersion());
        assertEquals("0.0", new DeviceRequest().getDeviceFromProductId(tape.getSerialNumber()).getFirmwareVersion());
    }

    /**
     * Stores a device paired with the current account, acquired now; the serial number is what the
     * sync matches against server products.
     */
    private static Device pairedDevice(int type, long serialNumber, String firmwareVersion) {
        Device device = new Device();
        device.setType(type);
        device.setSerialNumber(serialNumber);
        device.setFirmwareVersion(firmwareVersion);
        device.setAcquisitionDate(new Date());
        device.setPaired(true);
        device.setAssociatedAccountID(new AccountRequest().getCurrentAccount().getId());
        new DeviceRequest().createOrUpdateDevice(device);
        return device;
    }

    /**
     * Creates a product on the server with the product API and blocks until the response gives the
     * created item.
     */
    private static void serverProduct(String serialNumber, String firmwareVersion) {
        Product product = new Product();
        product.setName("BFA_Bodypartner");
        product.setSerialNumber(serialNumber);
        product.setFirmwareVersion(firmwareVersion);
        AtomicReference<Product> created = new AtomicReference<>();
        GSUserManager.getInstance().getProductApi().createProduct(product, new GSDCPCallback<Product>() {
            @Override
            public void onResponse(GSResponse<Product> response) {
                created.set(response.getItem());
            }

            @Override
            public void onFailure(GSNetworkError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        Await.until(created::get);
    }

    @Test
    public void aFullSyncStoresAndUploadsWhatTheScaleAndTapeMeasuredWhileAway() {
        // A first sync gives the local profiles that the appliances take on when they connect.
        SignedInApp.sync(app, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL);
        Devices.bluetoothOn();
        StandInScale scale = Devices.scale();
        StandInTape tape = Devices.tape();
        List<GSBleAppliance> appliances = java.util.Arrays.asList(ConnectedAppliancesSingleton.getInstance().getBFAAppliance(),
                ConnectedAppliancesSingleton.getInstance().getDTMAppliance());
        for (GSBleAppliance appliance : appliances) {
            // Paired and synchronized once (the device holds the account's profiles), then out of reach.
            Devices.connect(appliance);
            GSBleManager.getInstance().disconnect(appliance);
            // The wait lasts until the appliance is no longer ready, so the measures below are
            // taken while it is disconnected.
            Await.until(() -> appliance.isReady() ? null : true);
        }
        scale.weigh(64.2f, 25.0f);
        tape.measure(StandInTape.WAIST, 71.5f);
        for (GSBleAppliance appliance : appliances) {
            // Each appliance is scanned for again and the wait lasts until it is ready, so its
            // stored measures can be read by the next sync.
            GSBleManager.getInstance().scan(10, appliance);
            Await.until(() -> appliance.isReady() ? true : null);
        }

        Intent end = SignedInApp.sync(app, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL);

        // The status must report that the BLE part of the sync succeeded, on top of the local
        // values checked below.
        assertTrue(((SynchronizationStatus) end.getSerializableExtra("key_dcp_status")).isBleSyncSuccessfullyPerformed());
        MeasureRequest measures = new MeasureRequest();
        assertEquals(64.2f, measures.getLastMeasure(mainId, Measure.MEASURE_TYPE.WEIGHTING).getValue(), 0.01f);
        assertEquals(71.5f, measures.getLastMeasure(mainId, Measure.MEASURE_TYPE.WAIST).getValue(), 0.01f);
        List<String> uploaded = new ArrayList<>();
        for (com.zensavo.mod.user.beans.Measure measure : SignedInApp.serverMeasures(householdId).getMeasures()) {
            uploaded.add(measure.getKey());
        }
        // containsAll allows other keys, such as those of measures uploaded earlier.
        assertTrue(uploaded.containsAll(java.util.Arrays.asList("SIL_WEIGHT_BMI", "SIL_WAIST")));
    }

    @Test
    public void aFullSyncStoresTheBoundProfilesGoogleFitHistory() {
        GoogleApiClient client = new GoogleApiClient.Builder(app).build();
        client.connect();
        // The client must be connected before insertData is called.
        Await.until(client::isConnected);
        // One hour before now, so the points fall in the recent history a sync reads.
        long time = System.currentTimeMillis() - 3_600_000L;
        insert(client, DataType.TYPE_WEIGHT, Field.FIELD_WEIGHT, time, 70.5f);
        insert(client, DataType.TYPE_HEIGHT, Field.FIELD_HEIGHT, time, 1.78f);
        // Binds the main profile, the one whose local measures receive the Google Fit history.
        BodyPartnerPreferences.getInstance().setUserIdBoundWithGoogleFit(mainId);

        SignedInApp.sync(app, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL);

        MeasureRequest measures = new MeasureRequest();
        assertEquals(70.5f, measures.getLastMeasure(mainId, Measure.MEASURE_TYPE.WEIGHTING).getValue(), 0.01f);
        // Google Fit height is in metres; 1.78 is stored as 178, that is, times 100.
        assertEquals(178f, measures.getLastMeasure(mainId, Measure.MEASURE_TYPE.HEIGHT).getValue(), 0.01f);
        // The Google Fit timestamp is kept to the millisecond.
        assertEquals(time, measures.getLastMeasure(mainId, Measure.MEASURE_TYPE.WEIGHTING).getDate().getTime());
    }

    private static void insert(GoogleApiClient client, DataType type, Field field, long time, float value) {
        DataSet dataSet = DataSet.create(new DataSource.Builder().setDataType(type).build());
        DataPoint point = dataSet.createDataPoint().setTimestamp(time, TimeUnit.MILLISECONDS);
        point.getValue(field).setFloat(value);
        dataSet.add(point);
        // Waits up to one second for the insert; the returned status is not checked.
        Fitness.HistoryApi.insertData(client, dataSet).await(1, TimeUnit.SECONDS);
    }
}
