/*
 * Stores tracking events in a local Realm database and reads them back asynchronously. The
 * constructor sets up Realm's default configuration, which every later getDefaultInstance call
 * here uses. Writes and reads are posted to the main looper so Realm's async work can deliver its
 * callbacks on that thread. Deletion removes only events flagged as already sent.
 */
package com.zensavo.moddatatracking.api.data.local

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zensavo.moddatatracking.api.data.beans.Event
import com.zensavo.moddatatracking.api.data.local.beans.EventRealm
import com.zensavo.moddatatracking.api.data.mapper.toEvent
import com.zensavo.moddatatracking.api.data.mapper.toEventRealm
import com.zensavo.moddatatracking.api.utils.DataTrackingLogger
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.Sort

/**
 * Implements event local db
 */
class EventLocalDataSource(context: Context): EventDataSource {

    /**
     * Posts work to the main thread, whose looper Realm's async queries and transactions need in
     * order to deliver their callbacks.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    init {
        initRealm(context)
    }

    private fun initRealm(context: Context) {
        // Must run before the configuration is built or any instance is opened.
        Realm.init(context)

        // A schema change wipes the stored events instead of migrating them.
        val realmConfig = RealmConfiguration.Builder()
                .name("datatracking_realm.realm")
                .schemaVersion(1L)
                .deleteRealmIfMigrationNeeded()
                .modules(RealmModule()).build() //Each model entity has to be in the module
        Realm.setDefaultConfiguration(realmConfig)
    }

    /**
     * Opens an instance only to start the async transaction and closes it straight after, while
     * the transaction body runs on Realm's background thread.
     */
    private fun executeAsyncTransactionOnMainLooper(transaction: Realm.Transaction?, onSuccess: Realm.Transaction.OnSuccess?, onError: Realm.Transaction.OnError?) {
        handler.post {
            val realmInstance = Realm.getDefaultInstance()
            realmInstance.executeTransactionAsync(transaction, onSuccess, onError)
            realmInstance.close()
        }
    }

    override fun saveEvent(event: Event, callback: EventDataSource.EventCallback) {

        executeAsyncTransactionOnMainLooper(Realm.Transaction { realm ->
            val realmEvent = event.toEventRealm()
            realm.insertOrUpdate(realmEvent)
            DataTrackingLogger.d("Save event : " + realmEvent)

        }, Realm.Transaction.OnSuccess {
            DataTrackingLogger.d("Event saved !")
            callback.onSuccess()
        }, Realm.Transaction.OnError { error ->
            DataTrackingLogger.e("Fail to save event...", error)
            callback.onFailure(error)
        })
    }

    override fun getEventFromLimitAsync(max: Int, callback: EventDataSource.EventListCallback<Event>) {
        handler.post {
            val realm = Realm.getDefaultInstance()
            // findAllAsync returns results that fill in later, so the data is read in the change
            // listener, which fires once the query completes.
            val eventListRealms = realm.where<EventRealm>(EventRealm::class.java).sort("mEventDate", Sort.DESCENDING).findAllAsync()
            eventListRealms.addChangeListener { events ->
                run {
                    // Copying detaches the objects so they stay usable after realm.close() below;
                    // results are newest first, so with max 10 and 25 stored events the callback
                    // gets the 10 newest.
                    val eventsRealm = realm.copyFromRealm(events)
                    val eventsResults:List<EventRealm> = if (eventsRealm.size > max) eventsRealm.subList(0, max) else eventsRealm
                    val eventList = eventsResults.map { it.toEvent() }
                    callback.onSuccess(eventList)
                    // Removing the listener keeps the callback from firing again on later data
                    // changes.
                    eventListRealms.removeAllChangeListeners()
                    realm.close()
                }
            }
        }
    }

    override fun updateEvents(eventsSent: List<Event>) {
        // No callbacks are passed, so the caller is not told whether the write succeeded.
        executeAsyncTransactionOnMainLooper(Realm.Transaction { realm ->
            run {
                for (event in eventsSent) {
                    realm.insertOrUpdate(event.toEventRealm())
                }
            }
        }, null, null)
    }

    override fun deleteEvent(events: List<Event>, callback: EventDataSource.EventCallback) {
        executeAsyncTransactionOnMainLooper(Realm.Transaction { realm ->
            run {
                for (event in events) {
                    // Events not yet sent are kept, and an id with no stored match is skipped
                    // because findFirst returns null.
                    if (event.isAlreadySent) {
                        val eventToRemove = realm.where<EventRealm>(EventRealm::class.java).equalTo("mEventId", event.eventId).findFirst()
                        eventToRemove?.deleteFromRealm()
                    }
                }
            }
        }, Realm.Transaction.OnSuccess {
                    callback.onSuccess()
                }, Realm.Transaction.OnError { error -> callback.onFailure(error) })
    }


}
