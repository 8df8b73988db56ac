/*
 * Loads one content item for the detail screen, decides how the view renders it, then reports a
 * page-load analytics event. setContentDetailId must run before loadContentDetail. queryContent
 * asks the data source asynchronously, and the callback goes on to showContent or showNoContent.
 * Each step checks view.isActive again because the callback can arrive after the view is gone.
 */
package com.zensavo.mod.content.ui.contentdetail

import com.zensavo.mod.content.data.ContentDataSource
import com.zensavo.mod.content.data.model.ContentObject
import com.zensavo.mod.content.data.model.ContentType
import com.zensavo.mod.content.util.FileType
import com.zensavo.modeventcollector.GSEventCollector
import com.zensavo.modeventcollector.events.GSPageLoadEvent
import timber.log.Timber

/**
 * Presenter for the content detail view
 */
internal class ContentDetailPresenter(
    private val contentDataSource: ContentDataSource,
    private val view: ContentDetailContract.View,
    private var contentId: String?,
    private val contentType: ContentType,
    private val gsEventCollector: GSEventCollector?
) : ContentDetailContract.Presenter {

    override fun loadContentDetail() {
        queryContent()
    }

    override fun setContentDetailId(contentId: String?) {
        this.contentId = contentId
    }

    private fun queryContent() {
        if (!view.isActive()) {
            return
        }

        // A missing or empty id skips the query entirely, so the loading indicator is never turned
        // on and the view stays unchanged.
        if (null == this.contentId || this.contentId!!.isEmpty()) {
            return
        }

        view.setLoadingIndicator(true)

        contentDataSource.getContentDetail(
            contentId,
            object : ContentDataSource.GetContentCallback {
                override fun onContentLoaded(loadedContentObject: ContentObject) {
                    showContent(loadedContentObject)
                }

                override fun onDataNotAvailable(t: Throwable) {
                    Timber.i(t)
                    showNoContent()
                }
            })
    }

    private fun showContent(contentObject: ContentObject) {
        if (!view.isActive()) {
            return
        }

        view.setLoadingIndicator(false)

        val externalLink = contentObject.externalLink

        // Content with no external link is rendered from its own fields; otherwise the link itself
        // is loaded as a URL.
        if (externalLink.isNullOrBlank()) {
            view.loadWebViewFromContent(contentObject)
        } else {
            // get url for embedding in a web view
            val url = when (FileType.getValueFromFileName(externalLink)) {
                FileType.PDF -> {
                    // When FileType classifies the link as PDF, the link is appended to the viewer
                    // prefix so the web view shows it embedded; any other link is loaded
                    // unchanged.
                    PDF_URL + externalLink
                }
                else -> externalLink
            }

            view.loadWebViewFromUrl(url)
        }

        // Send page load
        sendAnalyticsPageLoad(contentObject)
    }

    private fun showNoContent() {
        if (!view.isActive()) {
            return
        }
        view.showNoContent()
    }

    private fun sendAnalyticsPageLoad(content: ContentObject) {
        val id = content.id
        val title = content.title

        // Both id and title are required for the event; if either is missing, no analytics are
        // sent.
        if (id == null || title == null) {
            return
        }

        // Content types not listed here return early and produce no page-load event.
        val elementType = when (this.contentType) {
            ContentType.FAQ -> {
                "Help_Faq_Page"
            }
            ContentType.MANUAL -> {
                "Help_Manual_Detail"
            }
            ContentType.PERSONAL_DATA,
            ContentType.LEGAL_NOTICES,
            ContentType.TOU-> {
                "Account_Legal_Content"
            }
            ContentType.WEBVIEW_FAQ -> {
                "Help_Faq_Page"
            }
            else ->
                return
        }

        val pageLoadEvent = GSPageLoadEvent(
            "HELP",
            elementType,
            id,
            title
        )
        gsEventCollector?.collectPageLoad(pageLoadEvent)
    }

    companion object {

        val PDF_URL = "https://drive.google.com/viewerng/viewer?embedded=true&url="
    }
}
