/*
 * Bus message carrying on/off consent for advertising, custom and audience trackers.
 */
package com.zensavo.moddatatracking.integration.autobus

import com.zensavo.autobus.packet.BusPacket

data class TrackerPacket(
    val advertising: Boolean,
    val custom: Boolean,
    val audience: Boolean,
    override val packetSource: String
) : BusPacket
