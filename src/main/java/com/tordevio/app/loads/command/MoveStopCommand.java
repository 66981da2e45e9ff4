/*
 * Holds a direction fixed at construction next to the inherited stop; the command string is
 * "move_stop" whichever way the stop moves.
 */
package com.tordevio.app.loads.command;

/**
 * Moves a stop of the load one place up or down.
 */
public class MoveStopCommand extends StopChangeCommand {
  public static final String COMMAND_STRING = "move_stop";

  public enum Direction {
    UP,
    DOWN
  }

  private Direction direction;

  public MoveStopCommand(Direction direction) {
    this.direction = direction;
  }

  @Override
  public String getCommandString() {
    return COMMAND_STRING;
  }
}
