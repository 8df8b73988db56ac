/*
 * Connects the legal data-tracking feature to the bus in both directions. Construction subscribes
 * to LegalPacket, LocalePacket and SebEnvPacket and fans their fields out into BehaviorSubjects
 * that replay the latest value. It then publishes an identity listing those three packets as
 * received and TrackerPacket as published. publishTrackers sends the user's selection back out as
 * a TrackerPacket, the type DataTrackingGatewayImpl listens for.
 */
package com.zensavo.moddatatracking.integration.autobus

import com.zensavo.autobus.BusPassenger
import com.zensavo.autobus.IAutoBus
import com.zensavo.autobus.packet.BusPacket
import com.zensavo.autobus.packet.IdentityPacket
import com.zensavo.autobus.packet.LocalePacket
import com.zensavo.autobus.packet.SebEnvPacket
import com.zensavo.moddatatracking.api.legal.data.Tracker
import com.zensavo.moddatatracking.api.legal.data.extension.getByKey
import com.zensavo.moddatatracking.api.legal.gateway.LegalMutableGateway
import io.reactivex.subjects.BehaviorSubject

class LegalGatewayImpl(val autoBus: IAutoBus<BusPacket>) : LegalMutableGateway,
    BusPassenger<BusPacket> {

    private val packetSource = "MOD-LegalDataTracking"

    /**
     * These subjects start empty: consumers get nothing until the matching packet arrives, and
     * after that they always get the latest value.
     */
    override val legalBaseUrl = BehaviorSubject.create<String>()
    override val apiKey = BehaviorSubject.create<String>()
    override val apiVersion = BehaviorSubject.create<String>()

    override val country = BehaviorSubject.create<String>()
    override val lang = BehaviorSubject.create<String>()

    init {
        autoBus.publish(
            hopInTheBus(autoBus)
        )
    }

    override fun hopInTheBus(autoBus: IAutoBus<BusPacket>): IdentityPacket {
        autoBus
            .listen(LegalPacket::class.java)
            .subscribe {
                // Only the base URL and version come from LegalPacket; apiKey is fed separately
                // from SebEnvPacket, so these settings can arrive at different times.
                legalBaseUrl.onNext(it.legalBaseUrl)
                apiVersion.onNext(it.apiVersion)
            }

        autoBus
            .listen(LocalePacket::class.java)
            .subscribe {
                country.onNext(it.region)
                lang.onNext(it.lang)
            }

        autoBus
            .listen(SebEnvPacket::class.java)
            .subscribe {
                apiKey.onNext(it.apiKey)
            }

        return buildIdentityPacket()
    }

    private fun buildIdentityPacket(): IdentityPacket {
        return IdentityPacket(
            receivedPacketsName = listOf(
                LegalPacket::class.java,
                LocalePacket::class.java,
                SebEnvPacket::class.java
            ),
            publishedPacketsName = listOf(
                TrackerPacket::class.java
            ),
            packetSource = packetSource
        )
    }

    /**
     * Each flag is looked up by its key in the selected list via getByKey, and the packet is
     * tagged with this gateway's source name.
     */
    override fun publishTrackers(selectedTrackers: List<Tracker>) {
        autoBus.publish(
            TrackerPacket(
                advertising = selectedTrackers.getByKey("advertising"),
                custom = selectedTrackers.getByKey("custom"),
                audience = selectedTrackers.getByKey("audience"),
                packetSource = packetSource
            )
        )
    }
}
