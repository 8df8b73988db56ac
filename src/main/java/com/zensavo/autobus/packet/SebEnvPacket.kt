package com.zensavo.autobus.packet

/**
 * The environment the modules talk to: API key, domain, base URL and brand.
 */
data class SebEnvPacket(
    val apiKey: String,
    val domain: String,
    val environmentUrl: String,
    val brand: String,
    override val packetSource: String
) : BusPacket
