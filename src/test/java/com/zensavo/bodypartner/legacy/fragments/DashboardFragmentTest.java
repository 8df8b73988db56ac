/*
 * Drives the dashboard of NavigationDrawerBaseActivity for a signed-in household after a full
 * sync. It checks last-measure tiles, per-profile tile order, the feedback thumbnail, analytics
 * events reaching the collector, goal tile texts, the delayed sync on resume, and the screens the
 * tiles' links start. setUp resets StandInServer, signs in, sends two weighings for the main
 * profile to the server and syncs, then adds a height and marks the start-up route as done in the
 * local settings. Each helper call opens a fresh dashboard through SignedInApp.drawer, finds tile
 * fragments in the child fragment manager of the content_frame fragment, and reads collector
 * events through CollectorsArea.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.firstweighing.FirstWeighingActivity;
import com.zensavo.bodypartner.fixgoal.utils.GoalUtils;
import com.zensavo.bodypartner.legacy.activities.ChartsActivity;
import com.zensavo.bodypartner.legacy.activities.EnableBluetoothActivity;
import com.zensavo.bodypartner.legacy.activities.GoogleFitActivity;
import com.zensavo.bodypartner.legacy.activities.SilhouetteActivity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedInApp;
import com.zensavo.bodypartner.dashboard.DashboardOrderUtils.DashboardTileType;
import com.zensavo.bodypartner.goalsthumbnail.GoalsThumbnailFragment;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout;
import com.zensavo.moddatatracking.api.DataTrackingApi;
import com.zensavo.moddatatracking.api.utils.DataTrackingPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import standin.server.CollectorsArea;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard of the signed-in account after a full sync (the stand-in cloud up before the Application). */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DashboardFragmentTest {

    private BodyPartnerHousehold household;
    private String mainId;

    @Before
    public void setUp() {
        StandInServer.start().reset();
        household = SignedIn.household();
        mainId = household.getMainProfile().getFunctionalId();
        // Sent in order, so 64.5 is the latest weighing and the tiles' delta is 66.0 - 64.5 = 1.5.
        SignedInApp.sendWeighing(mainId, 66.0, 23.0, 29.0, 54.0);
        SignedInApp.sendWeighing(mainId, 64.5, 22.3, 27.1, 55.0);
        // The sync brings both weighings into the local database the tiles read.
        SignedInApp.sync(RuntimeEnvironment.getApplication(), DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL);
        // As the start-up route leaves the main profile: its height given and the route done.
        new MeasureRequest().createMeasure(new Measure(Measure.MEASURE_TYPE.HEIGHT, 168f, new Date(), mainId, Measure.MEASURE_FROM_BODY_PARTNER));
        Settings settings = new SettingsRequest().getSettings(mainId);
        settings.setInitiationRouteDone(true);
        new SettingsRequest().saveSettings(settings);
    }

    /**
     * Each call starts a new drawer activity at the dashboard position, so the tiles reflect the
     * data as it stands at that moment.
     */
    private NavigationDrawerBaseActivity dashboard() {
        return SignedInApp.drawer(household, NavigationDrawerBaseActivity.MENU_DASHBOARD_POSITION);
    }

    @Test
    public void theTilesShowTheCurrentProfilesLastMeasures() {
        NavigationDrawerBaseActivity drawer = dashboard();

        // The weight and the fat mass come from the second weighing, 64.5 and 27.1.
        assertEquals("64.5", ((TextView) drawer.findViewById(R.id.weightValue)).getText().toString());
        assertEquals("27.1", ((TextView) drawer.findViewById(R.id.fatMassValue)).getText().toString());
        assertTrue(((TextView) drawer.findViewById(R.id.delta)).getText().toString().contains("1.5"));
    }

    /** The tiles from the top down. */
    private List<Class<?>> tiles() {
        // The four tile slots, fragment0 to fragment3, are read from the top down.
        FragmentManager tiles = dashboard().getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager();
        return Arrays.asList(tiles.findFragmentById(R.id.fragment0).getClass(), tiles.findFragmentById(R.id.fragment1).getClass(),
                tiles.findFragmentById(R.id.fragment2).getClass(), tiles.findFragmentById(R.id.fragment3).getClass());
    }

    @Test
    public void eachProfileHasItsTileOrderAndATapeOnlyProfileSeesItsBodyMeasuresFirst() {
        // An order saved for the main profile is used as saved.
        BodyPartnerPreferences.getInstance().setDashboardFragmentsOrder(mainId,
                Arrays.asList(DashboardTileType.BMI, DashboardTileType.BODY_MEASURE, DashboardTileType.BODY_THUMBNAIL, DashboardTileType.BODY_COMPOSITION));
        assertEquals(Arrays.asList(BMIFragment.class, BodyMeasuresFragment.class, GoalsThumbnailFragment.class, BodyCompositionFragment.class), tiles());

        // Profile index 1 is the other member brought by the sync, which has no saved order and
        // takes a different one.
        household.setCurrentProfileIndex(1);
        String louId = household.getCurrentProfile().getFunctionalId();
        // With only a waist measure and no paired device, the body measures tile comes last.
        new MeasureRequest().createMeasure(new Measure(Measure.MEASURE_TYPE.WAIST, 70f, new Date(), louId, Measure.MEASURE_FROM_BODY_PARTNER));
        assertEquals(Arrays.asList(GoalsThumbnailFragment.class, BMIFragment.class, BodyCompositionFragment.class, BodyMeasuresFragment.class), tiles());

        // A tape paired with the account, and no weighing for this profile.
        pair(Device.DEVICE_TYPE_DTM, "APPLIANCE_GROUP_1015");
        // With a tape paired and no weighing, the body measures tile moves up to second, right
        // after the goals thumbnail.
        assertEquals(Arrays.asList(GoalsThumbnailFragment.class, BodyMeasuresFragment.class, BMIFragment.class, BodyCompositionFragment.class), tiles());
    }

    /**
     * Stores a device of the given type and appliance group, paired with the current account
     * through createOrUpdateDeviceAndPair.
     */
    private static void pair(int type, String applianceGroupId) {
        Device device = new Device();
        device.setType(type);
        device.setApplianceGroupId(applianceGroupId);
        device.setAssociatedAccountID(new AccountRequest().getCurrentAccount().getId());
        device.setPaired(true);
        new DeviceRequest().createOrUpdateDeviceAndPair(device);
    }

    /** Weighings on three days, the number of measures after which the user is asked for feedback. */
    private void weighingsOnThreeDays() {
        // One weighing 3, 2 and 1 days ago, each day being 86_400_000 ms.
        for (int day = 3; day > 0; day--) {
            new MeasureRequest().createMeasure(new Measure(Measure.MEASURE_TYPE.WEIGHTING, 64f, new Date(System.currentTimeMillis() - day * 86_400_000L),
                    mainId, Measure.MEASURE_FROM_BODY_PARTNER));
        }
    }

    @Test
    public void theFeedbackThumbnailOpensTheFeedbackDialogOrIsDismissedForGood() {
        weighingsOnThreeDays();
        NavigationDrawerBaseActivity drawer = dashboard();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.rl_feedback_thumbnail).getVisibility());

        drawer.findViewById(R.id.im_feedback_smiley).performClick();
        // The click commits the dialog through the main looper, so it is only found once the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(drawer.getSupportFragmentManager().findFragmentByTag("APP_FEEDBACK"));

        drawer.findViewById(R.id.im_feedback_cross).performClick();
        // The cross hides the thumbnail, and a dashboard opened afresh keeps it hidden, so the
        // dismissal is stored, not only shown.
        assertEquals(View.GONE, drawer.findViewById(R.id.rl_feedback_thumbnail).getVisibility());
        assertEquals(View.GONE, dashboard().findViewById(R.id.rl_feedback_thumbnail).getVisibility());
    }

    /** Rates the app from the feedback thumbnail with the smiley of the given id. */
    private static void rate(NavigationDrawerBaseActivity drawer, int smiley) {
        drawer.findViewById(R.id.im_feedback_smiley).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) drawer.getSupportFragmentManager().findFragmentByTag("APP_FEEDBACK")).getDialog().findViewById(smiley).performClick();
        // Idled again, so the work the click posted runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean received(String type, String param, String value) {
        // True when any collected event has this type and a params object whose entry for param
        // equals value; the has checks keep events without params or without that entry from
        // failing the lookup.
        return CollectorsArea.events(CollectorsArea.SEBANALYTICS).stream().anyMatch(event -> type.equals(event.get("type").getAsString()) && event.has("params")
                && event.getAsJsonObject("params").has(param) && value.equals(event.getAsJsonObject("params").get(param).getAsString()));
    }

    /**
     * The audience consent as the legal screen leaves it, with the analytics debug mode of the
     * debug screen on: each event then leaves at once.
     */
    public static void consentAndSendEachEvent(Activity screen) {
        // Gives the same audience consent as in the test below, then turns on the analytics debug
        // mode through the tracking API from Koin.
        Utils.DataTracking.handleLegalApiFlag(Collections.singletonMap("audience", true), screen,
                KoinJavaComponent.get(DataTrackingApi.class), KoinJavaComponent.get(DataTrackingPrefHelper.class));
        KoinJavaComponent.get(DataTrackingApi.class).setIsDebugModeEnabled(true);
    }

    /** How many page loads of the screen, under the section, the audience collector received. */
    public static long pageLoads(String screen, String section) {
        // Counts page-load events whose element_type and section_label match the given screen and
        // section.
        return CollectorsArea.events(CollectorsArea.SEBANALYTICS).stream().filter(event -> "MOBILEPAGELOAD".equals(event.get("type").getAsString())
                && screen.equals(event.getAsJsonObject("params").get("element_type").getAsString())
                && section.equals(event.getAsJsonObject("params").get("section_label").getAsString())).count();
    }

    @Test
    public void pageLoadsAndButtonEventsReachTheCollectorsOnceConsentIsGivenAndNoneBefore() {
        weighingsOnThreeDays();
        // The guide screen is opened before any consent is given.
        SignedInApp.drawer(household, NavigationDrawerBaseActivity.MENU_GUIDE_POSITION);
        NavigationDrawerBaseActivity drawer = dashboard();
        // An unhappy rating before consent, whose BAD event must never reach the collector.
        rate(drawer, R.id.rl_unhappy_view);

        // As the legal screen leaves it when the user accepts the audience cookies.
        Utils.DataTracking.handleLegalApiFlag(Collections.singletonMap("audience", true), drawer,
                KoinJavaComponent.get(DataTrackingApi.class), KoinJavaComponent.get(DataTrackingPrefHelper.class));
        // A happy rating after consent, whose GOOD event must arrive.
        rate(dashboard(), R.id.rl_happy_view);
        // Events leave in batches of ten: the dashboard is shown again until there are enough.
        for (int shown = 0; shown < 10; shown++) {
            dashboard();
        }
        // Sending happens later, so the test waits until the GOOD event has been received.
        Await.until(() -> received("FEEDBACK_BUTTON", "action", "GOOD"));

        assertTrue(received("FEEDBACK_BUTTON", "action", "GOOD"));
        assertTrue(received("MOBILEPAGELOAD", "element_type", "Dashboard"));
        assertFalse(received("FEEDBACK_BUTTON", "action", "BAD"));
        // Nothing from before consent, such as the guide screen, appears among the collected
        // events.
        assertFalse(CollectorsArea.events(CollectorsArea.SEBANALYTICS).toString().contains("Help_Home"));
    }

    /** The text of a view of the goals tile, once the dashboard has shown it. */
    private String goalsTile(int viewId) {
        FragmentManager tiles = dashboard().getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager();
        // The goals tile is found by its type wherever it sits; get throws if the dashboard shows
        // none.
        Fragment goals = tiles.getFragments().stream().filter(GoalsThumbnailFragment.class::isInstance).findFirst().get();
        return ((TextView) goals.requireView().findViewById(viewId)).getText().toString();
    }

    private static Date daysAgo(int days) {
        // A date the given number of whole days before now.
        return new Date(System.currentTimeMillis() - days * 86_400_000L);
    }

    @Test
    public void aLossGoalAsksForAWeighingThenIsJudgedOnTheWeightLostOnceEnded() {
        // A 5 kg loss goal; the wait lets the sync that saving the goal starts end before the tile
        // is read.
        new GoalUtils(household).buildAndSaveGoalIdealWeight(RuntimeEnvironment.getApplication(), -5, 12, true);
        Await.until(() -> !DCPSynchronization.isRunning());
        // No weighing since the goal started.
        assertEquals("Weigh yourself to start your weight loss goal", goalsTile(R.id.tv_thumbnail_body));

        // Started ten weeks ago from 70 kg, ended yesterday.
        Goal goal = new GoalRequest().getCurrentGoal(mainId);
        // The goal started 70 days ago from 70 kg and ended yesterday.
        goal.setStartDate(daysAgo(70));
        goal.setEndDate(daysAgo(1));
        goal.setWeightRefValue(70f);
        goal.setWeightRefValueDate(daysAgo(70));
        new GoalRequest().saveGoal(goal);
        // 72 kg three days ago is a gain over the 70 kg reference, so the tile says "Goal not
        // reached".
        new MeasureRequest().createMeasure(new Measure(Measure.MEASURE_TYPE.WEIGHTING, 72f, daysAgo(3), mainId, Measure.MEASURE_FROM_BODY_PARTNER));
        assertEquals("Goal not reached", goalsTile(R.id.tv_advice_title));
        // 4 kg lost: 80 % of the goal.
        new MeasureRequest().createMeasure(new Measure(Measure.MEASURE_TYPE.WEIGHTING, 66f, daysAgo(2), mainId, Measure.MEASURE_FROM_BODY_PARTNER));
        assertEquals("Almost there!", goalsTile(R.id.tv_advice_title));
    }

    @Test
    public void aStableGoalWithNoWeighingYetAsksForOneToStartIt() {
        new GoalUtils(household).buildAndSaveGoalNoneAndStable(RuntimeEnvironment.getApplication(), Goal.GoalType.GOAL_TYPE_STABLE, true);
        Await.until(() -> !DCPSynchronization.isRunning());
        Goal goal = new GoalRequest().getCurrentGoal(mainId);
        // With no reference date, the stable goal looks as if no weighing has started it yet.
        goal.setWeightRefValueDate(null);
        new GoalRequest().saveGoal(goal);

        assertEquals("Weigh yourself to start your stable weight goal", goalsTile(R.id.tv_thumbnail_body));
    }

    @Test
    public void theDashboardSyncsFiveSecondsAfterItResumes() {
        // Any run left from setUp ends first, so the run checked below is the one the dashboard
        // starts.
        Await.until(() -> !DCPSynchronization.isRunning());
        long resumed = System.currentTimeMillis();
        NavigationDrawerBaseActivity drawer = dashboard();
        // Another phone of the household weighs meanwhile.
        SignedInApp.sendWeighing(mainId, 63.0, 21.7, 26.0, 55.5);
        // The delayed run counts as running as soon as the dashboard resumes, before it contacts
        // the server.
        assertTrue(DCPSynchronization.isRunning());

        Await.until(() -> !DCPSynchronization.isRunning());
        // At least 5000 ms pass between the time taken before opening the dashboard and the end of
        // the run.
        assertTrue(System.currentTimeMillis() - resumed >= 5000);
        TextView weight = drawer.findViewById(R.id.weightValue);
        // The tile updates to the weighing sent while the run was waiting, 63.0.
        Await.until(() -> "63.0".equals(weight.getText().toString()));
        assertEquals("63.0", weight.getText().toString());
    }

    /** Opens the dashboard, clicks the view of the given tile and gives the intent of the screen it starts. */
    private Intent follow(Class<?> tile, int viewId) {
        NavigationDrawerBaseActivity drawer = dashboard();
        // getNextStartedActivity consumes each intent, so the empty loop drains the ones opening
        // the dashboard started, and the intent read at the end is the click's.
        while (shadowOf(drawer).getNextStartedActivity() != null) {
            // the screens started before
        }
        FragmentManager tiles = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager();
        Fragment fragment = tiles.getFragments().stream().filter(tile::isInstance).findFirst().get();
        View view = fragment.requireView().findViewById(viewId);
        // The tile sets its click listener later, so the click waits for it; the isShown check
        // makes sure a hidden view is not clicked.
        Await.until(view::hasOnClickListeners);
        assertTrue(view.isShown());
        view.performClick();
        if (viewId == R.id.discover_button) {
            // The discover button first shows a popup dialog; only its OK button starts the
            // browser screen.
            shadowOf(Looper.getMainLooper()).idle();
            ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("discover_product_range_popup_dialog"))
                    .getDialog().findViewById(R.id.buttonOK).performClick();
        }
        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    @Test
    public void theTilesLinksOpenTheScreensTheyName() {
        // A waist measure, so the silhouette screen opened from the body measures tile checks the
        // waist area and not the hips.
        new MeasureRequest().createMeasure(new Measure(Measure.MEASURE_TYPE.WAIST, 70f, new Date(), mainId, Measure.MEASURE_FROM_BODY_PARTNER));
        ChartsActivity weightChart = SignedInApp.start(ChartsActivity.class, follow(BMIFragment.class, R.id.GoToGraphLayout));
        // The chart opened from the BMI tile has its type spinner on the weight chart's position.
        assertEquals(Constant.Chart.CHART_TYPE.WEIGHT.getIntValue(), ((Spinner) weightChart.findViewById(R.id.spinner_type)).getSelectedItemPosition());
        ChartsActivity fatMassChart = SignedInApp.start(ChartsActivity.class, follow(BodyCompositionFragment.class, R.id.GoToGraphLayout));
        assertEquals(Constant.Chart.CHART_TYPE.FAT_MASS.getIntValue(), ((Spinner) fatMassChart.findViewById(R.id.spinner_type)).getSelectedItemPosition());
        SilhouetteActivity silhouette = SignedInApp.start(SilhouetteActivity.class, follow(BodyMeasuresFragment.class, R.id.GoToGraphLayout));
        assertTrue(((SilhouetteLayout) silhouette.findViewById(R.id.silhouette)).isCheckArea(SilhouetteLayout.Area.WAIST));
        assertFalse(((SilhouetteLayout) silhouette.findViewById(R.id.silhouette)).isCheckArea(SilhouetteLayout.Area.HIPS));

        // A member with no measure and no device.
        household.setCurrentProfileIndex(1);
        Intent connectScale = follow(BMIFragment.class, R.id.connectBFALayout);
        // The scale link sets pairing_from_scale to true, and the tape link below leaves it false;
        // each default is the opposite value, so a missing extra fails.
        assertTrue(connectScale.getBooleanExtra("pairing_from_scale", false));
        // A phone with Bluetooth LE, switched off.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertFalse(((CompoundButton) SignedInApp.start(EnableBluetoothActivity.class, connectScale).findViewById(R.id.bluetoothToggleButton)).isChecked());
        Intent connectTape = follow(BodyMeasuresFragment.class, R.id.connectDTMLayout);
        assertFalse(connectTape.getBooleanExtra("pairing_from_scale", true));
        assertFalse(((CompoundButton) SignedInApp.start(EnableBluetoothActivity.class, connectTape).findViewById(R.id.bluetoothToggleButton)).isChecked());
        GoogleFitActivity googleFit = SignedInApp.start(GoogleFitActivity.class, follow(BMIFragment.class, R.id.bindWithGoogleFitLayout));
        // The Google Fit toggle is off for this member, who is not bound.
        assertFalse(((CompoundButton) googleFit.findViewById(R.id.google_fit_toggle_button)).isChecked());

        // A scale of the range paired with the account, that measures no body composition.
        pair(Device.DEVICE_TYPE_BFA, "APPLIANCE_GROUP_1016");
        FirstWeighingActivity firstWeighing = SignedInApp.start(FirstWeighingActivity.class, follow(BMIFragment.class, R.id.learnWeightingLayout));
        // The first-weighing screen then has three pages.
        assertEquals(3, ((ViewPager) firstWeighing.findViewById(R.id.pager)).getAdapter().getCount());
        Intent browser = follow(BodyCompositionFragment.class, R.id.discover_button);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The discover link, after the popup's OK, starts a VIEW intent whose data ends with the
        // discover page path.
        assertTrue(browser.getDataString().endsWith("/assets/PRO_SIL/app/discover.html"));
    }
}
