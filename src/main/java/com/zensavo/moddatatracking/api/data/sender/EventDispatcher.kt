package com.zensavo.moddatatracking.api.data.sender

import com.zensavo.moddatatracking.api.data.beans.Event

/**
 * Hands events to the senders they are meant for.
 */
internal interface EventDispatcher {

    fun dispatchEvents(events: List<Event>, callback: DispatcherCallback)

    interface DispatcherCallback {
        fun onProgress(eventsSent: List<Event>)

        fun onFinished(result: List<Event>)
    }
}
