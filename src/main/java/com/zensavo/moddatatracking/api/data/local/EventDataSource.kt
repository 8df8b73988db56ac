/*
 * Asynchronous store for events waiting to be sent. Saves and deletes report through
 * EventCallback, and reads of at most max events report through EventListCallback. updateEvents
 * takes the events already sent.
 */
package com.zensavo.moddatatracking.api.data.local

import com.zensavo.moddatatracking.api.data.beans.Event

/**
 * The events kept until they are sent.
 */
interface EventDataSource {

    fun saveEvent(event: Event, callback: EventCallback)

    fun getEventFromLimitAsync(max: Int, callback: EventListCallback<Event>)

    fun updateEvents(eventsSent: List<Event>)

    fun deleteEvent(events: List<Event>, callback: EventCallback)

    interface EventCallback {
        fun onSuccess()

        fun onFailure(error: Throwable)
    }

    interface EventListCallback<T> {
        fun onSuccess(result: List<T>)
    }
}
