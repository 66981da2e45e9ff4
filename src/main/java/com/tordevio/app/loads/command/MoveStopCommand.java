package com.tordevio.app.loads.command;

import com.tordevio.sdk.loads.Stop;

/**
 * Moves a stop of the load one place up or down.
 */
public class MoveStopCommand implements LoadChangeCommand {
  public static final String COMMAND_STRING = "move_stop";

  public enum Direction {
    UP,
    DOWN
  }

  private Direction direction;
  private AbbreviatedStop stop;

  public MoveStopCommand(Direction direction) {
    this.direction = direction;
  }

  @Override
  public String getCommandString() {
    return COMMAND_STRING;
  }

  @Override
  public void setStop(Stop stop) {
    this.stop = stop == null ? null : new AbbreviatedStop(stop);
  }
}
