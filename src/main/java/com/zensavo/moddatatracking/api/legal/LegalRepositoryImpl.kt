package com.zensavo.moddatatracking.api.legal

import android.net.Uri
import com.zensavo.moddatatracking.api.legal.data.TrackerSelectionLite
import com.zensavo.moddatatracking.api.legal.gateway.LegalMutableGateway
import com.zensavo.moddatatracking.api.legal.local.LegalLocalDataSource
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables

/**
 * Builds the legal page address from what the app published on the bus, keeps the selection
 * locally and publishes the chosen trackers once stored.
 */
internal class LegalRepositoryImpl(
    private val localDataSource: LegalLocalDataSource,
    private val gateway: LegalMutableGateway
) : LegalRepository {

    override val expiration: Single<Long>
        get() = localDataSource.getExpiration()

    /**
     * Waits for the legal address, API key and version, country and language, e.g.
     * "<legalBaseUrl>/<apiVersion>/cookies?apiKey=..&country=FR&lang=fr&callbackUrl=..".
     */
    override fun getWebViewUrl(callbackUrl: String): Single<String> =
        Observables.combineLatest(gateway.legalBaseUrl, gateway.apiVersion, gateway.apiKey, gateway.country, gateway.lang)
        { legalBaseUrl, apiVersion, apiKey, country, lang ->
            Uri.parse(legalBaseUrl).buildUpon()
                .appendPath(apiVersion)
                .appendPath("cookies")
                .appendQueryParameter("apiKey", apiKey)
                .appendQueryParameter("country", country)
                .appendQueryParameter("lang", lang)
                .appendQueryParameter("callbackUrl", callbackUrl)
                .build()
                .toString()
        }.firstOrError()

    override fun updateTrackerSelectionLite(selection: TrackerSelectionLite): Completable =
        localDataSource.updateTrackerSelectionLite(selection)
            .doOnComplete { gateway.publishTrackers(selection.trackers) }

    override fun deleteTrackerSelectionLite(): Completable = localDataSource.deleteTrackerSelectionLite()
}
