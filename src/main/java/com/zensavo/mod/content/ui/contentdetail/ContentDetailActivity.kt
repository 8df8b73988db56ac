/*
 * Shows one content in a web view, doing what the presenter asks. onCreate reads the id, type and
 * title that ContentNavigator passes, and builds the presenter from ContentApi's repository and
 * event collector. onResume then asks it to load, so the content is read again each time the
 * screen comes back. The view reports itself active only between onResume and onPause, which lets
 * the presenter check whether the screen is still showing.
 */
package com.zensavo.mod.content.ui.contentdetail

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.zensavo.mod.content.R
import com.zensavo.mod.content.api.ContentApi
import com.zensavo.mod.content.data.model.ContentObject
import com.zensavo.mod.content.data.model.ContentType
import com.zensavo.mod.content.ui.ContentNavigator

/**
 * Shows one content: its body, or the page its link points to.
 */
class ContentDetailActivity : AppCompatActivity(), ContentDetailContract.View {

    private lateinit var presenter: ContentDetailContract.Presenter
    private lateinit var webView: WebView
    private lateinit var progress: View
    private lateinit var empty: View
    private var active = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_activity_content_detail)
        title = intent.getStringExtra(ContentNavigator.EXTRA_TITLE)
        webView = findViewById(R.id.content_webview)
        progress = findViewById(R.id.content_progress)
        empty = findViewById(R.id.content_empty)

        val contentApi = ContentApi.getInstance()
        // The type extra is cast without a null check, so this screen must be started with one, as
        // ContentNavigator does.
        presenter = ContentDetailPresenter(
            contentApi.contentsRepository,
            this,
            intent.getStringExtra(ContentNavigator.EXTRA_CONTENT_ID),
            intent.getSerializableExtra(ContentNavigator.EXTRA_CONTENT_TYPE) as ContentType,
            contentApi.moduleConfiguration.eventCollector
        )
    }

    override fun onResume() {
        super.onResume()
        active = true
        presenter.loadContentDetail()
    }

    override fun onPause() {
        active = false
        super.onPause()
    }

    override fun isActive() = active

    override fun setLoadingIndicator(active: Boolean) {
        progress.visibility = if (active) View.VISIBLE else View.GONE
    }

    override fun loadWebViewFromContent(content: ContentObject) {
        // A null body is shown as an empty page rather than failing.
        webView.loadDataWithBaseURL(null, content.body ?: "", "text/html", "UTF-8", null)
    }

    override fun loadWebViewFromUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun showNoContent() {
        // Hides the progress too, so the empty state never shows under a spinning indicator.
        progress.visibility = View.GONE
        empty.visibility = View.VISIBLE
    }
}
