package com.zensavo.moddatatracking.api.data

import com.zensavo.moddatatracking.api.events.ClientEvent

/**
 * Stores the events added and sends them when the user's choices allow it.
 */
interface EventRepository {

    fun onEventAdded(addedEvent: ClientEvent)

    fun checkEventToSend()
}
