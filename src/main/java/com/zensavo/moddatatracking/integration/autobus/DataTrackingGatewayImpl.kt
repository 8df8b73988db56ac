/*
 * Turns tracker consent received from the bus into three streams that replay their latest value.
 * On construction it subscribes to TrackerPacket and splits each packet's audience, advertising
 * and custom flags into separate BehaviorSubjects. It then publishes an identity packet declaring
 * that it receives only TrackerPacket and publishes nothing.
 */
package com.zensavo.moddatatracking.integration.autobus

import com.zensavo.autobus.BusPassenger
import com.zensavo.autobus.IAutoBus
import com.zensavo.autobus.packet.BusPacket
import com.zensavo.autobus.packet.IdentityPacket
import com.zensavo.moddatatracking.api.legal.gateway.DataTrackingGateway
import io.reactivex.subjects.BehaviorSubject

class DataTrackingGatewayImpl(autoBus: IAutoBus<BusPacket>) : DataTrackingGateway, BusPassenger<BusPacket> {
    /**
     * BehaviorSubject replays the latest flag, so late subscribers still see the last consent
     * received; before any packet arrives, these streams emit nothing.
     */
    override val audienceTrackerState = BehaviorSubject.create<Boolean>()
    override val advertisingTrackerState = BehaviorSubject.create<Boolean>()
    override val customTrackerState = BehaviorSubject.create<Boolean>()

    private val packetSource = "MOD-DataTracking"

    init {
        autoBus.publish(
            hopInTheBus(autoBus)
        )
    }

    override fun hopInTheBus(autoBus: IAutoBus<BusPacket>): IdentityPacket {
        autoBus
            .listen(TrackerPacket::class.java)
            .subscribe {
                audienceTrackerState.onNext(it.audience)
                advertisingTrackerState.onNext(it.advertising)
                customTrackerState.onNext(it.custom)
            }

        return IdentityPacket(
            receivedPacketsName = listOf(TrackerPacket::class.java),
            publishedPacketsName = emptyList(),
            packetSource = packetSource
        )
    }
}
