/*
 * Shows a small info window with a label and up to three buttons, each shown or hidden and wired
 * by its own setter. The setters decide which buttons are visible. handleLostClick later reads
 * that visibility, together with on-screen positions, to pass a tap point given by a caller to the
 * matching button. anchorPoint turns fixed offsets into pixels using the density captured at
 * construction.
 */
package com.tordevio.app.loads

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.tordevio.app.R

class InfoWindowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyle, defStyleRes) {
    private val LOG_TAG = InfoWindowView::class.java.canonicalName

    lateinit var text: TextView
    lateinit var button1: Button
    lateinit var button2: Button
    lateinit var button3: Button
    var type: String? = null
    var density: Float
    init {
        // With this view as root, inflate attaches the layout and returns this view, so the
        // listener sits on the window itself; returning true consumes every touch that reaches it.
        inflate(context, R.layout.poi_info_dm, this).setOnTouchListener { v, event -> true }

        density = resources.displayMetrics.density

        button1 = findViewById(R.id.info_button_1)
        button2 = findViewById(R.id.info_button_2)
        button3 = findViewById(R.id.info_button_3)
        text = findViewById(R.id.info_label)
        val right = findViewById<View>(R.id.info_right)
        right.visibility = View.VISIBLE
        orientation = VERTICAL
    }

    /**
     * Offset scaled by screen density; at density 2.0 it is (-16, 154) pixels.
     */
    val anchorPoint: PointF
        get() {
            return PointF(-8 * density, 77 * density)
        }

    fun handleLostClick(point: PointF): Boolean {
        Log.d(LOG_TAG, "handleLostClick(): " + point)

        /*
         * Forward the click to the first visible button whose vertical
         * bounds on screen contain the tapped y coordinate.
         */

        val y = point.y
        // Buttons are checked in the order 1, 2, 3 and only the y coordinate is compared, so the x
        // of the point does not matter. Bounds are exclusive: a button at screen top 400 with
        // height 100 matches y from just above 400 to just below 500.
        if (button1.visibility == View.VISIBLE) {
            val xy1 = IntArray(2)
            button1.getLocationOnScreen(xy1)
            if (y > xy1[1] && y < xy1[1] + button1.height) {
                button1.performClick()
                return true
            }
        }

        if (button2.visibility == View.VISIBLE) {
            val xy2 = IntArray(2)
            button2.getLocationOnScreen(xy2)
            if (y > xy2[1] && y < xy2[1] + button2.height) {
                button2.performClick()
                return true
            }
        }

        if (button3.visibility == View.VISIBLE) {
            val xy3 = IntArray(2)
            button3.getLocationOnScreen(xy3)
            if (y > xy3[1] && y < xy3[1] + button3.height) {
                button3.performClick()
                return true
            }
        }

        return false
    }

    fun setButton1(show: Boolean, text: String?, listener: OnClickListener?) {
        button1.visibility = if (show) View.VISIBLE else View.GONE
        button1.text = text
        button1.setOnClickListener(listener)
    }

    fun setButton2(show: Boolean, text: String?, listener: OnClickListener?) {
        button2.visibility = if (show) View.VISIBLE else View.GONE
        button2.text = text
        button2.setOnClickListener(listener)
    }

    fun setButton3(show: Boolean, text: String?, listener: OnClickListener?) {
        button3.visibility = if (show) View.VISIBLE else View.GONE
        button3.text = text
        button3.setOnClickListener(listener)
    }

    fun setText(show: Boolean, s: String?) {
        text.visibility = if (show) View.VISIBLE else View.GONE
        text.text = s
    }
}
