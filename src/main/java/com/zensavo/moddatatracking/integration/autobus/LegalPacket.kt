/*
 * Bus message carrying the legal service's base URL and API version.
 */
package com.zensavo.moddatatracking.integration.autobus

import com.zensavo.autobus.packet.BusPacket

data class LegalPacket(
    val legalBaseUrl: String,
    val apiVersion: String,
    override val packetSource: String
) : BusPacket
