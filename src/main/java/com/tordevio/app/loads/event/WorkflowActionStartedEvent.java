/*
 * Immutable event naming the started action, the load's reference and the stop number; a null stop
 * number means the action is on the whole load.
 */
package com.tordevio.app.loads.event;

import com.tordevio.sdk.util.Action;

/**
 * Posted when the driver starts a workflow action on a load (stop number null) or a stop.
 */
public class WorkflowActionStartedEvent {
  private final Action mAction;
  private final String mLoadReference;
  /**
   * Boxed Long so that null can mark a load-level action.
   */
  private final Long mStopNumber;

  public WorkflowActionStartedEvent(Action action, String loadReference, Long stopNumber) {
    mAction = action;
    mLoadReference = loadReference;
    mStopNumber = stopNumber;
  }

  public Action getAction() {
    return mAction;
  }

  public String getLoadReference() {
    return mLoadReference;
  }

  public Long getStopNumber() {
    return mStopNumber;
  }
}
