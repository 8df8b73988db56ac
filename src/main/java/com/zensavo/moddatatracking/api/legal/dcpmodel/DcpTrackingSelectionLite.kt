/*
 * Realm model for a stored tracker selection, keyed by id, holding its trackers and an expiration
 * value.
 */
package com.zensavo.moddatatracking.api.legal.dcpmodel

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class DcpTrackingSelectionLite : RealmObject() {
    @PrimaryKey
    var id: String? = null
    var dcpTrackers: RealmList<DcpTracker> = RealmList()
    var expiration: Long = 0
}
