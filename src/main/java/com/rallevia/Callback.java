/*
 * A single action with no arguments and no result, run on demand.
 */
package com.rallevia;

public interface Callback {
	void run();
}
