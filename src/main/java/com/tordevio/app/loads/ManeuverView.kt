/*
 * Binds one difficult maneuver to a list row: its description, a status button and an icon.
 * setManeuver sets new click listeners on the button and the row each time it runs. It labels the
 * button from the status and grays the icon for avoided or ignored maneuvers.
 */
package com.tordevio.app.loads

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tordevio.app.R
import com.tordevio.app.routing.DifficultManeuver
import com.tordevio.app.routing.DifficultManeuver.Type

class ManeuverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyle, defStyleRes) {
    lateinit var button: Button
    lateinit var icon: ImageView
    lateinit var description: TextView

    init {
        inflate(context, R.layout.list_item_maneuver, this)

        button = findViewById(R.id.maneuver_status)
        icon = findViewById(R.id.maneuver_icon)
        description = findViewById(R.id.maneuver_text)
        orientation = VERTICAL
    }

    /**
     * The status is passed separately from the maneuver, and each call replaces both listeners, so
     * rebinding a reused row keeps no listener for the previous maneuver.
     */
    fun setManeuver(maneuver: DifficultManeuver, status: Type) {
        description.text = maneuver.description
        button.setOnClickListener (StatusClickListener(maneuver))
        this.setOnClickListener (RowClickListener(maneuver))

        when (status) {
            Type.VIEW -> {
                button.setText("View")
                // A reused row may still carry an avoided or ignored maneuver's gray filter.
                icon.clearColorFilter()
            }
            Type.AVOID -> {
                button.setText("Avoided")
                // A saturation of 0 turns the icon's colors into grayscale.
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                val filter = ColorMatrixColorFilter(matrix)
                icon.setColorFilter(filter)
            }
            // Uses the same gray filter as AVOID; only the button label tells the two apart.
            Type.IGNORE -> {
                button.setText("Ignored")
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                val filter = ColorMatrixColorFilter(matrix)
                icon.setColorFilter(filter)
            }
        }
    }


    /**
     * Keeps the maneuver it was made for, one instance per bind.
     */
    private inner class StatusClickListener(internal var maneuver: DifficultManeuver) : View.OnClickListener {

        override fun onClick(view: View) {
        }
    }

    private inner class RowClickListener(var maneuver: DifficultManeuver) : View.OnClickListener {

        override fun onClick(view: View) {
        }
    }
}
