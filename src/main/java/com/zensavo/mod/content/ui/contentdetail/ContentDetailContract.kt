/*
 * Splits the detail screen into a View that shows loading, a content body, a URL or an empty
 * state, and a Presenter that the view drives through loadContentDetail.
 */
package com.zensavo.mod.content.ui.contentdetail

import com.zensavo.mod.content.data.model.ContentObject

/**
 * Contract of the content detail screen.
 */
interface ContentDetailContract {

    interface View {
        fun isActive(): Boolean

        fun setLoadingIndicator(active: Boolean)

        fun loadWebViewFromContent(content: ContentObject)

        fun loadWebViewFromUrl(url: String)

        fun showNoContent()
    }

    interface Presenter {
        fun loadContentDetail()

        fun setContentDetailId(contentId: String?)
    }
}
