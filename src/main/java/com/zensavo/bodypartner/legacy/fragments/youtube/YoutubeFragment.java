package com.zensavo.bodypartner.legacy.fragments.youtube;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.OnFullscreenListener;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A class where Youtube video is displayed, this class extends YouTubePlayerSupportFragment, and implements OnInitializedListener to handle some
 * Youtube player states.
 *
 */
public class YoutubeFragment extends YouTubePlayerSupportFragment implements OnInitializedListener, PlaybackEventListener {

    protected static final String KEY_VIDEO_ID = "VIDEO_ID";
    protected static final String KEY_FULLSCREEN = "FULLSCREEN";

    // Fullscreen listener of this instance, set by newInstance
    private OnFullscreenListener mOnFullscreenListener;

    // Youtube video id
    protected String mVideoId;
    // Listener that is implemented by the Activity
    protected OnNativeYoutubePlayerFail mInitializationFailureListener;
    // Reference of the YouTubePlayer
    protected YouTubePlayer mPlayer;
    // Whether the video should be displayed in fullscreen mode
    protected boolean mFullscreen;

    // Indicate if the app currently play a video
    protected boolean mIsVideoPlaying;

    // Observers
    protected CopyOnWriteArraySet<GSPlaybackEventListener> mPlaybackListeners = new CopyOnWriteArraySet<>();

    /**
     * Create new instance of the Fragment
     *
     * @param videoId            : Youtube video id to play in this view
     * @param onFullscreenListener : Logic to execute when the video is in fullscreen mode
     * @param isFullscreen       : Indicate the current state of the video
     * @return Youtube Fragment
     */
    public static YoutubeFragment newInstance(String videoId, OnFullscreenListener onFullscreenListener, boolean isFullscreen) {

        YoutubeFragment fragment = new YoutubeFragment();
        // The listener belongs to this instance only.
        fragment.mOnFullscreenListener = onFullscreenListener;

        Bundle bundle = new Bundle();
        bundle.putString(KEY_VIDEO_ID, videoId);
        bundle.putBoolean(KEY_FULLSCREEN, isFullscreen);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, mVideoId stays null and mFullscreen stays false.
            mVideoId = getArguments().getString(KEY_VIDEO_ID);
            mFullscreen = getArguments().getBoolean(KEY_FULLSCREEN, false);
        }
        // The outcome arrives on this fragment through onInitializationSuccess or
        // onInitializationFailure.
        initialize(YoutubeHelper.getYoutubeApiKey(), this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast the container Activity to OnNativeYoutubePlayerFail, if it doesn't
        // implement it only log a warning.
        try {
            // If the Activity does not implement the interface, the listener stays null and
            // initialization failures are only logged.
            mInitializationFailureListener = (OnNativeYoutubePlayerFail) getActivity();
        } catch (final ClassCastException e) {
            Log.w(YoutubeFragment.class.getName(), "Activity [" + getActivity() + "] doesn't implement OnNativeYoutubePlayerFail interface !");
            e.printStackTrace();
        }

    }

    /**
     * Register a playback event listener.
     *
     * @param playbackEventListener the listener to register
     */
    public void addPlaybackEventListener(GSPlaybackEventListener playbackEventListener) {
        // Registering the same listener twice keeps a single entry. Listeners may add or remove
        // themselves during a callback, because iteration runs over a snapshot of the set.
        mPlaybackListeners.add(playbackEventListener);
    }

    /**
     * Unregister a playback event listener.
     *
     * @param playbackEventListener the listener to unregister
     */
    public void removePlaybackEventListener(GSPlaybackEventListener playbackEventListener) {
        mPlaybackListeners.remove(playbackEventListener);
    }

    /**
     * The success for Youtube player initialization
     */
    @Override
    public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean restored) {
        mPlayer = player;

        // This is null when newInstance was given no fullscreen listener.
        if (mOnFullscreenListener != null) {
            player.setOnFullscreenListener(mOnFullscreenListener);
        }

        mPlayer.setPlaybackEventListener(this);
        // Only load the video when the player wasn't restored
        if (!restored) {
            // A restored player keeps its own fullscreen state and video. Calling loadVideo again
            // here would start the video over.
            mPlayer.setFullscreen(mFullscreen);
            mPlayer.loadVideo(mVideoId);
        }
    }

    /**
     * The failure of a Youtube Player initalization
     */
    @Override
    public void onInitializationFailure(Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Log in order to have informations on this fail here
        Log.e(getClass().getName(), "# YoutubeFragment # onInitializationFailure : youTubeInitializationResult = [" + youTubeInitializationResult + "]");

        // Notify the Activity integration Fragment
        if (mInitializationFailureListener != null) {
            mInitializationFailureListener.onYoutubePlayerInitializationFail();
        }
    }

    /**
     * Mark the video as not playing when the fragment is paused
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that a later onStopped from the player is not forwarded to listeners.
        mIsVideoPlaying = false;
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            // mPlayer is set only after a successful initialization, hence the null check. The
            // player is released before super.onDestroy.
            mPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Fires when playback has started.
     */
    @Override
    public void onPlaying() {
        mIsVideoPlaying = true;
        for (GSPlaybackEventListener listener : mPlaybackListeners) {
            listener.onPlaying();
        }
    }

    /**
     * Fires when playback has paused.
     */
    @Override
    public void onPaused() {
        mIsVideoPlaying = false;
        for (GSPlaybackEventListener listener : mPlaybackListeners) {
            listener.onPaused();
        }
    }

    /**
     * Fires when playback has stopped.
     */
    @Override
    public void onStopped() {
        // A stop is forwarded once after playback. It is not forwarded when the video or the
        // fragment was paused first.
        if (mIsVideoPlaying) {
            mIsVideoPlaying = false;
            for (GSPlaybackEventListener listener : mPlaybackListeners) {
                listener.onStopped();
            }
        }
    }

    /**
     * Fires when playback is buffering.
     */
    @Override
    public void onBuffering(boolean isBuffering) {
        for (GSPlaybackEventListener listener : mPlaybackListeners) {
            listener.onBuffering(isBuffering);
        }
    }

    /**
     * Fires when seeking to a timestamp within the video.
     *
     * @param timestamp the timestamp in the video being seeked to
     */
    @Override
    public void onSeekTo(int timestamp) {
        for (GSPlaybackEventListener listener : mPlaybackListeners) {
            listener.onSeekTo(timestamp);
        }
    }
}
