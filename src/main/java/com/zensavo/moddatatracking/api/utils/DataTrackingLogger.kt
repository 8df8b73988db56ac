package com.zensavo.moddatatracking.api.utils

import com.zensavo.moddatatracking.api.DataTrackingApi
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber

internal object DataTrackingLogger : KoinComponent {

    /**
     * Resolved lazily through Koin on the first log call, not when the object is created.
     */
    private val dataTrackingApi: DataTrackingApi by inject()

    /**
     * Supply the log.
     *
     * @param message trace message
     */
    fun d(message: String?){
        if(isDataTrackingApiReady) {
            Timber.d(message)
        }
    }

    /**
     * Supply the log as error
     *
     * @param message error message
     */
    fun e(message: String?){
        if(isDataTrackingApiReady) {
            Timber.e(message)
        }
    }

    /**
     * Supply the log as error with content.
     *
     * @param message error message
     * @param throwable error
     */
    fun e(message: String?, throwable: Throwable){
        if(isDataTrackingApiReady) {
            Timber.e(throwable,message)
        }
    }

    /**
     * Supply the log as warning.
     * Also submit the throwable to [com.zensavo.moddatatracking.api.DataTrackingCallback]
     *
     * @param message error message
     */
    fun w(message: String?) {
        if(isDataTrackingApiReady) {
            Timber.w(Throwable(message), message)
            // The callback receives a new Throwable, a different instance from the one passed to
            // Timber above.
            dataTrackingApi.onErrorOccurred(Throwable(message))
        }
    }

    /**
     * Supply the error
     *
     * @param message error message
     * @param throwable error
     */
    fun w(message: String?, throwable: Throwable) {
        if(isDataTrackingApiReady) {
            Timber.w(throwable, message)
            dataTrackingApi.onErrorOccurred(throwable)
        }
    }

    /**
     * Every method here is silent unless the API is initialized and verbose mode is on, including
     * the error callback sent by w.
     */
    private val isDataTrackingApiReady : Boolean
        get() = dataTrackingApi.isInitialized() && dataTrackingApi.getModuleConfig().isVerboseModeEnabled
}
