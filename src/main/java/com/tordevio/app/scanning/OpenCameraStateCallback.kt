package com.tordevio.app.scanning

import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.util.Log

import com.tordevio.app.scanning.CaptureActivity.Companion.LOG_TAG

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

/**
 * State callback used while opening a camera. Resumes [cont] with the opened
 * [CameraDevice], or with an exception if the camera reports an error.
 * When the camera is disconnected, [activity] is finished.
 *
 * @param[cameraId] Unique identifier for the camera being opened.
 */

class OpenCameraStateCallback(
    private val cont: CancellableContinuation<CameraDevice>,
    private val activity: CaptureActivity,
    private val manager: CameraManager,
    private val cameraId: String,
    private val handler: Handler
) : CameraDevice.StateCallback() {

    /**
     * The continuation is resumed here without checking whether it is still active.
     */
    override fun onOpened(device: CameraDevice) = cont.resume(device)

    override fun onDisconnected(device: CameraDevice) {
        Log.w(LOG_TAG, "Camera $cameraId has been disconnected")
        // A disconnect ends the whole capture screen; the continuation is not resumed here.
        activity.finish()
    }

    override fun onError(device: CameraDevice, error: Int) {
        val msg = when (error) {
            CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> "Fatal (device)"
            CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> "Device policy"
            CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> "Camera in use"
            CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> "Fatal (service)"
            CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> "Maximum cameras in use"
            else -> "Unknown"
        }
        // The raw error code and its label both go into the message, so the log line and the
        // exception carry the same text.
        val exc = RuntimeException("Camera $cameraId error: ($error) $msg")
        Log.e(LOG_TAG, exc.message, exc)
        // Resuming a continuation a second time throws, so the error is only delivered while it is
        // still active (not already opened or cancelled).
        if (cont.isActive) cont.resumeWithException(exc)
    }
}
