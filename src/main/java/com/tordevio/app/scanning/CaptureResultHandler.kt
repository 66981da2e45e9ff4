package com.tordevio.app.scanning

import android.media.ExifInterface
import android.net.Uri
import android.util.Log
import android.view.View
import com.tordevio.app.R
import com.tordevio.app.analytics.Analytics
import com.tordevio.sdk.scanning.ImageSetFactory
import com.tordevio.sdk.util.view.ColoredProgressBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CaptureResultHandler (private val activity: CaptureActivity, private val view: View) {
    suspend fun run() {
        // use closes the capture result when the block ends, even on an exception, so saving and
        // EXIF writing stay inside it.
        activity.takePhoto().use { result ->
            Log.d(CaptureActivity.LOG_TAG, "Result received: $result")
            Analytics.logEvent(
                when (activity.mFlashEnabled) {
                    true -> Analytics.ScanFlowEvent.CAPTURE_FLASH_ON
                    null -> Analytics.ScanFlowEvent.CAPTURE_NO_FLASH
                    else -> Analytics.ScanFlowEvent.CAPTURE_FLASH_OFF
                }
            )

            // Save the result to disk
            val output = activity.saveResult(result)
            Log.d(CaptureActivity.LOG_TAG, "Image saved: ${output.absolutePath}")

            // If the result is a JPEG, write EXIF metadata with the orientation of the image
            if (output.extension == "jpg") {
                val exif = ExifInterface(output.absolutePath)
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, result.orientation.toString())
                // With no-timeout burst enabled the comment reads "burst_capture: true"; otherwise
                // it records useBurstCapture().
                if (CaptureActivity.useBurstCaptureNoTimeout()) {
                    exif.setAttribute(ExifInterface.TAG_USER_COMMENT, "burst_capture: ${CaptureActivity.useBurstCaptureNoTimeout()}")
                }else{
                    exif.setAttribute(ExifInterface.TAG_USER_COMMENT, "burst_capture: ${CaptureActivity.useBurstCapture()}")
                }

                // Attributes reach the file only here, before the ImageSet below reads the image.
                exif.saveAttributes()

                Log.d(CaptureActivity.LOG_TAG, "EXIF metadata saved: ${output.absolutePath}")
            }

            // View changes and onward navigation run on the main thread.
            withContext(Dispatchers.Main) {
                val myProgressBar: ColoredProgressBar = activity.findViewById(R.id.progress_bar)
                myProgressBar.visibility = View.GONE

                // Create an ImageSet from this local image and attach it to
                // the document
                val uri = Uri.Builder().path(output.absolutePath).scheme("file").build()
                val imageSet = ImageSetFactory(activity).fromUri(uri)
                Log.d(CaptureActivity.LOG_TAG, "ImageSet captured: $imageSet")
                //hide progress bar after capture
                val myProgressBar1: ColoredProgressBar = activity.findViewById(R.id.progress_bar)
                myProgressBar1.visibility = View.GONE
                //continue with onward proceess
                val documentPage = activity.mDocumentPage?.get()
                // If mDocumentPage or its get() is null, no ImageSet is attached and
                // incompletePage becomes null.
                documentPage?.imageSet = imageSet
                // Set this page as the active "incomplete page".
                activity.mDocument?.incompletePage = documentPage
                activity.onward()
            }
        }
        // Re-enable the capture view once the photo has been handled
        view.post { view.isEnabled = true }
    }
}
