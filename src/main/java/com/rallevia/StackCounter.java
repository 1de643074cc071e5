/*
 * A crash count with its last update time; a new counter starts at 1 with the current time.
 */
package com.rallevia;

public final class StackCounter {
	public long timestamp;
	public long count;

	public StackCounter() {
		timestamp = System.currentTimeMillis();
		count = 1;
	}

	public StackCounter(StackCounter other) {
		this.timestamp = other.timestamp;
		this.count = other.count;
	}
}
