/*
 * Spinner that replaces its dropdown with a multi-choice AlertDialog. setItems fills mItems and
 * mSelected from a map, performClick shows them as checkboxes with this class as click listener,
 * and onClick updates mSelected while the dialog is open. On dismiss the shown text is rebuilt
 * from getSelectedItems and the listener is told.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A spinner that picks several items: a tap opens a checklist, and the spinner shows the checked
 * items joined by commas.
 */
public class MultiSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    /** Told the checked state of every item when the checklist closes. */
    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    /**
     * mItems and mSelected are parallel arrays of equal length; index i in one refers to index i
     * in the other.
     */
    private String[] mItems = new String[0];
    private boolean[] mSelected = new boolean[0];
    private MultiSpinnerListener mListener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The items in the map's order, checked as the map says. */
    public void setItems(Map<String, Boolean> items, MultiSpinnerListener listener) {
        mItems = items.keySet().toArray(new String[0]);
        mSelected = new boolean[mItems.length];
        for (int i = 0; i < mItems.length; i++) {
            // A missing or null map value counts as unchecked.
            mSelected[i] = Boolean.TRUE.equals(items.get(mItems[i]));
        }
        mListener = listener;
        showSelection();
    }

    public String[] getSelectedItems() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < mItems.length; i++) {
            if (mSelected[i]) {
                selected.add(mItems[i]);
            }
        }
        return selected.toArray(new String[0]);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        mSelected[which] = isChecked;
    }

    @Override
    public boolean performClick() {
        // Passing mSelected as the checked array makes the dialog start from the current state,
        // and edits go straight into that array with no undo on dismiss.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(mItems, mSelected, this)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> {
                    showSelection();
                    // The listener receives mSelected itself, not a copy.
                    mListener.onItemsSelected(mSelected);
                })
                .show();
        return true;
    }

    private void showSelection() {
        // The spinner shows a single row of the checked items joined by ", ", e.g. "A, C" when A
        // and C of A, B, C are checked, and empty when none are.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{String.join(", ", getSelectedItems())}));
    }
}
