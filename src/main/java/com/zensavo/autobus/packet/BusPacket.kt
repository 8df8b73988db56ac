package com.zensavo.autobus.packet

/**
 * Base of every packet on the bus; packetSource names who published it.
 */
interface BusPacket {
    val packetSource: String
}
