/*
 * Counts repeated crashes per named stack and tracks one crash row id that is pending deletion.
 * The name-to-counter map, the baseline count and the pending id are static, so all instances
 * share them. A name must be added with addStack before recordCrash or setLastCounter can find it.
 */
package com.rallevia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;

public final class CrashTracker {
	private static LinkedHashMap<String, StackCounter> stacks = new LinkedHashMap<String, StackCounter>();
	private static long lastCounter = 0;
	/**
	 * -1 means no row is pending.
	 */
	private static long lastCrashId = -1;
	public static long expireMillis = 1000 * 60 * 60;

	private StackCounter currentStack = null;

	public boolean autoDelete = true;

	public CrashTracker() {

	}

	/**
	 * Replaces any existing counter for the name with a fresh one at count 1.
	 */
	public static synchronized boolean addStack(String name) {
		stacks.put(name, new StackCounter());
		return true;
	}

	public static boolean hasStack(String name) {
		boolean retval;
		synchronized (CrashTracker.class) {
			retval = stacks.get(name) != null;
		}
		return retval;
	}

	/**
	 * Example: a stack at count 3 sets the baseline to 2.
	 */
	public static boolean setLastCounter(String name) {
		StackCounter counter = stacks.get(name);
		if(counter != null) {
			lastCounter = counter.count - 1;
			return true;
		} else {
			Logger.info("setLastCounter: no such stack");
			return false;
		}
	}

	/**
	 * Each byte gives two lowercase hex digits, high nibble first; masking undoes sign extension,
	 * so byte -85 gives a then b.
	 */
	public static String md5Hex(String s) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("md5");
		byte[] raw = digest.digest(s.getBytes());
		StringBuilder out = new StringBuilder();

		for(int i = 0; i < raw.length; i++) {
			int b = raw[i];
			out.append("0123456789abcdef".charAt((b >> 4) & 0x0f));
			out.append("0123456789abcdef".charAt(b & 0x0f));
		}

		return out.toString();
	}

	/**
	 * Creates a count-1 snapshot on first use, then returns a copy so callers cannot change it.
	 */
	public final StackCounter getCurrent() {
		if(currentStack == null) {
			currentStack = new StackCounter();
		}

		return new StackCounter(currentStack);
	}

	/**
	 * With autoDelete, the pending row is deleted and cleared, and crashId is never stored;
	 * otherwise crashId replaces the pending id once the old row is deleted or when none was
	 * pending.
	 */
	public final synchronized void updateLastCrash(long crashId) {
		if(autoDelete) {
			if(CrashTracker.lastCrashId != -1) {
				String where = "_id=" + CrashTracker.lastCrashId;
				if(CrashDatabaseManager.getInstance().deleteRows("t_cr", where) > 0) {
					CrashTracker.lastCrashId = -1;
				} else {
					Logger.info("updateLastCrash del: delete _id=%d failed", CrashTracker.lastCrashId);
				}
			}
		} else {
			if(CrashTracker.lastCrashId != -1) {
				String where = "_id=" + CrashTracker.lastCrashId;
				if(CrashDatabaseManager.getInstance().deleteRows("t_cr", where) <= 0) {
					Logger.info("updateLastCrash update: delete _id=%d failed", CrashTracker.lastCrashId);
					return;
				}
			}

			CrashTracker.lastCrashId = crashId;
		}
	}

	public final synchronized StackCounter recordCrash(String name) {
		StackCounter counter = stacks.get(name);
		if(counter != null) {
			//reduce count by last count
			currentStack = new StackCounter(counter);
			// Example: a stored count of 3 with a baseline of 1 reports 2, and the stored count
			// then becomes 4.
			currentStack.count -= lastCounter;

			//set new timestamp
			counter.timestamp = System.currentTimeMillis();
			counter.count++;
			stacks.put(name, counter);

			return new StackCounter(currentStack);
		} else {
			Logger.info("There is no such crash stack in StackCounter");
			return null;
		}
	}
}
