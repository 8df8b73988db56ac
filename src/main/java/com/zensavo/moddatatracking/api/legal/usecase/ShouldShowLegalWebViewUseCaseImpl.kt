/*
 * Reads the stored expiration and checks whether it lies before the current time; if it does,
 * deletes the stored tracker selection and then emits true, otherwise emits false without touching
 * storage.
 */
package com.zensavo.moddatatracking.api.legal.usecase

import com.zensavo.moddatatracking.api.legal.LegalRepository
import io.reactivex.Single
import java.util.Calendar

/**
 * Implementation of [ShouldShowLegalWebViewUseCase]
 */
internal class ShouldShowLegalWebViewUseCaseImpl(
    private val legalRepository: LegalRepository
) : ShouldShowLegalWebViewUseCase {

    override fun invoke(): Single<Boolean> =
        legalRepository.expiration
            .map {
                isExpired(it)
            }.flatMap { isExpired: Boolean ->
                if (isExpired) {
                    // True is emitted only after the deletion completes; a deletion error fails
                    // the Single instead.
                    legalRepository.deleteTrackerSelectionLite().toSingleDefault(isExpired)
                } else {
                    Single.just(isExpired)
                }
            }

    private fun isExpired(expirationInMillis: Long): Boolean {
        val now = Calendar.getInstance()
        val expiration = Calendar.getInstance().apply {
            timeInMillis = expirationInMillis
        }
        // A time equal to now is not expired, while an expiration of 0L lies in the past and
        // counts as expired.
        return expiration.before(now)
    }
}
