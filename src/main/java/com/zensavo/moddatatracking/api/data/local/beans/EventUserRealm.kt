package com.zensavo.moddatatracking.api.data.local.beans

import io.realm.RealmObject

/**
 * Stored form of an event's user.
 */
open class EventUserRealm : RealmObject() {
    var anonymousId: String = ""
    var userId: String = ""
    var rcuId: String = ""
}
