package com.zensavo.mod.content

import org.junit.Assert.assertNotNull
import org.robolectric.shadows.ShadowLooper

/**
 * Runs the main looper until [result] gives a value (the stand-in server answers on OkHttp's
 * threads, Retrofit calls back on the main thread), at most twenty seconds (the machine may be busy).
 */
fun <T> awaitMain(result: () -> T?): T {
    val end = System.currentTimeMillis() + 20000
    while (result() == null && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        ShadowLooper.idleMainLooper()
    }
    val value = result()
    assertNotNull("no answer on the main thread", value)
    return value!!
}
