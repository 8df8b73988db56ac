/*
 * Applies a DataTrackingModuleConfig at runtime and keeps parts of it mirrored in
 * DataTrackingPrefHelper storage. On construction the debug flag is always written to prefHelper,
 * and the interceptor flag is written only when the config carries one. Later calls update consent
 * flags, user ids, appliance lists, language and market, mostly by writing to prefHelper. The
 * interceptor getter reads the stored flag rather than the config, so preferences and config must
 * be updated together through the setters.
 */
package com.zensavo.moddatatracking.api

import com.zensavo.moddatatracking.api.utils.DataTrackingPrefHelper
import com.zensavo.moddatatracking.api.utils.EventUserUtils
import okhttp3.Interceptor

class ModuleConfigServiceImpl(moduleConfig: DataTrackingModuleConfig,
                              private val prefHelper: DataTrackingPrefHelper) : ModuleConfigService {

    override var moduleConfig: DataTrackingModuleConfig = moduleConfig

    /**
     * A null interceptor flag leaves the stored value as it was, while the debug flag overwrites
     * the stored value on every construction.
     */
    init {
        if (moduleConfig.isChuckInterceptorEnabled != null) {
            setIsChuckInterceptorEnabled(moduleConfig.isChuckInterceptorEnabled!!)
        }

        setIsDebugModeEnabled(moduleConfig.isDebugModeEnabled)
    }

    /**
     * Returns the config's interceptor only while the stored flag is true; with the flag true but
     * no interceptor added, the result is still null.
     */
    override val interceptor: Interceptor?
        get() {
            if (prefHelper.isChuckInterceptorEnabled) {
                return moduleConfig.chuckInterceptor
            } else {
                return null
            }
        }

    /**
     * Replaces the reference only; the new config's debug and interceptor flags are not written to
     * prefHelper.
     */
    override fun updateModuleConfig(dataTrackingModuleConfig: DataTrackingModuleConfig) {
        this.moduleConfig = dataTrackingModuleConfig
    }

    /**
     * Writes the preference and the config together so the getter and config readers agree.
     */
    override fun setIsChuckInterceptorEnabled(isEnabled: Boolean) {
        prefHelper.setIsChuckInterceptorEnabled(isEnabled)
        moduleConfig.isChuckInterceptorEnabled = isEnabled
    }

    override fun setIsDebugModeEnabled(isEnabled: Boolean) {
        prefHelper.setIsDebugModeEnabled(isEnabled)
        moduleConfig.isDebugModeEnabled = isEnabled
    }

    /**
     * When connected, both ids are stored as given, null included; when disconnected, both are
     * removed.
     */
    override fun onUserConnectionChanged(isUserConnected: Boolean, userId: String?, rcuId: String?) {
        if (isUserConnected) {
            prefHelper.userId = userId
            prefHelper.rcuId = rcuId
        } else {
            prefHelper.removeUserId()
            prefHelper.removeRcuId()
        }
    }

    /**
     * Null clears the stored answer; a true or false answer first regenerates the anonymous id,
     * then stores the answer. The next three handlers follow the same pattern.
     */
    override fun onUserTrackingPolicyChanged(isTrackingPolicyAccepted: Boolean?) {
        if (isTrackingPolicyAccepted == null) {
            prefHelper.removeUserTrackingAcceptancePolicy()
        } else {
            EventUserUtils.buildNewAnonymousId(prefHelper)
            prefHelper.setUserTrackingAcceptancePolicy(isTrackingPolicyAccepted)
        }
    }

    override fun onUserFlagAudienceChanged(isFlagAudienceAccepted: Boolean?) {
        if (isFlagAudienceAccepted == null) {
            prefHelper.removeUserFlagAudience()
        } else {
            EventUserUtils.buildNewAnonymousId(prefHelper)
            prefHelper.userFlagAudience = isFlagAudienceAccepted
        }
    }

    override fun onUserFlagCustomChanged(isFlagCustomAccepted: Boolean?) {
        if (isFlagCustomAccepted == null) {
            prefHelper.removeUserFlagCustom()
        } else {
            EventUserUtils.buildNewAnonymousId(prefHelper)
            prefHelper.userFlagCustom = isFlagCustomAccepted
        }
    }

    override fun onUserFlagAdvertisingChanged(isFlagAdvertisingAccepted: Boolean?) {
        if (isFlagAdvertisingAccepted == null) {
            prefHelper.removeUserFlagAdvertising()
        } else {
            EventUserUtils.buildNewAnonymousId(prefHelper)
            prefHelper.userFlagAdvertising = isFlagAdvertisingAccepted
        }
    }

    /**
     * Changes the current config object in place, so any holder of that same object sees the new
     * values.
     */
    override fun onLangAndMarketChanged(lang: String, market: String) {
        moduleConfig.appMarket = market
        moduleConfig.appLanguage = lang
    }

    override fun onApplianceAdded(applianceId: String) {
        prefHelper.addAppliance(applianceId)
    }

    /**
     * Replaces the stored list as a whole instead of adding to it.
     */
    override fun onApplianceAdded(applianceIds: List<String>) {
        prefHelper.setAppliancesList(applianceIds)
    }

    /**
     * The result is whatever prefHelper.removeAppliance reports.
     */
    override fun onApplianceRemoved(applianceId: String): Boolean {
        return prefHelper.removeAppliance(applianceId)
    }

    override fun onApplianceCleared() {
        prefHelper.removeAppliancesList()
    }
}
