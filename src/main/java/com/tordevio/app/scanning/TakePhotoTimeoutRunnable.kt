/*
 * Runnable that either only logs a warning or fails the photo continuation with the given
 * TimeoutException, depending on useBurstCaptureNoTimeout().
 */
package com.tordevio.app.scanning

import android.util.Log

import com.tordevio.app.scanning.CaptureActivity.Companion.CombinedCaptureResult
import com.tordevio.app.scanning.CaptureActivity.Companion.LOG_TAG
import com.tordevio.app.scanning.CaptureActivity.Companion.useBurstCaptureNoTimeout

import java.util.concurrent.TimeoutException

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

internal class TakePhotoTimeoutRunnable(
    private val cont: Continuation<CombinedCaptureResult>,
    private val exc: TimeoutException
) : Runnable {

    override fun run() {
        // When this returns true, cont is not resumed here, so it stays open for another resume.
        if (useBurstCaptureNoTimeout()) {
            Log.w(LOG_TAG, "Image de-queuing took longer than 5000 milliseconds")
        } else {
            // The suspended caller gets exc instead of a CombinedCaptureResult.
            cont.resumeWithException(exc)
        }
    }
}
