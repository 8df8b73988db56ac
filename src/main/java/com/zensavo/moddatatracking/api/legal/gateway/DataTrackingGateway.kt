package com.zensavo.moddatatracking.api.legal.gateway

import io.reactivex.Observable

/**
 * The user's consent to each kind of tracker, as the legal page last published it.
 */
interface DataTrackingGateway {

    val audienceTrackerState: Observable<Boolean>

    val advertisingTrackerState: Observable<Boolean>

    val customTrackerState: Observable<Boolean>
}
