package com.tordevio.app.loads.event;

/**
 * Asks for the pending workflow actions of every load to be sent.
 */
public class ProcessWorkflowEvent {
}
