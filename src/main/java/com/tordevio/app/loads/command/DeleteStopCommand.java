/*
 * Names its change "delete_stop"; the stop it affects comes through the inherited setStop.
 */
package com.tordevio.app.loads.command;

/**
 * Deletes a user stop from the load.
 */
public class DeleteStopCommand extends StopChangeCommand {
  public static final String COMMAND_STRING = "delete_stop";

  @Override
  public String getCommandString() {
    return COMMAND_STRING;
  }
}
