package com.zensavo.moddatatracking.api.data.local.beans

import com.zensavo.moddatatracking.api.data.sender.Sender
import io.realm.RealmObject

/**
 * Stored form of one destination of an event, and whether it was sent there.
 */
open class EventSenderRealm : RealmObject() {
    // Realm stores no enum fields, so the sender type is kept under its name.
    private var senderTypeName: String? = null

    var senderType: Sender.Type?
        get() = senderTypeName?.let { Sender.Type.valueOf(it) }
        set(value) {
            senderTypeName = value?.name
        }

    @get:JvmName("isFlag")
    var flag: Boolean = false
}
