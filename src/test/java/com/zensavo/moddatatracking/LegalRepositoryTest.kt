package com.zensavo.moddatatracking

import android.net.Uri
import android.util.Base64
import com.orhanobut.hawk.Hawk
import com.zensavo.autobus.AutoBus
import com.zensavo.autobus.IAutoBus
import com.zensavo.autobus.packet.BusPacket
import com.zensavo.autobus.packet.LocalePacket
import com.zensavo.autobus.packet.SebEnvPacket
import com.zensavo.moddatatracking.api.legal.LegalRepository
import com.zensavo.moddatatracking.api.legal.data.Tracker
import com.zensavo.moddatatracking.api.legal.data.TrackerSelectionLite
import com.zensavo.moddatatracking.api.legal.gateway.DataTrackingGateway
import com.zensavo.moddatatracking.api.legal.usecase.ShouldShowLegalWebViewUseCase
import com.zensavo.moddatatracking.integration.autobus.LegalPacket
import com.zensavo.moddatatracking.integration.autobus.TrackerPacket
import com.zensavo.moddatatracking.integration.initModDataTracking
import com.zensavo.moddatatracking.ui.LegalWebViewViewModel
import com.zensavo.moddatatracking.ui.ResultUrlParsing
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.server.StandInServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LegalRepositoryTest {

    private val bus = AutoBus()
    private lateinit var repository: LegalRepository

    @Before
    fun startModule() {
        StandInServer.start().reset()
        startKoin { modules(module { single<IAutoBus<BusPacket>> { bus } }) }
        initModDataTracking(RuntimeEnvironment.getApplication())
        repository = KoinJavaComponent.get(LegalRepository::class.java)
        repository.deleteTrackerSelectionLite().blockingAwait()
    }

    @After
    fun stop() {
        stopKoin()
        if (Hawk.isBuilt()) Hawk.destroy()
    }

    @Test
    fun storedSelectionIsReadBackAndPublishedOnTheBus() {
        val gateway = KoinJavaComponent.get(DataTrackingGateway::class.java)
        val audience = gateway.audienceTrackerState.test()
        val packets = bus.listen(TrackerPacket::class.java).test()
        val expiration = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(180)

        repository.updateTrackerSelectionLite(
            TrackerSelectionLite(listOf(Tracker("audience", true), Tracker("advertising", false)), expiration)
        ).blockingAwait()

        assertEquals(expiration, repository.expiration.blockingGet())
        packets.awaitCount(1)
        assertEquals(TrackerPacket(advertising = false, custom = false, audience = true, packetSource = "MOD-LegalDataTracking"), packets.values()[0])
        audience.awaitCount(1)
        audience.assertValue(true)
    }

    @Test
    fun legalPageIsAskedForOnlyWithoutAValidSelectionAndAnExpiredOneIsDeleted() {
        val shouldShow = KoinJavaComponent.get(ShouldShowLegalWebViewUseCase::class.java)
        assertTrue(shouldShow().blockingGet())

        repository.updateTrackerSelectionLite(TrackerSelectionLite(emptyList(), System.currentTimeMillis() + 60_000)).blockingAwait()
        assertEquals(false, shouldShow().blockingGet())

        repository.updateTrackerSelectionLite(TrackerSelectionLite(emptyList(), System.currentTimeMillis() - 60_000)).blockingAwait()
        assertEquals(true, shouldShow().blockingGet())
        assertEquals(0L, repository.expiration.blockingGet())
    }

    @Test
    fun legalPageIsServedAndItsCallbackStoresTheSelection() {
        bus.publish(LegalPacket(StandInServer.URL + "/legal/", "v1", "TEST"))
        bus.publish(LocalePacket("FR", "fr", "TEST"))
        bus.publish(SebEnvPacket("key", "PRO_SIL", StandInServer.URL + "/", "PRO", "TEST"))

        val url = repository.getWebViewUrl("gsmodtracking://selection_done").timeout(5, TimeUnit.SECONDS).blockingGet()
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { page ->
            assertEquals(200, page.code())
            assertTrue(page.body()!!.string().contains("gsmodtracking://selection_done"))
        }

        // What the page sends back once the user saves.
        val selection = """{"trackers":[{"cookiePurposes":"custom","state":true}],"expiration":4102444800000}"""
        val encoded = Base64.encodeToString(selection.toByteArray(), Base64.NO_WRAP)
        val viewModel = LegalWebViewViewModel(repository)
        assertTrue(viewModel.shouldOverrideUrlLoading(
            Uri.parse("gsmodtracking://selection_done").buildUpon().appendQueryParameter("trackerSelectionLite", encoded).build()))
        awaitState(viewModel, ResultUrlParsing.Success)
        assertEquals(4102444800000L, repository.expiration.blockingGet())
    }

    private fun awaitState(viewModel: LegalWebViewViewModel, state: ResultUrlParsing) {
        val deadline = System.currentTimeMillis() + 5_000
        while (viewModel.currentUrlParsingState.value != state && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals(state, viewModel.currentUrlParsingState.value)
    }
}
