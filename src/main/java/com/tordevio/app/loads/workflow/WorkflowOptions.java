package com.tordevio.app.loads.workflow;

/**
 * The options handed to the offline workflow script, as its last argument (none are set yet).
 */
public class WorkflowOptions {
}
