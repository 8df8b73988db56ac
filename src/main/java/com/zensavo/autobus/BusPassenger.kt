package com.zensavo.autobus

import com.zensavo.autobus.packet.IdentityPacket

/**
 * A bus participant: it subscribes to the packets it needs and tells the bus who it is, so that
 * the bus can replay the packets it missed.
 */
interface BusPassenger<T> {

    fun hopInTheBus(autoBus: IAutoBus<T>): IdentityPacket
}
