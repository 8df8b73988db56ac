/*
 * Lists contents of one type by title. onCreate reads the type, parent, appliance and title extras
 * that ContentNavigator puts, asks ContentApi's repository once for the matching contents, and
 * fills the list in its callback. A tap opens the detail screen for the content at the tapped
 * position, passing on the same type.
 */
package com.zensavo.mod.content.ui.contents

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.zensavo.mod.content.R
import com.zensavo.mod.content.api.ContentApi
import com.zensavo.mod.content.data.ContentDataSource
import com.zensavo.mod.content.data.model.ContentObject
import com.zensavo.mod.content.data.model.ContentType
import com.zensavo.mod.content.ui.ContentNavigator
import timber.log.Timber

/**
 * Lists the contents of one type by title once they are read; a tap opens the content.
 */
class ContentsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_activity_contents)
        title = intent.getStringExtra(ContentNavigator.EXTRA_TITLE)
        val list = findViewById<ListView>(R.id.content_list)
        val contentType = intent.getSerializableExtra(ContentNavigator.EXTRA_CONTENT_TYPE) as ContentType

        // Runs once per creation; coming back to this screen does not reload the list.
        ContentApi.getInstance().contentsRepository.getContentsByType(
            contentType,
            intent.getStringExtra(ContentNavigator.EXTRA_PARENT_ID),
            intent.getStringExtra(ContentNavigator.EXTRA_APPLIANCE_ID),
            object : ContentDataSource.LoadContentsCallback {
                override fun onContentsLoaded(contents: List<ContentObject>) {
                    // The empty view is attached only when an answer arrives, so nothing says the
                    // list is empty while it is still loading.
                    list.emptyView = findViewById(R.id.content_empty)
                    list.adapter = ArrayAdapter(this@ContentsActivity, android.R.layout.simple_list_item_1, contents.map { it.title })
                    // Positions match because the adapter's titles were mapped from contents in
                    // the same order.
                    list.setOnItemClickListener { _, _, position, _ ->
                        ContentApi.getContentNavigator().startContentDetailActivity(
                            this@ContentsActivity, contentType, contents[position].id, contents[position].title)
                    }
                }

                override fun onDataNotAvailable(t: Throwable) {
                    // No adapter is set on failure, so the list stays empty and the empty view
                    // shows.
                    Timber.e(t, "Contents %s not available", contentType)
                    list.emptyView = findViewById(R.id.content_empty)
                }
            })
    }
}
