package com.zensavo.autobus.logger

import com.jakewharton.rxrelay2.Relay
import com.zensavo.autobus.packet.BusPacket
import timber.log.Timber

/**
 * Logs every packet that goes through the bus, with its source.
 */
class BusLogger {

    fun listenToAutoBus(publisher: Relay<BusPacket>) {
        publisher.subscribe { Timber.d("Bus: %s from %s", it, it.packetSource) }
    }
}
