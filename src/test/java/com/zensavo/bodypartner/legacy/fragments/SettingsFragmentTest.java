/*
 * Checks the drawer's settings screen: the dashboard tile order saved after a drag, reused profile
 * rows, its page-load event, signing out on a lost session, and the screen each row opens.
 * openSettings builds NavigationDrawerBaseActivity at the settings index and lets the setup work
 * run. Account rows send a VIEW intent, which openAccountScreen resolves through the manifest and
 * starts. Other rows go through clickAndFollow. Results are read on the started screens, on a
 * freshly built dashboard, or on the server profile through serverProfile, which drops the cached
 * profile first.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragListView;
import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.SignedInApp;
import com.zensavo.bodypartner.discover.DiscoverActivity;
import com.zensavo.bodypartner.goalsthumbnail.GoalsThumbnailFragment;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.mod.user.helpers.net.PreferenceHelper;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.zensavo.bodypartner.application.managers.EnvironmentManager;
import com.zensavo.bodypartner.legacy.activities.CongratulationActivity;
import com.zensavo.bodypartner.legacy.activities.GoogleFitActivity;
import com.zensavo.mod.content.ui.contents.ContentsActivity;
import com.zensavo.moddatatracking.ui.LegalWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SettingsFragmentTest {

    private BodyPartnerHousehold household;

    @Before
    public void setUp() {
        StandInServer.start().reset();
        household = SignedIn.household();
    }

    /**
     * Each call builds a new activity. It returns the controller so tests can pause and stop it.
     */
    private ActivityController<NavigationDrawerBaseActivity> openSettings() {
        Intent intent = new Intent().putExtra("current_household", household)
                .putExtra("base_activity_fragment_selected", 9);
        ActivityController<NavigationDrawerBaseActivity> controller =
                Robolectric.buildActivity(NavigationDrawerBaseActivity.class, intent).setup();
        Devices.idle(50);
        return controller;
    }

    @Test
    public void theDashboardTileOrderIsSavedWhenSettingsStop() {
        ActivityController<NavigationDrawerBaseActivity> controller = openSettings();
        DragListView list = controller.get().findViewById(R.id.dashboard_order_dad_lv);
        RecyclerView recycler = list.getRecyclerView();
        View first = recycler.getChildAt(0);
        View second = recycler.getChildAt(1);
        // The touch starts at the center of the first row, in the RecyclerView's own coordinates.
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The first row dragged down past two others, the list laid out between moves as each frame does.
        for (int step = 1; step <= 11; step++) {
            // Each move goes a fifth of a row further down. After 11 steps the finger is 11/5 =
            // 2.2 rows below the start, the same offset at which ACTION_UP is sent.
            recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x,
                    y + step * second.getHeight() / 5f, 0));
            // Measures with the list's current width and height, so this layout pass places the
            // rows without changing the list's bounds.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(recycler.getHeight(), View.MeasureSpec.EXACTLY));
            recycler.layout(recycler.getLeft(), recycler.getTop(), recycler.getRight(), recycler.getBottom());
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 2.2f * second.getHeight(), 0));
        Devices.idle(50);
        // Pausing and stopping the screen is the point where the order must be saved, so a
        // dashboard built afterwards shows it.
        controller.pause().stop();

        // A new drawer on the dashboard reads the saved order. Its tiles are child fragments of
        // the content frame, placed in the slots fragment0 to fragment3.
        FragmentManager tiles = SignedInApp.drawer(household, NavigationDrawerBaseActivity.MENU_DASHBOARD_POSITION)
                .getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager();
        assertEquals(Arrays.asList(BMIFragment.class, BodyCompositionFragment.class, GoalsThumbnailFragment.class, BodyMeasuresFragment.class),
                Arrays.asList(tiles.findFragmentById(R.id.fragment0).getClass(), tiles.findFragmentById(R.id.fragment1).getClass(),
                        tiles.findFragmentById(R.id.fragment2).getClass(), tiles.findFragmentById(R.id.fragment3).getClass()));
    }

    @Test
    public void aProfileRowRecycledForAnotherPositionShowsThatPositionsProfile() {
        ListView profiles = openSettings().get().findViewById(R.id.profiles_list);
        // Row 0 is the main profile, whose principal label is visible.
        View mainRow = profiles.getAdapter().getView(0, null, profiles);
        assertEquals(View.VISIBLE, mainRow.findViewById(R.id.text_principal).getVisibility());

        // As a scrolling list hands a row that left the screen back for the next position.
        View memberRow = profiles.getAdapter().getView(1, mainRow, profiles);
        // The reused row must show member 1's pseudo and hide the principal label, so the adapter
        // must reset both fields instead of keeping row 0's state.
        assertEquals(household.getHouseholdMembers().get(1).getPseudo(), ((TextView) memberRow.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.GONE, memberRow.findViewById(R.id.text_principal).getVisibility());
    }

    @Test
    public void thePageLoadReachesTheCollectorsAsTheSettingsScreen() {
        // As in the coaching test, the first screen gives consent and sends pending events. The
        // page load of the second settings screen is the one awaited.
        DashboardFragmentTest.consentAndSendEachEvent(openSettings().get());
        openSettings();
        Await.until(() -> DashboardFragmentTest.pageLoads(Constant.Analytics.ElementType.SETTINGS, Constant.Analytics.SectionLabel.SETTINGS) > 0);
    }

    @Test
    public void aLostSessionSignsOutToDiscover() {
        StandInServer.start().reset();
        ActivityController<NavigationDrawerBaseActivity> controller = openSettings();
        // The screen finishes by itself once the session is found to be lost.
        Await.until(() -> controller.get().isFinishing());
        Intent next;
        // Skips the other started screens until DiscoverActivity is found or none is left.
        do {
            next = shadowOf(controller.get()).getNextStartedActivity();
        } while (next != null && !DiscoverActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(DiscoverActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Clicks a settings row, then starts the screen its intent resolves to in the manifest, as Android does. */
    private Activity openAccountScreen(int rowId, String path) throws ClassNotFoundException {
        NavigationDrawerBaseActivity drawer = openSettings().get();
        // Drains screens started during setup, so only intents from the click are read.
        while (shadowOf(drawer).getNextStartedActivity() != null) {
            // the screens started before
        }
        drawer.findViewById(rowId).performClick();
        Intent intent;
        do {
            intent = shadowOf(drawer).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals(path, intent.getData().getPath());
        // Resolves the intent against the manifest, as the system would, then builds the matching
        // activity with the same intent.
        String screen = drawer.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), intent).setup().get();
    }

    /** The profile as the server holds it now. */
    private static Profile serverProfile() {
        // Drops the cached profile, so the next read fetches the profile again instead of
        // returning the cached one.
        GSUserManager.getInstance().invalidateProfileCache();
        return SignedInApp.profile();
    }

    @Test
    public void theAccountRowShowsTheAccountsIdentifier() throws Exception {
        Activity screen = openAccountScreen(R.id.access_account, "/user/rcu/identifiers");
        TextView email = screen.findViewById(R.id.tv_account_email);
        // The email is filled in after the screen loads, so the test waits for it rather than
        // reading it once.
        Await.until(() -> SignedIn.EMAIL.equals(email.getText().toString()));
    }

    @Test
    public void personalInformationIsShownAndSavedOnTheServer() throws Exception {
        Activity screen = openAccountScreen(R.id.personal_data_layout, "/user/rcu/personal-information");
        EditText firstName = screen.findViewById(R.id.et_account_first_name);
        // Waits for the loaded first name before editing, so the edited text is the last value
        // written to the field.
        Await.until(() -> "Camille".equals(firstName.getText().toString()));
        firstName.setText("Camille-Anne");
        screen.findViewById(R.id.bt_account_save).performClick();
        Await.until(screen::isFinishing);

        assertEquals("Camille-Anne", serverProfile().getFirstName());
        // The last name comes back unchanged, so only the edited field was altered.
        assertEquals("Martin", serverProfile().getLastName());
    }

    @Test
    public void theNewsletterSubscriptionIsSavedOnTheServer() throws Exception {
        Activity screen = openAccountScreen(R.id.newsletters_layout, "/user/rcu/newsletters");
        CompoundButton subscribed = screen.findViewById(R.id.sw_account_newsletters);
        // The test waits until the save button has a click listener before reading the switch,
        // which must start unchecked.
        Await.until(() -> screen.findViewById(R.id.bt_account_save).hasOnClickListeners());
        assertFalse(subscribed.isChecked());
        subscribed.setChecked(true);
        screen.findViewById(R.id.bt_account_save).performClick();
        Await.until(screen::isFinishing);

        // The subscription is stored on the server profile as the string "true", under the
        // NEWSLETTERS preference and its NL_SUBSCRIBED parameter.
        assertEquals("true", PreferenceHelper.load(serverProfile())
                .getUserPreferenceParameter("NEWSLETTERS", "NL_SUBSCRIBED").getStringValue());
    }

    /** Clicks a view of the settings screen and gives the intent of the screen it starts. */
    private Intent clickAndFollow(NavigationDrawerBaseActivity drawer, View view) {
        // Drains earlier intents, so the intent read next is the one the click starts.
        while (shadowOf(drawer).getNextStartedActivity() != null) {
            // the screens started before
        }
        view.performClick();
        Intent started = shadowOf(drawer).getNextStartedActivity();
        // The click must start a screen at once; a null intent fails here.
        assertNotNull(started);
        return started;
    }

    @Test
    public void eachRowOpensItsScreenAndTheVersionLabelShowsTheAppsVersion() throws Exception {
        NavigationDrawerBaseActivity drawer = openSettings().get();
        // The label joins the app name, the package's version name and the environment name as
        // "name version - environment".
        assertEquals(drawer.getString(R.string.app_name) + " " + drawer.getPackageManager()
                        .getPackageInfo(drawer.getPackageName(), 0).versionName + " - " + KoinJavaComponent.get(EnvironmentManager.class).getEnvironmentName(),
                ((TextView) drawer.findViewById(R.id.application_version_label)).getText().toString());

        // Starts the screen named by the intent. The cookie page only has to load some URL.
        LegalWebViewActivity cookies = SignedInApp.start(LegalWebViewActivity.class, clickAndFollow(drawer, drawer.findViewById(R.id.cookies_layout)));
        WebView page = cookies.findViewById(R.id.wv_content);
        Await.until(() -> shadowOf(page).getLastLoadedUrl() != null);

        TextView legalNotices = drawer.findViewById(R.id.legal_notices_label);
        // The legal notices label is filled in after the screen opens, so its text is awaited.
        Await.until(() -> "Legal notices".equals(legalNotices.getText().toString()));
        for (View row : new View[]{drawer.findViewById(R.id.legal_notices_layout), drawer.findViewById(R.id.tou_layout)}) {
            ContentsActivity contents = SignedInApp.start(ContentsActivity.class, clickAndFollow(drawer, row));
            ListView list = contents.findViewById(R.id.content_list);
            Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            // Each contents screen must list exactly one entry, equal to the text of the clicked
            // row's first child.
            assertEquals(((TextView) ((ViewGroup) row).getChildAt(0)).getText(), list.getAdapter().getItem(0));
        }

        CongratulationActivity addProfile = SignedInApp.start(CongratulationActivity.class, clickAndFollow(drawer, drawer.findViewById(R.id.add_profile)));
        // Opening the add-profile row finishes the drawer, so a new settings screen is built
        // before the next row is clicked.
        assertTrue(drawer.isFinishing());
        assertEquals(addProfile.getString(R.string.congratulation_subtitle_label_member),
                ((TextView) addProfile.findViewById(R.id.subtitle)).getText().toString());

        drawer = openSettings().get();
        GoogleFitActivity googleFit = SignedInApp.start(GoogleFitActivity.class, clickAndFollow(drawer, drawer.findViewById(R.id.layout_google_fit)));
        assertTrue(drawer.isFinishing());
        // The fit toggle must start unchecked for this household.
        assertFalse(((CompoundButton) googleFit.findViewById(R.id.google_fit_toggle_button)).isChecked());

        drawer = openSettings().get();
        ListView profiles = drawer.findViewById(R.id.profiles_list);
        // Clicking the member row at position 1 must put a ProfileFragment in the content frame,
        // showing that member's pseudo.
        profiles.performItemClick(profiles.getChildAt(1), 1, profiles.getAdapter().getItemId(1));
        Devices.idle(50);
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment);
        assertEquals(household.getHouseholdMembers().get(1).getPseudo(), ((TextView) drawer.findViewById(R.id.profileID)).getText().toString());
    }
}
