/*
 * Carries only the command string "ignore_recommendation" plus the stop given through the
 * inherited setStop.
 */
package com.tordevio.app.loads.command;

/**
 * Ignores the recommendation made for a stop of the load.
 */
public class IgnoreRecommendationCommand extends StopChangeCommand {
  public static final String COMMAND_STRING = "ignore_recommendation";

  @Override
  public String getCommandString() {
    return COMMAND_STRING;
  }
}
