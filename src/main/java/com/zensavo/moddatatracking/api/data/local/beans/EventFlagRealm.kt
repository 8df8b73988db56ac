package com.zensavo.moddatatracking.api.data.local.beans

import io.realm.RealmObject

/**
 * Stored form of an event's consent flags.
 */
open class EventFlagRealm : RealmObject() {
    var flagAudience: Boolean = false
    var flagCustom: Boolean = false
    var flagAdvertising: Boolean = false
}
