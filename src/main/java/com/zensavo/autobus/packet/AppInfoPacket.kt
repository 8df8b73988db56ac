/*
 * Bus packet carrying a version name, package name and version code, with the name of its
 * publisher.
 */
package com.zensavo.autobus.packet

data class AppInfoPacket(
    val versionName: String,
    val packageName: String,
    val versionCode: Int,
    override val packetSource: String
) : BusPacket
