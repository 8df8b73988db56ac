/*
 * Robolectric tests that drive the splash screen through each way it can route the app at
 * start-up: the consent page, a network-required popup, a forced-upgrade popup, deep-link
 * forwarding, and routing by account and profile state. Each test resets the StandInServer and
 * then starts the splash through launch(). launch() clears earlier recorded intents, so
 * Await.until reads only what this launch starts. Consent is either given on the legal web page
 * itself or stored beforehand with acceptedConsent(), which tests call before launch when they
 * expect the splash to move straight on. App-wide state is shared through Koin-provided singletons
 * and BodyPartnerPreferences.
 */
package com.zensavo.bodypartner.splashscreen;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.zensavo.autobus.IAutoBus;
import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.discover.DiscoverActivity;
import com.zensavo.bodypartner.legacy.activities.CongratulationActivity;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.onboarding.MyDevicesActivity;
import com.zensavo.moddatatracking.api.legal.LegalRepository;
import com.zensavo.moddatatracking.api.legal.data.TrackerSelectionLite;
import com.zensavo.moddatatracking.integration.autobus.TrackerPacket;
import com.zensavo.moddatatracking.ui.LegalWebViewActivity;
import com.zensavo.moddatatracking.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() {
        // Resets the server before every test so no request sees state left by an earlier test.
        StandInServer.start().reset();
    }

    @Test
    public void consentGivenOnTheLegalPageIsStoredPublishedAndTheSplashGoesOnToDiscover() {
        SplashScreenActivity splash = launch(new Intent());
        // Await.until polls until the splash has started the legal page for a result; request code
        // 201 is what later routes the returned result back into the splash.
        ShadowActivity.IntentForResult legal = Await.until(() -> shadowOf(splash).getNextStartedActivityForResult());
        assertEquals(LegalWebViewActivity.class.getName(), legal.intent.getComponent().getClassName());
        assertEquals(201, legal.requestCode);

        // The listener is attached before the page runs so that every TrackerPacket published
        // after consent lands in this list.
        List<TrackerPacket> published = new ArrayList<>();
        IAutoBus<?> bus = KoinJavaComponent.get(IAutoBus.class);
        bus.listen(TrackerPacket.class).subscribe(published::add);

        // The legal screen is built from the very intent the splash sent, so it receives the same
        // extras the real start would.
        LegalWebViewActivity screen = Robolectric.buildActivity(LegalWebViewActivity.class, legal.intent).setup().get();
        WebView page = screen.findViewById(R.id.wv_content);
        // Waiting for a loaded URL ensures the page's WebViewClient is in place before the
        // callback URL is fed to it.
        Await.until(() -> shadowOf(page).getLastLoadedUrl());
        String selection = "{\"trackers\":[{\"cookiePurposes\":\"audience\",\"state\":true}],\"expiration\":4102444800000}";
        String callback = Uri.parse("gsmodtracking://selection_done").buildUpon()
                .appendQueryParameter("trackerSelectionLite", Base64.encodeToString(selection.getBytes(), Base64.NO_WRAP))
                .build().toString();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
        Await.until(screen::isFinishing);

        // The expiration given in the selection JSON must reach LegalRepository unchanged.
        assertEquals(4102444800000L, (long) KoinJavaComponent.get(LegalRepository.class).getExpiration().blockingGet());
        // The last published packet must report audience, matching the single audience tracker set
        // to true in the selection.
        assertTrue(Await.until(() -> !published.isEmpty() && published.get(published.size() - 1).getAudience()));

        // The two activities are built separately, so the legal screen's result code and intent
        // are handed to the splash by hand. Only after that result arrives does the splash start
        // Discover.
        shadowOf(splash).receiveResult(legal.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Intent next = Await.until(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(DiscoverActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPictureOfTheLegalPageThatFailsRaisesNoNetworkPopupButThePageItselfDoes() {
        SplashScreenActivity splash = launch(new Intent());
        ShadowActivity.IntentForResult legal = Await.until(() -> shadowOf(splash).getNextStartedActivityForResult());
        LegalWebViewActivity screen = Robolectric.buildActivity(LegalWebViewActivity.class, legal.intent).setup().get();
        WebView page = screen.findViewById(R.id.wv_content);
        String url = Await.until(() -> shadowOf(page).getLastLoadedUrl());
        // The latest dialog is kept so the test can tell whether the first error raised any new
        // dialog at all.
        Dialog before = ShadowDialog.getLatestDialog();
        // A host-lookup failure, the kind of error a device without network gets.
        WebResourceError unreachable = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };

        // A failing subresource (isForMainFrame false) on another host must leave the latest
        // dialog unchanged.
        shadowOf(page).getWebViewClient().onReceivedError(page, request("https://images.example.com/logo.png", false), unreachable);
        assertSame(before, ShadowDialog.getLatestDialog());
        // The same error on the page's own URL as the main frame must show a dialog.
        shadowOf(page).getWebViewClient().onReceivedError(page, request(url, true), unreachable);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineTheNetworkPopupStaysUntilTheConnectionIsBackThenTheStartGoesOn() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Removing every network before launch makes the splash find no connection and show the
        // blocking popup.
        shadowOf(connectivity).clearAllNetworks();
        SplashScreenActivity splash = launch(new Intent());
        DialogFragment popup = Await.until(() -> (DialogFragment) splash.getSupportFragmentManager()
                .findFragmentByTag("blocking_network_required_popup_dialog"));
        Button retry = popup.getDialog().findViewById(com.zensavo.bodypartner.R.id.button);
        // A retry while still offline must leave the popup in place; idling first gives any
        // dismissal the chance to happen.
        retry.performClick();
        Devices.idle(50);
        assertTrue(popup.isAdded());

        // Adds a connected Wi-Fi network, so the second retry succeeds. With no consent stored,
        // the start then continues to the legal page with request code 201.
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        ShadowActivity.IntentForResult legal = Await.until(() -> shadowOf(splash).getNextStartedActivityForResult());
        assertEquals(201, legal.requestCode);
    }

    @Test
    public void aMandatoryUpgradeFromTheSettingsStopsTheStartAtThePlayStore() {
        // The must-upgrade flag is stored before launch. The popup cannot be cancelled, and no
        // activity is started for a result, so the legal page is never reached.
        BodyPartnerPreferences.getInstance().setSettingsMustUpgrade(true);
        SplashScreenActivity splash = launch(new Intent());
        DialogFragment popup = Await.until(() -> (DialogFragment) splash.getSupportFragmentManager()
                .findFragmentByTag("must_upgrade_popup_dialog"));
        assertFalse(popup.isCancelable());
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
    }

    @Test
    public void aDeepLinkGivenAsUrlIsCarriedToTheNextScreenAsTheLightCoachingPage() {
        acceptedConsent();
        // The url extra wraps the real target in the link query parameter. The next screen must
        // receive that inner link as a Uri, not the outer URL, together with fragment index 5.
        SplashScreenActivity splash = launch(new Intent().putExtra("url", "https://bodypartner.page.link/?link=https://example.com/coaching/nutrition"));
        Intent next = Await.until(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(DiscoverActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.parse("https://example.com/coaching/nutrition"), next.getParcelableExtra("key_light_coaching_goal_uri"));
        assertEquals(5, next.getIntExtra("base_activity_fragment_selected", 0));
    }

    @Test
    public void aSignedInAccountWithoutProfileGoesToTheProfileCreation() {
        SignedIn.household();
        // A bare Account is saved and set as the last logged-in account. With consent stored, the
        // splash starts CongratulationActivity for it.
        Account account = new Account();
        new AccountRequest().saveAccount(account);
        BodyPartnerPreferences.getInstance().setLastAccountIdLogged(account.getId());
        acceptedConsent();
        SplashScreenActivity splash = launch(new Intent());
        Intent next = Await.until(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(CongratulationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aCompleteProfileGoesToMyDevicesOnceThenToTheDrawer() {
        String id = SignedIn.household().getMainProfile().getFunctionalId();
        // A height of 168 is stored for the main profile, identified by its functional id, so the
        // profile counts as complete here.
        new MeasureRequest().createMeasure(new Measure(Measure.MEASURE_TYPE.HEIGHT, 168, new Date(), id, Measure.MEASURE_FROM_BODY_PARTNER));
        acceptedConsent();
        SplashScreenActivity first = launch(new Intent());
        Intent myDevices = Await.until(() -> shadowOf(first).getNextStartedActivity());
        assertEquals(MyDevicesActivity.class.getName(), myDevices.getComponent().getClassName());
        // The household passed to MyDevicesActivity must have the main profile as its current
        // profile.
        assertEquals(id, myDevices.<BodyPartnerHousehold>getParcelableExtra("current_household").getCurrentProfile().getFunctionalId());

        // A second launch in the same test goes to the drawer instead. The splash therefore keeps,
        // across launches, that My Devices was already shown.
        SplashScreenActivity second = launch(new Intent());
        Intent drawer = Await.until(() -> shadowOf(second).getNextStartedActivity());
        assertEquals(NavigationDrawerBaseActivity.class.getName(), drawer.getComponent().getClassName());
    }

    /**
     * Stores a selection with no trackers that expires 60 000 ms (one minute) from now.
     * blockingAwait makes sure it is written before the splash reads it.
     */
    static void acceptedConsent() {
        KoinJavaComponent.get(LegalRepository.class).updateTrackerSelectionLite(
                new TrackerSelectionLite(new ArrayList<>(), System.currentTimeMillis() + 60_000)).blockingAwait();
    }

    private static SplashScreenActivity launch(Intent extra) {
        // Clears intents recorded by any earlier launch, as in the two-launch test, so the next
        // read returns only this launch's intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A MAIN/LAUNCHER intent like the home-screen start, with the caller's extras merged in.
        // setup() then takes the activity through create, start and resume.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtras(extra);
        return Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
    }

    /**
     * A minimal request in which only the URL and the main-frame flag vary; all other fields
     * return fixed values.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
