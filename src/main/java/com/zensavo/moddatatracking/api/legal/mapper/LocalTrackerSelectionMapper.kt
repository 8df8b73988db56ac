/*
 * Converts tracker selections between the local TrackerSelectionLite model and the Realm-backed
 * DcpTrackingSelectionLite model, copying each tracker's cookiePurposes and state in list order.
 */
package com.zensavo.moddatatracking.api.legal.mapper

import com.zensavo.moddatatracking.api.legal.data.Tracker
import com.zensavo.moddatatracking.api.legal.data.TrackerSelectionLite
import com.zensavo.moddatatracking.api.legal.dcpmodel.DcpTracker
import com.zensavo.moddatatracking.api.legal.dcpmodel.DcpTrackingSelectionLite
import io.realm.RealmList

fun TrackerSelectionLite.toDcpTrackerSelectionLite() = DcpTrackingSelectionLite().apply {
    dcpTrackers = RealmList(*toDcpTrackers(trackers).toTypedArray())
    // The qualified receiver is needed because inside apply a bare expiration would refer to the
    // new object's own field.
    expiration = this@toDcpTrackerSelectionLite.expiration
}

private fun toDcpTrackers(trackers: List<Tracker>) = mutableListOf<DcpTracker>().apply {
    trackers.forEach { tracker -> add(DcpTracker(tracker.cookiePurposes, tracker.state)) }
}

/**
 * A null selection or a null tracker list gives an empty list, and a null selection gives
 * expiration 0L.
 */
fun DcpTrackingSelectionLite?.toTrackerSelectionLite() = TrackerSelectionLite(toLocalTrackers(this?.dcpTrackers), this?.expiration
        ?: 0L)

fun DcpTrackingSelectionLite?.toTrackers() = toLocalTrackers(this?.dcpTrackers)

private fun toLocalTrackers(dcpTrackers: RealmList<DcpTracker>?) = mutableListOf<Tracker>().apply {
    dcpTrackers?.forEach { tracker -> add(Tracker(tracker.cookiePurposes, tracker.state)) }
}
