package com.tordevio.app.loads.command;

import com.tordevio.sdk.loads.Stop;

/**
 * Deletes a user stop from the load.
 */
public class DeleteStopCommand implements LoadChangeCommand {
  public static final String COMMAND_STRING = "delete_stop";

  private AbbreviatedStop stop;

  @Override
  public String getCommandString() {
    return COMMAND_STRING;
  }

  @Override
  public void setStop(Stop stop) {
    this.stop = stop == null ? null : new AbbreviatedStop(stop);
  }
}
