/*
 * Exercises the HTML content viewer against content served by StandInServer. It checks three
 * cases: a page missing from the contents is taken from the after-sales pages, a removed document
 * leaves the page blank without closing the screen, and links inside a document are split between
 * the video player and the page itself. open() builds the viewer from an id extra, the screen it
 * claims to be started from and the household. shown() waits until the WebView has been given HTML
 * and returns that HTML.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.mod.content.api.ContentApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HTMLContentActivityTest {

    private BodyPartnerHousehold household;

    @Before
    public void setUp() {
        StandInServer.start().reset();
        household = SignedIn.household();
    }

    /**
     * The extra key decides how the id is resolved: guide pages and FAQ documents are passed under
     * different keys.
     */
    private HTMLContentActivity open(String extra, String id, String startedFrom) {
        return Robolectric.buildActivity(HTMLContentActivity.class, new Intent().putExtra(extra, id)
                .putExtra("key_html_content_started_from", startedFrom).putExtra("current_household", household)).setup().get();
    }

    private static String shown(HTMLContentActivity viewer) {
        WebView page = viewer.findViewById(R.id.content);
        // Loading follows a network call, so the page is polled rather than read right after
        // setup.
        Await.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aPageTheContentsLackIsTakenFromTheAfterSalesPages() {
        HTMLContentActivity viewer = open("key_html_content_id_to_display", "SAV_1", "started_from_guide");

        // The body comes from the after-sales page, and the header switches to that section's
        // title.
        assertTrue(shown(viewer).contains("guaranteed two years"));
        assertEquals("AFTER-SALES SERVICE", ((TextView) viewer.findViewById(R.id.headerTitle)).getText().toString());
    }

    @Test
    public void aDocumentTheContentsNoLongerHoldLeavesThePageEmpty() {
        HTMLContentActivity viewer = open("key_faq_id_to_display", "DOC_REMOVED", "started_from_faq");
        // The content API's own client; its dispatcher shows when no call is still in flight.
        OkHttpClient client = ContentApi.getInstance().getModuleConfiguration().getOkHttpClient();
        // The content's answer has been handed to the main looper once its call has ended.
        Await.until(() -> StandInServer.start().received().stream().anyMatch(r -> r.path.endsWith("/contents/DOC_REMOVED"))
                && client.dispatcher().runningCallsCount() == 0);
        // Runs the callback posted to the main looper so its effect is visible to the asserts
        // below.
        shadowOf(Looper.getMainLooper()).idle();

        // No HTML was loaded at all and the activity is not finishing, so the removed document
        // neither shows nor closes the viewer.
        assertNull(shadowOf((WebView) viewer.findViewById(R.id.content)).getLastLoadDataWithBaseURL());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void aVideoLinkOfADocumentOpensTheVideoPlayerAndOtherLinksStayInThePage() {
        HTMLContentActivity viewer = open("key_faq_id_to_display", "DOC_TAPE_USE", "started_from_faq");
        // The first single-quoted href in the document's HTML is the link that gets tapped.
        Matcher link = Pattern.compile("href='([^']+)'").matcher(shown(viewer));
        assertTrue(link.find());
        WebView page = viewer.findViewById(R.id.content);

        // A true result means the viewer handled the URL itself instead of letting the WebView
        // load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
        Intent player = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        // The link resolves to an mp4 on the server, handed over in a view intent with a video
        // MIME type.
        assertEquals(StandInServer.URL + "/videos/measuring-waist.mp4", player.getDataString());
        assertEquals("video/*", player.getType());

        // A plain page URL returns false, so the WebView loads it in place.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, StandInServer.URL + "/assets/PRO_SIL/app/discover.html"));
        // No activity is started for that page link either.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }
}
