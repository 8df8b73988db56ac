/*
 * Interface through which the tracking module's configuration and HTTP interceptor are held and
 * updated. User connection, consent, language and market, and appliance changes each arrive
 * through their own call.
 */
package com.zensavo.moddatatracking.api

import okhttp3.Interceptor

/**
 * Holds the module configuration and the user's choices that events carry.
 */
interface ModuleConfigService {

    var moduleConfig: DataTrackingModuleConfig

    val interceptor: Interceptor?

    fun updateModuleConfig(dataTrackingModuleConfig: DataTrackingModuleConfig)

    fun setIsChuckInterceptorEnabled(isEnabled: Boolean)

    fun setIsDebugModeEnabled(isEnabled: Boolean)

    fun onUserConnectionChanged(isUserConnected: Boolean, userId: String?, rcuId: String?)

    /**
     * Each consent flag has its own call and accepts null as well as true or false.
     */
    fun onUserTrackingPolicyChanged(isTrackingPolicyAccepted: Boolean?)

    fun onUserFlagAudienceChanged(isFlagAudienceAccepted: Boolean?)

    fun onUserFlagCustomChanged(isFlagCustomAccepted: Boolean?)

    fun onUserFlagAdvertisingChanged(isFlagAdvertisingAccepted: Boolean?)

    fun onLangAndMarketChanged(lang: String, market: String)

    fun onApplianceAdded(applianceId: String)

    /**
     * This overload takes several appliance ids in one call.
     */
    fun onApplianceAdded(applianceIds: List<String>)

    fun onApplianceRemoved(applianceId: String): Boolean

    fun onApplianceCleared()
}
