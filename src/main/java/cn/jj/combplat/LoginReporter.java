/*
 * Static helpers that send login and other events to JJAnalyticsSDK. Call markLoginStart before
 * reportLoginResult, so that jjgm_cost measures the elapsed milliseconds. setLoginResponse keeps
 * the last successful login JSON, and reportLoginResult reads the function name, login type and,
 * on failure, the user fields from it. When setTimingEnabled(true) is set, reportEvent attaches an
 * isInit flag and the time since timing was enabled.
 */
package cn.jj.combplat;

import android.content.Context;

import cn.jj.analytics.JJAnalyticsSDK;
import cn.jj.util.CommonUtil;
import cn.jj.util.DeviceInfo;
import cn.jj.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginReporter {
	/**
	 * Holds the last JSON whose Result was 0. It starts empty, so lookups in it fall back to their
	 * "" defaults.
	 */
	private static String loginResponse;
	private static long loginStartTime;
	private static boolean timingEnabled;
	private static long timingStartTime;
	private static Object lock;
	
	static {
		loginResponse = "";
		lock = new Object();
	}
	
	public static String wrapWithWifiStrength(Context context, String toWrap) {
		return JsonUtils.mergeJsonStrings(
				JsonUtils.pairToString("WifiStrength", 
						String.valueOf(DeviceInfo.getWifiStrength(context))), 
				toWrap);
	}
	
	public static void markLoginStart() {
		synchronized (lock) {
			loginStartTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * The parameter shadows the static field. LoginReporter.loginResponse is the stored response,
	 * and the bare name is the one just received. On success, UserID and Nickname come from the
	 * new response; on failure they come from the stored one, along with LoginName.
	 */
	public static void reportLoginResult(Context context, int result, 
			String loginResponse) {
		synchronized (lock) {
			Map<String, String> kvMap = new HashMap<String, String>();
			kvMap.put("Moment", "login response");
			kvMap.put("errorCode", String.valueOf(result));
			kvMap.put("FuncName", 
					JsonUtils.getString(LoginReporter.loginResponse, 
							"FuncName", ""));
			kvMap.put("LoginType", 
					JsonUtils.getString(LoginReporter.loginResponse, 
							"LoginType", ""));
			if (result == 0) {
				kvMap.put("UserID", 
						JsonUtils.getString(loginResponse, 
								"UserID", ""));
				kvMap.put("Nickname", 
						JsonUtils.getString(loginResponse, 
								"Nickname", ""));
			} else {
				kvMap.put("UserID", 
						JsonUtils.getString(LoginReporter.loginResponse, 
								"UserID", ""));
				kvMap.put("Nickname", 
						JsonUtils.getString(LoginReporter.loginResponse, 
								"Nickname", ""));
				kvMap.put("LoginName", 
						JsonUtils.getString(LoginReporter.loginResponse, 
								"LoginName", ""));
			}
			String eventValue = JsonUtils.mapToString(kvMap);
			// If markLoginStart was never called, loginStartTime is 0 and the cost equals the
			// current epoch milliseconds.
			long costTime = System.currentTimeMillis() - loginStartTime;
			Map<String,String> analysisMap = new HashMap<String, String>();
			analysisMap.put("event_value", eventValue);
			analysisMap.put("jjgm_cost", 
					String.valueOf(costTime));
			JJAnalyticsSDK.event(context, "jjgamesdk_login", analysisMap);
		}
	}
	
	public static void reportEvent(Context context, String eventId, 
			String value) {
		synchronized (lock) {
			// With timing on, the value gets isInit merged in and the cost is measured from
			// setTimingEnabled(true). Otherwise the raw value string is sent without a cost.
			if (timingEnabled) {
				String eventValue = LoginReporter.wrapWithInitFlag(
						value);
				long costTime = System.currentTimeMillis() - 
								timingStartTime;
				Map<String,String> analysisMap = new HashMap<String, String>();
				analysisMap.put("event_value", eventValue);
				analysisMap.put("jjgm_cost", 
						String.valueOf(costTime));
				JJAnalyticsSDK.event(context, eventId, analysisMap);
			} else {
				JJAnalyticsSDK.event(context, eventId, value);
			}
		}
	}
	
	public static void setLoginResponse(String json) {
		if (CommonUtil.isNullOrEmpty(json))
			return;
		
		// The default of 1 treats a JSON without Result as a failure, so the previous stored
		// response is kept.
		if (0 == JsonUtils.getInt(json, "Result", 1))
			LoginReporter.loginResponse = json;
	}
	
	public static void setTimingEnabled(boolean enabled) {
		LoginReporter.timingEnabled = enabled;
		// Each enable restarts the timing clock, and disabling resets the start time to 0.
		LoginReporter.timingStartTime = (enabled ? 
				System.currentTimeMillis() : 0);
	}
	
	private static String wrapWithInitFlag(String toWrap) {
		return JsonUtils.mergeJsonStrings(
				JsonUtils.pairToString("isInit", "true"), 
				toWrap);
	}
}
