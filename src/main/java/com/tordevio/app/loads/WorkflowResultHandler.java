/*
 * Tracks workflow actions started for a load or one of its stops, and completes them when the
 * launched activity returns or the server responds. An action is recorded when a
 * WorkflowActionStartedEvent arrives and is stored under a key made from the load reference plus
 * an optional stop number. handle() receives activity results, stamps the load or stop as
 * triggered, saves the load, and then handleAction() attaches the result data and passes the
 * action to WorkflowManager.send(). A WorkflowResponseEvent drops the entry, and on success it
 * starts a sync; the sync end or failure events then clear the load's actions and post
 * WorkflowActionFinishedEvent. setLoad() must be called before handle() or finishAction(), and
 * registerForEvents() must be called before any events arrive.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.loads.event.PendingWorkflowActionStartedEvent;
import com.tordevio.app.loads.event.WorkflowActionFinishedEvent;
import com.tordevio.app.loads.event.WorkflowActionStartedEvent;
import com.tordevio.app.loads.event.WorkflowResponseEvent;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.dao.WorkflowAction;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.util.Action;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Class to keep track of workflow actions started on the stops/loads and response events.
 */
public class WorkflowResultHandler {
  private static final String LOG_TAG = "com.tordevio.app.loads.WorkflowResultHandler";

  private Context mContext;
  private LoadManager mLoadManager;

  private WorkflowManager mWorkflowManager;

  /**
   * Pending actions keyed by createKey(): a bare load reference for load actions, or
   * "reference-stopNumber" for stop actions. Entries are added by startAction() and removed on
   * cancel, by finishAction(), or by a response event.
   */
  private Map<String, WorkflowAction> mWorkflowActions;

  /**
   * Set only when a successful response starts a sync. It tells the sync ended and failed handlers
   * to clear the load's actions and notify the UI, and is reset once the finish event is posted.
   */
  private boolean mIsRefreshing;
  /**
   * handle() returns false while this is null; the event handlers replace it with a fresh copy
   * read back from LoadManager.
   */
  private Load mLoad;

  public WorkflowResultHandler(Context context, LoadManager loadManager,
                               WorkflowManager workflowManager) {
    mContext = context;
    mLoadManager = loadManager;
    mWorkflowManager = workflowManager;
    mWorkflowActions = new HashMap<>();
  }

