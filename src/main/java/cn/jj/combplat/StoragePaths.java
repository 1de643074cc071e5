/*
 * Builds directory paths under the external storage root by joining fixed names with "/". Example:
 * getLibDir returns the root followed by /cn.jj.combplatlib/conf/combplatlib.
 */
package cn.jj.combplat;

import android.content.Context;
import android.os.Environment;

public class StoragePaths {
	
	private static String srvDir = "combplatsrv";
	private static String libDir = "combplatlib";
	private static String packageDir = "cn.jj.combplatlib";
	public static String getExternalDir() {
		return Environment.getExternalStorageDirectory().toString();
	}
	
	public static String getBaseDir(Context context) {
		return getExternalDir() + "/" + packageDir;
	}
	
	public static String getSubDir(Context context, String subDir) {
		return getBaseDir(context) + "/" + subDir;
	}
	
	public static String getConfDir(Context context) {
		return getSubDir(context, "conf");
	}
	
	public static String getLibDir(Context context) {
		return getConfDir(context) + "/" + libDir;
	}
}
