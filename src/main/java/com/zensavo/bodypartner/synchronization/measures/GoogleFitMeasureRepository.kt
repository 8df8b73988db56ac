package com.zensavo.bodypartner.synchronization.measures

import android.content.Context
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Status
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResult
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest
import com.zensavo.bodypartner.legacy.databases.tables.Measure
import com.zensavo.bodypartner.legacy.databases.tables.Settings
import timber.log.Timber
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * GoogleFitMeasureRepository class: defines a repository to manage the synchronization
 * with Google Fit measures.
 *
 */
class GoogleFitMeasureRepository(
    private var context: Context,
    private var measureRequest: MeasureRequest,
    private var settingsRequest: SettingsRequest,
    private var googleApiClient: GoogleApiClient
) {

    // End time and success of the last weight read. The height read that follows it ends at the
    // same time and saves the import date only if both reads succeeded.
    @Volatile
    private var weightReadEnd: Date? = null
    @Volatile
    private var weightReadSucceeded = true

    /**
     * This enum defines some states for the synchronization process
     */
    enum class GoogleFitSyncResult {
        GOOGLE_FIT_SYNC_DONE,
        GOOGLE_FIT_SYNC_ERROR,
        GOOGLE_FIT_SYNC_NOT_PERFORMED
    }

    /**
     * An interface for callback to inform caller about the end of synchronization process.
     */
    interface GoogleFitRepositoryCallback {

        /**
         * Callback method called at the end of synchronization process.
         *
         * @param result the result of the synchronization process
         */
        fun onFinish(result: GoogleFitSyncResult)
    }

    /**
     * Connects the session.
     */
    fun connect() {
        // Connecting finishes later. `sendMeasures` checks `isConnected` before each type.
        googleApiClient.connect()
    }

    /**
     * Disconnects the session.
     */
    fun disconnect() {
        if (googleApiClient.isConnected) {
            googleApiClient.disconnect()
        }
    }

    /**
     * Gets the weight and height measures from Google Fit session.
     *
     * @param profileFunctionalId the sebUserId of the profile to find the measures
     * @param callback the callback to manage the results once the operation is finished
     */
    fun getMeasures(
            profileFunctionalId: String,
            callback: GoogleFitRepositoryCallback
    ) {
        var globalResult : GoogleFitSyncResult? = null

        val onWeightProcessed = object : GoogleFitRepositoryCallback {
            override fun onFinish(result: GoogleFitSyncResult) {
                globalResult = result

                val onHeightProcessed = object : GoogleFitRepositoryCallback {
                    override fun onFinish(result: GoogleFitSyncResult) {
                        // An ERROR from either read wins, and a NOT_PERFORMED height result keeps
                        // the weight result. The read below only reports DONE or ERROR, so the
                        // final result is one of those two.
                        globalResult = when (result) {
                            GoogleFitSyncResult.GOOGLE_FIT_SYNC_NOT_PERFORMED -> globalResult
                            GoogleFitSyncResult.GOOGLE_FIT_SYNC_ERROR -> GoogleFitSyncResult.GOOGLE_FIT_SYNC_ERROR
                            GoogleFitSyncResult.GOOGLE_FIT_SYNC_DONE ->
                                if (globalResult == GoogleFitSyncResult.GOOGLE_FIT_SYNC_ERROR)
                                    GoogleFitSyncResult.GOOGLE_FIT_SYNC_ERROR
                                else
                                    GoogleFitSyncResult.GOOGLE_FIT_SYNC_DONE
                        }
                        // globalResult was set from the weight result just before the height read
                        // began, so it is never null here.
                        callback.onFinish(globalResult!!)
                    }
                }
                // Height is read only after the weight read has finished, so the two reads never
                // run at the same time.
                getMeasures(profileFunctionalId,
                        DataType.TYPE_HEIGHT,
                        onHeightProcessed)
            }
        }

        getMeasures(profileFunctionalId,
            DataType.TYPE_WEIGHT,
            onWeightProcessed)
    }

    /**
     * Gets the measures from Google Fit session.
     *
     * @param profileFunctionalId   the sebUserId of the profile to find the measures
     * @param dataType the DataType of the measures to read in Google Fit
     * @param callback the callback to manage the results once the operation is finished
     */
    fun getMeasures(
        profileFunctionalId: String,
        dataType: DataType,
        callback: GoogleFitRepositoryCallback
    ) {
        // The read waits for up to a minute and touches the database, so it runs on its own
        // thread. The callback is also called on this thread, not on the main thread.
        object : Thread() {
            override fun run() {
                val now = (if (dataType == DataType.TYPE_HEIGHT) weightReadEnd else null) ?: Date()

                // With no stored settings, a fresh record is used and then saved below, which
                // creates the settings for this user.
                var settings = settingsRequest.getSettings(profileFunctionalId)
                if (settings == null) {
                    settings = Settings()
                    settings.sebUserId = profileFunctionalId
                }

                // With no previous import, the range starts at 1 ms after the epoch, so the whole
                // stored history is read.
                val lastImportDate: Date = settings.googleFitLastImportDate ?: Date(1)

                // Create a read request object
                val readRequest = DataReadRequest.Builder()
                    .read(dataType)
                    .setTimeRange(lastImportDate.time, now.time, TimeUnit.MILLISECONDS)
                    .build()

                // This blocks the worker thread for at most one minute.
                val readDataResult = Fitness.HistoryApi.readData(googleApiClient, readRequest)
                    .await(1, TimeUnit.MINUTES) as DataReadResult

                for (dataPoint in readDataResult.getDataSet(DataType.TYPE_WEIGHT).dataPoints) {
                    // Each measure takes the end time of its data point as its date.
                    val measure = Measure(Measure.MEASURE_TYPE.WEIGHTING,
                            dataPoint.getValue(Field.FIELD_WEIGHT).asFloat(),
                            Date(dataPoint.getEndTime(TimeUnit.MILLISECONDS)),
                            profileFunctionalId,
                            "from_google_fit"
                    )
                    measure.isSyncWithGoogleFit = true
                    measureRequest.createMeasure(measure)
                }

                for (dataPoint in readDataResult.getDataSet(DataType.TYPE_HEIGHT).dataPoints) {
                    // Google Fit holds heights in meters; the app keeps them in centimeters.
                    val measure = Measure(Measure.MEASURE_TYPE.HEIGHT,
                            dataPoint.getValue(Field.FIELD_HEIGHT).asFloat() * 100f,
                            Date(dataPoint.getEndTime(TimeUnit.MILLISECONDS)),
                            profileFunctionalId,
                            "from_google_fit"
                    )
                    measure.isSyncWithGoogleFit = true
                    measureRequest.createMeasure(measure)
                }

                // Update LastImportDate for the sync of measures once height, read last, is read
                // too, so that both reads cover the same range.
                if (dataType == DataType.TYPE_WEIGHT) {
                    weightReadEnd = now
                    weightReadSucceeded = readDataResult.status.isSuccess
                }
                if (dataType == DataType.TYPE_HEIGHT) {
                    if (readDataResult.status.isSuccess && weightReadSucceeded) {
                        settings.googleFitLastImportDate = now
                        settingsRequest.saveSettings(settings)
                    }
                    weightReadEnd = null
                    weightReadSucceeded = true
                }

                // Build callback result
                val sessionValidationResult = readDataResult.status
                // Only the status of the read decides the result. Measures were already stored, and
                // the import date was saved only if both reads succeeded.
                if (sessionValidationResult.isSuccess) {
                    callback.onFinish(GoogleFitSyncResult.GOOGLE_FIT_SYNC_DONE)
                } else {
                    callback.onFinish(GoogleFitSyncResult.GOOGLE_FIT_SYNC_ERROR)
                }
            }
        }.start()
    }

    /**
     * Sends the measures of the given user to Google Fit session.
     * @param profileFunctionalId the sebUserId of the profile to send the measures
     * @param callback the callback to manage the results once the operation is finished
     */
    fun sendMeasures(profileFunctionalId: String, callback: GoogleFitRepositoryCallback) {
        object : Thread() {
            override fun run() {
                // Weight is sent before height, one after the other on this thread.
                var sendMeasuresOfWeight = sendMeasures(profileFunctionalId, Measure.MEASURE_TYPE.WEIGHTING)
                val sendMeasuresOfHeight = sendMeasures(profileFunctionalId, Measure.MEASURE_TYPE.HEIGHT)
                // A height ERROR makes the whole result ERROR. A height DONE keeps a weight ERROR,
                // otherwise the result is DONE. A height NOT_PERFORMED keeps the weight result.
                when (sendMeasuresOfHeight) {
                    GoogleFitSyncResult.GOOGLE_FIT_SYNC_NOT_PERFORMED -> {}
                    GoogleFitSyncResult.GOOGLE_FIT_SYNC_DONE ->
                        sendMeasuresOfWeight =
                            if (sendMeasuresOfWeight == GoogleFitSyncResult.GOOGLE_FIT_SYNC_ERROR)
                                GoogleFitSyncResult.GOOGLE_FIT_SYNC_ERROR
                            else
                                GoogleFitSyncResult.GOOGLE_FIT_SYNC_DONE
                    GoogleFitSyncResult.GOOGLE_FIT_SYNC_ERROR -> sendMeasuresOfWeight = GoogleFitSyncResult.GOOGLE_FIT_SYNC_ERROR
                }

                // Build callback result
                callback.onFinish(sendMeasuresOfWeight)
            }
        }.start()
    }

    /**
     * Sends the measures of the given user and the given type to Google Fit session.
     *
     * @param profileFunctionalId the sebUserId of the profile to send the measures
     *
     * @param measureType the type of the measures to send to Google Fit
     *
     * @return the status of sent measures
     */
    private fun sendMeasures(profileFunctionalId: String, measureType: Measure.MEASURE_TYPE): GoogleFitSyncResult {

        // Nothing is read from the database while the client is not connected.
        if (!googleApiClient.isConnected) {
            return GoogleFitSyncResult.GOOGLE_FIT_SYNC_NOT_PERFORMED
        }

        val measures = measureRequest.getNotSyncedMeasuresWithGoogleFit(profileFunctionalId, measureType)

        if (measures.isNotEmpty()) {
            // Build a data set to insert into History API.
            val dataSet = buildDataSet(measures, measureType)

            // The data set can be empty even with measures, if every point was rejected as out of
            // range. Then nothing is sent or flagged, and DONE is returned.
            if (!dataSet.isEmpty) {
                // Insert the data set into the History API.
                Timber.i("Inserting the data set in the History API")
                val inserStatus = Fitness.HistoryApi.insertData(googleApiClient, dataSet).await(1, TimeUnit.MINUTES) as Status
                // On failure the measures keep their unsynced flag, so they are picked up again on
                // the next send.
                if (!inserStatus.isSuccess) {
                    Timber.i("There was a problem inserting the data set: StatusCode = %d | StatusMessage = %s",
                        inserStatus.statusCode,
                        inserStatus.statusMessage)
                    return GoogleFitSyncResult.GOOGLE_FIT_SYNC_ERROR
                }

                // Update flag google fit of concerned measures
                for (measure in measures) {
                    measure.isSyncWithGoogleFit = true
                    measureRequest.updateMeasure(measure)
                }
                Timber.i("Data insertion was successful!")
            }
        }

        return GoogleFitSyncResult.GOOGLE_FIT_SYNC_DONE
    }

    /**
     * Builds a DataTset to insert into History API in Google Fit session
     *
     * @param measures the list of measures to be inserted in the dataset
     *
     * @param measureType the type of data (Weight or Height)
     *
     * @return the completed dataset
     */
    private fun buildDataSet(measures: List<Measure>, measureType: Measure.MEASURE_TYPE): DataSet {
        val dataSet = DataSet.create(DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(measureTypeToDataType(measureType))
                .setType(DataSource.TYPE_RAW)
                .build())

        for (measure in measures) {
            var value = measure.value
            // The stored measure date becomes the data point timestamp, in milliseconds.
            val dataPoint = dataSet.createDataPoint().setTimestamp(measure.date.time, TimeUnit.MILLISECONDS)
            if (measureType == Measure.MEASURE_TYPE.WEIGHTING) {
                dataPoint.getValue(Field.FIELD_WEIGHT).setFloat(value)
            } else if (measureType == Measure.MEASURE_TYPE.HEIGHT) {
                // Google Fit needs a height in meters, not centimeters
                dataPoint.getValue(Field.FIELD_HEIGHT).setFloat(value / 100f)
            }
            try{
                // `add` throws IllegalArgumentException for a value outside the field's allowed
                // range. That point is logged and skipped, and the loop goes on with the rest.
                dataSet.add(dataPoint)
            } catch (e: IllegalArgumentException){
                // This is the same value that was written to the point, for example 180 becomes
                // 1.8 for height.
                val googleFitWrittenValue =
                    if (measureType == Measure.MEASURE_TYPE.WEIGHTING)
                        value
                    else
                        value / 100f
                Timber.e("Measure %f in field %s is out of range", googleFitWrittenValue, dataPoint.dataType.name)
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        return dataSet
    }

    /**
     * Converts a measure type to a data type for Google Fit
     *
     * @param measureType the measure type
     *
     * @return the converted to DataType
     */
    private fun measureTypeToDataType(measureType: Measure.MEASURE_TYPE): DataType? {
        // Types other than weight and height give null.
        return when (measureType) {
            Measure.MEASURE_TYPE.WEIGHTING -> DataType.TYPE_WEIGHT
            Measure.MEASURE_TYPE.HEIGHT -> DataType.TYPE_HEIGHT
            else -> {
                Timber.w("Unexpected type of measure trying to be sendMeasures to Google Fit: %s", measureType.name)
                null
            }
        }
    }
}
