package com.zensavo.moddatatracking

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import com.orhanobut.hawk.Hawk
import com.zensavo.autobus.AutoBus
import com.zensavo.autobus.IAutoBus
import com.zensavo.autobus.packet.BusPacket
import com.zensavo.autobus.packet.LocalePacket
import com.zensavo.autobus.packet.SebEnvPacket
import com.zensavo.modcore.service.core.initCoreServices
import com.zensavo.moddatatracking.api.legal.LegalRepository
import com.zensavo.moddatatracking.integration.autobus.LegalPacket
import com.zensavo.moddatatracking.integration.initModDataTracking
import com.zensavo.moddatatracking.ui.LegalWebViewActivity
import com.zensavo.moddatatracking.ui.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class LegalWebViewActivityTest {

    @After
    fun stop() {
        stopKoin()
        if (Hawk.isBuilt()) Hawk.destroy()
    }

    @Test
    fun legalPageIsShownAndTheSavedSelectionClosesTheScreenWithSuccess() {
        StandInServer.start().reset()
        val bus = AutoBus()
        val application = RuntimeEnvironment.getApplication()
        startKoin { modules(module { single<IAutoBus<BusPacket>> { bus } }) }
        initCoreServices(application)
        initModDataTracking(application)
        bus.publish(LegalPacket(StandInServer.URL + "/legal/", "v1", "TEST"))
        bus.publish(LocalePacket("FR", "fr", "TEST"))
        bus.publish(SebEnvPacket("key", "PRO_SIL", StandInServer.URL + "/", "PRO", "TEST"))

        val activity = Robolectric.buildActivity(LegalWebViewActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.wv_content)
        val url = awaitUntil { shadowOf(webView).lastLoadedUrl }
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { page ->
            assertEquals(200, page.code())
            assertTrue(page.body()!!.string().contains("gsmodtracking://selection_done"))
        }

        // Where the page goes once the user saves.
        val selection = """{"trackers":[{"cookiePurposes":"custom","state":true}],"expiration":4102444800000}"""
        val callback = Uri.parse("gsmodtracking://selection_done").buildUpon()
            .appendQueryParameter("trackerSelectionLite", Base64.encodeToString(selection.toByteArray(), Base64.NO_WRAP))
            .build().toString()
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, callback))

        awaitUntil { activity.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(LegalWebViewActivity.RESULT_SUCCESS, shadowOf(activity).resultIntent.getIntExtra(LegalWebViewActivity.EXTRA_RESULT, 0))
        val repository = KoinJavaComponent.get(LegalRepository::class.java)
        assertEquals(4102444800000L, repository.expiration.blockingGet())
    }

    private fun <T : Any> awaitUntil(condition: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            condition()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("not reached in time")
    }
}
