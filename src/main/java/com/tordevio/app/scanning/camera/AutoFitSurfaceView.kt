package com.tordevio.app.scanning.camera

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

/**
 * The camera preview's surface; CaptureActivity sizes it to the captured image's aspect.
 */
class AutoFitSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SurfaceView(context, attrs, defStyle)
