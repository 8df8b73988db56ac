/*
 * Tests of the content module: content that was kept from an earlier fetch answers when the
 * network fails, and legal notices open from a list into a detail page. setUp resets the server
 * and initializes ContentApi against v2 with a plain client. contentById polls until one of the
 * two callbacks has filled a Got. The offline test re-initializes with a client that always
 * throws. The UI test follows the intents started from a plain activity, through ContentsActivity,
 * to ContentDetailActivity.
 */
package com.zensavo.mod.content

import android.app.Application
import org.robolectric.annotation.Config
import android.app.Activity
import android.webkit.WebView
import android.widget.ListView
import org.robolectric.RuntimeEnvironment
import com.zensavo.bodypartner.Await
import com.zensavo.mod.content.api.ContentApi
import com.zensavo.mod.content.data.ContentDataSource
import com.zensavo.mod.content.data.model.ContentObject
import com.zensavo.mod.content.data.model.ContentType
import com.zensavo.mod.content.ui.contentdetail.ContentDetailActivity
import com.zensavo.mod.content.ui.contents.ContentsActivity
import com.zensavo.modcore.GSModuleConfig
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentApiTest {

    @Before
    fun setUp() {
        StandInServer.start().reset()
        initialize(OkHttpClient())
    }

    private fun initialize(client: OkHttpClient) {
        ContentApi.initialize(RuntimeEnvironment.getApplication(),
            GSModuleConfig.Builder(StandInServer.URL, "PRO", "GS_GB", "en", "key")
                .setOkHttpClient(client).setAPIVersion("v2").build())
    }

    /** What a GetContentCallback received: the content (null when none has the id) or the error. */
    private class Got(val content: ContentObject?, val error: Throwable?)

    /**
     * Whichever callback fires first fills got; Await.until returns once it is set.
     */
    private fun contentById(id: String): Got {
        var got: Got? = null
        ContentApi.getInstance().contentsRepository.getContentById(id, object : ContentDataSource.GetContentCallback {
            override fun onContentLoaded(content: ContentObject?) {
                got = Got(content, null)
            }

            override fun onDataNotAvailable(t: Throwable) {
                got = Got(null, t)
            }
        })
        return Await.until { got }
    }

    @Test
    fun keptContentAnswersWhenTheCloudIsUnreachable() {
        // Fetching FAQ_SCALE while online must also keep DOC_SCALE_BATTERY, because that item is
        // read back below only after the network is cut.
        contentById("FAQ_SCALE")
        initialize(OkHttpClient.Builder().addInterceptor { throw IOException("offline") }.build())

        assertEquals("Changing the batteries", contentById("DOC_SCALE_BATTERY").content!!.title)
        // An id that was never kept gets the interceptor's IOException, message "offline", through
        // onDataNotAvailable.
        assertEquals("offline", contentById("FAQ_TAPE_NEVER_READ").error!!.message)
    }

    @Test
    fun legalNoticesAreListedThenShown() {
        // A bare Activity stands as the caller whose started intent is captured.
        val settings = Robolectric.buildActivity(Activity::class.java).setup().get()
        ContentApi.getContentNavigator().startContentsActivity(settings, ContentType.LEGAL_NOTICES, null, null, "Legal")

        val contents = Robolectric.buildActivity(ContentsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val list = contents.findViewById<ListView>(R.id.content_list)
        // The adapter is set only once the list has loaded, so the test waits for it before
        // reading item 0.
        Await.until { list.adapter }
        assertEquals("Legal notices", list.adapter.getItem(0))
        // Clicking position 0 starts the detail activity for the first notice.
        list.performItemClick(list, 0, 0)

        val detail = Robolectric.buildActivity(ContentDetailActivity::class.java, shadowOf(contents).nextStartedActivity).setup().get()
        val webView = detail.findViewById<WebView>(R.id.content_webview)
        // The page may be loaded either with loadDataWithBaseURL or with loadData, so both shadows
        // are checked.
        val page = Await.until { shadowOf(webView).lastLoadDataWithBaseURL?.data ?: shadowOf(webView).lastLoadData?.data }
        assertEquals("<h1>Legal notices</h1><p>This app is published by Zensavo.</p>", page)
    }
}
