/*
 * Plays a YouTube video full screen in one of two ways. It uses a native YoutubeFragment by
 * default. It switches to a WebView loaded with embed HTML when YoutubeHelper asks for
 * compatibility mode, or when the native player fails to start. The video id and the
 * close-on-finish flag come from intent extras. The lifecycle callbacks pause, resume and destroy
 * the WebView only once compatibility mode has created it. A stop event from the native player can
 * also close the activity.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.fragments.youtube.GSPlaybackEventListener;
import com.zensavo.bodypartner.legacy.fragments.youtube.OnNativeYoutubePlayerFail;
import com.zensavo.bodypartner.legacy.fragments.youtube.YoutubeFragment;
import com.zensavo.bodypartner.legacy.fragments.youtube.YoutubeHelper;

public class GSYoutubeActivity extends BleActivity implements OnNativeYoutubePlayerFail, GSPlaybackEventListener
{
    public static final String KEY_YOUTUBE_ID = "YOUTUBE_ID";
    public static final String KEY_CLOSE_ACTIVITY_ON_VIDEO_FINISHED = "CLOSE_ACTIVITY_ON_VIDEO_FINISHED";

    /**
     * Defaults to false when the extra is absent, so the activity stays open after playback ends.
     */
    protected boolean mCloseActivityOnVideoFinished;
    protected String mVideoId;
    /**
     * Stays null unless compatibility mode was loaded; each lifecycle method checks it before use.
     */
    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube);

        mVideoId = getIntent().getStringExtra(KEY_YOUTUBE_ID);
        mCloseActivityOnVideoFinished = getIntent().getBooleanExtra(KEY_CLOSE_ACTIVITY_ON_VIDEO_FINISHED, false);
        if(YoutubeHelper.shouldUseYoutubeCompatibilityMode())
        {
            loadCompatibilityMode();
        }
        else
        {
            // The fragment reports playback events back to this activity through the listener,
            // which is how onStopped can close the screen.
            YoutubeFragment youtubeFragment = YoutubeFragment.newInstance(mVideoId, null, true);
            youtubeFragment.addPlaybackEventListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_youtube_activity, youtubeFragment).commit();
        }
    }

    protected void loadCompatibilityMode()
    {
        mWebView = (WebView) findViewById(R.id.wb_youtube);
        mWebView.setVisibility(View.VISIBLE);
        // A background color of 0 is fully transparent.
        mWebView.setBackgroundColor(0);
        mWebView.setWebViewClient(new WebViewClient()
        {
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                // On newer API levels the request-based overload delegates to the string overload,
                // so both follow one rule.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false lets the WebView load every URL itself instead of handing it to
                // another app.
                return false;
            }
        });
        // JavaScript and a WebChromeClient are enabled so the embedded player page can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadData(YoutubeHelper.getEmbedYoutubeWebViewHtml(mVideoId), "text/html", "utf-8");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(mWebView != null)
        {
            mWebView.onPause();
            // pauseTimers applies to all WebViews in the process, so it is paired with
            // resumeTimers in onResume.
            mWebView.pauseTimers();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //hide navigation bar for youtube
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if(mWebView != null)
        {
            mWebView.resumeTimers();
            mWebView.onResume();
        }
    }

    @Override
    protected void onDestroy()
    {
        // The WebView is destroyed and cleared before super.onDestroy runs.
        if(mWebView != null)
        {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onYoutubePlayerInitializationFail()
    {
        // The failed native fragment is removed from its container before falling back to the
        // WebView, which is a separate view.
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fl_youtube_activity)).commit();
        loadCompatibilityMode();
    }

    @Override
    public void onPlaying()
    {
    }

    @Override
    public void onPaused()
    {
    }

    @Override
    public void onStopped()
    {
        // A stopped video closes the activity only when the caller asked for that through the
        // intent extra.
        if(mCloseActivityOnVideoFinished)
        {
            finish();
        }
    }

    @Override
    public void onBuffering(boolean b)
    {
    }

    @Override
    public void onSeekTo(int i)
    {
    }

    @Override
    public String getSebAnaElementType()
    {
        return null;
    }

    @Override
    public String getSebAnaSectionLabel()
    {
        return null;
    }
}
