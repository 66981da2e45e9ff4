/*
 * Turns Camera2's callback-based session setup into a suspending call. The caller suspends on the
 * continuation held here, and whichever callback the framework invokes resumes it once.
 */
package com.tordevio.app.scanning

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.os.Handler
import android.util.Log
import android.view.Surface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// Resumes the waiting coroutine once the capture session is configured, or fails it
class CreateCaptureSessionCallback(
    private val cont: Continuation<CameraCaptureSession>,
    private val device: CameraDevice,
    private val targets: List<Surface>,
    private val handler: Handler
): CameraCaptureSession.StateCallback() {
    override fun onConfigured(session: CameraCaptureSession) {
        cont.resume(session)
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        // The failure reaches the suspended caller as a thrown exception, and its message includes
        // the camera ID.
        val exc = RuntimeException("Camera ${device.id} session configuration failed")
        Log.e(CaptureActivity.LOG_TAG, exc.message, exc)
        cont.resumeWithException(exc)
    }
}
