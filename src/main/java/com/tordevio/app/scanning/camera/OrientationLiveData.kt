/*
 * Turns raw OrientationEventListener angles into the camera image's rotation and posts a value
 * only when it changes. The listener runs only between onActive and onInactive, so no events
 * arrive while nothing observes.
 */
package com.tordevio.app.scanning.camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.view.OrientationEventListener
import androidx.lifecycle.LiveData

/**
 * The image's rotation in degrees relative to the device's current orientation: the sensor's
 * orientation combined with the device's rotation (front cameras turn the other way). Active
 * while observed.
 */
class OrientationLiveData(context: Context, characteristics: CameraCharacteristics) : LiveData<Int>() {

    /**
     * A missing sensor orientation counts as 0.
     */
    private val mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
    private val mFacingFront = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT

    private val mListener = object : OrientationEventListener(context.applicationContext) {
        override fun onOrientationChanged(orientation: Int) {
            if (orientation == ORIENTATION_UNKNOWN) return
            // The nearest quarter turn of the device.
            val device = (orientation + 45) / 90 % 4 * 90
            val sign = if (mFacingFront) 1 else -1
            // A back camera with sensor 90 and the device at 90 gives (90 + 90 + 360) % 360 = 180.
            // Adding 360 keeps the value non-negative before the modulo.
            val relative = (mSensorOrientation - device * sign + 360) % 360
            if (relative != value) postValue(relative)
        }
    }

    override fun onActive() = mListener.enable()

    override fun onInactive() = mListener.disable()
}
