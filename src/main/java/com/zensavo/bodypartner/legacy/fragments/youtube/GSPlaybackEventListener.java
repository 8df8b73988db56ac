package com.zensavo.bodypartner.legacy.fragments.youtube;

/**
 * The listener interface for receiving playback events.
 * The class that is interested in processing a playback
 * event implements this interface, and the object created
 * with that class is registered with a component using the
 * component's addPlaybackEventListener method. When
 * the playback event occurs, that object's appropriate
 * method is invoked.
 */
public interface GSPlaybackEventListener {

    /**
     * Callbacks forwarded by YoutubeFragment from the YouTube player's playback events.
     */
    void onPlaying();

    void onPaused();

    /**
     * Delivered only when the video was playing just before the stop.
     */
    void onStopped();

    void onBuffering(boolean isBuffering);

    void onSeekTo(int i);
}
