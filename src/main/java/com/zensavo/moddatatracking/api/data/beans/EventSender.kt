/*
 * Pairs a sender type with a mutable flag read by Event.isAlreadySent.
 */
package com.zensavo.moddatatracking.api.data.beans

import com.zensavo.moddatatracking.api.data.sender.Sender

data class EventSender(

    val senderType: Sender.Type
) {

    /**
     * Starts off, so an event stays unsent until each flag is set.
     */
    var isFlagOn: Boolean = false
}
