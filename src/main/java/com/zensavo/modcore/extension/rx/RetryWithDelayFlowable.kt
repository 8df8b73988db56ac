/*
 * Drives Flowable.retryWhen: each upstream error becomes either a delayed resubscription or, after
 * too many failures, the rethrown error.
 */
package com.zensavo.modcore.extension.rx

import io.reactivex.Flowable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * To use with .retryWhen() method for Flowables.
 */
class RetryWithDelayFlowable(private val maxRetries: Int, private val retryDelay: Int, private val timeUnit: TimeUnit) : Function<Flowable<out Throwable>, Flowable<*>> {
    override fun apply(attempts: Flowable<out Throwable>): Flowable<*> {
        // The pre-increment makes maxRetries count failures. With 3, the first two errors retry
        // after the delay and the third propagates.
        var retryCount = 0
        return attempts.flatMap { throwable ->
            if (++retryCount < maxRetries) {
                Flowable.timer(retryDelay.toLong(), timeUnit)
            } else Flowable.error<Any>(throwable)
        }
    }
}
