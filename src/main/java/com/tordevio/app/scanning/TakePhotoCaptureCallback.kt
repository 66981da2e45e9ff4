package com.tordevio.app.scanning

import android.graphics.BitmapFactory
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.util.Log

import androidx.lifecycle.lifecycleScope

import com.tordevio.app.scanning.CaptureActivity.Companion.CombinedCaptureResult
import com.tordevio.app.scanning.CaptureActivity.Companion.LOG_TAG
import com.tordevio.app.scanning.camera.computeExifOrientation
import com.tordevio.sdk.scanning.ImageManager

import java.util.concurrent.ArrayBlockingQueue

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch

internal class TakePhotoCaptureCallback(
    private val cont: Continuation<CombinedCaptureResult>,
    private val imageQueue: ArrayBlockingQueue<Image>,
    private val imagesProcessed: Ref.IntRef,
    private val imageManager: ImageManager,
    private val bestScore: Ref.FloatRef,
    private val bestImage: Ref.ObjectRef<Image?>,
    private val bestResult: Ref.ObjectRef<TotalCaptureResult?>,
    private val exifOrientation: Ref.ObjectRef<Int?>,
    private val activity: CaptureActivity
) : CameraCaptureSession.CaptureCallback() {

    /**
     * For each completed capture, takes the next image from [imageQueue],
     * scores it with the image manager and keeps the best one so far.
     * Once enough images have been processed, [cont] is resumed with the
     * best image and its capture result.
     */
    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        super.onCaptureCompleted(session, request, result)
        val resultTimestamp = result.get(CaptureResult.SENSOR_TIMESTAMP)
        Log.d(LOG_TAG, "Capture result received: $resultTimestamp")

        // Processing is launched in the activity's lifecycle scope on the continuation's context,
        // so this callback returns at once and the work is cancelled with the activity.
        activity.lifecycleScope.launch(cont.context) {

            // Take the next captured image
            val image = imageQueue.take()

            Log.d(
                LOG_TAG,
                "Image result $result for image #${imagesProcessed.element}"
            )

            // Get buffer out of the image and decode it into a bitmap
            val imageBuffer = image.planes[0].buffer
            // Copies the whole buffer up to its capacity; rewinding resets the position so a kept
            // image can be read again later.
            val imageBytes = ByteArray(imageBuffer.capacity()).also { imageBuffer.get(it) }
            imageBuffer.rewind()
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

            // Run image processing and store result
            val score = imageManager.scoreImageQuality(bitmap)
            Log.d(LOG_TAG, "Image score: $score")

            // Strictly greater, so on a tie the earlier image stays. bestScore must start below
            // every possible score, or no image is ever kept.
            if (score > bestScore.element) {
                Log.d(LOG_TAG, "Found better image $score")
                bestScore.element = score
                bestImage.element?.close() // close the previous best image
                bestImage.element = image
                bestResult.element = result
                // Orientation is read when this image wins, defaulting to 0 when none has been
                // reported; front-facing lenses are mirrored.
                val rotation = activity.relativeOrientation.value ?: 0
                val mirrored =
                    activity.characteristics.get(CameraCharacteristics.LENS_FACING) ==
                            CameraCharacteristics.LENS_FACING_FRONT
                exifOrientation.element = rotation.computeExifOrientation(mirrored)
            } else {
                // Image is not the best, release it since we don't need it

                image.close()
            }

            // Counts every image, kept or closed, so the threshold counts captures rather than
            // improvements.
            imagesProcessed.element++ // increment images processed

            // Only continue if enough images have been processed
            if (imagesProcessed.element >= activity.captureCount) {
                Log.d(
                    LOG_TAG, "Processed ${imagesProcessed.element} images. " +
                            "Best image score: ${bestScore.element}"
                )

                // Stop listening for new images
                activity.imageReader.setOnImageAvailableListener(null, null)

                while (imageQueue.size > 0) {
                    // Consume remaining images to release queue
                    imageQueue.take().close()
                }

                // Throws IllegalArgumentException if no image ever scored above the starting
                // bestScore.
                val image = requireNotNull(bestImage.element)
                val result = requireNotNull(bestResult.element)
                val orientation = requireNotNull(exifOrientation.element)
                cont.resume(
                    CombinedCaptureResult(
                        image, result, orientation, activity.imageReader.imageFormat
                    )
                )
            }
        }
    }
}
