/*
 * A coaching web view that checks a URL with a background HEAD request before it shows it. A
 * status below 400 loads the page. A status of 400 or above asks the fragment interface for an
 * HTTP dialog, and an I/O failure asks it for a connection dialog. Closing either dialog pops the
 * fragment. The client also stops loading when the main frame fails or returns 400 or above. The
 * fragment interface must be set before loadCoachingLight whenever the check can fail.
 */
package com.zensavo.bodypartner.legacy.views;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zensavo.bodypartner.legacy.enums.LightCoachConnexionState;
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment;
import com.zensavo.bodypartner.legacy.listeners.LightCoachingFragmentInterface;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

public class LightCoachWebView extends WebView {

    private LightCoachingFragmentInterface mLightCoachingFragmentInterface;

    private static final int HTTP_400_CODE = 400;

    /**
     * Chains through the other constructors, and the three-argument one already calls initClient.
     * The client and settings are therefore installed three times here and twice in the
     * two-argument constructor, each time with the same values.
     */
    public LightCoachWebView(final Context pContext) {

        this(pContext, null);
        initClient();
    }

    public LightCoachWebView(final Context pContext, final AttributeSet pAttrs) {

        this(pContext, pAttrs, 0);
        initClient();
    }

    public LightCoachWebView(final Context pContext, final AttributeSet pAttrs, final int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        initClient();
    }

    public void initClient() {
        setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(final WebView pView, final WebResourceRequest pRequest, final WebResourceError pError) {
                super.onReceivedError(pView, pRequest, pError);

                // Only a failed main page stops loading; a failed image or script lets the rest of
                // the page load.
                if (pRequest.isForMainFrame()) {
                    pView.stopLoading();
                }
            }

            @Override
            public void onReceivedHttpError(final WebView pView, final WebResourceRequest pRequest, final WebResourceResponse pErrorResponse) {

                super.onReceivedHttpError(pView, pRequest, pErrorResponse);

                // Stop loading on main frame HTTP error
                if (pErrorResponse.getStatusCode() >= HTTP_400_CODE && pRequest.isForMainFrame()) {
                    pView.stopLoading();
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {
        });

        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent pEvent) {
        // Asks parent views not to intercept touches, so a scrolling container does not take
        // gestures meant for the page.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(pEvent);
    }

    public void loadCoachingLight(final Uri pUri) {
        // The network check runs off the UI thread; the page loads later in onPostExecute, back on
        // the UI thread.
        new ConnexionVerificationTask(pUri.toString(), this).execute();
    }

    public void setLightCoachingFragmentInterface(final LightCoachingFragmentInterface pLightCoachingFragmentInterface) {
        mLightCoachingFragmentInterface = pLightCoachingFragmentInterface;
    }

    public LightCoachingFragmentInterface getLightCoachingFragmentInterface() {
        return mLightCoachingFragmentInterface;
    }

    private static final class ConnexionVerificationTask extends AsyncTask<Void, Boolean, LightCoachConnexionState> {

        private final String mUri;
        /**
         * Held weakly so that a pending check does not keep a closed view in memory.
         */
        private WeakReference<LightCoachWebView> mLightCoachingWebView;

        ConnexionVerificationTask(final String pUri, final LightCoachWebView pLightCoachingWebView) {

            super();
            mUri = pUri;
            mLightCoachingWebView = new WeakReference<>(pLightCoachingWebView);
        }

        @Override
        protected LightCoachConnexionState doInBackground(final Void... pVoids) {

            // This static setting applies to every HttpURLConnection created afterwards in the
            // process. Because of it, a redirect status such as 302 is read as it stands and
            // counts as found.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(mUri).openConnection();
                // HEAD fetches only the status line and headers, not the page body.
                con.setRequestMethod("HEAD");
                con.setRequestProperty("Accept-Encoding", "");
                // For example, 200 and 302 map to RESSOURCE_FOUND, while 404 and 500 map to
                // RESSOURCE_NOT_FOUND.
                return (con.getResponseCode() < HTTP_400_CODE) ? LightCoachConnexionState.RESSOURCE_FOUND : LightCoachConnexionState.RESSOURCE_NOT_FOUND;
            } catch (IOException pE) {
                Timber.e(pE);
                // Any IOException maps to NO_INTERNET, including a timeout or a malformed URL,
                // since MalformedURLException is an IOException.
                return LightCoachConnexionState.NO_INTERNET;
            } finally {
                if (con != null) {
                    // Runs on every path, so the connection is closed whether the check succeeds
                    // or throws.
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(final LightCoachConnexionState pState) {

            super.onPostExecute(pState);

            // The view may have been released while the check was running
            if (mLightCoachingWebView.get() == null) {
                return;
            }

            if (LightCoachConnexionState.RESSOURCE_FOUND == pState) {
                // Loads the original URI, so the WebView follows any redirect itself.
                mLightCoachingWebView.get().loadUrl(mUri);
            } else if (LightCoachConnexionState.RESSOURCE_NOT_FOUND == pState) {
                // The dialog comes from the interface set on the view, which must be present at
                // this point.
                CustomDialogFragment coachingLightHttpDialogFragment = mLightCoachingWebView.get().getLightCoachingFragmentInterface().showHttpDialog();
                dismissFragmentPopup(coachingLightHttpDialogFragment);
            } else if (LightCoachConnexionState.NO_INTERNET == pState) {
                CustomDialogFragment coachingLightFetchErrorDialogFragment = mLightCoachingWebView.get().getLightCoachingFragmentInterface().showConnexionDialog();
                dismissFragmentPopup(coachingLightFetchErrorDialogFragment);
            }
        }

        private void dismissFragmentPopup(CustomDialogFragment pDialogFragment) {
            pDialogFragment.setOnDismissDialogFragmentListener(() -> {
                // The view is looked up again when the dialog closes, since it may have been
                // released while the dialog was open.
                LightCoachWebView webView = mLightCoachingWebView.get();
                if (webView != null) {
                    webView.getLightCoachingFragmentInterface().popFragment();
                }
            });
        }
    }
}
