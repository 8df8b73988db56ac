/*
 * Checks that publishing an identity packet makes the bus send, right after it, the cached packets
 * of the types it lists and no other cached packet.
 */
package com.zensavo.autobus

import android.app.Application
import org.robolectric.annotation.Config
import com.zensavo.autobus.packet.BusPacket
import com.zensavo.autobus.packet.IdentityPacket
import com.zensavo.autobus.packet.LocalePacket
import com.zensavo.autobus.packet.SebEnvPacket
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AutoBusTest {

    private val locale = LocalePacket("FR", "fr", "TEST")
    private val env = SebEnvPacket("key", "PRO_SIL", "http://127.0.0.1/", "PRO", "TEST")

    @Test
    fun identityPacketReplaysOnlyTheCachedPacketsOfTheAskedTypes() {
        val bus = AutoBus()
        bus.publish(locale)
        bus.publish(env)
        // Because the observer subscribes after the two publishes, it sees only what the identity
        // packet triggers.
        val observer = bus.listen(BusPacket::class.java).test()

        val identity = IdentityPacket(listOf(LocalePacket::class.java), emptyList(), "TEST")
        bus.publish(identity)

        observer.awaitCount(2, {}, 5000)
        // The short extra wait lets any unwanted replay, such as env, arrive before the list is
        // compared.
        observer.await(200, TimeUnit.MILLISECONDS)
        assertEquals(listOf<BusPacket>(identity, locale), observer.values())
    }
}
