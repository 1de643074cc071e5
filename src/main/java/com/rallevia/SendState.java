/*
 * Holds one upload's id, time, sent flag and payload; -1 means unset.
 */
package com.rallevia;

public final class SendState {
	public long uploadId = -1;
	public long uploadTime = -1;
	public boolean uploaded = false;
	public byte[] data = null;
}