  /**
   * The isRegistered check lets this be called repeatedly without registering twice, which
   * EventBus rejects.
   */
  public void registerForEvents() {
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  public void unregisterForEvents() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @SuppressWarnings("unused")
  public void setLoad(Load load) {
    mLoad = load;
  }

  @SuppressWarnings("unused")
  public Load getLoad() {
    return mLoad;
  }

  /**
   * Clears pending actions and the context but does not unregister from EventBus;
   * unregisterForEvents() is a separate call.
   */
  public void destroy() {
    mWorkflowActions.clear();
    mContext = null;
  }

  /**
   * Returns true only for workflow request codes: 6666 for a load action, or 7000 to 8887 for a
   * stop action. Any other code, or no load set, returns false so the caller can handle the result
   * itself.
   */
  public boolean handle(int requestCode, int resultCode, Intent data) {
    if (mLoad == null) {
      Log.i(LOG_TAG, "No load set in WorkflowHandler.");
      return false;
    }

    Log.d(LOG_TAG, "handle: " + requestCode + " - " + resultCode);

    if (requestCode == 6666) {
      // Load action
      String key = createKey(mLoad.getId(), null);
      Log.d(LOG_TAG, "WA key: " + key);

      // A cancelled result leaves actionTriggered untouched; any other result code stamps the
      // current time and persists the load before the action is handled.
      if (resultCode != Activity.RESULT_CANCELED) {
        mLoad.setActionTriggered(new Date());
        Log.d(LOG_TAG, "Load action triggered: " + mLoad.getActionTriggered());
        mLoadManager.updateLoad(mLoad);
      }

      handleAction(key, resultCode, data);
    } else if (requestCode >= 7000 &&
        requestCode < 8888) {
      // Stop action: request code is offset by 7000 from the stop number
      Stop stop = mLoad.getStop(requestCode - 7000);
      // For example, request code 7002 selects stop 2 and key "<loadId>-2". The key is built, and
      // handleAction() still runs, even when no stop with that number exists.
      String key = createKey(mLoad.getId(), (long) requestCode - 7000);
      Log.d(LOG_TAG, "WA Key: " + key);

      if (stop != null) {
        if (resultCode != Activity.RESULT_CANCELED) {
          stop.setActionTriggered(new Date());
          Log.d(LOG_TAG, "Stop action triggered: " + stop.getActionTriggered());
          mLoadManager.updateLoad(mLoad);
        }
      }

      handleAction(key, resultCode, data);
    } else {
      return false;
    }

    return true;
  }

  /**
   * Keep track of an action that is being started.
   */
  public void startAction(final Action action, final String loadReference, final Long stopNumber) {
    // Builds a new WorkflowAction and stores it under its key, replacing any earlier pending
    // action for the same load or stop.
    Log.d(LOG_TAG, "startAction(): " + loadReference + ", " + stopNumber);

    WorkflowAction workflowAction = createWorkflowAction(action, loadReference, stopNumber);
    String key = createKey(loadReference, stopNumber);
    mWorkflowActions.put(key, workflowAction);
  }

  /**
   * Finish an action for a load or stop and remove from mWorkflowActions.
   */
  public void finishAction(String loadReference, Long stopNumber, int resultCode) {
    // Clears the triggered time on the stop, or on the load when stopNumber is null, then saves
    // the load and drops the pending entry. If the stop is missing, the load is still saved and
    // the entry is still removed.
    Log.d(LOG_TAG, "finishAction(): " + loadReference + ", " + stopNumber);

    String key = createKey(loadReference, stopNumber);

    if (stopNumber != null) {
      Stop stop = mLoad.getStop(stopNumber);
      if (stop != null) {
        Log.d(LOG_TAG, "Clearing stop action...");
        stop.setActionTriggered(null);
      } else {
        Log.d(LOG_TAG, "Unable to find stop, cannot clear action.");
      }
    } else {
      Log.d(LOG_TAG, "Clearing load action...");
      mLoad.setActionTriggered(null);
    }

    mLoadManager.updateLoad(mLoad);
    mWorkflowActions.remove(key);
  }

  /**
   * A cancelled result only drops the entry. Otherwise the action is sent only when both the
   * intent and a tracked action exist; the entry stays in the map until a response event removes
   * it. If either is missing, the user is told, an exception is logged, and all workflow actions
   * on the load are cleared.
   */
  private void handleAction(String key, int resultCode, Intent data) {
    WorkflowAction action = mWorkflowActions.get(key);

    if (action == null) {
      Log.d(LOG_TAG, "Could not find WorkflowAction");
    } else {
      Log.d(LOG_TAG, "Found WorkflowAction");
    }

    if (resultCode == Activity.RESULT_CANCELED) {
      Log.d(LOG_TAG, "WorkflowAction canceled");
      mWorkflowActions.remove(key);
    } else {
      Log.d(LOG_TAG, "WorkflowAction received");

      if (data != null && action != null) {
        // The result data and form version UUID arrive as string extras on the returned intent and
        // overwrite any data copied in at creation.
        String result = data.getStringExtra("RESULT_WORKFLOW_ACTION_DATA");
        Log.d(LOG_TAG, "Found result: " + result);
        action.setData(result);
        action.setFormVersionUuid(data.getStringExtra("RESULT_WORKFLOW_ACTION_UUID"));

        mWorkflowManager.send(action, mLoad);
      } else {
        Log.w(LOG_TAG, "Unable to send WorkflowAction, intent is null");
        Analytics.logException(new Exception("Unable to send WorkflowAction, intent is null."));
        Toast.makeText(mContext, "Unable to send Workflow Action, please try again.",
                       Toast.LENGTH_LONG).show();
        mLoad.clearWorkflowActions();
        mLoadManager.updateLoad(mLoad);
      }
    }
  }

  /**
   * A null stop number marks a load-level action. For example, ("L1", null) gives "L1" and ("L1",
   * 3L) gives "L1-3".
   */
  private String createKey(String loadReference, Long stopNumber) {
    StringBuilder key = new StringBuilder();
    key.append(loadReference);
    if (stopNumber != null) {
      key.append("-").append(stopNumber);
    }
    return key.toString();
  }

  /**
   * Each action gets the current compose time, a new random UUID, and the Action serialised with
   * WorkflowManager's Gson. The data and its JSON archive string are set only when the Action
   * carries data.
   */
  private WorkflowAction createWorkflowAction(Action action, String loadReference,
                                              Long stopNumber) {
    WorkflowAction workflowAction = new WorkflowAction();
    workflowAction.setComposedAt(new Date());
    workflowAction.setActionCode(action.getCode());

    if (action.getData() != null) {
      workflowAction.setData(action.getData());
      workflowAction.setDataArchive(action.getData().getAsJsonObject().toString());
    }

    workflowAction.setLoadReference(loadReference);
    workflowAction.setStopNumber(stopNumber);
    workflowAction.setUuid(UUID.randomUUID().toString());

    workflowAction.setAction(action);
    workflowAction.setActionJson(mWorkflowManager.getGson().toJson(action));

    return workflowAction;
  }

  /**
   * Create and keep track of a workflow action for sending to server.
   */
  public void onEvent(final WorkflowActionStartedEvent event) {
    Log.d(LOG_TAG, "WorkflowActionStartedEvent()");
    startAction(event.getAction(), event.getLoadReference(), event.getStopNumber());
  }

  /**
   * Respond to event received by {@link WorkflowManager}, after the workflow action has completed.
   */
  public void onEvent(final WorkflowResponseEvent event) {
    // The entry is removed whatever the status. On SUCCESS a forced sync is started and the UI is
    // updated later by the sync handlers; ERROR shows a toast; every non-success status reloads
    // the load and posts the finish event at once.
    Log.d(LOG_TAG, "WorkflowResponseEvent(): " + event.getStatus());

    String key = createKey(event.getLoadReference(), event.getStopNumber());
    WorkflowAction workflowAction = mWorkflowActions.get(key);

    // Remove action from map
    mWorkflowActions.remove(key);

    if (event.getStatus() == WorkflowManager.Status.SUCCESS) {
      mIsRefreshing = true;
      mLoadManager.synchronize(true);

      Analytics.logEvent(Analytics.LoadsEvent.WORKFLOW_ACTION_ONLINE);
    } else {
      if (event.getStatus() == WorkflowManager.Status.ERROR) {
        Toast.makeText(mContext, R.string.workflow_error_message, Toast.LENGTH_LONG).show();
        Analytics.logEvent(Analytics.LoadsEvent.WORKFLOW_ACTION_ERROR);
      } else {
        Analytics.logEvent(Analytics.LoadsEvent.WORKFLOW_ACTION_OFFLINE);
      }

      mLoad = mLoadManager.getLoad(mLoad.getId());
      EventBus.getDefault().post(new WorkflowActionFinishedEvent(mLoad));
    }
  }

  /**
   * Received when a synchronize with the server ends.
   */
  public void onEvent(final SynchronizeEndedEvent event) {
    // Does nothing unless this handler's own successful response started a sync; syncs started
    // elsewhere only refresh mLoad.
    Log.d(LOG_TAG, "load.SynchronizeEndedEvent(): " + mIsRefreshing);

    if (mLoad == null) {
      return;
    }

    mLoad = mLoadManager.getLoad(mLoad.getId());

    if (mIsRefreshing) {
      // Clear load/stop actions
      mLoad.clearWorkflowActions();
      mLoadManager.updateLoad(mLoad);

      // The Handler binds to the current thread's looper. The finish event is posted after 500 ms,
      // and mIsRefreshing stays true until that delayed task runs.
      new Handler().postDelayed(() -> {
        // This will update the ui to remove the action progress.
        EventBus.getDefault().post(new WorkflowActionFinishedEvent(mLoad));
        mIsRefreshing = false;
      }, 500);
    }
  }

  /**
   * Received when a synchronize with the server fails.
   */
  public void onEvent(final SynchronizeFailedEvent event) {
    // Same as the ended case, except the finish event is posted at once with no delay.
    Log.d(LOG_TAG, "load.SynchronizeFailedEvent(): " + mIsRefreshing);

    if (mLoad == null) {
      return;
    }

    mLoad = mLoadManager.getLoad(mLoad.getId());

    if (mIsRefreshing) {
      // Clear load/stop actions
      mLoad.clearWorkflowActions();
      mLoadManager.updateLoad(mLoad);

      // This will update the ui to remove the action progress.
      EventBus.getDefault().post(new WorkflowActionFinishedEvent(mLoad));
      mIsRefreshing = false;
    }
  }

  /**
   * Received when there is a pending workflow action that should be processed.
   */
  public void onEventMainThread(final PendingWorkflowActionStartedEvent event) {
    // Delivered on the main thread. It reloads the load by the action's reference, stamps the load
    // or the matching stop as triggered, saves the load, and posts a finish event so the UI
    // refreshes.
    Log.d(LOG_TAG, "PendingWorkflowActionStartedEvent()");
    WorkflowAction action = event.getWorkflowAction();
    mLoad = mLoadManager.getLoad(action.getLoadReference());

    if (action.getStopNumber() == null) {
      // Load action
      mLoad.setActionTriggered(new Date());
    } else {
      // Stop action
      Stop stop = mLoad.getStop(action.getStopNumber());
      // A missing stop is skipped silently, but the load is still saved and the event is still
      // posted.
      if (stop != null) {
        stop.setActionTriggered(new Date());
      }
    }

    mLoadManager.updateLoad(mLoad);
    EventBus.getDefault().post(new WorkflowActionFinishedEvent(mLoad));
  }
}
