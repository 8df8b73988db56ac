package com.zensavo.modcore.extension.rx

import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * To use with .retryWhen() method for Observables.
 */
class RetryWithDelayObservable(private val maxRetries: Int, private val retryDelay: Int, private val timeUnit: TimeUnit) : Function<Observable<out Throwable>, Observable<*>> {
    /**
     * Persists across every resubscription driven by this instance; it is never reset.
     */
    private var retryCount: Int = 0

    override fun apply(attempts: Observable<out Throwable>): Observable<*> {
        return attempts.flatMap { throwable ->
            if (++retryCount < maxRetries) {
                Observable.timer(retryDelay.toLong(), timeUnit)
            } else Observable.error<Any>(throwable)
        }
    }
}
