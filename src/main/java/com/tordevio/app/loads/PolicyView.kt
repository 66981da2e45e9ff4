/*
 * Shows one trip policy check as a list row: a title, a text, a status icon, a mute button and a
 * reason field. The layout is inflated and its child views are bound at construction, and
 * setPolicyAndResults then fills them from a TripPolicyResult. The result is shared, changing
 * state: typing in the reason field writes to result.reason, and tapping mute sets result.muted
 * and greys the row.
 */
package com.tordevio.app.loads

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tordevio.app.R
import com.tordevio.app.routing.TripPolicyResult
import com.tordevio.sdk.loads.TripPolicy
import com.tordevio.sdk.util.Strings

class PolicyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyle, defStyleRes) {
    private val LOG_TAG = this.javaClass.canonicalName

    lateinit var button: ImageButton
    lateinit var icon: ImageView
    lateinit var description: TextView
    lateinit var reason: EditText
    lateinit var title: TextView

    /**
     * inflate attaches the layout to this view, so it must run before the findViewById lookups
     * below can find the children.
     */
    init {
        inflate(context, R.layout.list_item_policy, this)
        button = findViewById(R.id.policy_mute)
        icon = findViewById(R.id.policy_icon)
        description = findViewById(R.id.policy_text)
        reason = findViewById(R.id.policy_mute_reason)
        title = findViewById(R.id.policy_title)
        orientation = VERTICAL
    }

    fun setPolicyAndResults(policy: TripPolicy, result: TripPolicyResult) {
        description.setText(result.displayText)
        title.setText(result.title)

        // Multi-line text with no horizontal scrolling and no line cap lets a long mute reason
        // wrap instead of being cut off.
        reason.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        reason.setHorizontallyScrolling(false)
        reason.setMaxLines(Integer.MAX_VALUE)

        // Keeps the entered mute reason on the result
        reason.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                result.reason = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // A null violation counts as a pass, so it takes the green-check branch, which hides the
        // mute button.
        if (result.violation != null && result.violation!!) {
            if (result.muted) {
                icon.setColorFilter(PorterDuffColorFilter(resources.getColor(R.color.gray), PorterDuff.Mode.SRC_IN))
                button.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray))

                // The reason field appears only for a muted violation whose reason Strings.isValid
                // rejects, and only when the policy requires a reason.
                if (!Strings.isValid(result.reason)) {
                    if (policy.muteReasonRequired) {
                        reason.visibility = View.VISIBLE
                    }
                }
            } else {
                icon.setColorFilter(PorterDuffColorFilter(resources.getColor(R.color.red), PorterDuff.Mode.SRC_IN))
            }
            icon.setImageDrawable(context.getDrawable(R.drawable.ic_outline_cancel))
        } else {
            icon.setImageDrawable(context.getDrawable(R.drawable.ic_outline_check_circle))
            icon.setColorFilter(PorterDuffColorFilter(resources.getColor(R.color.green), PorterDuff.Mode.SRC_IN))
            button.visibility = View.GONE
        }

        // For a muted result, this returns before the mute listener is attached unless reason is
        // null and the policy requires one.
        if (result.muted) {
            if (!result.muted || result.reason != null || !policy.muteReasonRequired) {
                return
            }
        }


        button.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // muteReasonRequired is checked for null, so a missing setting does not show the
                // reason field.
                if (policy.muteReasonRequired != null && policy.muteReasonRequired) {
                    reason.visibility = View.VISIBLE
                }

                result.muted = true
                // Removing the listener makes muting one-way, because later taps do nothing.
                button.setOnClickListener(null)

                icon.setColorFilter(PorterDuffColorFilter(resources.getColor(R.color.gray), PorterDuff.Mode.SRC_IN))
                button.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray)))
            }
        })
    }
}
