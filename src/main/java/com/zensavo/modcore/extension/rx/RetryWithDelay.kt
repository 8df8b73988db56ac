package com.zensavo.modcore.extension.rx

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

/**
 * Resubscribes on error with a delay between each try
 *
 * @param maxRetries limit on the number of attempts
 * @param retryDelay time to wait before re-emitting the stream
 * @param timeUnit time unit of the delay
 */
fun Completable.retryWithDelay(maxRetries: Int, retryDelay: Int, timeUnit: TimeUnit): Completable {
    // Completable and Single route errors through a Flowable, so they share the Flowable handler.
    return this.retryWhen(RetryWithDelayFlowable(maxRetries, retryDelay, timeUnit))
}

/**
 * Resubscribes on error with a delay between each try
 *
 * @param maxRetries limit on the number of attempts
 * @param retryDelay time to wait before re-emitting the stream
 * @param timeUnit time unit of the delay
 */
fun <T> Single<T>.retryWithDelay(maxRetries: Int, retryDelay: Int, timeUnit: TimeUnit): Single<T> {
    // Each subscription of the returned Single counts its retries from zero.
    return this.retryWhen(RetryWithDelayFlowable(maxRetries, retryDelay, timeUnit))
}

/**
 * Resubscribes on error with a delay between each try
 *
 * @param maxRetries limit on the number of attempts
 * @param retryDelay time to wait before re-emitting the stream
 * @param timeUnit time unit of the delay
 */
fun <T> Flowable<T>.retryWithDelay(maxRetries: Int, retryDelay: Int, timeUnit: TimeUnit): Flowable<T> {
    // maxRetries counts attempts: 3 with delay 2 seconds gives at most three subscriptions and
    // four seconds waiting.
    return this.retryWhen(RetryWithDelayFlowable(maxRetries, retryDelay, timeUnit))
}

/**
 * Resubscribes on error with a delay between each try
 *
 * @param maxRetries limit on the number of attempts
 * @param retryDelay time to wait before re-emitting the stream
 * @param timeUnit time unit of the delay
 */
fun <T> Observable<T>.retryWithDelay(maxRetries: Int, retryDelay: Int, timeUnit: TimeUnit): Observable<T> {
    // Observable.retryWhen takes an Observable of errors, so it needs its own handler.
    return this.retryWhen(RetryWithDelayObservable(maxRetries, retryDelay, timeUnit))
}
