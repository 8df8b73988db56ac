/*
 * Gathers static helpers for showing YouTube videos, either as an HTML page that embeds the web
 * player or by starting a dedicated activity with the video id. shouldUseYoutubeCompatibilityMode
 * combines the key from getYoutubeApiKey with a check for the installed YouTube app to decide
 * whether compatibility mode is needed instead of the native player. The class holds no state of
 * its own; its only outside dependency is the application-wide context used for the package
 * lookup.
 */
package com.zensavo.bodypartner.legacy.fragments.youtube;

import android.content.Context;
import android.content.Intent;

import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.activities.GSYoutubeActivity;

import timber.log.Timber;

/**
 * Used to centralize some helpers of this package
 *
 */
public class YoutubeHelper {

    private static final String YOUTUBE_APPLICATION_PACKAGE = "com.google.android.youtube";

    /**
     * Template for String.format: each doubled percent sign prints as a single percent in the CSS,
     * and the one %s takes the video id inside the embed URL.
     */
    private static final String EMBED_YOUTUBE_HTML_CONTENT = "<html><head>" +
                                                             "<style> " +
                                                             "center { margin: 0 0 0 0; padding: 0 0 0 0; } " +
                                                             ".videoWrapper { position: relative; width: 100%%; height: 100%%; } " +
                                                             ".videoWrapper iframe { position: absolute; top: 0; left: 0; max-width: 100%%; width: auto; height: auto; } " +
                                                             "</style>" +
                                                             "</head><body>" +
                                                             "<div class='videoWrapper'> " +
                                                             "<iframe width='560' height='315' src='https://www.youtube.com/embed/%s' frameborder='0' allowfullscreen></iframe>" +
                                                             "</div>" +
                                                             "</body></html>";

    /**
     * Used return the Youtube embed player
     *
     * @param youtubeId : Id of the youtube video
     */
    public static String getEmbedYoutubeWebViewHtml(final String youtubeId) {
        // A null id is formatted as the text null.
        return String.format(EMBED_YOUTUBE_HTML_CONTENT, youtubeId);
    }

    /**
     * Uses the application-wide context rather than a caller's, and counts the app as present only
     * when a launch intent exists for its package.
     */
    private static boolean isYoutubeAppInstalled() {
        return BodyPartnerApp.bodyPartnerAppContext
                             .getPackageManager()
                             .getLaunchIntentForPackage(YOUTUBE_APPLICATION_PACKAGE) != null;
    }

    public static void launchYoutubeActivity(final Context context,
                                             final String youTubeId) {
        // Closing the activity when the video finishes is the default.
        launchYoutubeActivity(context, youTubeId, true);
    }

    public static void launchYoutubeActivity(final Context context,
                                             final String youTubeId,
                                             final boolean closeActivityOnVideoFinished) {
        final Intent intent = new Intent(context, GSYoutubeActivity.class);
        // The video id and the close flag travel as intent extras under fixed keys.
        intent.putExtra("YOUTUBE_ID", youTubeId);
        intent.putExtra("CLOSE_ACTIVITY_ON_VIDEO_FINISHED", closeActivityOnVideoFinished);
        context.startActivity(intent);
    }

    /**
     * Verify if youtube compatibility mode is required
     *
     * @return either the compatibility mode could be used or not.
     */
    public static boolean shouldUseYoutubeCompatibilityMode() {
        final String youtubeApiKey = getYoutubeApiKey();


        // Check for empty youtube_api_key
        if (youtubeApiKey.isEmpty()) {
            // Without a key the native player cannot start, so compatibility mode is forced.
            Timber.e("# shouldUseYoutubeCompatibilityMode : CONSTANT 'youtube_api_key' IS EMPTY (NOT OVERRIDED IN SPECIFIC) ! YOUTUBE NATIVE PLAYER WON'T WORK");
            return true;
        }

        // With a key present, compatibility mode is needed only when the YouTube app is missing.
        return !isYoutubeAppInstalled();
    }

    /**
     * Return the YouTube API key used by the native player.
     *
     * @return youtube_api_key value
     */
    public static String getYoutubeApiKey() {
        // Also passed to initialize in YoutubeFragment.onCreate, so changing it affects both the
        // native player and the check above.
        return "YOUR_YOUTUBE_API_KEY";
    }
}
