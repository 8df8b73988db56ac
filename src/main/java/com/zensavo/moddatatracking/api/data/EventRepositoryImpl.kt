/*
 * Persists tracked client events locally and sends them in batches once consent and the network
 * allow it. onEventAdded builds an Event with EventProvider and saves it, and each successful save
 * calls checkEventToSend. That check loads up to 30 stored events and hands them to the
 * dispatcher. Dispatch progress is written back to the local store, and the events reported as
 * finished are deleted. The isSendingBlocked flag keeps a single batch in flight at a time and is
 * cleared on each path that ends a batch.
 */
package com.zensavo.moddatatracking.api.data

import android.content.Context
import android.net.ConnectivityManager
import com.zensavo.moddatatracking.api.DataTrackingApi
import com.zensavo.moddatatracking.api.DataTrackingModuleConfig
import com.zensavo.moddatatracking.api.data.beans.Event
import com.zensavo.moddatatracking.api.data.local.EventDataSource
import com.zensavo.moddatatracking.api.data.local.EventDataSource.EventCallback
import com.zensavo.moddatatracking.api.data.local.EventDataSource.EventListCallback
import com.zensavo.moddatatracking.api.data.local.EventLocalDataSource
import com.zensavo.moddatatracking.api.data.sender.EventDispatcher
import com.zensavo.moddatatracking.api.data.sender.EventDispatcher.DispatcherCallback
import com.zensavo.moddatatracking.api.data.sender.EventDispatcherImpl
import com.zensavo.moddatatracking.api.data.sender.SenderProviderImpl
import com.zensavo.moddatatracking.api.events.ClientEvent
import com.zensavo.moddatatracking.api.utils.DataTrackingLogger
import com.zensavo.moddatatracking.api.utils.DataTrackingPrefHelper

internal class EventRepositoryImpl(private val context: Context,
                                   moduleConfig: DataTrackingModuleConfig,
                                   private val prefHelper: DataTrackingPrefHelper,
                                   private val dataTrackingApi: DataTrackingApi
) : EventRepository{

    private val eventDispatcher : EventDispatcher = EventDispatcherImpl(SenderProviderImpl(context, moduleConfig, dataTrackingApi.getInterceptor()), dataTrackingApi)
    private val eventDataSource : EventDataSource = EventLocalDataSource(context)

    /**
     * This flag is set before the asynchronous fetch and cleared only when a batch ends: either
     * too few events were loaded, or the delete callback reported success or failure. While it is
     * true, further checks do nothing, including those fired by newly saved events.
     */
    private var isSendingBlocked = false

    override fun onEventAdded(addedEvent: ClientEvent) {
        val config = dataTrackingApi.getModuleConfig()
        // An event with no parameter values is stored even when sending is not allowed, and no
        // event is built while the module config is null.
        if((isSendingEventAllowed() || addedEvent.paramValues.isEmpty()) && config != null) {
            // A new EventProvider is made for each event from the current config.
            val event = EventProvider(config, prefHelper).buildEvent(context, addedEvent)

            eventDataSource.saveEvent(event, object : EventCallback {
                override fun onSuccess() { checkEventToSend() }

                override fun onFailure(error: Throwable) {
                    dataTrackingApi.onErrorOccurred(error)
                    DataTrackingLogger.e(error.message)
                }
            })
        }
    }

    override fun checkEventToSend() {
        if(isSendingEventAllowed() && !isSendingBlocked && isNetworkAvailable()) {
            isSendingBlocked = true
            // Loads at most 30 stored events per batch. With 7 stored and debug mode off, nothing
            // is sent and the flag is cleared, so a later save can retry.
            eventDataSource.getEventFromLimitAsync(30,
                    object: EventListCallback<Event> {
                        override fun onSuccess(result: List<Event>) {
                            // Outside debug mode, events are only sent once at least 10 are stored
                            if(result.isNotEmpty() &&
                                    (dataTrackingApi.getModuleConfig()?.isDebugModeEnabled == true || result.size >= 10)
                            ) { sendEvent(result) } else { isSendingBlocked = false }
                        }
                    })
        }

    }

    private fun sendEvent(events : List<Event>) {
        eventDispatcher.dispatchEvents(events, object: DispatcherCallback {

            override fun onProgress(eventsSent: List<Event>) {
                // Events reported during dispatch are passed to updateEvents before the batch
                // finishes.
                eventDataSource.updateEvents(eventsSent)
            }

            // Only the events in the finished list are deleted, and any others loaded in the batch
            // stay stored.
            override fun onFinished(result: List<Event>) { removeEvents(result) }

        })
    }


    private fun removeEvents(events : List<Event>){
        eventDataSource.deleteEvent(events, object : EventCallback {
            override fun onSuccess() {
                DataTrackingLogger.d("" + events.size + " events has been deleted")
                isSendingBlocked = false
            }

            override fun onFailure(error: Throwable) {
                dataTrackingApi.onErrorOccurred(error)
                DataTrackingLogger.e(error.message)
                // The flag is cleared on failure too, otherwise no batch could start again.
                isSendingBlocked = false
            }
        })
    }

    // With flags enabled, any user flag allows sending; otherwise the tracking policy acceptance decides
    private fun isSendingEventAllowed() : Boolean =
            if(dataTrackingApi.isInitialized() && dataTrackingApi.getModuleConfig().areFlagsEnabled)
                prefHelper.userFlagAudience || prefHelper.userFlagCustom || prefHelper.userFlagAdvertising
            else
                prefHelper.getUserTrackingPolicyAcceptance()


    private fun isNetworkAvailable(): Boolean {
        // The safe cast turns a missing or unexpected service into no network, so sending is
        // skipped.
        val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val networkInfo = connManager?.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }


}
