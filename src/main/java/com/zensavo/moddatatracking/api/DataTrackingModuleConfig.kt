/*
 * Holds the settings the data tracking module is started with. Identity values (ssid, environment,
 * application version) and the flags and verbose switches are fixed once built. Locale, market,
 * language, debug mode and the interceptor switch stay mutable so a running service can change
 * them in place. Instances are made either directly or through Builder, whose private-constructor
 * path copies each builder field into the matching primary-constructor parameter by name.
 */
package com.zensavo.moddatatracking.api

import okhttp3.Interceptor

class DataTrackingModuleConfig(val ssid: String,
                               val environment: String,
                               val applicationVersion: String,
                               deviceLocale: String,
                               appMarket: String,
                               appLanguage: String,
                               val areFlagsEnabled: Boolean,
                               val isVerboseModeEnabled: Boolean,
                               isDebugModeEnabled: Boolean,
                               isChuckInterceptorEnabled: Boolean?,
                               var chuckInterceptor: Interceptor?) {

    /**
     * Set in init from the constructor parameter of the same name; later changed in place, for
     * example when language and market change.
     */
    var deviceLocale: String

    var appMarket: String

    var appLanguage: String

    var isDebugModeEnabled: Boolean

    /**
     * Null means no preference was given, which differs from false: a consumer can then leave a
     * stored setting untouched.
     */
    var isChuckInterceptorEnabled: Boolean?

    init {
        this.deviceLocale = deviceLocale
        this.appMarket = appMarket
        this.appLanguage = appLanguage
        this.isDebugModeEnabled = isDebugModeEnabled
        this.isChuckInterceptorEnabled = isChuckInterceptorEnabled
    }

    /**
     * Arguments are passed by name from the builder, so the Builder constructor's different
     * parameter order (market, language, locale, version) does not swap values here.
     */
    private constructor(builder: Builder) : this(builder.ssid,
            builder.environment,
            builder.applicationVersion,
            builder.deviceLocale,
            builder.appMarket,
            builder.appLanguage,
            builder.areFlagsEnabled,
            builder.isVerboseModeEnabled,
            builder.isDebugModeEnabled,
            builder.isChuckInterceptorEnabled,
            builder.chuckInterceptor)

    /**
     * Takes the six required strings up front; every optional setter returns the same builder so
     * calls can be chained before build().
     */
    class Builder(internal val ssid: String,
                  internal val environment: String,
                  internal val appMarket: String,
                  internal val appLanguage: String,
                  internal val deviceLocale: String,
                  internal val applicationVersion: String) {

        internal var isVerboseModeEnabled: Boolean = false

        // Flags default to enabled, unlike the verbose and debug switches, which default to off.
        internal var areFlagsEnabled: Boolean = true

        internal var isDebugModeEnabled: Boolean = false

        internal var chuckInterceptor: Interceptor? = null

        // Stays null unless setIsChuckInterceptorEnabled is called, so an unset builder yields a
        // config with no interceptor preference.
        internal var isChuckInterceptorEnabled: Boolean? = null

        fun setIsVerboseModeEnabled(isVerboseModeEnabled: Boolean): Builder {
            this.isVerboseModeEnabled = isVerboseModeEnabled
            return this
        }

        fun setAreFlagsEnabled(areFlagsEnabled: Boolean): Builder {
            this.areFlagsEnabled = areFlagsEnabled
            return this
        }

        /**
         * Default value : false
         */
        fun setIsDebugModeEnabled(isDebugModeEnabled: Boolean): Builder {
            this.isDebugModeEnabled = isDebugModeEnabled
            return this
        }

        fun setIsChuckInterceptorEnabled(isChuckInterceptorEnabled: Boolean): Builder {
            this.isChuckInterceptorEnabled = isChuckInterceptorEnabled
            return this
        }

        // Only stores the interceptor; whether it is handed out is decided separately by the
        // enabled switch.
        fun addChuckInterceptor(chuckInterceptor: Interceptor): Builder {
            this.chuckInterceptor = chuckInterceptor
            return this
        }

        fun build(): DataTrackingModuleConfig {
            return DataTrackingModuleConfig(this)
        }
    }
}
