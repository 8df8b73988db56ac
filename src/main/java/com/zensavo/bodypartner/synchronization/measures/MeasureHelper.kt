/*
 * Runs one measure synchronization as a chain of asynchronous steps, each started from the
 * previous step's callback: download from DCP, then an optional Google Fit connect and read, then
 * DCP upload and delete, then Google Fit upload, and finally one report of both results. The
 * results, the profile list and the caller's callback are fields shared by these callbacks. sync
 * must run first because it sets the lateinit profiles and callback. A bound Google Fit user id of
 * "-1" is treated as no bound user, and the Google Fit steps are skipped.
 */
package com.zensavo.bodypartner.synchronization.measures

import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.Fitness
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences
import com.zensavo.bodypartner.synchronization.measures.DcpMeasureRepository.DcpResult
import com.zensavo.bodypartner.synchronization.measures.GoogleFitMeasureRepository.GoogleFitSyncResult
import com.zensavo.mod.user.api.extra.MeasureApi
import timber.log.Timber

/**
 * Measure helper for all measure synchronization
 */
class MeasureHelper(
    context: Context, measureApi: MeasureApi,
    measureRequest: MeasureRequest, goalRequest: GoalRequest,
    settingsRequest: SettingsRequest, deviceRequest: DeviceRequest,
    private val bodyPartnerPreferences: BodyPartnerPreferences
) {

    /**
     * Set only by the download step in getFromDCP; it stays NOT_PERFORMED until that step reports.
     */
    private var dcpSyncResult = DcpResult.NOT_PERFORMED
    /**
     * Written by the sendToGoogleFit paths and reported by endMeasureSynchronization.
     */
    private var googleFitSyncResult = GoogleFitSyncResult.GOOGLE_FIT_SYNC_NOT_PERFORMED
    internal val dcpMeasureRepository = DcpMeasureRepository(
        measureApi,
        measureRequest,
        goalRequest,
        settingsRequest,
        deviceRequest
    )
    private val googleFitMeasureRepository: GoogleFitMeasureRepository

    /**
     * Set by sync; reading it before sync throws UninitializedPropertyAccessException.
     */
    internal lateinit var profiles: List<BodyPartnerProfile>
    private lateinit var callback: MeasureHelperSynchronizationCallback

    init {

        // The connection callbacks below drive the chain. Connecting, losing the connection and
        // failing all lead to sendToDCP, so the DCP upload happens whatever Google Fit does.
        val googleApiClient = GoogleApiClient.Builder(context)
            .addApi(Fitness.HISTORY_API)
            .addScope(Scope("https://www.googleapis.com/auth/fitness.body.write"))
            .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                override fun onConnected(bundle: Bundle?) {
                    Timber.i("Connected!!!")

                    Timber.i("Reading data from Google Fit")
                    getMeasuresFromGoogleFit()
                }

                // Causes other than the two checked are not logged, but the chain still continues.
                override fun onConnectionSuspended(i: Int) {
                    // If the connection gets lost at some point,
                    // log the reason and go on with the DCP synchronization.
                    if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                        Timber.w("Connection lost. Cause: Network Lost.")
                    } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                        Timber.w("Connection lost. Reason: Service Disconnected")
                    }

                    sendToDCP()
                }
            })
            .addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener {
                override fun onConnectionFailed(result: ConnectionResult) {
                    Timber.e("Connection failed. Cause: %s", result.toString())

                    if (result.hasResolution()) {
                        // The failure has a resolution: deactivate Google Fit
                        // and unbind the user from it.
                        val settings = settingsRequest.getSettings(bodyPartnerPreferences.userIdBoundWithGoogleFit)
                        settings?.apply {
                            isGoogleFitActivated = false
                            settingsRequest.saveSettings(this)
                        }
                        // Clearing the binding matters because sendToGoogleFit reads the bound
                        // user id again later in the chain.
                        bodyPartnerPreferences.resetUserIdBoundWithGoogleFit()
                    }
                    // Runs whether or not the failure had a resolution.
                    sendToDCP()
                }
            }).build()

        googleFitMeasureRepository =
                GoogleFitMeasureRepository(context, measureRequest, settingsRequest, googleApiClient)

    }

    /**
     * A null or empty household id finishes at once with both results NOT_PERFORMED and leaves
     * profiles and callback untouched. An empty profilesToSync makes first() in getFromDCP throw
     * NoSuchElementException.
     */
    fun sync(
        householdId: String?, profilesToSync: List<BodyPartnerProfile>,
        measureHelperSynchronizationCallback: MeasureHelperSynchronizationCallback
    ) {
        if (householdId.isNullOrEmpty()) {
            Timber.e("Invalid household ID: %s", householdId)
            measureHelperSynchronizationCallback.onFinish(
                DcpResult.NOT_PERFORMED,
                GoogleFitSyncResult.GOOGLE_FIT_SYNC_NOT_PERFORMED
            )
        } else {
            profiles = profilesToSync
            callback = measureHelperSynchronizationCallback
            getFromDCP(householdId)
        }
    }

    /**
     * Downloads measures for the first profile's functionalId only. Google Fit is tried next
     * whatever the download result was.
     */
    private fun getFromDCP(householdId: String?) {
        dcpMeasureRepository.getMeasures(
            profiles.first().functionalId,
            householdId,
            object : DcpMeasureRepository.DcpRepositoryCallback {
                override fun onFinish(result: DcpResult) {
                    dcpSyncResult = result
                    connectToGoogleFit()
                }
            })
    }

    /**
     * The upload and delete results are not kept. Delete starts only after the upload reports, and
     * the Google Fit upload only after delete reports.
     */
    private fun sendToDCP() {
        dcpMeasureRepository.sendMeasures(profiles, object : DcpMeasureRepository.DcpRepositoryCallback {
            override fun onFinish(result: DcpResult) {
                dcpMeasureRepository.deleteMeasures(profiles, object : DcpMeasureRepository.DcpRepositoryCallback {
                    override fun onFinish(result: DcpResult) {
                        sendToGoogleFit()
                    }
                })
            }
        })
    }

    /**
     * Connects only if the bound user is among the synced profiles. For example, with bound id
     * "42", profiles "7" and "42" lead to connect(), while profiles "7" alone reset the binding to
     * "-1" and go straight to sendToDCP.
     */
    private fun connectToGoogleFit() {
        val userId = bodyPartnerPreferences.userIdBoundWithGoogleFit

        if ("-1" != userId) {
            var sebUserFound = false
            for (profile in profiles) {
                if (userId == profile.functionalId) {
                    sebUserFound = true
                    googleFitMeasureRepository.connect()
                    break
                }
            }

            if (!sebUserFound) {
                bodyPartnerPreferences.userIdBoundWithGoogleFit = "-1"
                sendToDCP()
            }
        } else {
            sendToDCP()
        }
    }

    /**
     * Reads Google Fit before the DCP upload so the upload follows the read; the read result
     * itself is dropped.
     */
    private fun getMeasuresFromGoogleFit() {
        googleFitMeasureRepository.getMeasures(
            bodyPartnerPreferences.userIdBoundWithGoogleFit,
            object : GoogleFitMeasureRepository.GoogleFitRepositoryCallback {
                override fun onFinish(result: GoogleFitSyncResult) {
                    sendToDCP()
                }
            })
    }

    /**
     * Checks the binding again because onConnectionFailed or connectToGoogleFit may have cleared
     * it since the start. For example, after a reset to "-1" this records NOT_PERFORMED and ends.
     */
    internal fun sendToGoogleFit() {
        val userId = bodyPartnerPreferences.userIdBoundWithGoogleFit

        if ("-1" == userId) {
            googleFitSyncResult = GoogleFitSyncResult.GOOGLE_FIT_SYNC_NOT_PERFORMED
            endMeasureSynchronization()
        } else {
            var sebUserFound = false
            for (profile in profiles) {

                if (userId == profile.functionalId) {
                    sebUserFound = true
                    // Passes the matched profile's id, which equals the bound id.
                    sendToGoogleFit(profile.functionalId)
                    break
                }
            }

            if (!sebUserFound) {
                bodyPartnerPreferences.userIdBoundWithGoogleFit = "-1"
                googleFitSyncResult = GoogleFitSyncResult.GOOGLE_FIT_SYNC_NOT_PERFORMED
                endMeasureSynchronization()
            }
        }
    }

    /**
     * Stores the Google Fit upload result before reporting.
     */
    private fun sendToGoogleFit(sebUserId: String) {
        googleFitMeasureRepository.sendMeasures(
            sebUserId,
            object : GoogleFitMeasureRepository.GoogleFitRepositoryCallback {
                override fun onFinish(result: GoogleFitSyncResult) {
                    googleFitSyncResult = result
                    endMeasureSynchronization()
                }
            })
    }

    /**
     * Ends every path through the chain. It disconnects the client, then reports the stored DCP
     * download result and Google Fit result.
     */
    private fun endMeasureSynchronization() {
        googleFitMeasureRepository.disconnect()
        callback.onFinish(dcpSyncResult, googleFitSyncResult)
    }

    /**
     * Receives both results exactly as endMeasureSynchronization stored them, or NOT_PERFORMED for
     * both when sync rejects the household id.
     */
    interface MeasureHelperSynchronizationCallback {
        fun onFinish(dcpSyncResult: DcpResult, googleFitSyncResult: GoogleFitSyncResult)
    }
}
