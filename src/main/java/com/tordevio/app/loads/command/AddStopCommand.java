/*
 * A load change command that asks to add a stop at a coordinate, optionally with point-of-interest
 * details.
 */
package com.tordevio.app.loads.command;

import com.tordevio.app.search.Poi;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Stop;

public class AddStopCommand implements LoadChangeCommand {
  private Coordinate location;
  private Poi poiDetails;

  /**
   * getCommandString() returns this value, which names the command.
   */
  public static final String COMMAND_STRING = "add_stop";

  public AddStopCommand(Coordinate coordinate) {
    this.location = coordinate;
  }

  public AddStopCommand(Coordinate coordinate, Poi poi) {
    this.location = coordinate;
    this.poiDetails = poi;
  }

  public void setLocation(Coordinate coordinate) {
    this.location = coordinate;
  }

  public Coordinate getLocation() {
    return this.location;
  }

  @Override
  public String getCommandString() {
    return COMMAND_STRING;
  }

  @Override
  public void setStop(Stop stop) {
    // ignored
  }

}
