package com.zensavo.bodypartner.discover.pagerfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.fragments.CustomFragment;
import com.zensavo.bodypartner.legacy.fragments.youtube.GSPlaybackEventListener;
import com.zensavo.bodypartner.legacy.fragments.youtube.YoutubeFragment;
import com.zensavo.bodypartner.legacy.fragments.youtube.YoutubeHelper;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;

/**
 * Fragment for the video discovery
 */
public class DiscoverYoutubeFragment extends CustomFragment implements View.OnClickListener, GSPlaybackEventListener {

    /**
     * Saved-state key recording whether the video had replaced the placeholder image.
     */
    private static final String IS_VIDEO_VISIBLE = "is_video_visible";
    private ImageView mImageView;
    private boolean mIsVideoVisible = false;
    /**
     * Set when the placeholder is tapped. The sync-end receiver starts the video only if this is
     * true, so a synchronization that ends for some other reason never starts playback.
     */
    private boolean mIsClickHappens = false;
    private String mVideoId;
    private WebView mWebView;
    private boolean mIsVideoInFullscreen = false;

    /**
     * Public constructor without any argument
     */
    public DiscoverYoutubeFragment() {
    }

    /**
     * Instantiate a new DiscoverYoutubeFragment
     *
     * @param drawableId Discover drawable resource id
     * @param titleId    Discover title strings resource id
     * @param textId     Discover text strings resource id
     * @param mVideoId   Youtube video id
     * @return DiscoverYoutubeFragment
     */
    public static DiscoverYoutubeFragment newInstance(int drawableId,
                                                      int titleId,
                                                      int textId,
                                                      String mVideoId) {

        // Instantiate a new fragment
        DiscoverYoutubeFragment fragment = new DiscoverYoutubeFragment();

        // Create and add the arguments
        Bundle args = new Bundle();
        args.putInt("content_drawable_id", drawableId);
        args.putInt("content_title_id", titleId);
        args.putInt("content_text_id", textId);
        // This key's spelling must stay identical to the read in onCreateView; change both
        // together or the id reads back as null.
        args.putString("disciver_youtube_video_id", mVideoId);
        fragment.setArguments(args);

        // Return the created fragment
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only visibility is saved. The video id comes back from the arguments, while the click
        // and fullscreen flags start again as false.
        outState.putBoolean(IS_VIDEO_VISIBLE, mIsVideoVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the fragment layout
        View view = inflater.inflate(R.layout.fragment_youtube_discover, container, false);

        mImageView = (ImageView) view.findViewById(R.id.iv_youtube_placeholder);
        mWebView = (WebView) view.findViewById(R.id.wv_youtube);

        Bundle args = getArguments();
        if (args == null) {

            // Return the inflated view
            return view;
        }

        // May be null or empty. A tap then requests a synchronization instead of playing.
        mVideoId = args.getString("disciver_youtube_video_id");

        // Check for the image resource id
        int drawable = args.getInt("content_drawable_id");
        FragmentActivity activity = getActivity();
        // When the drawable id is 0 the click listener is never set, so the placeholder cannot
        // start the video.
        if (drawable != 0 && activity != null) {

            // Display the discover image unless the video was visible when the state was saved,
            // otherwise start the video again
            boolean isVideoVisible = savedInstanceState != null && savedInstanceState.getBoolean(IS_VIDEO_VISIBLE, false);
            if (isVideoVisible && mVideoId != null && !mVideoId.isEmpty()) {
                startVideo();
            } else {
                mImageView.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), drawable, null));
            }
            mImageView.setOnClickListener(this);
        }

        // Check for the title resource id
        int title = args.getInt("content_title_id");
        if (title != 0) {

            // Display the discover title
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setTypeface(tfReg);
            titleView.setText(getString(title));
        }

        // Check for the text resource id
        int text = args.getInt("content_text_id");
        if (text != 0) {

            // Display the discover text
            TextView textView = (TextView) view.findViewById(R.id.message);
            textView.setTypeface(tfLight);
            textView.setText(getString(text));
        }

        // Return the inflated view
        return view;
    }

    /**
     * Load compatibility mode in the webView
     */
    private void loadCompatibilityMode() {
        // Offline, the web view is left untouched. startVideo has already hidden the placeholder
        // by this point.
        if (!Utils.Connectivity.isNetworkConnected()) {
            return;
        }
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload forwards to the String overload, so both give the
                // same answer.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());
        // Set before loadData so the page's scripts can run from the first load.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The HTML is built locally by YoutubeHelper from the video id and is loaded without a
        // base URL.
        mWebView.loadData(YoutubeHelper.getEmbedYoutubeWebViewHtml(mVideoId), "text/html", "utf-8");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause. A synchronization that
        // ends while the fragment is paused is not delivered here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver,
                new IntentFilter("key_dcp_synchronization_end"));
        if (mWebView != null) {
            // resumeTimers and pauseTimers act on every WebView in the process, not just this one.
            // The order here mirrors the reverse order in onPause.
            mWebView.resumeTimers();
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.pauseTimers();
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // The reference is cleared so that later onResume or onPause calls skip the destroyed
            // WebView.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_youtube_placeholder == v.getId()) {

            // activate flag
            mIsClickHappens = true;

            // check we have the id of the featured youtube video
            if (mVideoId == null || mVideoId.isEmpty()) {

                // try to get it through a content synchronization
                if (Utils.Connectivity.isNetworkConnected()) {
                    // mBroadcastReceiver checks for the same PLAYER_YOUTUBE_REQUEST_CODE.
                    DCPSynchronization.start(getContext(), DCPSynchronization.SYNCHRONIZATION_MODE.HTML_CONTENT_ONLY,
                            Constant.Synchronization.PLAYER_YOUTUBE_REQUEST_CODE);
                }
            } else {
                startVideo();
            }
        }
    }

    public boolean isVideoInFullscreen() {
        return mIsVideoInFullscreen;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // A missing extra reads as 0, which never matches PLAYER_YOUTUBE_REQUEST_CODE.
            int requestCode = intent.getIntExtra("key_request_code", 0);

            // check only the featured video synchronization result
            if (requestCode != Constant.Synchronization.PLAYER_YOUTUBE_REQUEST_CODE) {
                return;
            }

            // check the featured youtube video id is not empty
            String videoIdUpdated = BodyPartnerPreferences.getInstance().getYoutubeVideoIdDiscover();
            // With no earlier tap, or no id after the sync, the placeholder stays and nothing
            // plays.
            if (!mIsClickHappens || videoIdUpdated == null || videoIdUpdated.isEmpty()) {
                return;
            }

            // set the featured youtube video id
            mVideoId = videoIdUpdated;

            // start youtube view
            startVideo();
        }
    };

    /**
     * Start the YouTube video
     */
    private void startVideo() {
        // The placeholder is hidden on both paths, including when compatibility mode returns early
        // while offline.
        mImageView.setVisibility(View.GONE);
        if (YoutubeHelper.shouldUseYoutubeCompatibilityMode()) {
            loadCompatibilityMode();
        } else {
            // Create a new youtube fragment and put it in the fragment layout
            YoutubeFragment f = YoutubeFragment.newInstance(mVideoId,
                    updateView -> mIsVideoInFullscreen = updateView, false);
            f.addPlaybackEventListener(this);
            // replace rather than add, so starting again swaps in a new player instead of stacking
            // one. commit runs asynchronously.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_youtube, f)
                    .commit();
        }
        // Set even when compatibility mode loaded nothing because there was no connection.
        mIsVideoVisible = true;
    }

    @Override
    public String getSebAnaSectionLabel() {
        return null;
    }

    @Override
    public String getSebAnaElementType() {
        return null;
    }

    /**
     * Playback events have no effect in this fragment.
     */
    @Override
    public void onPlaying() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onBuffering(boolean buffering) {

    }

    @Override
    public void onSeekTo(int newPositionMillis) {

    }
}
