package com.zensavo.modcore.extension

import io.reactivex.disposables.Disposable

/**
 * Says that the subscription is left to run to its end on purpose.
 */
@Suppress("unused")
fun Disposable.ignoreDisposable() = Unit
