package com.zensavo.bodypartner.synchronization.measures

import android.annotation.SuppressLint
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zensavo.bodypartner.fixgoal.utils.MeasureUtils
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile
import com.zensavo.bodypartner.legacy.utils.Utils
import com.zensavo.mod.user.api.extra.MeasureApi
import com.zensavo.mod.user.api.interfaces.GSDCPCallback
import com.zensavo.mod.user.api.interfaces.GSDCPResponseCallback
import com.zensavo.mod.user.beans.GSNetworkError
import com.zensavo.mod.user.beans.GSNetworkResponse
import com.zensavo.mod.user.beans.GSResponse
import com.zensavo.mod.user.beans.Measure
import com.zensavo.mod.user.beans.MeasureBody
import com.zensavo.mod.user.beans.MeasureParameter
import com.zensavo.mod.user.beans.MeasureResponseBody
import com.zensavo.mod.user.data.model.CoupleID
import timber.log.Timber
import java.util.Date

/**
 * This class aim to synchronize measures between DCP and BodyPartner database.
 * <p>
 * It gets the measures from DCP to save them in the local database, sends the local measures
 * not yet synchronized to DCP and deletes on DCP the measures invalidated locally.
 */
class DcpMeasureRepository(
    private var measureApi: MeasureApi,
    private var measureRequest: MeasureRequest,
    private val goalRequest: GoalRequest,
    private var settingsRequest: SettingsRequest,
    private var deviceRequest: DeviceRequest
) {

    /**
     * Receives the overall result of a sync step once the asynchronous calls finish.
     */
    interface DcpRepositoryCallback {
        fun onFinish(result: DcpResult)
    }

    /**
     * Measures are fetched 100 per page, starting at page 0. Timestamp 0 means no previous sync.
     */
    companion object {
        private const val TIMESTAMP_1970 = 0L
        private const val FIRST_PAGE_INDEX = 0
        private const val MEASURE_SYNC_PAGE_SIZE = 100
    }

    /**
     * NOT_PERFORMED means there was nothing to send or delete, so no request was made.
     */
    enum class DcpResult {
        DONE, ERROR, NOT_PERFORMED
    }

    /**
     * Getter of the goal request. It is useful for the synchronization class to know the current goal
     *
     * @return the goal request of the measure repository
     */
    fun getGoalRequest(): GoalRequest = goalRequest

    /**
     * Synchronize all unsynchronized measures from DCP. Update local database data with DCP corresponding values.
     *
     * @param mainProfileFunctionalId Main profile functional identifier
     * @param houseHoldId             household identifier on DCP
     * @param callback                to get DONE when finished or ERROR if an error occurs
     */
    fun getMeasures(mainProfileFunctionalId: String, houseHoldId: String?, callback: DcpRepositoryCallback) {
        // !! throws if no settings exist for this profile.
        val settings = settingsRequest.getSettings(mainProfileFunctionalId)!!
        val lastDCPSyncMeasureDate = settings.lastDCPSyncMeasureDate
        // The stored sync date is in milliseconds but the server expects seconds, so it is divided
        // by 1000 (1 700 000 000 000 ms gives 1 700 000 000 s). With no stored date, 0 requests
        // every measure from the start.
        getMeasures(lastDCPSyncMeasureDate?.time?.div(1000) ?: TIMESTAMP_1970, FIRST_PAGE_INDEX, mainProfileFunctionalId, houseHoldId, callback)
    }

    /**
     * Call DCP to get their list of measures since last sync timestamp to synchronize them on the local database.
     *
     * @param timestamp               last sync timestamp
     * @param pageIndex               page index of measure list to get
     * @param mainProfileFunctionalId mainProfileFunctionalId
     * @param houseHoldId             household identifier on DCP
     * @param callback                that allow to get result of the method
     */
    private fun getMeasures(timestamp: Long, pageIndex: Int, mainProfileFunctionalId: String, houseHoldId: String?, callback: DcpRepositoryCallback) {
        measureApi.getMeasures(timestamp, pageIndex, MEASURE_SYNC_PAGE_SIZE, houseHoldId, object : GSDCPCallback<MeasureResponseBody> {
            override fun onResponse(measureSyncBody: GSResponse<MeasureResponseBody>) {

                // Deletions of a page are applied before its measures are saved. Identifiers with
                // no local measure are skipped, and matching measures are only marked invalid, not
                // removed.
                val deleted = measureSyncBody.item.deleted
                val measures = measureSyncBody.item.measures

                // Invalidated deleted measures
                for (s in deleted) {
                    val measureFromFunctionalID = measureRequest.getMeasureFromFunctionalID(s)
                    if (measureFromFunctionalID != null) {
                        measureFromFunctionalID.isValid = false
                        measureRequest.updateMeasure(measureFromFunctionalID)
                    }
                }

                saveMeasuresInLocalDatabase(measures)

                // Check necessity to call a new page
                if (pageIndex + 1 < measureSyncBody.item.metadata.pages) {
                    // Every page reuses the same timestamp and only the index moves. Pages are
                    // counted from 0, so with pages = 3 the indexes 0, 1 and 2 are fetched and the
                    // date is saved on index 2.
                    getMeasures(timestamp, pageIndex + 1, mainProfileFunctionalId, houseHoldId, callback)
                } else {
                    // We have to update lastDCPSyncMeasureDate in the settings

                    //The latest value is the latest timestamp to download next time (sent in seconds from the server)
                    val settings = settingsRequest.getSettings(mainProfileFunctionalId)!!
                    // The server sends latest in seconds, so it is scaled to milliseconds for Date
                    // (1 700 000 000 gives 1 700 000 000 000). This is saved only after the last
                    // page, so a failure on any page keeps the previous date and the next run
                    // starts again from page 0.
                    val latest = measureSyncBody.item.metadata.latest * 1000
                    settings.lastDCPSyncMeasureDate = Date(latest)

                    settingsRequest.saveSettings(settings)
                    callback.onFinish(DcpResult.DONE)
                }
            }

            override fun onFailure(error: GSNetworkError) {
                Timber.e("Fail to get measures: %s", Utils.Conversion.formatDCPErrorForLog(error))
                callback.onFinish(DcpResult.ERROR)
            }
        })
    }

    /**
     * Save the measure list of the response in local database one by one
     *
     * @param measures measures list of the current page
     */
    private fun saveMeasuresInLocalDatabase(measures: List<Measure>) {
        // Save result in local database
        for (measure in measures) {

            saveMeasureInLocalDatabase(measure)
        }
    }

    /**
     * Save measure in the local database with its functional id and update the goal.
     *
     * @param measureToSave DCP measure object containing information to save
     */
    @SuppressLint("TimberArgCount")
    private fun saveMeasureInLocalDatabase(measureToSave: Measure) {
        val newMeasure = com.zensavo.bodypartner.legacy.databases.tables.Measure()

        // Fill it with DCP data
        newMeasure.date = Date(measureToSave.timestamp)
        // toInt() throws NumberFormatException on a non-numeric functional id and it is not caught
        // here, unlike the product id below.
        newMeasure.functionalID = measureToSave.identifier.functionalId.toInt()
        newMeasure.setProfileID(measureToSave.profileId.functionalId.toLong())

        when (measureToSave.key) {
            "SIL_WEIGHT_BMI" -> {
                val parameters = measureToSave.parameters

                newMeasure.type = com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.WEIGHTING
                // The type must be set before this call, because setWeightMeasureParameters
                // returns without changes for any other type.
                setWeightMeasureParameters(newMeasure, parameters)
            }
            "SIL_HIP" -> {
                newMeasure.type = com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.HIP
                // first() throws on an empty parameter list and !! throws on a null first element.
                // Only the first parameter is read for length measures.
                newMeasure.value = measureToSave.parameters.first()!!.numericValue.toFloat()
            }

            "SIL_CHEST" -> {
                newMeasure.type = com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.CHEST
                newMeasure.value = measureToSave.parameters.first()!!.numericValue.toFloat()
            }

            "SIL_THIGH" -> {
                newMeasure.type = com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.THIGH
                newMeasure.value = measureToSave.parameters.first()!!.numericValue.toFloat()
            }

            "SIL_WAIST" -> {
                newMeasure.type = com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.WAIST
                newMeasure.value = measureToSave.parameters.first()!!.numericValue.toFloat()
            }

            "SIL_CALF" -> {
                newMeasure.type = com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.CALF
                newMeasure.value = measureToSave.parameters.first()!!.numericValue.toFloat()
            }

            "SIL_BICEPS" -> {
                newMeasure.type = com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.ARM
                newMeasure.value = measureToSave.parameters.first()!!.numericValue.toFloat()
            }

            "SIL_HEIGHT" -> {
                newMeasure.type = com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.HEIGHT
                newMeasure.value = measureToSave.parameters.first()!!.numericValue.toFloat()
            }

            else -> {
                // Keys outside the list are logged and skipped, and the rest of the page is still
                // saved.
                Timber.w("Unknown measure type received: %s -> abort saving it in local database", measureToSave.key)
                return
            }
        }

        // A weighting with no product and no BMI (bmi stays 0 when the SIL_WB_BMI parameter is
        // absent) is tagged as coming from Google Fit. Every other measure is tagged as coming
        // from this app.
        if (measureToSave.product == null && newMeasure.type == com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.WEIGHTING && newMeasure.bmi == 0f) {
            newMeasure.source = "from_google_fit"
        } else {
            newMeasure.source = "from_body_partner"
            val product = measureToSave.product
            if (product != null) {
                try {
                    // A non-numeric product id is reported to Crashlytics and deviceID keeps its
                    // default.
                    newMeasure.deviceID = product.functionalId.toLong()
                } catch (exception: NumberFormatException) {
                    FirebaseCrashlytics.getInstance().recordException(exception)
                }
            }
        }

        // Mark the measure as already synchronized with DCP
        newMeasure.isSyncWithDCP = true

        //ensure it's not an empty measure
        if (newMeasure.value != 0f) {
            MeasureUtils.createMeasureAndUpdateGoal(newMeasure, goalRequest, measureRequest, newMeasure.profileID)
        }
    }

    /**
     * Update parameters of a newly created weight measure.
     *
     * @param newMeasure    measure to update
     * @param parameters    parameters find in DCP measure object
     */
    @SuppressLint("TimberArgCount")
    private fun setWeightMeasureParameters(newMeasure: com.zensavo.bodypartner.legacy.databases.tables.Measure, parameters: List<MeasureParameter>) {
        // This guard applies to every caller; non-weighting measures keep their default parameter
        // fields.
        if (newMeasure.type !== com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.WEIGHTING) {
            Timber.w("Calling setWeightMeasureParameters() to non-weighting measure")
            return
        }

        for (parameter in parameters) {
            when (parameter.key) {
                "SIL_WB_WEIGHT" -> newMeasure.value = parameter.numericValue.toFloat()
                "SIL_WB_BMI" -> newMeasure.bmi = parameter.numericValue.toFloat()
                "SIL_WB_FAT_MASS" -> newMeasure.fatMass = parameter.numericValue.toFloat()
                "SIL_WB_HYDRATION_RATE" -> newMeasure.hydration = parameter.numericValue.toFloat()
                "SIL_WB_Z" -> newMeasure.impedance = parameter.numericValue.toInt()
                else -> Timber.w("Unexpected measure parameter found => %S", parameter.key)
            }
        }
    }

    /**
     * Check on each BodyPartnerProfile if they have new measures not send to DCP yet to send them
     *
     * @param profiles list of BodyPartnerProfile to check for new measures
     * @param callback to give result
     */
    fun sendMeasures(profiles: List<BodyPartnerProfile>, callback: DcpRepositoryCallback) {
        if (profiles.isNotEmpty()) {
            var globalResult = DcpResult.DONE
            var finished = 0
            for (profile in profiles) {
                // The outer callback fires once every profile's result is in. It reports ERROR if
                // any of them was ERROR.
                sendMeasures(profile, object : DcpRepositoryCallback {
                    override fun onFinish(result: DcpResult) {
                        if (result === DcpResult.ERROR) {
                            globalResult = DcpResult.ERROR
                        }

                        if (++finished == profiles.size) {
                            callback.onFinish(globalResult)
                        }
                    }

                })

            }
        } else {
            // NOT_PERFORMED is reported when there is no profile to process.
            callback.onFinish(DcpResult.NOT_PERFORMED)
        }
    }

    /**
     * Send DCP measures created locally which have never been synced to DCP
     *
     * @param profile  the BodyPartnerProfile of the profile holding the measure
     * @param callback to get the result
     */
    private fun sendMeasures(profile: BodyPartnerProfile, callback: DcpRepositoryCallback) {
        //filter on no sync and added for the current profile
        val measures = measureRequest.getNoSyncMeasuresWithDCP(profile.functionalId)
        val body = MeasureBody()

        //convert them to DCP compatible status
        for (measure in measures) {
            val dcpMeasure = convertToDcpMeasure(measure, profile.functionalId)
            if (dcpMeasure != null) {
                body.collection.add(dcpMeasure)
            }
        }

        // When no local measure could be converted, no request is sent and NOT_PERFORMED is
        // reported.
        if (body.collection.isNotEmpty()) {
            measureApi.createMeasure(profile.functionalId, body, object : GSDCPCallback<List<Measure>> {
                override fun onFailure(error: GSNetworkError) {
                    Timber.e(
                        "Fail to sendMeasures measure to DCP : %s",
                        Utils.Conversion.formatDCPErrorForLog(error)
                    )
                    callback.onFinish(DcpResult.ERROR)
                }

                override fun onResponse(measures: GSResponse<List<Measure>>) {
                    // Set syncWithDcp to true and update their functionalID in database
                    updateLocalDatabase(measures)

                    callback.onFinish(DcpResult.DONE)
                }
            })
        } else {
            callback.onFinish(DcpResult.NOT_PERFORMED)
        }
    }

    /**
     * Check user DCP profiles for measures to delete on DCP
     *
     * @param profiles BodyPartnerProfile List to check
     * @param callback to get the result
     */
    fun deleteMeasures(profiles: List<BodyPartnerProfile>, callback: DcpRepositoryCallback) {
        if (profiles.isNotEmpty()) {
            var globalResult = DcpResult.DONE
            var finished = 0
            for (profile in profiles) {
                // The outer callback fires once every profile's result is in. It reports ERROR if
                // any of them was ERROR.
                deleteMeasures(profile, object : DcpRepositoryCallback {
                    override fun onFinish(result: DcpResult) {
                        if (result === DcpResult.ERROR) {
                            globalResult = DcpResult.ERROR
                        }

                        if (++finished == profiles.size) {
                            callback.onFinish(globalResult)
                        }
                    }

                })

            }
        } else {
            // NOT_PERFORMED is reported when there is no profile to process.
            callback.onFinish(DcpResult.NOT_PERFORMED)
        }
    }

        /**
         * Send the functionalID of each invalidated measure to the server to delete them
         *
         * @param profile  BodyPartnerProfile object for which we delete measures
         * @param callback to result
         */
        private fun deleteMeasures(profile: BodyPartnerProfile, callback: DcpRepositoryCallback) {
            val measures = measureRequest.getInvalidatedMeasuresForProfile(profile.functionalId)
            if (measures.isNotEmpty()) {
                var profileResult = DcpResult.DONE
                var pending = measures.size
                for (measure in measures) {
                    // One request is sent per invalidated measure, and the callback is invoked
                    // once all of them have answered, reporting ERROR if any of them failed.
                    measureApi.deleteMeasure(measure.functionalID.toString(), object : GSDCPResponseCallback {
                        override fun onFailure(networkError: GSNetworkError) {
                            Timber.e(
                                "Fail to delete measure on DCP : %s",
                                Utils.Conversion.formatDCPErrorForLog(networkError)
                            )
                            profileResult = DcpResult.ERROR
                            if (--pending == 0) {
                                callback.onFinish(profileResult)
                            }
                        }

                        override fun onResponse(response: GSNetworkResponse) {
                            // Set syncWithDcp to true
                            measure.isSyncWithDCP = true

                            // Update database
                            measureRequest.updateMeasure(measure)
                            if (--pending == 0) {
                                callback.onFinish(profileResult)
                            }
                        }
                    })
                }
            } else {
                // NOT_PERFORMED is reported when nothing is invalidated, without any network call.
                callback.onFinish(DcpResult.NOT_PERFORMED)
            }
        }

        /**
         * Convert Local Database Measure object into DCP Measure.
         *
         * @param measure to convert
         * @param profileFunctionalId functional id of the profile holding the measure
         * @return the DCP measure, or null if the measure type is unknown
         */
        @SuppressLint("TimberArgCount")
        private fun convertToDcpMeasure(measure: com.zensavo.bodypartner.legacy.databases.tables.Measure, profileFunctionalId: String): Measure? {
            // 0 means no product, and the product CoupleID is then left out. A known device
            // supplies its functional id; otherwise a non-zero raw device id is sent as is.
            var productFunctionalId = 0
            val productId = measure.deviceID
            val device = deviceRequest.getDeviceFromProductId(productId)

            //use the functional id of the known device, otherwise the raw device id
            if (device != null) {
                productFunctionalId = device.functionalID
            } else if (productId != 0L) {
                productFunctionalId = productId.toInt()
            }

            return when (measure.type) {

                com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.WEIGHTING -> {

                    //we need to convert it to specific key on DCP
                    val newMeasure = Measure("SIL_WEIGHT_BMI")
                    val measureParameter = MeasureParameter("SIL_WB_WEIGHT")
                    measureParameter.numericValue = measure.value.toDouble()

                    // Weighting values carry UNIT_56, while length measures carry UNIT_57 in
                    // buildDCPLengthMeasure.
                    measureParameter.unit = "UNIT_56"
                    newMeasure.parameters.add(measureParameter)

                    // Optional weighting parameters equal to 0 are not sent, so on the way back in
                    // they stay 0, the same as absent.
                    if (measure.bmi != 0f) {
                        val bmiParam = MeasureParameter("SIL_WB_BMI")
                        bmiParam.numericValue = measure.bmi.toDouble()

                        newMeasure.parameters.add(bmiParam)
                    }

                    if (measure.fatMass != 0f) {
                        val fatParam = MeasureParameter("SIL_WB_FAT_MASS")
                        fatParam.numericValue = measure.fatMass.toDouble()

                        newMeasure.parameters.add(fatParam)
                    }

                    if (measure.hydration != 0f) {
                        val hydrationParam = MeasureParameter("SIL_WB_HYDRATION_RATE")
                        hydrationParam.numericValue = measure.hydration.toDouble()

                        newMeasure.parameters.add(hydrationParam)
                    }

                    if (measure.impedance != 0) {
                        val impParam = MeasureParameter("SIL_WB_Z")
                        impParam.numericValue = measure.impedance.toDouble()

                        newMeasure.parameters.add(impParam)
                    }

                    newMeasure.timestamp = measure.date.time

                    // The same "PRO" prefix is used for both the profile and product CoupleIDs.
                    newMeasure.profileId = CoupleID("PRO", profileFunctionalId)

                    if (productFunctionalId != 0) {
                        newMeasure.product = CoupleID("PRO", productFunctionalId.toString())
                    }

                    newMeasure
                }

                com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.ARM ->

                    buildDCPLengthMeasure("SIL_BICEPS", "SIL_BICEPS_PARAMETER",
                        measure.value.toDouble(), measure.date.time,
                        profileFunctionalId, productFunctionalId)

                com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.CHEST ->

                    buildDCPLengthMeasure("SIL_CHEST", "SIL_CHEST_PARAMETER",
                        measure.value.toDouble(), measure.date.time,
                        profileFunctionalId, productFunctionalId)

                com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.WAIST ->

                    buildDCPLengthMeasure("SIL_WAIST", "SIL_WAIST_PARAMETER",
                        measure.value.toDouble(), measure.date.time,
                        profileFunctionalId, productFunctionalId)

                com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.HIP ->

                    buildDCPLengthMeasure("SIL_HIP", "SIL_HIP_PARAMETER",
                        measure.value.toDouble(), measure.date.time,
                        profileFunctionalId, productFunctionalId)

                com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.THIGH ->

                    buildDCPLengthMeasure("SIL_THIGH", "SIL_THIGH_PARAMETER",
                        measure.value.toDouble(), measure.date.time,
                        profileFunctionalId, productFunctionalId)

                com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.CALF ->

                    buildDCPLengthMeasure("SIL_CALF", "SIL_CALF_PARAMETER",
                        measure.value.toDouble(), measure.date.time,
                        profileFunctionalId, productFunctionalId)


                com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.HEIGHT ->

                    buildDCPLengthMeasure("SIL_HEIGHT", "SIL_HEIGHT_PARAMETER",
                        measure.value.toDouble(), measure.date.time,
                        profileFunctionalId, productFunctionalId)


                else -> {
                    // A null result leaves this measure out of the request and it stays
                    // unsynchronized.
                    Timber.e("Unknown measure type")
                    null
                }
            }
        }


        /**
         * measureUnit is used as the key of the single parameter; the unit itself is always
         * UNIT_57. The product is omitted when productFunctionalId is 0.
         */
        private fun buildDCPLengthMeasure(measureKey: String, measureUnit: String, value: Double, timestamp: Long, functionalId: String, productFunctionalId: Int): Measure {
            val newMeasure = Measure(measureKey)

            val measureParameter = MeasureParameter(measureUnit)
            measureParameter.numericValue = value
            measureParameter.unit= "UNIT_57"

            newMeasure.parameters.add(measureParameter)

            newMeasure.timestamp = timestamp

            newMeasure.profileId = CoupleID("PRO", functionalId)

            if (productFunctionalId != 0) {
                newMeasure.product = CoupleID("PRO", productFunctionalId.toString())
            }

            return newMeasure
        }

        /**
         * Update sync flag and functionalID of the specified measures
         *
         * @param measures measures created on DCP
         */
        private fun updateLocalDatabase(measures: GSResponse<List<Measure>>) {
            val measureList = measures.item
            for (measure in measureList) {

                val type = when (measure.key) {
                    "SIL_HEIGHT" -> com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.HEIGHT

                    "SIL_BICEPS" -> com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.ARM

                    "SIL_CHEST" -> com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.CHEST

                    "SIL_THIGH" -> com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.THIGH

                    "SIL_WAIST" -> com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.WAIST

                    "SIL_HIP" -> com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.HIP

                    "SIL_CALF" -> com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.CALF

                    "SIL_WEIGHT_BMI" -> com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.WEIGHTING

                    else -> com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE.UNKNOWN
                }

                // Measures sent to DCP are matched back to local rows only by exact date and type.
                // This holds because the timestamp sent is the local date in milliseconds. A key
                // outside the list maps to UNKNOWN.
                val localMeasure = measureRequest.getMeasure(Date(measure.timestamp), type)

                if (localMeasure != null) {
                    // The local row takes the functional id assigned by DCP, so later deletions
                    // can reference it. toInt() throws on a non-numeric id.
                    localMeasure.functionalID = measure.identifier.functionalId.toInt()
                    localMeasure.isSyncWithDCP = true
                    measureRequest.updateMeasure(localMeasure)
                }
            }
        }
    }
