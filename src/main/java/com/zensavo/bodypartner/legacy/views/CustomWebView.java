/*
 * Shows HTML strings in a web view. The four-argument loadData can wrap a bare fragment in a page
 * template and then calls the overridden three-argument loadData. That method installs a client
 * that sends links ending in .mp4 to an external video viewer, turns on JavaScript and loads the
 * content with no base URL.
 */
package com.zensavo.bodypartner.legacy.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends WebView {
    public CustomWebView(final Context context) {
        this(context, null);
    }

    public CustomWebView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadData(String data, String mimeType, String encoding, boolean parity) {
        if (data != null) {
            String templateHTML = "";

            // Wrapping happens only when parity is true and either body tag is missing. For
            // example, "<p>Hi</p>" becomes a full document with a device-width viewport, and its
            // images are scaled down to fit the view.
            if (parity && (!data.matches(".*<body>.*") || !data.matches(".*</body>.*")))
                templateHTML = "<!doctype html><html><head><meta name=\"viewport\" content=\"width=device-width\"><style>img{max-width: 100%; width:auto; height: auto;}</style></head><body>" + data + "</body></html>";
            else templateHTML = data;
            loadData(templateHTML, mimeType, encoding);
        } else Log.e("#CustomWebView", "Trying to display HTML content which body is null");
    }

    @Override
    public void loadData(final String data, final String mimeType, final String encoding) {
        // A new client is installed on every load, so each load sets up link handling again.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view.getContext(), url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both the String and the WebResourceRequest forms of the callback are overridden
                // so that link handling is the same across API levels.
                return handleUrl(view.getContext(), request.getUrl().toString());
            }
        });

        setWebChromeClient(new WebChromeClient() {
        });

        getSettings().setJavaScriptEnabled(true);
        // Unlike WebView.loadData, loadDataWithBaseURL takes the HTML as plain text without
        // encoding it first.
        super.loadDataWithBaseURL(null, data, mimeType, encoding, null);
    }

    private boolean handleUrl(Context cxt, String url) {
        // Returning true keeps the link out of this view. A link ending in "clip.mp4" opens a
        // video app, while one ending in "clip.mp4?x=1" does not match and loads here.
        if (url != null && url.endsWith(".mp4")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");
            cxt.startActivity(intent);
            return true;
        }

        return false;
    }
}
