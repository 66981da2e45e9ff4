/*
 * Disables the tapped view and shows the activity's progress bar on the main thread, then runs
 * CaptureResultHandler on the IO dispatcher within the activity's lifecycle scope.
 */
package com.tordevio.app.scanning

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.tordevio.app.R
import com.tordevio.sdk.util.view.ColoredProgressBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The shutter: a tap on the preview takes the photo through CaptureResultHandler, which enables
 * the preview again once the photo is handled.
 */
class CaptureClickListener(private val initializer: CameraInitializer) : View.OnClickListener {

    override fun onClick(view: View) {
        // Disabling the view first stops a second tap from starting another capture while this one
        // runs.
        view.isEnabled = false
        initializer.activity.findViewById<ColoredProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        initializer.activity.lifecycleScope.launch(Dispatchers.IO) {
            CaptureResultHandler(initializer.activity, view).run()
        }
    }
}
