/*
 * Runs app startup once. The first start call marks the state in progress, initialises the
 * appliance and settings modules, then asks the manager to refresh user settings and waits for its
 * callback. On success it initialises the remaining modules, stores the client id and emits
 * finished. On failure it logs the elapsed time and errors the subject. Both start and getStatus
 * return the same behavior subject, so a new subscriber gets the latest state at once.
 */
package com.zensavo.bodypartner.application

import android.content.Context
import com.zensavo.bodypartner.application.BodyPartnerStartUpService.InitStatus
import com.zensavo.bodypartner.application.managers.BodyConfigurationManager
import com.zensavo.bodypartner.application.managers.GetConfigurationCallback
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences
import com.zensavo.modconfiguration.api.repository.model.sharedmodel.Configuration
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

internal class BodyPartnerStartUpServiceImpl(
    var applicationContext: Context,
    var manager: BodyConfigurationManager
) : BodyPartnerStartUpService {

    private val status: BehaviorSubject<InitStatus> = BehaviorSubject.createDefault(InitStatus.NOT_STARTED)
    private var startTime: Long? = null

    override fun start(): Observable<InitStatus> {
        // Only the first call starts the work. After an error the subject holds no value, so later
        // calls skip this block and just return the errored subject.
        if (status.value === InitStatus.NOT_STARTED) {
            startTime = System.currentTimeMillis()

            status.onNext(InitStatus.IN_PROGRESS)
            manager.initApplianceModule(applicationContext)

            manager.initSettingsModule(applicationContext)

            manager.refreshUserModuleWithApplicationSettings(object : GetConfigurationCallback {
                override fun onConfigurationLoadedError(t: Throwable) {
                    startTime?.let {
                        val elapsed = System.currentTimeMillis() - it
                        Timber.v("Init of Configuration has failed in %s ms", elapsed)
                    }

                    Timber.e(t)
                    // onError ends the subject for good: every later subscriber gets this error,
                    // and start can never run the startup again.
                    status.onError(t)
                }

                override fun onConfigurationLoaded(configuration: Configuration) {

                    manager.initSavModule(applicationContext)
                    manager.initLegalsBus(applicationContext)
                    manager.initAnalytics(applicationContext)
                    manager.initContentModule(applicationContext)

                    manager.initFabricKeys()
                    if (null != startTime) {
                        val elapsed = System.currentTimeMillis() - startTime!!
                        Timber.v("Init of Configuration has been made in %s ms", elapsed)
                    }

                    BodyPartnerPreferences.getInstance().setRcuClientID(configuration.rcuClientId)

                    status.onNext(InitStatus.FINISHED)
                }
            })
        }

        return status
    }

    override fun getStatus(): Observable<InitStatus> {
        return status
    }
}
