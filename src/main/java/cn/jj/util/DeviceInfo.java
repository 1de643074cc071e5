/*
 * Reads the network kind, identifiers and build facts from Android system services, returning ""
 * or 0 instead of throwing when a service is missing or refuses. getDeviceId falls back to a
 * random UUID stored in preferences, so the id stays the same across launches for as long as the
 * preferences survive.
 */
package cn.jj.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.jj.analytics.utils.SystemInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备信息。Identifiers the system withholds come back as "", never null.
 */
public class DeviceInfo {

	// Network types: 0 none or unknown, 1 Wi-Fi, 2 2G, 3 3G, 4 4G and later.
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;

	public static boolean isNetworkAvailable(Context context) {
		return SystemInfo.isNetworkConnected(context);
	}

	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		// A missing service, no active network and a network that is not yet connected all give
		// NETWORK_NONE.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		// Any network that is neither Wi-Fi nor mobile, such as Ethernet, also counts as
		// NETWORK_NONE.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NETWORK_NONE;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORK_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return NETWORK_4G;
		// Every other mobile subtype, including UMTS, HSPA and NETWORK_TYPE_UNKNOWN, is reported
		// as 3G.
		default:
			return NETWORK_3G;
		}
	}

	/**
	 * The Android id, or a UUID made once and kept in preferences where the system gives none.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!CommonUtil.isNullOrEmpty(id)) {
			return id;
		}
		id = PrefsUtil.getString(context, "cn.jj.jjgamesdk.device", "device_id", "");
		// A UUID is made only when none is stored yet, so later calls without an Android id return
		// the same stored value.
		if (CommonUtil.isNullOrEmpty(id)) {
			id = UUID.randomUUID().toString();
			PrefsUtil.putString(context, "cn.jj.jjgamesdk.device", "device_id", id);
		}
		return id;
	}

	public static String getHardwareId(Context context) {
		// Brand, device and hardware info are joined with hyphens; hyphens already inside them are
		// left as they are.
		return Build.BRAND + "-" + Build.DEVICE + "-" + SystemInfo.getHardwareInfo();
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			// A null manager, connection info or address all end as "", through either the null
			// check or the catch.
			return (info == null || info.getMacAddress() == null) ? "" : info.getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static int getWifiStrength(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// calculateSignalLevel maps the RSSI to a level from 0 to 4. Any failure, such as a
			// missing Wi-Fi service, gives 0, the same value as the weakest level.
			return WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 5);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId throws where the app lacks the phone-state permission, and the catch
			// turns that into "".
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The first IPv4 address that is not a loopback one.
	 */
	public static String getLanIp() {
		try {
			// Interfaces and their addresses are walked in the order the system lists them, and
			// IPv6 addresses are skipped; when none is found or an exception is thrown, the result
			// is "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Logger.warn("DeviceInfo", "getLanIp exception:" + e.toString());
		}
		return "";
	}

	public static String getTerminalCompany() {
		return Build.MANUFACTURER;
	}

	public static String getTerminalUnitType() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSerialNumber() {
		// Build.SERIAL is returned as the platform gives it, with no "" fallback.
		return Build.SERIAL;
	}
}
