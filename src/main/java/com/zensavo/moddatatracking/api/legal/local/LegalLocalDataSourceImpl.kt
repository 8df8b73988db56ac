/*
 * Keeps one tracker selection in its own Realm file and exposes it through RxJava types. Each
 * operation opens a Realm instance from the shared configuration, works on the row with the fixed
 * selection id, and closes the instance afterwards. The update maps the domain selection to the
 * Realm model and upserts it under that id. Reads find the row with getTrackingSelectionRealm and
 * map it back, reporting absence as false, an empty Maybe or the default expiration.
 */
package com.zensavo.moddatatracking.api.legal.local

import com.zensavo.modcore.extension.realm.useInTransaction
import com.zensavo.moddatatracking.api.legal.data.Tracker
import com.zensavo.moddatatracking.api.legal.data.TrackerSelectionLite
import com.zensavo.moddatatracking.api.legal.dcpmodel.DcpTrackingSelectionLite
import com.zensavo.moddatatracking.api.legal.mapper.toDcpTrackerSelectionLite
import com.zensavo.moddatatracking.api.legal.mapper.toTrackerSelectionLite
import com.zensavo.moddatatracking.api.legal.mapper.toTrackers

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.kotlin.where

import kotlin.io.use

/**
 * This class implements the [LegalLocalDataSource] interface and defines the logic for retrieving
 * tracking cookies information from the Realm database contained in the DCP
 */
internal class LegalLocalDataSourceImpl : LegalLocalDataSource {

    /**
     * Realm keys
     */
    companion object {
        /**
         * Because the configuration deletes the Realm when a migration is needed, a schema change
         * discards the stored selection rather than migrating it.
         */
        private const val REALM_SCHEMA_VERSION = 0L
        private const val REALM_NAME = "data_tracking_legal.realm"

        /**
         * All lookups and the update use this key, so each update replaces the same row.
         */
        private const val TRACKER_SELECTION_ID = "0"
        /**
         * Emitted by getExpiration when no selection row exists.
         */
        private const val DEFAULT_EXPIRATION_TIME = 0L
    }

    ///////////////////////////////REALM PART////////////////////////////////////////////

    /**
     * [RealmConfiguration] for the legal realm DCP
     */
    private val realmLegal = RealmConfiguration.Builder()
        .name(REALM_NAME)
        .schemaVersion(REALM_SCHEMA_VERSION)
        .modules(LegalRealmModule())
        .deleteRealmIfMigrationNeeded()
        .build()

    /**
     * Returns an instance of the realm database
     */
    internal fun getRealm(): Realm = Realm.getInstance(realmLegal)


    ///////////////////////////////LegalLocalDataSource////////////////////////////////////////////

    override fun isPopulated(): Single<Boolean> {
        return Single.fromCallable {
            // use closes the Realm instance once the block returns.
            getRealm().use {
                getTrackingSelectionRealm(it) != null
            }
        }.subscribeOn(Schedulers.io())
    }

    override fun updateTrackerSelectionLite(trackerSelectionLite: TrackerSelectionLite): Completable {
        return Completable.fromAction {
            getRealm().useInTransaction {
                // The fixed id is set after mapping, so any id the mapper produced is overwritten.
                val dcpTrackerSelectionLite = trackerSelectionLite.toDcpTrackerSelectionLite()
                dcpTrackerSelectionLite.id = TRACKER_SELECTION_ID
                // Inserts on the first call and overwrites the existing row with the same primary
                // key afterwards.
                it.copyToRealmOrUpdate(dcpTrackerSelectionLite)
            }
        }.subscribeOn(Schedulers.io())
    }

    override fun getTrackerSelectionLite(): Maybe<TrackerSelectionLite> {
        // Mapping happens inside use because a managed Realm object cannot be read after its
        // instance closes; a missing row completes the Maybe empty.
        return Maybe.create<TrackerSelectionLite> { emitter ->
            getRealm().use { realmInstance ->
                getTrackingSelectionRealm(realmInstance)?.toTrackerSelectionLite()?.let { trackerSelectionLite ->
                    emitter.onSuccess(trackerSelectionLite)
                } ?: emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io())
    }

    override fun getTrackers(): Single<List<Tracker>?> {
        return Single.fromCallable<List<Tracker>?> {
            getRealm().use {
                // The row may be null here and is passed to toTrackers as is.
                getTrackingSelectionRealm(it).toTrackers()
            }
        }.subscribeOn(Schedulers.io())
    }

    override fun getExpiration(): Single<Long> {
        return Single.create<Long> { emitter ->
            getRealm().use {
                // With no stored row, the chain yields null and the elvis branch emits 0 instead.
                getTrackingSelectionRealm(it)?.expiration?.let {
                    emitter.onSuccess(it)
                } ?: let { emitter.onSuccess(DEFAULT_EXPIRATION_TIME) }
            }
        }.subscribeOn(Schedulers.io())
    }

    override fun deleteTrackerSelectionLite(): Completable {
        return Completable.fromAction {
            getRealm().useInTransaction {
                // Deletes every DcpTrackingSelectionLite row, not only the fixed-id one.
                it.delete(DcpTrackingSelectionLite::class.java)
            }
        }
    }

    /**
     * The returned object is managed and valid only while realmInstance stays open.
     */
    private fun getTrackingSelectionRealm(realmInstance: Realm): DcpTrackingSelectionLite? = realmInstance
        .where<DcpTrackingSelectionLite>()
        .equalTo(DcpTrackingSelectionLite::id.name, TRACKER_SELECTION_ID)
        .findFirst()

}
