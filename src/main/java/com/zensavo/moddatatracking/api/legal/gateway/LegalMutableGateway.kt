package com.zensavo.moddatatracking.api.legal.gateway

import com.zensavo.moddatatracking.api.legal.data.Tracker
import io.reactivex.Observable

/**
 * What the legal page needs from the app, and where the chosen trackers go.
 */
interface LegalMutableGateway {

    val legalBaseUrl: Observable<String>

    val apiKey: Observable<String>

    val apiVersion: Observable<String>

    val country: Observable<String>

    val lang: Observable<String>

    fun publishTrackers(selectedTrackers: List<Tracker>)
}
