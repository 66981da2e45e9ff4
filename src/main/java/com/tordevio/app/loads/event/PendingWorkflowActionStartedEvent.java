/*
 * Immutable wrapper of one WorkflowAction, set at construction and returned unchanged by
 * getWorkflowAction to subscribers.
 */
package com.tordevio.app.loads.event;

import com.tordevio.sdk.loads.dao.WorkflowAction;

/**
 * Posted before a pending workflow action is sent again.
 */
public class PendingWorkflowActionStartedEvent {
  private final WorkflowAction mWorkflowAction;

  public PendingWorkflowActionStartedEvent(WorkflowAction workflowAction) {
    mWorkflowAction = workflowAction;
  }

  public WorkflowAction getWorkflowAction() {
    return mWorkflowAction;
  }
}
