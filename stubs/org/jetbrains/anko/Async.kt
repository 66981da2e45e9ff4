/*
 * Replacement for Anko's doAsync/uiThread (org.jetbrains.anko:anko-commons): Anko is not served
 * here. Only the two functions the app calls are written.
 */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * What a [doAsync] block runs in: a weak reference to the receiver it was started on.
 */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService =
        Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors())

/**
 * Runs the block on a background thread. An exception is logged and kept in the returned future.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            // Anko's doAsync also takes an optional exceptionHandler that receives the failure;
            // this stub has none and always logs it here instead.
            Log.e("doAsync", "Background task failed", e)
            throw e
        }
    }
}

/**
 * Runs the block on the main thread with the receiver, if the receiver is still referenced;
 * returns false when it is gone (and the block does not run).
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(receiver)
    } else {
        Handler(Looper.getMainLooper()).post { f(receiver) }
    }
    return true
}
