/*
 * Opens the camera selected on CaptureActivity, creates a JPEG ImageReader at the capture size,
 * and starts one capture session that feeds both the preview surface and the reader. Each result
 * is stored back on the activity (camera, imageReader, session) so later steps and other classes
 * can read it. After the preview starts, a CaptureClickListener is attached to the preview view.
 */
package com.tordevio.app.scanning

import android.graphics.ImageFormat
import android.media.ImageReader
import android.util.Log
import com.tordevio.app.R
import com.tordevio.app.scanning.camera.AutoFitSurfaceView

class CameraInitializer(val activity: CaptureActivity) {
    suspend fun run() {
        // The early exit means the `as String` cast below never sees a null camera ID, and nothing
        // is opened while any permission is still missing.
        if (activity.listUngrantedPermissions().isNotEmpty() || activity.mCameraId == null) {
            return
        }

        // Open the selected camera
        activity.camera = activity.openCamera(activity.mCameraManager, activity.mCameraId as String, activity.cameraHandler)

        // Start an image reader with the captured image size
        activity.imageReader = activity.capturedImageSize.let {
            Log.d(CaptureActivity.LOG_TAG, "Capturing images at $it")
            // The last argument is the reader's maxImages: at most captureCount images can be held
            // at once before earlier ones are closed.
            ImageReader.newInstance(
                it.width, it.height, ImageFormat.JPEG, activity.captureCount
            )
        }

        // Start a capture session, including both the preview and the image capture
        // targets
        val targets = listOf(
            activity.findViewById<AutoFitSurfaceView>(R.id.camera_preview).holder.surface, activity.imageReader.surface
        )

        val previewSurface = activity.findViewById<AutoFitSurfaceView>(R.id.camera_preview).holder.surface

        // On this path the camera and reader are already assigned, but no session, preview or
        // click listener is set up.
        if (!previewSurface.isValid) {
            Log.e(CaptureActivity.LOG_TAG, "camera preview surface is not valid")
            return
        }


        activity.session = activity.createCaptureSession(activity.camera, targets, activity.cameraHandler)
        activity.startPreview(activity.session)

        // The listener is attached only after the session exists and the preview has started, so a
        // tap cannot request a capture before then.
        activity.findViewById<AutoFitSurfaceView>(R.id.camera_preview).setOnClickListener(CaptureClickListener(this))
    }
}
