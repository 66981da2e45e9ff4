package com.tordevio.app.pridatra.event;

/**
 * The dashboard's alert cards changed: redraw the dashboard.
 */
public class RefreshDashboardEvent {
}
