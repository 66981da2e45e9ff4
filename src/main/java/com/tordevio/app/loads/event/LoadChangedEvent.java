/*
 * Immutable pair of a LoadChange and the Load that followed from it, both fixed at construction
 * and read back only through the getters.
 */
package com.tordevio.app.loads.event;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.messaging.dao.LoadChange;

/**
 * Posted when a load change was saved; carries the change and the load it gave (null when the
 * script could not rebuild the load).
 */
public class LoadChangedEvent {
  private final LoadChange mLoadChange;
  private final Load mLoad;

  public LoadChangedEvent(LoadChange loadChange, Load load) {
    mLoadChange = loadChange;
    mLoad = load;
  }

  public LoadChange getLoadChange() {
    return mLoadChange;
  }

  public Load getLoad() {
    return mLoad;
  }
}
