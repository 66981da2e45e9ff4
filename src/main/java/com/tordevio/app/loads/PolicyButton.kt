/*
 * Shows a compact summary of trip policy checks as an icon, a passed/total count and a coloured
 * background. Call reset when a check starts to show the loading state, then call setResults when
 * the results arrive. Both methods set the visibility of every child, so the pair can be called
 * again for each new check.
 */
package com.tordevio.app.loads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tordevio.app.R
import com.tordevio.app.routing.TripPolicyResult

class PolicyButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : LinearLayout(
        context, attrs, defStyle, defStyleRes
) {
    lateinit var icon: ImageView
    lateinit var description: TextView
    lateinit var loading: View

    /**
     * Inflating with this view as the root attaches the layout's children, so findViewById works
     * right after.
     */
    init {
        inflate(context, R.layout.view_policy_button, this)

        icon = findViewById(R.id.policy_button_icon)
        description = findViewById(R.id.policy_button_text)
        loading = findViewById(R.id.policy_button_loading)
        orientation = LinearLayout.VERTICAL
    }

    fun reset() {
        loading.visibility = View.VISIBLE
        icon.visibility = View.GONE
        description.visibility = View.GONE
        // The loading state reuses the error background until results replace it.
        setBackgroundResource(R.drawable.policy_button_error)
    }

    /**
     * A null list, or any result with an error, shows the warning icon with no count and keeps the
     * error background.
     */
    fun setResults(policies: List<TripPolicyResult>?) {
        loading.visibility = View.GONE
        icon.visibility = View.VISIBLE

        var max = 0
        var current = 0
        var hasViolation = false
        var backgroundRes = R.drawable.policy_button_error
        if (policies == null || hasError(policies)) {
            icon.setImageDrawable(context.getDrawable(R.drawable.ic_warning))
            description.visibility = View.GONE
        } else {
            // Example: three results with one violation give "2/3". A null violation counts as
            // passed, and an empty list gives "0/0" with the pass background.
            for (policy in policies) {
                max++
                if (policy.violation == true) {
                    hasViolation = true
                } else {
                    current++
                }
            }

            description.visibility = View.VISIBLE
            description.text = "$current/$max"

            if (!hasViolation) {
                icon.setImageDrawable(context.getDrawable(R.drawable.ic_outline_check_circle))
                backgroundRes = R.drawable.policy_button_pass
            } else {
                icon.setImageDrawable(context.getDrawable(R.drawable.ic_outline_cancel))
                // When every violation is muted, the error background is kept rather than the fail
                // background.
                if (hasUnmutedViolation(policies)) {
                    backgroundRes = R.drawable.policy_button_fail
                }
            }
        }

        setBackgroundResource(backgroundRes)
    }

    private fun hasUnmutedViolation(policies: List<TripPolicyResult>): Boolean {
        for (policy in policies) {
            if (policy.violation == true && !policy.muted) {
                return true
            }
        }
        return false
    }

    private fun hasError(policies: List<TripPolicyResult>): Boolean {
        // A null or empty error string counts as no error.
        return policies.any { it.error?.isNotEmpty() == true }
    }
}
