package com.zensavo.bodypartner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensavo.bodypartner.application.BodyPartnerStartUpService;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.beans.GSNetworkError;
import com.zensavo.mod.user.beans.GSResponse;
import com.zensavo.mod.user.beans.Measure;
import com.zensavo.mod.user.beans.MeasureBody;
import com.zensavo.mod.user.beans.MeasureParameter;
import com.zensavo.mod.user.beans.MeasureResponseBody;
import com.zensavo.mod.user.data.UserDataSource;
import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.mod.user.api.interfaces.GSDCPCallback;

import org.koin.java.KoinJavaComponent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as it stands after the seeded account signed in: the user module's session (signed in
 * through GSUserManager) and the local Account the Discover screen records, then the app's own
 * synchronization. Test helper.
 */
public final class SignedInApp {

    public static final String EMAIL = "test.user@example.com";
    public static final String PASSWORD = "Secret-123";

    private SignedInApp() {
    }

    /** Signs the seeded account in and records it locally as DiscoverActivity.goNext does; gives the main profile. */
    public static Profile signIn() {
        // The app starts (lazily, in tests whose cloud comes up first); its start-up rebuilds the
        // user module once its configuration is in.
        RuntimeEnvironment.getApplication();
        AtomicReference<Object> started = new AtomicReference<>();
        KoinJavaComponent.get(BodyPartnerStartUpService.class).getStatus()
                .filter(status -> status == BodyPartnerStartUpService.InitStatus.FINISHED)
                .subscribe(started::set, started::set);
        await(() -> started.get() != null);
        AtomicReference<String> signedIn = new AtomicReference<>();
        GSUserManager.getInstance().signIn(EMAIL, PASSWORD, new GSUserManager.UserCallback() {
            @Override
            public void onSuccess() {
                signedIn.set("yes");
            }

            @Override
            public void onError(UserError error, int httpCode) {
                signedIn.set(error + " " + httpCode);
            }
        });
        await(() -> signedIn.get() != null);
        if (!"yes".equals(signedIn.get())) {
            throw new AssertionError("sign-in: " + signedIn.get());
        }
        Profile profile = profile();
        AccountRequest accountRequest = new AccountRequest();
        Account account = new Account();
        account.setFirstProfileSebUserID(profile.getIdentifier().getFunctionalId());
        account.setLastProfileIDLogged(profile.getIdentifier().getFunctionalId());
        accountRequest.saveAccount(account);
        BodyPartnerPreferences.getInstance().setLastAccountIdLogged(account.getId());
        return profile;
    }

    public static Profile profile() {
        AtomicReference<Object> result = new AtomicReference<>();
        GSUserManager.getInstance().getAuthenticatedProfile(new UserDataSource.GetProfileCallback() {
            @Override
            public void onProfileLoaded(Profile profile) {
                result.set(profile);
            }

            @Override
            public void onProfileLoadedError(UserError error, int httpCode) {
                result.set(error + " " + httpCode);
            }
        });
        await(() -> result.get() != null);
        if (!(result.get() instanceof Profile)) {
            throw new AssertionError("profile: " + result.get());
        }
        return (Profile) result.get();
    }

    /** Runs the app's synchronization in the given mode and gives its end broadcast. */
    public static Intent sync(Context context, DCPSynchronization.SYNCHRONIZATION_MODE mode) {
        AtomicReference<Intent> end = new AtomicReference<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                end.set(intent);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("key_dcp_synchronization_end"));
        DCPSynchronization.start(context, mode);
        await(() -> end.get() != null);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        if (end.get() == null) {
            throw new AssertionError("no end of synchronization");
        }
        return end.get();
    }

    /** The household the app builds from the end broadcast of a sync (DiscoverActivity), with the main profile current. */
    public static BodyPartnerHousehold household(Intent syncEnd) {
        BodyPartnerHousehold household = new BodyPartnerHousehold();
        for (BodyPartnerProfile profile : syncEnd.<BodyPartnerProfile>getParcelableArrayListExtra("key_dcp_profile_list")) {
            household.addProfile(profile);
        }
        household.setCurrentProfileIndex(0);
        return household;
    }

    /** Measures another phone of the household sent to the server: one parameter each, a minute apart. */
    public static void sendToServer(String profileId, String key, String parameterKey, double... values) {
        MeasureBody body = new MeasureBody();
        for (double value : values) {
            body.getCollection().add(measure(key, new String[]{parameterKey}, value));
        }
        send(profileId, body);
    }

    /** A weighing of the scale sent to the server by another phone of the household. */
    public static void sendWeighing(String profileId, double weight, double bmi, double fatMass, double hydration) {
        MeasureBody body = new MeasureBody();
        body.getCollection().add(measure("SIL_WEIGHT_BMI", new String[]{"SIL_WB_WEIGHT", "SIL_WB_BMI", "SIL_WB_FAT_MASS", "SIL_WB_HYDRATION_RATE"},
                weight, bmi, fatMass, hydration));
        send(profileId, body);
    }

    private static long time = 1_700_000_000_000L;

    private static Measure measure(String key, String[] parameterKeys, double... values) {
        Measure measure = new Measure(key);
        for (int i = 0; i < values.length; i++) {
            MeasureParameter parameter = new MeasureParameter(parameterKeys[i]);
            parameter.setNumericValue(values[i]);
            measure.getParameters().add(parameter);
        }
        measure.setTimestamp(time += 60_000);
        return measure;
    }

    private static void send(String profileId, MeasureBody body) {
        AtomicReference<Object> sent = new AtomicReference<>();
        GSUserManager.getInstance().getMeasureApi().createMeasure(profileId, body, new GSDCPCallback<List<Measure>>() {
            @Override
            public void onResponse(GSResponse<List<Measure>> response) {
                sent.set(response.getItem());
            }

            @Override
            public void onFailure(GSNetworkError error) {
                sent.set(error);
            }
        });
        await(() -> sent.get() != null);
    }

    /** The drawer as the app opens it for the household, on the given menu entry. */
    public static NavigationDrawerBaseActivity drawer(BodyPartnerHousehold household, int menuPosition) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationDrawerBaseActivity.class)
                .putExtra("current_household", household)
                .putExtra("base_activity_fragment_selected", menuPosition);
        NavigationDrawerBaseActivity drawer = Robolectric.buildActivity(NavigationDrawerBaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    /** What the server holds for the household now: every measure since the start, in one page. */
    public static MeasureResponseBody serverMeasures(String householdId) {
        AtomicReference<MeasureResponseBody> result = new AtomicReference<>();
        GSUserManager.getInstance().getMeasureApi().getMeasures(0, 0, 1000, householdId, new GSDCPCallback<MeasureResponseBody>() {
            @Override
            public void onResponse(GSResponse<MeasureResponseBody> response) {
                result.set(response.getItem());
            }

            @Override
            public void onFailure(GSNetworkError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    /** Lets time pass on the main looper, with the network's threads answering, until the condition holds (60 s at most: the app's delayed syncs queue on one executor). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The screen the intent names, started as Android starts it. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
