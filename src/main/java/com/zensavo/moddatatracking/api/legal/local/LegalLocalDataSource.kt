/*
 * Reactive store for the tracker selection kept on the device. Writes and deletes return
 * Completables, and every other read emits once. getTrackerSelectionLite may complete without a
 * value, and getTrackers may emit a null list.
 */
package com.zensavo.moddatatracking.api.legal.local

import com.zensavo.moddatatracking.api.legal.data.Tracker
import com.zensavo.moddatatracking.api.legal.data.TrackerSelectionLite
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * The tracker selection kept on the device.
 */
internal interface LegalLocalDataSource {

    fun isPopulated(): Single<Boolean>

    fun updateTrackerSelectionLite(trackerSelectionLite: TrackerSelectionLite): Completable

    fun getTrackerSelectionLite(): Maybe<TrackerSelectionLite>

    fun getTrackers(): Single<List<Tracker>?>

    fun getExpiration(): Single<Long>

    fun deleteTrackerSelectionLite(): Completable
}
