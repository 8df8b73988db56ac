/*
 * Front end for consent-aware event tracking, where initialize must run before anything else: it
 * builds the config service, then the event repository, then subscribes to the gateway's
 * tracker-state streams. Until both lateinit fields are set, nearly every public method returns
 * silently. Consent changes update the config service and then ask the repository to check which
 * events to send. The interceptor and debug toggles rebuild the repository. The repository is
 * given this instance, and the error methods forward a DataTrackingException to the single
 * registered callback.
 */
package com.zensavo.moddatatracking.api

import android.content.Context
import com.zensavo.modcore.extension.ignoreDisposable
import com.zensavo.moddatatracking.api.data.EventRepository
import com.zensavo.moddatatracking.api.data.EventRepositoryImpl
import com.zensavo.moddatatracking.api.events.ClientEvent
import com.zensavo.moddatatracking.api.legal.gateway.DataTrackingGateway
import com.zensavo.moddatatracking.api.utils.DataTrackingException
import com.zensavo.moddatatracking.api.utils.DataTrackingLogger
import com.zensavo.moddatatracking.api.utils.DataTrackingPrefHelper
import io.reactivex.rxkotlin.subscribeBy
import java.util.UUID
import retrofit2.Response

class DataTrackingApi(
        private val context: Context,
        private val dataTrackingPrefHelper: DataTrackingPrefHelper,
        private val dataTrackingGateway: DataTrackingGateway
) {

    companion object {
        fun generateUuid(): String {
            return UUID.randomUUID().toString()
        }

        const val LIB_VERSION = "18.0.5"
    }

    /**
     * Only one listener is held, because addOnErrorListener replaces any earlier one; with none
     * set, errors are only logged.
     */
    private var errorCallBack: ErrorCallBack? = null

    /**
     * Replaced by initRepository on initialize and on every interceptor or debug toggle.
     */
    private lateinit var eventRepository: EventRepository
    /**
     * Readable from outside but assigned only by initialize, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var configService: ModuleConfigService
        private set

    fun isInitialized(): Boolean {
        // Both fields must be set; if building the repository throws after configService was
        // assigned, this still reports false.
        return ::configService.isInitialized && ::eventRepository.isInitialized
    }

    /**
     * Each call replaces both services and adds another set of gateway subscriptions.
     */
    fun initialize(
            moduleConfig: DataTrackingModuleConfig
    ) {
        // Must come before initRepository, which reads configService.moduleConfig.
        configService = ModuleConfigServiceImpl(moduleConfig, dataTrackingPrefHelper)
        initRepository(context)
        initTrackerPacketListening()
    }

    fun updateConfig(
            moduleConfig: DataTrackingModuleConfig
    ) {
        // An update made before initialize is dropped, not queued.
        if (!isInitialized()) return

        configService.updateModuleConfig(moduleConfig)
    }

    fun setIsChuckInterceptorEnabled(isEnabled: Boolean) {
        if (!isInitialized()) return

        configService.setIsChuckInterceptorEnabled(isEnabled)

        // recreate the event repository with the updated config
        initRepository(context)
    }

    fun setIsDebugModeEnabled(isEnabled: Boolean) {
        if (!isInitialized()) return

        configService.setIsDebugModeEnabled(isEnabled)

        // recreate the event repository with the updated config
        initRepository(context)
    }

    fun userDidAcceptTrackingPolicy(response: Boolean?) {
        if (!isInitialized()) return

        configService.onUserTrackingPolicyChanged(response)
        // The flag is stored first so the send check sees the new consent value.
        eventRepository.checkEventToSend()
    }

    fun userDidAcceptFlagAudience(response: Boolean?) {
        if (!isInitialized()) return

        configService.onUserFlagAudienceChanged(response)
        eventRepository.checkEventToSend()
    }

    fun userDidAcceptFlagCustom(response: Boolean?) {
        if (!isInitialized()) return

        configService.onUserFlagCustomChanged(response)
        eventRepository.checkEventToSend()
    }

    fun userDidAcceptFlagAdvertising(response: Boolean?) {
        if (!isInitialized()) return

        configService.onUserFlagAdvertisingChanged(response)
        eventRepository.checkEventToSend()
    }

    fun onLangAndMarketChanged(
            lang: String,
            market: String
    ) {
        if (!isInitialized()) return

        configService.onLangAndMarketChanged(lang, market)
    }

    fun addAppliance(applianceId: String) {
        if (!isInitialized()) return

        configService.onApplianceAdded(applianceId)
    }

    fun addAppliances(applianceIds: List<String>) {
        if (!isInitialized()) return

        configService.onApplianceAdded(applianceIds)
    }

    fun removeAppliances(applianceId: String) {
        if (!isInitialized()) return

        configService.onApplianceRemoved(applianceId)
    }

    fun clearAppliances() {
        if (!isInitialized()) return

        configService.onApplianceCleared()
    }

    /**
     * Unlike the methods above, this has no isInitialized guard, so a call before initialize
     * throws from the lateinit access.
     */
    fun getInterceptor() = configService.interceptor

    fun getModuleConfig() = configService.moduleConfig

    fun addEvent(event: ClientEvent?) {
        if (!isInitialized()) return

        // A null event is ignored.
        event?.let {
            eventRepository.onEventAdded(it)
        }
    }

    fun addOnErrorListener(errorCallBack: ErrorCallBack) {
        this.errorCallBack = errorCallBack
    }

    fun onErrorOccurred(throwable: Throwable) {
        DataTrackingLogger.e(throwable.message, throwable)
        errorCallBack?.onErrorOccurred(DataTrackingException(throwable.message, throwable))
    }

    fun onErrorOccurredOnSender(
            throwable: Throwable,
            sender: String
    ) {
        DataTrackingLogger.e(throwable.message, throwable)
        errorCallBack?.onErrorOccurred(
                DataTrackingException(sender, throwable.message, throwable)
        )
    }

    fun onErrorOccurredOnSender(
            response: Response<Void>,
            sender: String
    ) {
        // Unlike the throwable overloads, this logs nothing; only the callback learns of the
        // failed response.
        errorCallBack?.onErrorOccurred(DataTrackingException(sender, response))
    }

    private fun initRepository(context: Context) {
        // Any previous repository is discarded, and the new one is built from the config service's
        // current moduleConfig.
        eventRepository =
                EventRepositoryImpl(
                        context,
                        configService.moduleConfig,
                        dataTrackingPrefHelper,
                        this
                )
    }

    private fun initTrackerPacketListening() {
        // The filter drops values equal to the stored flag so that only real changes run the
        // consent path. For example, with the stored flag true, an emitted true is dropped, while
        // an emitted false calls userDidAcceptFlagAdvertising(false).
        dataTrackingGateway.advertisingTrackerState
                .filter { it != dataTrackingPrefHelper.userFlagAdvertising }
                .subscribeBy(onNext = { userDidAcceptFlagAdvertising(it) })
                .ignoreDisposable()

        dataTrackingGateway.customTrackerState
                .filter { it != dataTrackingPrefHelper.userFlagCustom }
                .subscribeBy(onNext = { userDidAcceptFlagCustom(it) })
                .ignoreDisposable()

        dataTrackingGateway.audienceTrackerState
                .filter { it != dataTrackingPrefHelper.userFlagAudience }
                .subscribeBy(onNext = { userDidAcceptFlagAudience(it) })
                .ignoreDisposable()
    }

    /**
     * Receives a DataTrackingException built either from a throwable, optionally with a sender
     * name, or from a sender and a failed response.
     */
    interface ErrorCallBack {
        fun onErrorOccurred(error: Exception)
    }
}
