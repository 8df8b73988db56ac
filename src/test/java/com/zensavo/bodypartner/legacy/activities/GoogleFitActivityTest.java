/*
 * Covers the Google Fit screen: binding a profile exports its stored weights to Fit, and only one
 * profile can hold the binding at a time. Each test starts from a reset StandInServer and a
 * signed-in household. openFromSettings reaches the activity through the drawer's settings row, so
 * the activity receives the intent the app itself builds. Because the outcome is written
 * asynchronously, the tests poll the bound id in BodyPartnerPreferences and then wait until
 * DCPSynchronization is no longer running before they assert.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class GoogleFitActivityTest {

    /**
     * Household from SignedIn; its current profile index selects which member the screens act for.
     */
    private BodyPartnerHousehold household;
    /**
     * Functional id of the current profile at setup; this is the profile each test binds or finds
     * bound.
     */
    private String profileId;

    @Before
    public void setUp() {
        // The reset clears what an earlier test left on the server, so every test starts from the
        // same data.
        StandInServer.start().reset();
        household = SignedIn.household();
        profileId = household.getCurrentProfile().getFunctionalId();
    }

    /** Opens Google Fit from the settings row, as the drawer's settings do. */
    private GoogleFitActivity openFromSettings() {
        // The extra picks the drawer page that holds the Google Fit row clicked next.
        NavigationDrawerBaseActivity drawer = Robolectric.buildActivity(NavigationDrawerBaseActivity.class,
                new Intent().putExtra("current_household", household).putExtra("base_activity_fragment_selected", 9)).setup().get();
        drawer.findViewById(R.id.layout_google_fit).performClick();
        Intent next = shadowOf(drawer).getNextStartedActivity();
        // Checks that the row really targets GoogleFitActivity before that activity is built from
        // the same intent.
        assertEquals(GoogleFitActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(GoogleFitActivity.class, next).setup().get();
    }

    @Test
    public void bindingTheProfileExportsItsWeightsToGoogleFit() {
        // An hour back puts the measure in the past with a timestamp of its own to query by.
        Date weighed = new Date(System.currentTimeMillis() - 3_600_000L);
        // The weight is stored before the screen opens, so it is among the measures present when
        // binding starts the export.
        new MeasureRequest().createMeasure(new Measure(Measure.MEASURE_TYPE.WEIGHTING, 63.4f, weighed, profileId, "BFA"));
        GoogleFitActivity activity = openFromSettings();

        ((ToggleButton) activity.findViewById(R.id.google_fit_toggle_button)).setChecked(true);
        // Lets the confirmation dialog appear; ShadowDialog.getLatestDialog returns the one shown
        // most recently.
        Devices.idle(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        // The bound id in preferences switches to this profile once binding has gone through.
        Await.until(() -> profileId.equals(BodyPartnerPreferences.getInstance().getUserIdBoundWithGoogleFit()));
        // Waiting for the sync to end as well means the export and the settings save are done
        // before the asserts run.
        Await.until(() -> !DCPSynchronization.isRunning());

        assertTrue(new SettingsRequest().getSettings(profileId).isGoogleFitActivated());
        // A fresh client on the application context reads back what the export wrote.
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        client.connect();
        Await.until(client::isConnected);
        // The time range is the single instant of the measure's own timestamp, so only a point
        // written at that time comes back.
        DataReadResult read = Fitness.HistoryApi.readData(client, new DataReadRequest.Builder().read(DataType.TYPE_WEIGHT)
                .setTimeRange(weighed.getTime(), weighed.getTime(), TimeUnit.MILLISECONDS).build()).await(1, TimeUnit.SECONDS);
        List<Float> weights = new ArrayList<>();
        for (DataPoint point : read.getDataSet(DataType.TYPE_WEIGHT).getDataPoints()) {
            weights.add(point.getValue(Field.FIELD_WEIGHT).asFloat());
        }
        // Exactly one point carrying the stored value; a repeated export would show up as a second
        // entry.
        assertEquals(java.util.Collections.singletonList(63.4f), weights);
    }

    @Test
    public void anotherProfileCannotBindWhileOneIsBoundAndUnbindingFreesTheBinding() {
        // As binding leaves them.
        BodyPartnerPreferences.getInstance().setUserIdBoundWithGoogleFit(profileId);
        // Switching to the second member makes the activity act for a profile other than the bound
        // one.
        household.setCurrentProfileIndex(1);
        GoogleFitActivity other = Robolectric.buildActivity(GoogleFitActivity.class,
                new Intent().putExtra("current_household", household)).setup().get();
        // For that profile the Google Fit row is hidden, so it cannot bind while the first profile
        // holds the binding.
        assertEquals(View.GONE, other.findViewById(R.id.layout_google_fit).getVisibility());
        // Back to the bound profile, for which the toggle opens already checked.
        household.setCurrentProfileIndex(0);
        GoogleFitActivity activity = openFromSettings();
        ToggleButton toggle = activity.findViewById(R.id.google_fit_toggle_button);
        assertTrue(toggle.isChecked());

        toggle.setChecked(false);
        // Unbinding writes "-1" as the bound id, which is what this wait polls for.
        Await.until(() -> "-1".equals(BodyPartnerPreferences.getInstance().getUserIdBoundWithGoogleFit()));
        Await.until(() -> !DCPSynchronization.isRunning());

        assertFalse(toggle.isChecked());
        // The profile's stored settings lose the Fit flag as well.
        assertFalse(new SettingsRequest().getSettings(profileId).isGoogleFitActivated());
    }
}
