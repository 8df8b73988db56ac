/*
 * Contract for one analytics destination, identified by its Type. sendEvent takes a batch of
 * events and reports one of three outcomes through SenderCallback: a response with its result, an
 * error response, or a thrown failure.
 */
package com.zensavo.moddatatracking.api.data.sender

import com.zensavo.moddatatracking.api.data.beans.Event
import retrofit2.Response

/**
 * An analytics collector that events are sent to.
 */
interface Sender {

    val type: Type

    fun sendEvent(events: List<Event>, callback: SenderCallback<List<Event>>)

    enum class Type {
        KIBANA,
        SEBANA
    }

    interface SenderCallback<T> {
        fun onResponse(result: T, response: Response<Void>)

        fun onErrorReceived(response: Response<Void>)

        fun onFailure(t: Throwable)
    }
}
