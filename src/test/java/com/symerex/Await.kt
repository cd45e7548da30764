package com.symerex

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Starts an asynchronous call and runs the main looper (and [each], e.g. a device event) until
 * its callback has answered.
 */
fun <T> await(each: () -> Unit = {}, start: ((T) -> Unit) -> Unit): T {
    val results = ArrayList<T>()
    start { results += it }
    val end = System.currentTimeMillis() + 10_000
    while (results.isEmpty() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        each()
        Thread.sleep(5)
    }
    if (results.isEmpty()) throw AssertionError("no callback")
    return results[0]
}

/** Runs the main looper until [get] gives a value; [about] tells what went on when none came. */
fun <T> waitFor(about: () -> Any? = { "" }, get: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(5)
    }
    throw AssertionError("nothing happened: ${about()}")
}
