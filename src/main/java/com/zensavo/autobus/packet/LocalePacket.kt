/*
 * Bus packet carrying a region and a language, with the name of its publisher.
 */
package com.zensavo.autobus.packet

data class LocalePacket(
    val region: String,
    val lang: String,
    override val packetSource: String
) : BusPacket
