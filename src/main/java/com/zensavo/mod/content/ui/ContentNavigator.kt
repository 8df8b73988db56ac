package com.zensavo.mod.content.ui

import android.app.Activity
import android.content.Intent
import com.zensavo.mod.content.data.model.ContentType
import com.zensavo.mod.content.ui.contentdetail.ContentDetailActivity
import com.zensavo.mod.content.ui.contents.ContentsActivity

/**
 * Opens the content module's screens.
 */
class ContentNavigator {

    /**
     * Lists the contents of a type, under a parent and about an appliance when they are given,
     * with the title as the screen's title.
     */
    fun startContentsActivity(activity: Activity, contentType: ContentType, parentId: String?, applianceId: String?, title: String?) {
        activity.startActivity(Intent(activity, ContentsActivity::class.java)
            .putExtra(EXTRA_CONTENT_TYPE, contentType)
            .putExtra(EXTRA_PARENT_ID, parentId)
            .putExtra(EXTRA_APPLIANCE_ID, applianceId)
            .putExtra(EXTRA_TITLE, title))
    }

    fun startContentDetailActivity(activity: Activity, contentType: ContentType, contentId: String?, title: String?) {
        activity.startActivity(Intent(activity, ContentDetailActivity::class.java)
            .putExtra(EXTRA_CONTENT_TYPE, contentType)
            .putExtra(EXTRA_CONTENT_ID, contentId)
            .putExtra(EXTRA_TITLE, title))
    }

    companion object {
        const val EXTRA_CONTENT_TYPE = "content_type"
        const val EXTRA_CONTENT_ID = "content_id"
        const val EXTRA_PARENT_ID = "content_parent_id"
        const val EXTRA_APPLIANCE_ID = "content_appliance_id"
        const val EXTRA_TITLE = "content_title"
    }
}
