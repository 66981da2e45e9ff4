/*
 * Forwards each exception the workflow analyzer reports straight to Analytics.logException, adding
 * no filtering or context.
 */
package com.tordevio.app.loads.workflow;

import com.tordevio.app.analytics.Analytics;

/**
 * Reports the offline workflow script's failures to analytics.
 */
public class WorkflowErrorLogger implements WorkflowAnalyzer.ErrorLogger {
  @Override
  public void log(Exception ex) {
    Analytics.logException(ex);
  }
}
