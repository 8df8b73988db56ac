package com.zensavo.autobus.packet

import okhttp3.OkHttpClient

/**
 * Hands the app's HTTP client to the modules.
 */
data class NetworkPacket(
    val okHttpClient: OkHttpClient,
    override val packetSource: String
) : BusPacket
