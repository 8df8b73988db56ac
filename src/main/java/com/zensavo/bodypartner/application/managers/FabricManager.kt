package com.zensavo.bodypartner.application.managers

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Manage custom key for crashlytics
 */
object FabricManager {


    /**
     * The app language and market go in separate keys from the device language and country.
     */
    private const val LANG_KEY = "APP_LANG"
    private const val LANG_MARKET_KEY = "APP_MARKET"
    private const val DEVICE_LANG_KEY = "DEVICE_LANG"
    private const val DEVICE_COUNTRY_KEY = "DEVICE_COUNTRY"

    private const val IS_RCU_KEY = "IS_RCU_CONNECTED"
    private const val IS_GOOGLE_FIT_KEY = "IS_GOOGLE_FIT_CONNECTED"
    private const val IS_CONNECTED_TO_ACCESS_KEY = "IS_CONNECTED_TO_ACCESS"
    private const val IS_CONNECTED_TO_SHAPE_KEY = "IS_CONNECTED_TO_SHAPE"

    private const val INVALID_BLE_FRAME_RECEIVED = "INVALID_BLE_FRAME_RECEIVED"

    /**
     * Set the app current language to the crashlytics custom key
     *
     * @param lang the language
     */
    fun setCurrentLang(lang: String) {
        FirebaseCrashlytics.getInstance().setCustomKey(LANG_KEY, lang)
    }

    /**
     * Set the app current market to the crashlytics custom key
     *
     * @param currentMarket the market
     */
    fun setCurrentMarket(currentMarket: String) {
        FirebaseCrashlytics.getInstance().setCustomKey(LANG_MARKET_KEY, currentMarket)
    }

    /**
     * Set the device language
     *
     * @param deviceLang the device language
     */
    fun setDeviceLang(deviceLang: String) {
        FirebaseCrashlytics.getInstance().setCustomKey(DEVICE_LANG_KEY, deviceLang)
    }

    /**
     * Set the device country
     *
     * @param deviceCountry the device country
     */
    fun setDeviceCountry(deviceCountry: String) {
        FirebaseCrashlytics.getInstance().setCustomKey(DEVICE_COUNTRY_KEY, deviceCountry)
    }

    /**
     * Set the boolean value  to the crashlytics custom key
     *
     * @param isConnect the connection state
     */
    fun setIsConnectToRCU(isConnect: Boolean) {
        FirebaseCrashlytics.getInstance().setCustomKey(IS_RCU_KEY, isConnect)
    }

    /**
     * Set the boolean value  to the crashlytics custom key
     *
     * @param isConnect the connection state
     */
    fun setIsConnectedToGoogleFit(isConnect: Boolean) {
        FirebaseCrashlytics.getInstance().setCustomKey(IS_GOOGLE_FIT_KEY, isConnect)
    }

    /**
     * Set the boolean value  to the crashlytics custom key
     *
     * @param isConnect the connection state
     */
    fun setIsConnectToAccess(isConnect: Boolean) {
        FirebaseCrashlytics.getInstance().setCustomKey(IS_CONNECTED_TO_ACCESS_KEY, isConnect)
    }

    /**
     * Set the boolean value  to the crashlytics custom key
     *
     * @param isConnect the connection state
     */
    fun setIsConnectToScale(isConnect: Boolean) {
        FirebaseCrashlytics.getInstance().setCustomKey(IS_CONNECTED_TO_SHAPE_KEY, isConnect)
    }

    fun setBleConnection(applianceId: String, isConnected: Boolean) {
        // Appliance ids 1076 and 1077 both set the access key, so the last call wins; 1002 sets
        // the scale key and any other id changes nothing.
        when (applianceId) {
            "APPLIANCE_1002" -> setIsConnectToScale(isConnected)
            "APPLIANCE_1076" -> setIsConnectToAccess(isConnected)
            "APPLIANCE_1077" -> setIsConnectToAccess(isConnected)
        }
    }

    fun invalidBLEFrameReceived(frame: String) {
        // Only the most recent invalid frame is kept, since each call overwrites the key.
        FirebaseCrashlytics.getInstance().setCustomKey(INVALID_BLE_FRAME_RECEIVED, frame)
    }
}
