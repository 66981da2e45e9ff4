package com.tordevio.app.loads.command;

import com.tordevio.sdk.loads.Stop;

/**
 * Ignores the recommendation made for a stop of the load.
 */
public class IgnoreRecommendationCommand implements LoadChangeCommand {
  public static final String COMMAND_STRING = "ignore_recommendation";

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
