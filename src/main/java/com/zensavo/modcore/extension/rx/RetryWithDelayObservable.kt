/*
 * Observable counterpart of the Flowable retry handler. Each error schedules a resubscription
 * after retryDelay until maxRetries failures, and then the last error is passed on.
 */
package com.zensavo.modcore.extension.rx

import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * To use with .retryWhen() method for Observables.
 */
class RetryWithDelayObservable(private val maxRetries: Int, private val retryDelay: Int, private val timeUnit: TimeUnit) : Function<Observable<out Throwable>, Observable<*>> {
    override fun apply(attempts: Observable<out Throwable>): Observable<*> {
        // The count starts at zero for each apply call.
        var retryCount = 0
        return attempts.flatMap { throwable ->
            if (++retryCount < maxRetries) {
                Observable.timer(retryDelay.toLong(), timeUnit)
            } else Observable.error<Any>(throwable)
        }
    }
}
