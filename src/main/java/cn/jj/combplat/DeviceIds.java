/*
 * Reads and writes two device identifier strings through ConfigPrefs under fixed keys; the getters
 * return an empty string when nothing has been saved.
 */
package cn.jj.combplat;

import android.content.Context;

public class DeviceIds {
	public static String getSimei(Context context) {
		return ConfigPrefs.getConfigString(context, "k_simei", "");
	}
	
	public static boolean setSimei(Context context, String v) {
		return ConfigPrefs.saveConfigString(context, "k_simei", v);
	}
	
	public static String getUuid(Context context) {
		return ConfigPrefs.getConfigString(context, "k_uuid", "");
	}
	
	public static boolean setUuid(Context context, String v) {
		return ConfigPrefs.saveConfigString(context, "k_uuid", v);
	}
}
