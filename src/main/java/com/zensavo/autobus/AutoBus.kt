/*
 * Sends packets through one serialized relay and keeps the latest packet of each concrete class so
 * it can be replayed later. An identity packet is not cached; publishing one re-emits the cached
 * packets of the classes it lists. Listeners filter the stream by type and receive on the
 * computation scheduler. When enabled, a logger subscribes to the same relay during construction.
 */
package com.zensavo.autobus

import com.zensavo.autobus.logger.BusLogger
import com.zensavo.autobus.packet.BusPacket
import com.zensavo.autobus.packet.IdentityPacket
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.annotations.SchedulerSupport
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

class AutoBus @JvmOverloads constructor(
        enableLogger: Boolean = false
) : IAutoBus<BusPacket> {

    private val publisher = PublishRelay.create<BusPacket>().toSerialized()
    /**
     * Keyed by runtime class, so a new packet of the same class replaces the older one; only
     * clearCache empties it.
     */
    private val packetCache = ConcurrentHashMap<Class<out BusPacket>, BusPacket>()
    private var busLogger: BusLogger? = null

    init {
        if (Timber.treeCount() == 0) {
            Timber.plant(Timber.DebugTree())
        }

        if (enableLogger) {
            busLogger = BusLogger()
            busLogger?.listenToAutoBus(publisher)
        }
    }

    override fun publish(event: BusPacket) {
        Timber.d("Publish %s", event.javaClass.simpleName)
        publisher.accept(event)

        if (event is IdentityPacket) {
            // Replay the cached packets of the requested types
            event.inputTypes
                    .filter { packetCache.containsKey(it) }
                    .forEach { publisher.accept(packetCache[it]!!) }
        } else {
            packetCache[event.javaClass] = event
        }
    }

    @SchedulerSupport(SchedulerSupport.IO)
    override fun <T> listen(eventClass: Class<T>): Observable<T> {
        Timber.d("New listener for %s", eventClass.simpleName)
        // Subscribers see only packets published after they subscribe, so to get cached ones they
        // publish an identity packet.
        return publisher.ofType(eventClass)
                .observeOn(Schedulers.computation())
    }

    /**
     * Clears the packetCache manually
     */
    fun clearCache() {
        Timber.d("Cache cleared.")
        packetCache.clear()
    }
}
