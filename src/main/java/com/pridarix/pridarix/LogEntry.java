package com.pridarix.pridarix;

/**
 * One alarm for the alarm log: when it came, from which panel, and its text.
 */
class LogEntry {
	final long time;
	final String panel;
	final String message;

	LogEntry(long time, String panel, String message) {
		this.time = time;
		this.panel = panel;
		this.message = message;
	}
}
