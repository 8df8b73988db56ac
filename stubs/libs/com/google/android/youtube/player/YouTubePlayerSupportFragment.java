/*
 * Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, on no registry; it needs the
 * YouTube app). The player is a plain view that names the loaded video; loading a video starts "playing" it,
 * as the real player does, and nothing is streamed.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private final PlainPlayer player = new PlainPlayer();
    private TextView playerView;

    public YouTubePlayerSupportFragment() {
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Success is reported at once on the calling thread, for any key; the real fragment
        // initializes asynchronously and can report a failure, such as an invalid developer key.
        listener.onInitializationSuccess(this, player, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = new TextView(inflater.getContext());
        playerView.setGravity(Gravity.CENTER);
        player.show();
        return playerView;
    }

    @Override
    public void onDestroyView() {
        playerView = null;
        super.onDestroyView();
    }

    private final class PlainPlayer implements YouTubePlayer {
        private OnFullscreenListener fullscreenListener;
        private PlaybackEventListener playbackListener;
        private boolean fullscreen;
        private String videoId;

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen;
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            }
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            show();
            if (playbackListener != null) {
                // Only onPlaying fires; buffering, pause and seek events never come here.
                playbackListener.onPlaying();
            }
        }

        @Override
        public void release() {
            if (videoId != null && playbackListener != null) {
                playbackListener.onStopped();
            }
            videoId = null;
            playbackListener = null;
            fullscreenListener = null;
        }

        void show() {
            if (playerView != null) {
                playerView.setText(videoId == null ? "YouTube" : "YouTube video " + videoId);
            }
        }
    }
}
