/*
 * Startup progress is exposed as a stream of the three init states, both when starting and when
 * only reading the status.
 */
package com.zensavo.bodypartner.application

import io.reactivex.Observable

interface BodyPartnerStartUpService {

    enum class InitStatus {
        NOT_STARTED, IN_PROGRESS, FINISHED
    }

    fun start() : Observable<InitStatus>

    fun getStatus() : Observable<InitStatus>
}
