package com.zensavo.moddatatracking.api.data.sender

/**
 * Makes the sender of a type.
 */
interface SenderProvider {

    fun createSender(type: Sender.Type): Sender
}
