/*
 * Runs the data tracking module on Koin with its own AutoBus, initialized in debug mode. It checks
 * that an event added after audience acceptance is sent to both collectors of the test server and
 * then removed from the Realm store. startModule starts Koin before the module is initialized and
 * its API is looked up. stop shuts Koin down together with Hawk, so each test starts clean.
 */
package com.zensavo.moddatatracking

import android.app.Application
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import com.orhanobut.hawk.Hawk
import com.zensavo.autobus.AutoBus
import com.zensavo.bodypartner.Await
import com.zensavo.autobus.IAutoBus
import com.zensavo.autobus.packet.BusPacket
import com.zensavo.moddatatracking.api.DataTrackingApi
import com.zensavo.moddatatracking.api.DataTrackingModuleConfig
import com.zensavo.moddatatracking.api.data.local.beans.EventRealm
import com.zensavo.moddatatracking.api.events.CustomEvent
import com.zensavo.moddatatracking.integration.initModDataTracking
import io.realm.Realm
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
import standin.server.CollectorsArea
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataTrackingApiTest {

    private lateinit var dataTrackingApi: DataTrackingApi

    @Before
    fun startModule() {
        StandInServer.start().reset()
        val application = RuntimeEnvironment.getApplication()
        startKoin { modules(module { single<IAutoBus<BusPacket>> { AutoBus() } }) }
        initModDataTracking(application)
        dataTrackingApi = KoinJavaComponent.get(DataTrackingApi::class.java)
        // In debug mode one stored event is enough for a batch, sent to both collectors.
        dataTrackingApi.initialize(
            DataTrackingModuleConfig.Builder("bodypartner-android", "prod", "FR", "fr", "fr_FR", "4.4.3")
                .setIsDebugModeEnabled(true)
                .build()
        )
    }

    @After
    fun stop() {
        stopKoin()
        // Hawk is destroyed only when something built it, so the next test starts from an unbuilt
        // store.
        if (Hawk.isBuilt()) Hawk.destroy()
    }

    @Test
    fun eventAddedAfterAcceptanceIsStoredThenReachesBothCollectors() {
        // Accepting first makes the event carry flag_audience true, which is checked below.
        dataTrackingApi.userDidAcceptFlagAudience(true)

        dataTrackingApi.addEvent(CustomEvent("ACCEPTED").apply { addParams("screen", "home") })

        val sent = awaitEvent(CollectorsArea.SEBANALYTICS, "ACCEPTED")
        assertEquals("home", sent.getAsJsonObject("params").get("screen").asString)
        assertTrue(sent.getAsJsonObject("flags").get("flag_audience").asBoolean)
        awaitEvent(CollectorsArea.KIBANA, "ACCEPTED")
        // Sent to every collector, the event leaves the local store.
        Await.until { Realm.getDefaultInstance().use { it.where(EventRealm::class.java).findAll().isEmpty() } }
    }

    /**
     * Gives the first event of that type that the server recorded for the collector, or null while
     * there is none. Await.until is handed that lookup.
     */
    private fun awaitEvent(collector: String, type: String) =
        Await.until { CollectorsArea.events(collector).firstOrNull { it.get("type").asString == type } }
}
