/*
 * Immutable event reporting the outcome of a sent workflow action, carrying the same load
 * reference and stop number fields as WorkflowActionStartedEvent.
 */
package com.tordevio.app.loads.event;

import com.tordevio.app.loads.workflow.WorkflowManager;

/**
 * Posted when a workflow action was sent, with the outcome.
 */
public class WorkflowResponseEvent {
  private final String mLoadReference;
  /**
   * Boxed, so it can be null just like the started event's stop number.
   */
  private final Long mStopNumber;
  private final WorkflowManager.Status mStatus;

  public WorkflowResponseEvent(String loadReference, Long stopNumber, WorkflowManager.Status status) {
    mLoadReference = loadReference;
    mStopNumber = stopNumber;
    mStatus = status;
  }

  public String getLoadReference() {
    return mLoadReference;
  }

  public Long getStopNumber() {
    return mStopNumber;
  }

  public WorkflowManager.Status getStatus() {
    return mStatus;
  }
}
