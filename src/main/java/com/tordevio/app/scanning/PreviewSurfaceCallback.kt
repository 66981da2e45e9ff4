package com.tordevio.app.scanning

import android.util.Log
import android.view.SurfaceHolder
import com.tordevio.app.R
import com.tordevio.app.scanning.camera.AutoFitSurfaceView
import com.tordevio.app.scanning.camera.getPreviewOutputSize

class PreviewSurfaceCallback(private val activity: CaptureActivity) : SurfaceHolder.Callback {
    /**
     * Preview size is chosen only when the surface is created; later size changes are ignored.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // No-op
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // No-op
    }

    /**
     * Camera setup is posted from here so it runs after the preview's layout change below, once
     * the surface exists.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        // Select the preview size for the preview's display
        val previewSize = getPreviewOutputSize(
                activity.findViewById<AutoFitSurfaceView>(R.id.camera_preview).display, activity.characteristics, SurfaceHolder::class.java
        )
        Log.d(
                CaptureActivity.LOG_TAG,
                "View finder size: ${activity.findViewById<AutoFitSurfaceView>(R.id.camera_preview).width} x ${activity.findViewById<AutoFitSurfaceView>(R.id.camera_preview).height}"
        )
        // Logged next to the view size above to compare the chosen output size with the view it
        // fills.
        Log.d(CaptureActivity.LOG_TAG, "Selected preview size: $previewSize")

        // We ask for portrait layout params, so height and width are swapped
        activity.findViewById<AutoFitSurfaceView>(R.id.camera_preview).layoutParams = activity.buildLayoutParams(previewSize.height, previewSize.width)

        // Initialize the camera once the new layout has been applied
        activity.findViewById<AutoFitSurfaceView>(R.id.camera_preview).post { activity.initializeCamera() }
    }
}
