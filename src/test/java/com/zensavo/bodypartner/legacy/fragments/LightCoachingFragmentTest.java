/*
 * Checks which page the drawer's light coaching screen loads into its WebView, and what it shows
 * when that page cannot be reached. Each test opens NavigationDrawerBaseActivity on the light
 * coaching entry through openCoaching, sometimes with a deep-link extra. It reads the loaded URL
 * through loaded(), which waits for the WebView's shadow to record one. StandInServer is reset
 * before each test and can be told to fail matching paths.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.fixgoal.utils.GoalUtils;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LightCoachingFragmentTest {

    /**
     * Prefix of every coaching page URL. The tests append the locale folder and the page name to
     * it.
     */
    private static final String COACHING = StandInServer.URL + "/assets/PRO_SIL/app/coaching/live/";

    private BodyPartnerHousehold household;

    @Before
    public void setUp() {
        StandInServer.start().reset();
        household = SignedIn.household();
    }

    /** The drawer on its light coaching entry, as the menu or a deep link opens it. */
    private NavigationDrawerBaseActivity openCoaching(Intent extras) {
        // The caller's extras go in first, so the household and the selected entry set after them
        // take precedence for those keys.
        Intent intent = new Intent().putExtras(extras).putExtra("current_household", household)
                .putExtra("base_activity_fragment_selected", NavigationDrawerBaseActivity.MENU_LIGHT_COACHING);
        return Robolectric.buildActivity(NavigationDrawerBaseActivity.class, intent).setup().get();
    }

    private static String loaded(NavigationDrawerBaseActivity drawer) {
        WebView page = drawer.findViewById(R.id.light_coaching_webview);
        // The page is loaded after an asynchronous step, so the URL is polled until the shadow has
        // recorded one.
        Await.until(() -> shadowOf(page).getLastLoadedUrl() != null);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void theCurrentGoalsCategoryPageIsLoadedAfterItsCheck() {
        // Saves an ideal-weight goal for the household, then waits until no DCP synchronization is
        // running before the screen is opened.
        new GoalUtils(household).buildAndSaveGoalIdealWeight(RuntimeEnvironment.getApplication(), -5, 12, true);
        Await.until(() -> !DCPSynchronization.isRunning());

        String url = loaded(openCoaching(new Intent()));

        assertEquals(COACHING + "en-GS_GB/coaching/welcome.html?category=lose_weight", url);
        // Finds the earliest recorded request whose path is a prefix of the loaded URL. It
        // requires that request to be a HEAD, which shows the page was checked before the WebView
        // fetched it.
        assertEquals("HEAD", StandInServer.start().received().stream()
                .filter(request -> url.startsWith(StandInServer.URL + request.path)).findFirst().get().method);
    }

    @Test
    public void thePageLoadReachesTheCollectorsAsTheCoachingScreen() {
        // The first screen gives consent and sends each pending event through the dashboard test's
        // helper. The second opening is the one whose page load must be counted under the light
        // coaching element and the coaching section.
        DashboardFragmentTest.consentAndSendEachEvent(openCoaching(new Intent()));
        openCoaching(new Intent());
        Await.until(() -> DashboardFragmentTest.pageLoads(Constant.Analytics.ElementType.LIGHT_COACHING, Constant.Analytics.SectionLabel.COACHING) > 0);
    }

    @Test
    public void aDeepLinkedPageIsLoadedInsteadOfTheGoalsPage() {
        Intent deepLink = new Intent().putExtra("key_light_coaching_goal_uri",
                android.net.Uri.parse("https://coaching.example/link/nutrition"));

        // A deep link ending in "nutrition" loads nutrition.html from the same coaching folder,
        // with no category query added.
        assertEquals(COACHING + "en-GS_GB/coaching/nutrition.html", loaded(openCoaching(deepLink)));
    }

    @Test
    public void aDeepLinkedPageIsLoadedAgainWhenTheScreenIsRecreated() {
        Intent intent = new Intent().putExtra("key_light_coaching_goal_uri", android.net.Uri.parse("https://coaching.example/link/nutrition"))
                .putExtra("current_household", household).putExtra("base_activity_fragment_selected", NavigationDrawerBaseActivity.MENU_LIGHT_COACHING);
        ActivityController<NavigationDrawerBaseActivity> screen = Robolectric.buildActivity(NavigationDrawerBaseActivity.class, intent).setup();

        // Recreating rebuilds the activity from the same intent, so the new fragment must load the
        // deep-linked page again.
        screen.recreate();

        assertEquals(COACHING + "en-GS_GB/coaching/nutrition.html", loaded(screen.get()));
    }

    @Test
    public void aPageTheServerRefusesShowsThePagePopupAndIsNotLoaded() {
        // Every URL under the live coaching folder now answers 404, including the check request.
        StandInServer.start().fail(".*/coaching/live/.*", 404);
        NavigationDrawerBaseActivity drawer = openCoaching(new Intent());

        // The popup is shown asynchronously, so the test waits for its tag before casting the
        // fragment.
        Await.until(() -> drawer.getSupportFragmentManager().findFragmentByTag("light_coaching_webview_connexion") != null);
        CustomDialogFragment popup = (CustomDialogFragment) drawer.getSupportFragmentManager().findFragmentByTag("light_coaching_webview_connexion");
        assertEquals(drawer.getString(R.string.popup_coaching_unreachable_page_title),
                ((TextView) popup.getDialog().findViewById(R.id.title)).getText().toString());
        // A null last URL shows the WebView was never told to load the refused page.
        assertNull(shadowOf((WebView) drawer.findViewById(R.id.light_coaching_webview)).getLastLoadedUrl());
    }
}
