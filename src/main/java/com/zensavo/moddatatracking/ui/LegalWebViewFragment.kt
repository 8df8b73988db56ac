/*
 * Shows a legal page in a WebView and turns what happens there into a result for the hosting
 * activity. loadUrl takes the URL from the view model's single-value stream. The WebViewClient
 * passes each navigation to the view model's shouldOverrideUrlLoading, and the view model's
 * currentUrlParsingState then chooses success, error, or going back. Loading errors open a retry
 * dialog, and cancelling that dialog finishes with the cancelled code. Every close path goes
 * through finishOn, which destroys the WebView before setting the result.
 */
package com.zensavo.moddatatracking.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class LegalWebViewFragment : Fragment(R.layout.fragment_legal_webiew) {

    private val legalViewModel: LegalWebViewViewModel by viewModel()

    private var errorDialog: AlertDialog? = null
    /**
     * Set in onStop when the dialog was visible, because onStop dismisses it; onStart shows it
     * again once and clears the flag.
     */
    private var reshowErrorDialog = false
    /**
     * Subscription from loadUrl, disposed in onDestroyView so a late URL or error no longer
     * reaches the destroyed views.
     */
    private var urlDisposable: Disposable? = null

    private lateinit var progressBar: ProgressBar
    private lateinit var contentWebView: WebView

    companion object {
        fun newInstance() = LegalWebViewFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBar = view.findViewById(R.id.pb_webview)
        contentWebView = view.findViewById(R.id.wv_content)

        contentWebView.settings.apply {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            builtInZoomControls = true
            displayZoomControls = false
            @SuppressLint("SetJavaScriptEnabled")
            javaScriptEnabled = true
        }

        contentWebView.webViewClient = getWebViewClient()

        // Loading starts before the observer is attached; both are tied to this view's lifecycle.
        loadUrl()
        manageWebViewCloseDown()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered with this fragment as lifecycle owner, so Back is handled here only while the
        // fragment is started: it walks WebView history first and then finishes as cancelled.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onWebViewBack()
            }
        }
        activity?.onBackPressedDispatcher?.addCallback(this, callback)
    }

    override fun onStart() {
        super.onStart()
        if (reshowErrorDialog) {
            reshowErrorDialog = false
            displayErrorDialog()
        }
    }

    override fun onStop() {
        super.onStop()
        // isShowing must be read before dismissDialog below, or it would always be false.
        reshowErrorDialog = errorDialog?.isShowing == true
        dismissDialog()
    }

    override fun onDestroyView() {
        urlDisposable?.dispose()
        super.onDestroyView()
    }

    private fun manageWebViewCloseDown() {
        // GoBackOrQuit reuses the Back key handling, so it steps back in history when possible and
        // otherwise closes as cancelled.
        legalViewModel.currentUrlParsingState.observe(
            viewLifecycleOwner,
            Observer { resultParsing ->
                when (resultParsing) {
                    ResultUrlParsing.Error -> closeOnError()
                    ResultUrlParsing.GoBackOrQuit -> onWebViewBack()
                    ResultUrlParsing.Success -> closeOnSuccess()
                }
            }
        )
    }

    private fun getWebViewClient() = object : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // A new page load clears any error dialog still showing, for example after a retry.
            dismissDialog()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Only swaps the progress bar for the WebView; the page load itself is not stopped.
            stopLoading()
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // Negative codes are the WebViewClient.ERROR_* loading failures
            if (error != null && error.errorCode < 0 && request?.isForMainFrame == true) {
                displayErrorDialog()
            }
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(
                view,
                errorCode,
                description,
                failingUrl
            )
            // This older overload has no request to check, so every error it reports shows the
            // dialog.
            displayErrorDialog()
        }

        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Returning true stops the WebView from loading that URL itself; a null request yields
            // false and the load proceeds.
            return request?.let { legalViewModel.shouldOverrideUrlLoading(request.url) } ?: false
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return url?.let {
                legalViewModel.shouldOverrideUrlLoading(Uri.parse(it))
            } ?: false
        }

    }

    private fun displayErrorDialog() {
        context?.let {
            // Repeated errors must not stack several dialogs.
            if (errorDialog?.isShowing == true)
                return

            errorDialog = AlertDialog.Builder(it)
                .setTitle(R.string.data_tracking_no_connectivity_alert_title)
                .setMessage(R.string.data_tracking_no_connectivity_alert_message)
                .setPositiveButton(R.string.data_tracking_no_connectivity_alert_button) { _, _ ->
                    tryToReload()
                }
                .setOnCancelListener(DialogInterface.OnCancelListener { closeOnAbort() })
                .show()
        }
    }

    private fun tryToReload() {
        dismissDialog()
        // onPageFinished later reverses these visibilities.
        contentWebView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        loadUrl()
    }

    private fun dismissDialog() {
        errorDialog?.dismiss()
    }

    private fun loadUrl() {
        // doOnSuccess logs before observeOn, so logging runs on the upstream thread while the
        // WebView is only touched on the main thread.
        urlDisposable = (
            legalViewModel.webViewUrl
                .doOnSuccess { Timber.d(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        Timber.e(it)
                        stopLoading()
                        closeOnError()
                    },
                    onSuccess = {
                        contentWebView.loadUrl(it, null)
                    }
                ))
    }

    private fun stopLoading() {
        progressBar.visibility = View.GONE
        contentWebView.visibility = View.VISIBLE
    }

    private fun closeOnSuccess() {
        finishOn(LegalWebViewActivity.RESULT_SUCCESS)
    }

    private fun closeOnAbort() {
        finishOn(LegalWebViewActivity.RESULT_CANCELLED)
    }

    private fun closeOnError() {
        finishOn(LegalWebViewActivity.RESULT_ERROR)
    }

    private fun finishOn(result: Int) {
        // The WebView is destroyed even if the activity is already gone; in that case no result is
        // set.
        contentWebView.destroy()
        activity?.let {
            it.setResult(
                Activity.RESULT_OK,
                Intent().putExtra(LegalWebViewActivity.EXTRA_RESULT, result)
            )
            it.finish()
        }
    }

    private fun onWebViewBack() {
        if (contentWebView.canGoBack()) {
            contentWebView.goBack()
        } else {
            closeOnAbort()
        }
    }
}
