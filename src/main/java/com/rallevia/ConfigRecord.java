/*
 * A plain holder for one text, one time value and one byte payload.
 */
package com.rallevia;

/**
 * Public mutable fields: text and payload start null, time 0.
 */
public final class ConfigRecord {
	public String text;
	public long time;
	public byte[] payload;
}
