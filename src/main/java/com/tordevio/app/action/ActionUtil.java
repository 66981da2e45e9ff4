/*
 * Creates the action buttons for a load or stop screen and starts the screen of an action when its
 * button is clicked. startAction posts WorkflowActionStartedEvent before it starts the screen.
 * With greenrobot, a plain onEvent subscriber runs at the moment of posting, so it can record the
 * load before any result returns. The request code tells the caller which stop the result is for.
 */
package com.tordevio.app.action;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.tordevio.app.R;
import com.tordevio.app.loads.event.WorkflowActionStartedEvent;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.res.ResourceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Buttons for a load's or stop's actions. A workflow action is tracked (WorkflowActionStartedEvent)
 * and its screen started for a result: 6666 for the load, 7000 + the stop number for a stop.
 */
public class ActionUtil {

    private static final String LOG_TAG = ActionUtil.class.getName();

    /**
     * Fills the layout's action_layout table with one button per action, columns to a row, and
     * preloads their icons.
     */
    public static void addActionButtons(Activity activity, View layout, List<Action> actions,
            ResourceManager resourceManager, Load load, Stop stop, int columns) {
        // Buttons are appended to the table's existing rows. Calling this twice on the same layout
        // shows each action twice.
        TableLayout table = layout.findViewById(R.id.action_layout);
        int density = activity.getResources().getDisplayMetrics().densityDpi;
        List<String> icons = new ArrayList<>();
        TableRow row = null;
        for (int i = 0; i < actions.size(); i++) {
            Action action = actions.get(i);
            // A new row starts at every multiple of columns. For example, 5 actions in 2 columns
            // give rows of 2, 2 and 1. columns must be positive, because i % 0 throws.
            if (i % columns == 0) {
                row = new TableRow(activity);
                table.addView(row);
            }
            Button button = new Button(activity);
            button.setText(action.getLabel());
            button.setOnClickListener(v -> startAction(activity, action, load, stop));
            // Zero width with weight 1 gives every button in a row the same width.
            row.addView(button, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
            // Only icons that exist for this screen's densityDpi are collected; the rest are left
            // out.
            if (action.getIcon() != null && action.getIcon().forDensity(density) != null) {
                icons.add(action.getIcon().forDensity(density));
            }
        }
        // All icons are requested in one call, with an empty list when no action has an icon.
        resourceManager.load(icons);
    }

    public static void startAction(Activity activity, Action action, Load load, Stop stop) {
        Intent intent = ActionHelper.buildIntentForAction(activity, action, load);
        // A null intent from buildIntentForAction means the action cannot be opened, so the click
        // does nothing.
        if (intent == null) {
            return;
        }
        if (action.isWorkflowAction() && load != null) {
            Long stopNumber = stop != null ? stop.getStopNumber() : null;
            EventBus.getDefault().post(new WorkflowActionStartedEvent(action, load.getId(), stopNumber));
            // A stop with number 3 gives request code 7003, and a load-level action gives 6666. A
            // plain or load-less action starts with no result expected and no event posted.
            activity.startActivityForResult(intent, stopNumber != null ? 7000 + stopNumber.intValue() : 6666);
        } else {
            activity.startActivity(intent);
        }
    }
}
