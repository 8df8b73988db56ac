package com.zensavo.autobus.packet

/**
 * Tells the bus which packet classes a passenger receives and publishes; the bus replays the
 * cached packets of the received ones.
 */
data class IdentityPacket(
    val receivedPacketsName: List<Class<out BusPacket>>,
    val publishedPacketsName: List<Class<out BusPacket>>,
    override val packetSource: String
) : BusPacket {

    val inputTypes: Collection<Class<out BusPacket>>
        get() = receivedPacketsName
}
