/*
 * Checks that ConfigurationApi, configured only through AutoBus packets, serves the configuration
 * it last fetched when the service can't be reached. Once invalidateCache clears that
 * configuration, there is nothing left to serve. The network and app-info packets come from
 * startServer. The environment packet in the test first points at the test server, then at an
 * unreachable address.
 */
package com.zensavo.modconfiguration

import android.app.Application
import com.zensavo.autobus.AutoBus
import com.zensavo.autobus.packet.AppInfoPacket
import com.zensavo.autobus.packet.NetworkPacket
import com.zensavo.autobus.packet.SebEnvPacket
import com.zensavo.modconfiguration.api.ConfigurationApi
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.server.StandInServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "fr-rFR")
class ConfigurationApiTest {

    private val bus = AutoBus()

    @Before
    fun startServer() {
        StandInServer.start().reset()
        bus.publish(NetworkPacket(OkHttpClient(), "TEST"))
        bus.publish(AppInfoPacket("4.4.3-255", "com.zensavo.bodypartner", 255, "TEST"))
    }

    @Test
    fun unreachableServiceFallsBackToTheLastConfigurationUntilItIsInvalidated() {
        val api = ConfigurationApi(RuntimeEnvironment.getApplication(), bus)
        bus.publish(SebEnvPacket("key", "PRO_SIL", StandInServer.URL, "PRO", "TEST"))
        api.getConfigurationForAppLocale().timeout(5, TimeUnit.SECONDS).blockingGet()

        // Nothing listens on port 1 of the loopback address, so the fetch fails. The FR market
        // then comes from the kept configuration, matching the fr-rFR qualifier.
        bus.publish(SebEnvPacket("key", "PRO_SIL", "http://127.0.0.1:1/", "PRO", "TEST"))
        assertEquals("FR", api.getConfigurationForAppLocale().timeout(5, TimeUnit.SECONDS).blockingGet().bestMatchMarket.name)

        api.invalidateCache()
        assertFalse(api.hasLocalData())
        assertTrue(api.getConfigurationForAppLocale().timeout(5, TimeUnit.SECONDS).test().await().errorCount() == 1)
    }
}
