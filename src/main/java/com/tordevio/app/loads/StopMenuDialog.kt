/*
 * Shows a bottom sheet of actions for one stop: move up, move down and delete, plus edit and
 * add-before/add-after rows that are built but hidden. The host sets the callback and the move
 * limits through setStopMenuCallback and setStopState before the view is created, because
 * onCreateView reads the disable flags only once. Each action dismisses the sheet, forwards to the
 * callback if one is set, and then logs an analytics event. onStart sizes the window in the same
 * way as the point details sheet.
 */
package com.tordevio.app.loads

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.tordevio.app.R
import com.tordevio.app.analytics.Analytics
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class StopMenuDialog : BottomSheetDialogFragment() {
    private val LOG_TAG = javaClass.canonicalName
    /**
     * When this is null, the move and delete rows only dismiss the sheet and log.
     */
    var callback: StopMenuCallback? = null
    /**
     * Read once in onCreateView; changing either flag afterwards does not update rows already
     * shown.
     */
    var disableMoveUp: Boolean = false
    var disableMoveDown: Boolean = false

    override fun onStart() {
        super.onStart()

        dialog ?: return

        val tablet = resources.getBoolean(R.bool.is_tablet)
        val dialogWidth = if (tablet) {
            resources.getDimension(R.dimen.tablet_dialog_width).toInt()
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        if (tablet) {
            Log.d(LOG_TAG, "Tablet width: $dialogWidth")
        }

        dialog!!.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(LOG_TAG, "onCreateView()")
        val rootView = inflater.inflate(R.layout.stop_menu_layout, container, false)

        val edit : View = rootView.findViewById(R.id.stop_menu_edit)
        // The row is hidden; if it were shown, a tap would only dismiss the sheet and log, with no
        // callback.
        edit.visibility = View.GONE
        edit.setOnClickListener {
            dismiss()
            Analytics.logEvent(Analytics.StopMenuEvent.EDIT_STOP)
        }

        val moveUp : View = rootView.findViewById(R.id.stop_menu_move_up)
        moveUp.setOnClickListener {
            dismiss()
            callback?.moveStopUp()
            Analytics.logEvent(Analytics.StopMenuEvent.MOVE_STOP_UP)
        }
        // Both the label and the row are disabled, so the text looks greyed out and the row
        // ignores taps.
        rootView.findViewById<TextView>(R.id.move_up_text).isEnabled = !disableMoveUp
        moveUp.isEnabled = !disableMoveUp

        val moveDown : View = rootView.findViewById(R.id.stop_menu_move_down)
        moveDown.setOnClickListener {
            dismiss()
            callback?.moveStopDown()
            Analytics.logEvent(Analytics.StopMenuEvent.MOVE_STOP_DOWN)
        }
        rootView.findViewById<TextView>(R.id.move_down_text).isEnabled = !disableMoveDown
        moveDown.isEnabled = !disableMoveDown

        val addStopBefore : View = rootView.findViewById(R.id.stop_menu_add_before)
        // The row is hidden; if shown, a tap opens an AddStopDialog with an empty string through
        // the activity's fragment manager, and nothing opens when the fragment has no activity.
        addStopBefore.visibility = View.GONE
        addStopBefore.setOnClickListener {
            dismiss()
            val addStopDialog = AddStopDialog.newInstance("")
            activity?.supportFragmentManager?.let { addStopDialog.show(it, AddStopDialog.TAG) }
            Analytics.logEvent(Analytics.StopMenuEvent.ADD_STOP_BEFORE)
        }

        val addStopAfter : View = rootView.findViewById(R.id.stop_menu_add_after)
        addStopAfter.visibility = View.GONE
        addStopAfter.setOnClickListener {
            dismiss()
            val addStopDialog = AddStopDialog.newInstance("")
            activity?.supportFragmentManager?.let { addStopDialog.show(it, AddStopDialog.TAG) }
            Analytics.logEvent(Analytics.StopMenuEvent.ADD_STOP_AFTER)
        }

        val delete : View = rootView.findViewById(R.id.stop_menu_delete)
        delete.setOnClickListener {
            // The dismiss is requested before the callback runs, so the host acts while the sheet
            // is closing.
            dismiss()
            callback?.deleteStop()
            Analytics.logEvent(Analytics.StopMenuEvent.DELETE_STOP)
        }

        val cancel : View = rootView.findViewById(R.id.stop_menu_cancel)
        cancel.setOnClickListener { dismiss() }


        return rootView
    }

    /**
     * Has the same effect as assigning callback directly.
     */
    fun setStopMenuCallback(cb: StopMenuCallback) {
        callback = cb
    }

    /**
     * Must be called before onCreateView for the move rows to reflect the stop's position.
     */
    fun setStopState(moveUpDisabled: Boolean, moveDownDisabled: Boolean) {
        Log.d(LOG_TAG, "setStopState(): $moveUpDisabled, $moveDownDisabled")
        disableMoveUp = moveUpDisabled
        disableMoveDown = moveDownDisabled
    }

    /**
     * Implemented by the host to apply the chosen action to the stop the menu was opened for.
     */
    interface StopMenuCallback {
        fun moveStopUp()
        fun moveStopDown()
        fun deleteStop()
    }

    companion object {
        const val TAG = "StopMenuDialog"
    }
}
