/*
 * Immutable event that carries only the load whose workflow action ended, read back through
 * getLoad.
 */
package com.tordevio.app.loads.event;

import com.tordevio.sdk.loads.Load;

/**
 * Posted when a workflow action of a load is done, so its screens drop the action progress.
 */
public class WorkflowActionFinishedEvent {
  private final Load mLoad;

  public WorkflowActionFinishedEvent(Load load) {
    mLoad = load;
  }

  public Load getLoad() {
    return mLoad;
  }
}
