package com.zensavo.moddatatracking.api.data.local.beans

import com.zensavo.moddatatracking.api.data.sender.Sender
import io.realm.RealmObject

/**
 * Stored form of one destination of an event, and whether it was sent there.
 */
open class EventSenderRealm : RealmObject() {
    var senderType: Sender.Type? = null

    @get:JvmName("isFlag")
    var flag: Boolean = false
}
