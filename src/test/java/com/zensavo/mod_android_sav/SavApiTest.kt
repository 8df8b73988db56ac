/*
 * Checks that SAV pages read during a successful sync are still returned after a later sync fails.
 * Each test initializes SavApi itself, first with a plain client and then with one whose every
 * request throws. sync() reduces the two sync callbacks to a boolean. savPage() reads the first
 * stored page.
 */
package com.zensavo.mod_android_sav

import android.app.Application
import org.robolectric.annotation.Config
import com.zensavo.bodypartner.Await
import com.zensavo.mod_android_sav.api.SavApi
import com.zensavo.mod_android_sav.api.beans.SavObjects
import com.zensavo.modcore.GSModuleConfig
import com.zensavo.modcore.GSQueryException
import com.zensavo.modcore.callback.GSQueryCallback
import com.zensavo.modcore.callback.GSSyncCallback
import io.realm.RealmResults
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SavApiTest {

    @Before
    fun setUp() {
        StandInServer.start().reset()
    }

    private fun initialize(client: OkHttpClient) {
        SavApi.initialize(RuntimeEnvironment.getApplication(),
            GSModuleConfig.Builder(StandInServer.URL, "PRO", "GS_GB", "en", "key")
                .setOkHttpClient(client).setAPIVersion("v2").build(), "")
    }

    /**
     * Returns true only when onSyncFinish fired; onSyncFail gives false.
     */
    private fun sync(): Boolean {
        var finished: String? = null
        SavApi.getInstance().sync(object : GSSyncCallback {
            override fun onSyncFinish() {
                finished = "finished"
            }

            override fun onSyncFail() {
                finished = "failed"
            }
        })
        return Await.until { finished } == "finished"
    }

    private fun savPage(): SavObjects {
        var page: SavObjects? = null
        SavApi.getInstance().getSav(object : GSQueryCallback<SavObjects> {
            override fun onQuerySuccess(results: RealmResults<SavObjects>) {
                page = results.first()
            }

            override fun onQueryFail(e: GSQueryException) {
                throw AssertionError(e)
            }
        })
        // page is read right after getSav returns without polling, so the callback must already
        // have run by then, or the !! throws.
        return page!!
    }

    @Test
    fun failedSyncKeepsThePagesReadBefore() {
        initialize(OkHttpClient())
        // The first sync's result is not checked; it only fills the stored pages.
        sync()
        initialize(OkHttpClient.Builder().addInterceptor { throw IOException("offline") }.build())

        // With every request throwing, the sync must report failure.
        assertEquals(false, sync())

        // The page from the first sync must still be there, with id SAV_1.
        assertEquals("SAV_1", savPage().id)
    }
}
