/*
 * Checks that each entry of the drawer's guide screen starts the right screen with the right
 * content. The test opens the drawer on the guide position and waits for the four rows in its
 * container. It then clicks the two fixed entries and each row through opened(), which turns the
 * started intent into a "class content" string. Row strings get their title in front, and the list
 * is sorted before the comparison, so the order of the rows does not matter.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.firstweighing.FirstWeighingActivity;
import com.zensavo.bodypartner.legacy.activities.FaqActivity;
import com.zensavo.bodypartner.legacy.activities.FirstMeasuringHelpActivity;
import com.zensavo.bodypartner.legacy.activities.HTMLContentActivity;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class GuideFragmentTest {

    private BodyPartnerHousehold household;

    @Before
    public void setUp() {
        // Resets StandInServer before each test, so failures or requests left by one test do not
        // reach the next.
        StandInServer.start().reset();
        household = SignedIn.household();
    }

    /** The screen an entry starts, with the content it is to show and where it comes back to. */
    private static String opened(NavigationDrawerBaseActivity drawer, View entry) {
        // Drops intents started earlier, so the intent read after the click is the one this entry
        // starts and not one started during setup.
        shadowOf(drawer).clearNextStartedActivities();
        entry.performClick();
        Intent started = shadowOf(drawer).getNextStartedActivity();
        // Takes the first of the three extras that is set: an FAQ id, else an HTML content id,
        // else the pairing origin. If none is set, content is null and the string ends in "null".
        String content = started.getStringExtra("key_faq_id_to_display") != null ? started.getStringExtra("key_faq_id_to_display")
                : started.getStringExtra("key_html_content_id_to_display") != null ? started.getStringExtra("key_html_content_id_to_display")
                : started.getStringExtra("key_pairing_started_from");
        return started.getComponent().getClassName() + " " + content;
    }

    @Test
    public void eachEntryOpensItsTutorialFaqSectionOrPage() {
        NavigationDrawerBaseActivity drawer = Robolectric.buildActivity(NavigationDrawerBaseActivity.class, new Intent()
                .putExtra("current_household", household)
                .putExtra("base_activity_fragment_selected", NavigationDrawerBaseActivity.MENU_GUIDE_POSITION)).setup().get();
        ViewGroup rows = drawer.findViewById(R.id.container);
        // The rows are added after setup, so the test waits until all four are present before
        // reading them.
        Await.until(() -> rows.getChildCount() == 4);

        List<String> opened = new ArrayList<>();
        opened.add(opened(drawer, drawer.findViewById(R.id.first_weighting)));
        opened.add(opened(drawer, drawer.findViewById(R.id.first_measuring)));
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The title tells apart rows that start the same class, as in "My scale:
            // ...FaqActivity FAQ_SCALE" next to "My measuring tape: ...FaqActivity FAQ_TAPE".
            opened.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText() + ": " + opened(drawer, rows.getChildAt(i)));
        }
        // Sorts in natural order. The titles start with upper-case letters, which sort before the
        // lower-case package of the class names, so the four titled strings come first in the
        // expected list.
        opened.sort(null);

        assertEquals(Arrays.asList(
                "After-sales service: " + HTMLContentActivity.class.getName() + " SAV_1",
                "Moderation policy: " + HTMLContentActivity.class.getName() + " MODERATION_POLICY_1",
                "My measuring tape: " + FaqActivity.class.getName() + " FAQ_TAPE",
                "My scale: " + FaqActivity.class.getName() + " FAQ_SCALE",
                FirstWeighingActivity.class.getName() + " pairing_started_from_guide_fragment",
                FirstMeasuringHelpActivity.class.getName() + " pairing_started_from_guide_fragment"), opened);
    }
}
