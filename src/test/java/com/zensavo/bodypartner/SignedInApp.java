package com.zensavo.bodypartner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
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


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * What tests of the signed-in app (SignedIn) do with it: the server's profile and measures, the
 * app's own synchronization, measures of another phone, and the screens started. Test helper.
 */
public final class SignedInApp {

    private SignedInApp() {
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
        Await.until(() -> result.get() != null);
        if (!(result.get() instanceof Profile)) {
            throw new AssertionError("profile: " + result.get());
        }
        return (Profile) result.get();
    }

    /** Runs the app's synchronization in the given mode and gives its end broadcast. */
    public static Intent sync(Context context, DCPSynchronization.SYNCHRONIZATION_MODE mode) {
        // The app ignores a start while a run is going: that run and its end broadcast go by first.
        Await.until(() -> !DCPSynchronization.isRunning());
        shadowOf(Looper.getMainLooper()).idle();
        return firstEndAfter(context, () -> DCPSynchronization.start(context, mode));
    }

    /** The first synchronization end broadcast that arrives after the given start. */
    public static Intent firstEndAfter(Context context, Runnable start) {
        AtomicReference<Intent> end = new AtomicReference<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                end.compareAndSet(null, intent);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("key_dcp_synchronization_end"));
        start.run();
        Await.until(() -> end.get() != null);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        return end.get();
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
        Await.until(() -> sent.get() != null);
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
        Await.until(() -> result.get() != null);
        return result.get();
    }

    /** The screen the intent names, started as Android starts it. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
