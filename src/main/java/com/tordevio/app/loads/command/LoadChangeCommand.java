/*
 * Contract for load changes: each one names itself by a command string and can be given the stop
 * it concerns.
 */
package com.tordevio.app.loads.command;

import com.tordevio.sdk.loads.Stop;

/**
 * A driver's change of a load; saved as a load change under its command string, with its fields
 * as the change's data.
 */
public interface LoadChangeCommand {
  String getCommandString();

  void setStop(Stop stop);
}
