/*
 * Gates the API singletons on start-up completion: each getter watches the start-up service's
 * status on the Android main thread, passes only FINISHED, and maps it to the API instance.
 */
package com.zensavo.bodypartner.legacy.singletons

import com.zensavo.bodypartner.application.BodyPartnerStartUpService
import com.zensavo.bodypartner.application.BodyPartnerStartUpService.InitStatus
import com.zensavo.gsmodappliance.api.ApplianceApi
import com.zensavo.mod.content.api.ContentApi
import com.zensavo.mod_android_sav.api.SavApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class ApiWrapper(private val startUpService: BodyPartnerStartUpService) {

    fun getContentApi(): Observable<ContentApi> {
        // Nothing is emitted before a FINISHED status; share() multicasts only within this
        // returned Observable, since each call builds a new chain.
        return startUpService.getStatus().observeOn(AndroidSchedulers.mainThread()).filter { t: InitStatus -> t === InitStatus.FINISHED }.map { ContentApi.getInstance() }.share()

    }

    fun getSavApi(): Observable<SavApi> {
        return startUpService.getStatus().observeOn(AndroidSchedulers.mainThread()).filter { t: InitStatus -> t === InitStatus.FINISHED }.map { SavApi.getInstance() }.share()
    }

    fun getDocumentApis(): Observable<Pair<SavApi, ContentApi>> {
        // Both instances are fetched in one map call, so each FINISHED status yields them
        // together.
        return startUpService.getStatus().observeOn(AndroidSchedulers.mainThread()).filter { t: InitStatus -> t === InitStatus.FINISHED }.map { Pair(SavApi.getInstance(),
    ContentApi.getInstance())
        }.share()
    }

    fun getApplianceApi(): Observable<ApplianceApi> {
        return startUpService.getStatus().observeOn(AndroidSchedulers.mainThread()).filter { t: InitStatus -> t === InitStatus.FINISHED }.map { ApplianceApi.getInstance() }.share()

    }
}
