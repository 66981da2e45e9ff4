/*
 * Two camera helpers. The first picks a preview size by ranking the camera's output sizes by area.
 * The second maps a rotation and a mirror flag to an EXIF orientation constant.
 */
package com.tordevio.app.scanning.camera

import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.media.ExifInterface
import android.util.Size
import android.view.Display

/**
 * The largest preview size of the camera for [targetClass] that fits the display (at most 1080p),
 * with the camera's largest output aspect.
 */
fun <T> getPreviewOutputSize(display: Display, characteristics: CameraCharacteristics, targetClass: Class<T>): Size {
    val point = Point()
    display.getRealSize(point)
    val screen = SmartSize(point.x, point.y)
    // Each cap is the screen's side or 1920 x 1080, whichever is smaller; a 2400 x 1080 screen
    // gives caps of 1920 and 1080.
    val maxLong = minOf(screen.long, 1920)
    val maxShort = minOf(screen.short, 1080)
    val sizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
        .getOutputSizes(targetClass)
        .map { SmartSize(it) }
        .sortedWith(compareBy({ it.long * it.short }))
        .reversed()
    // Sizes are sorted largest area first, so the first that fits both caps is the largest fitting
    // one; if none fits, the smallest is used. For example, 4032 x 3024, 1920 x 1080 and 1280 x
    // 720 under caps of 1920 and 1080 give 1920 x 1080.
    return (sizes.firstOrNull { it.long <= maxLong && it.short <= maxShort } ?: sizes.last()).size
}

/**
 * The EXIF orientation tag for an image rotated by these degrees (0, 90, 180, 270), mirrored or not.
 */
fun Int.computeExifOrientation(mirrored: Boolean): Int = when {
    this == 0 && !mirrored -> ExifInterface.ORIENTATION_NORMAL
    this == 0 -> ExifInterface.ORIENTATION_FLIP_HORIZONTAL
    this == 180 && !mirrored -> ExifInterface.ORIENTATION_ROTATE_180
    this == 180 -> ExifInterface.ORIENTATION_FLIP_VERTICAL
    this == 90 && !mirrored -> ExifInterface.ORIENTATION_ROTATE_90
    this == 90 -> ExifInterface.ORIENTATION_TRANSPOSE
    this == 270 && !mirrored -> ExifInterface.ORIENTATION_ROTATE_270
    this == 270 -> ExifInterface.ORIENTATION_TRANSVERSE
    else -> ExifInterface.ORIENTATION_UNDEFINED
}
