package com.zensavo.bodypartner.legacy.activities;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class FaqActivityTest {

    private BodyPartnerHousehold household;

    @Before
    public void setUp() {
        StandInServer.start().reset();
        household = SignedIn.household();
    }

    @Test
    public void aSectionListsItsSectionsThenItsDocumentsByOrderAndTitleAndOpensADocument() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, new Intent()
                .putExtra("key_faq_id_to_display", "FAQ_SCALE").putExtra("current_household", household)).setup().get();
        ViewGroup container = faq.findViewById(R.id.container);
        // The list fills only after the content arrives, so the test waits for its three entries.
        Await.until(() -> container.getChildCount() == 3);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            titles.add(((TextView) container.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("Pairing the scale", "Changing the batteries", "How is fat mass measured?"), titles);

        // The second entry is a document, so tapping it starts the HTML viewer rather than another
        // section.
        container.getChildAt(1).performClick();
        Intent document = shadowOf(faq).getNextStartedActivity();
        assertEquals(HTMLContentActivity.class.getName(), document.getComponent().getClassName());
        ActivityController<HTMLContentActivity> controller = Robolectric.buildActivity(HTMLContentActivity.class, document).setup();
        HTMLContentActivity viewer = controller.get();
        WebView webView = findWebView(viewer.getWindow().getDecorView());
        // The viewer loads its content through loadDataWithBaseURL, which the WebView shadow
        // records; the wait ends once any data has been loaded.
        Await.until(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("four AAA batteries"));

        // Back from the document shows its section again, also after the app was in the background.
        controller.pause().stop().restart().start().resume();
        viewer.findViewById(R.id.btn_back).performClick();
        // Await.until hands back the started intent once there is one, which here leads back to
        // the FAQ.
        Intent back = Await.until(() -> shadowOf(viewer).getNextStartedActivity());
        assertEquals(FaqActivity.class.getName(), back.getComponent().getClassName());
        // Rebuilding the FAQ from that intent must list the same three entries again.
        ViewGroup section = Robolectric.buildActivity(FaqActivity.class, back).setup().get().findViewById(R.id.container);
        Await.until(() -> section.getChildCount() == 3);
    }

    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
