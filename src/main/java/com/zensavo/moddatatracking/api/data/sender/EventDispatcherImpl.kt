/*
 * Sends a batch of events to each sender type on its own and reports when every type is done. Each
 * dispatch refills the shared senders map with SEBANA and KIBANA. For each type it picks the
 * events whose sender entry for that type is still off and sends them. A successful send turns
 * that entry on. Every outcome removes the type from the map: success, error, failure, or having
 * nothing to send. When the map becomes empty, onFinished is called.
 */
package com.zensavo.moddatatracking.api.data.sender

import com.zensavo.moddatatracking.api.DataTrackingApi
import com.zensavo.moddatatracking.api.data.beans.Event
import com.zensavo.moddatatracking.api.data.beans.EventSender
import com.zensavo.moddatatracking.api.utils.DataTrackingLogger

import java.util.concurrent.ConcurrentHashMap

import retrofit2.Response

/**
 * Implementation of [EventDispatcher].
 */
internal class EventDispatcherImpl(private val senderProvider: SenderProvider, private val dataTrackingApi: DataTrackingApi) : EventDispatcher {

    /**
     * Holds the senders still in progress for the current dispatch. The map becoming empty is the
     * only signal that all senders are done.
     */
    private val senders = ConcurrentHashMap<Sender.Type, Sender>()

    override fun dispatchEvents(events: List<Event>, callback: EventDispatcher.DispatcherCallback) {
        // Must run before the loop, so each dispatch starts with both types present.
        buildSender()

        // Iteration over a ConcurrentHashMap is weakly consistent, so removals made during the
        // loop (such as at the empty-list branch) do not throw ConcurrentModificationException.
        senders.forEach { senderEntry ->
            val senderType = senderEntry.key
            val sender = senderEntry.value
            // For example, an event with senders [SEBANA off, KIBANA on] goes only into the SEBANA
            // list.
            val filteredList = checkEventByType(senderType, events)
            DataTrackingLogger.d(
                    "Events are going to be sent to sender = [$senderType], number of events = [${filteredList.size}]")
            if (filteredList.isNotEmpty()) {
                sender.sendEvent(filteredList, object : Sender.SenderCallback<List<Event>> {
                    override fun onResponse(result: List<Event>, response: Response<Void>) {
                        DataTrackingLogger.d("Events sent to sender = [$senderType]")

                        // Marks the returned events as sent for this type, so the next dispatch
                        // does not pick them again. The return value is not used.
                        validateEventSender(senderType, result)

                        // Report the events sent by this sender before all senders are done.
                        callback.onProgress(result)
                        removeSender(senderType, events, callback)
                    }

                    override fun onErrorReceived(response: Response<Void>) {
                        DataTrackingLogger.e("Fail to send events to sender = [$senderType]")
                        dataTrackingApi.onErrorOccurredOnSender(response, senderType.name)
                        // Flags stay off on an error, so these events qualify again in a later
                        // dispatch. Removing the sender still lets onFinished fire.
                        removeSender(senderType, events, callback)
                    }

                    override fun onFailure(t: Throwable) {
                        DataTrackingLogger.e("Fail to send events to sender = [$senderType]", t)
                        dataTrackingApi.onErrorOccurredOnSender(t, senderType.name)
                        removeSender(senderType, events, callback)
                    }
                })
            } else {
                // If both types have nothing to send, onFinished is called right away, before
                // dispatchEvents returns.
                removeSender(senderType, events, callback)
            }
        }
    }

    /**
     * onFinished receives the full input list, not only the events that were sent.
     */
    private fun removeSender(type: Sender.Type, events: List<Event>, callback: EventDispatcher.DispatcherCallback) {
        senders.remove(type)
        if (senders.isEmpty()) {
            callback.onFinished(events)
        }
    }

    private fun buildSender() {
        senders.clear()
        senders[Sender.Type.SEBANA] = senderProvider.createSender(Sender.Type.SEBANA)
        senders[Sender.Type.KIBANA] = senderProvider.createSender(Sender.Type.KIBANA)
    }

    /**
     * Check each [Event.senders] against [senderType].
     *
     * @return A [List<Event>] of the events having an [EventSender] of this [senderType] whose flag is off.
     */
    private fun checkEventByType(senderType: Sender.Type, events: List<Event>): List<Event> {
        // The loop does not stop at the first match, so an event that lists the same unflagged
        // type twice is added twice.
        val result: MutableList<Event> = mutableListOf()
        events.forEach { event ->
            for (sender in event.senders) {
                if (sender.senderType == senderType && !sender.isFlagOn) {
                    result.add(event)
                }
            }
        }
        return result
    }

    /**
     * Validate all [Event.senders] and set [EventSender.isFlagOn] to true if the [EventSender.senderType] = [senderType].
     *
     * @return A [List<Event>] with the new updated values of [EventSender.isFlagOn].
     */
    private fun validateEventSender(senderType: Sender.Type, events: List<Event>): List<Event> {
        // Turns on every entry of this type, whatever its previous flag.
        events.forEach { event ->
            run {
                event.senders.forEach { sender ->
                    if (sender.senderType == senderType) {
                        sender.isFlagOn = true
                    }
                }
            }
        }
        return events
    }
}
