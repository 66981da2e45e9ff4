/*
 * Subclasses need only a command string; setting a stop again replaces the earlier copy, and
 * setting null clears it.
 */
package com.tordevio.app.loads.command;

import com.tordevio.sdk.loads.Stop;

/**
 * A change of one stop of the load; the stop is kept as an AbbreviatedStop (null for none).
 */
public abstract class StopChangeCommand implements LoadChangeCommand {

  private AbbreviatedStop stop;

  @Override
  public void setStop(Stop stop) {
    this.stop = stop == null ? null : new AbbreviatedStop(stop);
  }
}
