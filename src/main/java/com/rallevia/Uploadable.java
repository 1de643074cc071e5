/*
 * A named payload source that supplies bytes and a validity check.
 */
package com.rallevia;

public interface Uploadable {
	String getName();
	byte[] getData();
	boolean isValid();
}
