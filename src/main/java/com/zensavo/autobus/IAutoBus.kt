package com.zensavo.autobus

import io.reactivex.Observable

/**
 * A typed publish/subscribe bus shared by the app and its modules.
 */
interface IAutoBus<T> {

    fun publish(event: T)

    fun <E> listen(eventClass: Class<E>): Observable<E>
}
