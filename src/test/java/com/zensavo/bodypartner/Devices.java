package com.zensavo.bodypartner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.ble.appliances.DefaultAppliance;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.managers.GSBleManager;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.application.BodyPartnerStartUpService;
import com.zensavo.bodypartner.application.BodyPartnerStartUpService.InitStatus;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.beans.HouseHoldMember;
import com.zensavo.mod.user.data.MemberDataSource;
import com.zensavo.mod.user.data.UserDataSource;
import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.mod.user.data.model.Profile;

import org.koin.java.KoinJavaComponent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.ble.StandInScale;
import standin.server.StandInServer;
import standin.ble.StandInTape;

/**
 * What the device screens start from: a signed-in account with its main profile saved as the app
 * leaves them after sign-in, Bluetooth on and allowed, the app's BLE service running, and the
 * stand-in scale and tape.
 */
public final class Devices {

    public static final String EMAIL = "test.user@example.com";
    public static final String PASSWORD = "Secret-123";
    public static final String PIN = "123456";

    private Devices() {
    }

    /** The stand-in cloud afresh, its account signed in and Bluetooth on; gives the household. */
    public static BodyPartnerHousehold start() {
        StandInServer.start().reset();
        BodyPartnerHousehold household = signIn();
        bluetoothOn();
        return household;
    }

    /**
     * Signs the stand-in cloud's account in through the user module, then keeps its profile and
     * members, the local account and the last account logged as the app does after sign-in; the
     * main profile is current.
     */
    public static BodyPartnerHousehold signIn() {
        BodyPartnerStartUpService startUp = KoinJavaComponent.get(BodyPartnerStartUpService.class);
        await(() -> startUp.getStatus().blockingFirst() == InitStatus.FINISHED ? true : null);
        GSUserManager userManager = GSUserManager.getInstance();
        AtomicReference<Object> signedIn = new AtomicReference<>();
        userManager.signIn(EMAIL, PASSWORD, new GSUserManager.UserCallback() {
            @Override
            public void onSuccess() {
                signedIn.set(true);
            }

            @Override
            public void onError(UserError error, int httpCode) {
                signedIn.set(new AssertionError(error + " " + httpCode));
            }
        });
        await(signedIn::get);
        AtomicReference<BodyPartnerHousehold> loaded = new AtomicReference<>();
        userManager.getAuthenticatedProfile(new UserDataSource.GetProfileCallback() {
            @Override
            public void onProfileLoaded(Profile profile) {
                userManager.getHouseholdApi().getMembers(profile.getHousehold().getIdentifier().getFunctionalId(),
                        new MemberDataSource.GetAllMembersCallback() {
                            @Override
                            public void onAllMembersLoaded(List<HouseHoldMember> members) {
                                BodyPartnerHousehold household = new BodyPartnerHousehold();
                                household.addProfile(new BodyPartnerProfile(profile));
                                for (HouseHoldMember member : members) {
                                    household.addProfile(new BodyPartnerProfile(member));
                                }
                                household.setCurrentProfileIndex(0);
                                loaded.set(household);
                            }

                            @Override
                            public void onAllMembersLoadedError(UserError error, int httpCode) {
                                throw new AssertionError(error + " " + httpCode);
                            }
                        });
            }

            @Override
            public void onProfileLoadedError(UserError error, int httpCode) {
                throw new AssertionError(error + " " + httpCode);
            }
        });
        BodyPartnerHousehold household = await(loaded::get);

        Account account = new Account();
        account.setFirstProfileSebUserID(household.getMainProfile().getFunctionalId());
        account.setLastProfileIDLogged(household.getMainProfile().getFunctionalId());
        new AccountRequest().saveAccount(account);
        BodyPartnerPreferences.getInstance().setLastAccountIdLogged(account.getId());
        synchronize(DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL);
        return household;
    }

    /** Runs a synchronization of the app and waits for its end; gives the end broadcast. */
    public static Intent synchronize(DCPSynchronization.SYNCHRONIZATION_MODE mode) {
        AtomicReference<Intent> end = new AtomicReference<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                end.set(intent);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }, new IntentFilter("key_dcp_synchronization_end"));
        DCPSynchronization.start(RuntimeEnvironment.getApplication(), mode);
        return await(end::get);
    }

    /** Idles the main looper until the answer of another thread is there. */
    public static <T> T await(Supplier<T> answer) {
        for (int i = 0; i < 200; i++) {
            T value = answer.get();
            if (value instanceof AssertionError) {
                throw (AssertionError) value;
            }
            if (value != null) {
                return value;
            }
            idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("no answer");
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
        await(() -> appliance.isReady() ? true : null);
        BodyPartnerApp.Companion.setBleApplianceState(appliance);
        synchronize(DCPSynchronization.SYNCHRONIZATION_MODE.BLE_ONLY);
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
