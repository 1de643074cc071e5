/*
 * Wraps PackageManager lookups for the current app and for other installed apps. The helpers read
 * manifest meta-data, fetch the app's package info and version name, check whether a package is
 * installed, launch a named activity, and build the path of a shared-preferences file. Most lookup
 * failures are printed and turned into null or empty results rather than thrown.
 */
package cn.jj.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import java.util.List;

public class PackageUtils
{
	/**
	 * Returns null when context is null or the package lookup fails.
	 */
	public static Bundle getMetaData(Context context)
	{
		Bundle data = null;
		if (context != null)
		{
			try
			{
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				data = appInfo.metaData;
			}
			catch (NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * Builds an explicit MAIN/LAUNCHER intent for the given class and starts it only if the
	 * package manager resolves an activity for it. The extra is added only when both key and value
	 * are non-empty, and flags of 0 add none. Any exception, including one from a null context, is
	 * printed and swallowed.
	 */
	public static void launchApp(Context context, String packagename,
			String classname, String extraKey, String extraValue, int flags) {
		try {
			if (packagename != null && classname != null) {
				Intent intent = new Intent("android.intent.action.MAIN");
				if (flags != 0) {
					intent.addFlags(flags);
				}

				intent.addCategory("android.intent.category.LAUNCHER");
				intent.setComponent(new ComponentName(packagename, classname));
				if (context.getPackageManager().resolveActivity(intent, 65536) == null) {
					return;
				}

				if (!CommonUtil.isNullOrEmpty(extraKey) && !CommonUtil.isNullOrEmpty(extraValue)) {
					intent.putExtra(extraKey, extraValue);
				}

				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean hasPackage(Context context, String packname) {
		PackageInfo info = findInstalledPackage(context, packname);
		return info != null;
	}

	public static PackageInfo getPackageInfo(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	/**
	 * Scans every installed package and returns the first whose name matches packname, ignoring
	 * case.
	 */
	public static PackageInfo findInstalledPackage(Context context,
			String packname) {
		PackageManager pm = context.getPackageManager();

		List<PackageInfo> pkgList = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : pkgList) {
			if (packageInfo.packageName.equalsIgnoreCase(packname)) {
				return packageInfo;
			}
		}
		return null;
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context) != null ? getPackageInfo(context).versionName
				: "";
	}

	public static String getPrefsPath(Context context, String prefName)
	{
		if (context == null)
		{
			return "";
		}
		// Example: prefName "settings" gives <dataDir>/shared_prefs/settings.xml.
		String prefsPath = new StringBuffer().append(context.getApplicationInfo().dataDir)
				.append("/").append("shared_prefs").append("/").toString() + prefName + ".xml";
		return prefsPath;
	}


}
