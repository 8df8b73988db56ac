package com.zensavo.moddatatracking.api.legal

import com.zensavo.moddatatracking.api.legal.data.TrackerSelectionLite
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The legal (cookie) page and the tracker selection the user made on it.
 */
interface LegalRepository {

    /** When the stored selection expires, in milliseconds; 0 when none is stored. */
    val expiration: Single<Long>

    fun getWebViewUrl(callbackUrl: String): Single<String>

    fun updateTrackerSelectionLite(selection: TrackerSelectionLite): Completable

    fun deleteTrackerSelectionLite(): Completable
}
