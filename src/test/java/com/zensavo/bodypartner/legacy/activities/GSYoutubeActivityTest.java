/*
 * Checks how the video player screen chooses between a web embed and a native player fragment,
 * depending on whether a launchable YouTube app is registered with the package manager. The helper
 * play() opens the player the way a help link does: it calls YoutubeHelper.launchYoutubeActivity
 * from a bare host activity, then builds the player from the intent that call started, so the
 * player gets the same extras. The order inside the test matters, because the web case must run
 * before the YouTube launcher is registered and the native case after it.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.fragments.youtube.YoutubeFragment;
import com.zensavo.bodypartner.legacy.fragments.youtube.YoutubeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class GSYoutubeActivityTest {

    /** The player screen as a help page's video link opens it. */
    private static GSYoutubeActivity play(String videoId) {
        // A plain FragmentActivity only serves as the context the helper starts from; nothing in
        // its layout is used.
        FragmentActivity help = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The helper starts the activity instead of returning one, so the started intent is read
        // back from the host's shadow on the next line.
        YoutubeHelper.launchYoutubeActivity(help, videoId);
        return Robolectric.buildActivity(GSYoutubeActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theWebEmbedPlaysWithoutTheYoutubeAppAndTheNativePlayerWithIt() {
        // No YouTube app is registered yet, so the player falls back to its WebView.
        GSYoutubeActivity embed = play("en-help-weight");
        WebView page = embed.findViewById(R.id.wb_youtube);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The embed URL is built from the id carried by the intent and is single-quoted inside the
        // HTML that is loaded.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("src='https://www.youtube.com/embed/en-help-weight'"));
        // In the web case no fragment sits in the player's container.
        assertNull(embed.getSupportFragmentManager().findFragmentById(R.id.fl_youtube_activity));

        // Registering the activity together with a MAIN/LAUNCHER filter makes the YouTube package
        // look installed and launchable, which is what changes the player's choice below.
        ComponentName youtube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.HomeActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(youtube);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(youtube, launcher);

        GSYoutubeActivity player = play("en-help-weight");
        YoutubeFragment nativePlayer = (YoutubeFragment) player.getSupportFragmentManager().findFragmentById(R.id.fl_youtube_activity);
        // The fragment's view is a TextView naming the id, which shows that the id reached the
        // native player.
        assertEquals("YouTube video en-help-weight", ((TextView) nativePlayer.getView()).getText().toString());
        // The WebView is still in the layout, but nothing has been loaded into it.
        assertNull(shadowOf((WebView) player.findViewById(R.id.wb_youtube)).getLastLoadData());
    }
}
