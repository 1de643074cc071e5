/*
 * A singleton that rewrites a login-result JSON by adding rest_online_time and
 * rest_online_time_type, and drives two one-shot timers whose callbacks post messages to the UI
 * through RouterFacade on the main thread. setMinorLoginConfig must run first: it enables the
 * countdown, sets the tip minutes and enables the real-id trial timer. The countdown flow is
 * applyRestRules, then startCountdown, then scheduleCountdown, then onCountdownTick, which
 * re-schedules itself while tipTime steps down by the interval. Each tick notifies the UI, and the
 * countdown stops when restTime reaches 0. onTimerType lets callers cancel the timers.
 */
package cn.jj.combplat;

import android.content.Context;
import android.os.Handler;

import cn.jj.util.CommonUtil;
import cn.jj.util.JsonUtils;
import cn.jj.util.Logger;
import cn.jj.util.model.StringPair;
import cn.jj.callback.JJCoreManager;
import cn.jj.router.RouterFacade;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MinorRegulator {
	/**
	 * Built from the first context passed to getInstance; contexts passed on later calls are
	 * ignored.
	 */
	private static MinorRegulator instance;
	
	private Context context;
	private Handler handler;
	
	private boolean controlEnabled;
	private int startTipMinutes;
	private int tipIntervalMinutes;
	
	private boolean guideRealIdEnabled;
	
	/**
	 * restTime is the number of seconds left that the next UI notification reports, and
	 * restTimeType is the type sent with it.
	 */
	private int restTime;
	private int restTimeType;
	/**
	 * tipTime is how many seconds before the end the next tick fires; it drops to 0 for the final
	 * tick.
	 */
	private int tipTime;
	private Timer countdownTimer;
	
	private int trialRealIdSeconds;
	private Timer trialRealIdTimer;

	// consts
	private static final int TIP_START = 10;
	private static final int TIP_INTERVAL = 5;
	
	private static final int TIP_DEFAULT = 0;
	
	private static final int MILLI_SECONDS_PER_SECOND = 1000;
	private static final int SECONDS_PER_MINUTE = 60;
	
	private static final int HOURS_PER_DAY = 24;
	
	private MinorRegulator(Context context) {
		this.context = null;
		this.handler = null;
		
		this.controlEnabled = false;
		this.startTipMinutes = TIP_START;
		this.tipIntervalMinutes = TIP_INTERVAL;
		
		this.guideRealIdEnabled = false;
		
		this.restTime = 0;
		this.restTimeType = 1;
		this.tipTime = 0;
		this.countdownTimer = null;
		
		this.trialRealIdSeconds = 0;
		this.trialRealIdTimer = null;
		
		this.context = context;
		// The Handler is bound to the main looper, so UI posts made from Timer threads run on the
		// main thread.
		this.handler = new Handler(this.context.getMainLooper());
	}
	
	public static MinorRegulator getInstance(Context context) {
		if (instance == null) {
			instance = new MinorRegulator(context);
		}
		return instance;
	}
	
	// stops the trial real-id timer and the countdown timer if they are running
	private void restoreTimers() {
		if (guideRealIdEnabled && trialRealIdTimer != null) {
			stopTrialRealIdTimer();
		}
		if (controlEnabled && countdownTimer != null) {
			stopCountdown();
		}
	}

	/**
	 * Does nothing unless the countdown is enabled. Example with the defaults (10 and 5 minutes)
	 * and restTime 400: tipTime goes 600 → 300, and the first tick is scheduled 100 seconds later.
	 * With restTime 200: 600 → 300 → 0, and the only tick comes after 200 seconds.
	 */
	private void startCountdown(int restTime, int restTimeType) {
		if (!controlEnabled)
			return;
		
		this.restTime = restTime;
		this.restTimeType = restTimeType;
		
		this.tipTime = this.startTipMinutes * SECONDS_PER_MINUTE;
		int tipInterval = this.tipIntervalMinutes * SECONDS_PER_MINUTE;
		while (this.tipTime > 0 && this.restTime < this.tipTime) {
			Logger.info("MinorOnlineRegulateUtils", 
					"startCountdown while init mTipTime:" + 
							tipTime + ", mRestTime:" + restTime);
			this.tipTime = Math.max(this.tipTime - tipInterval, 0);
		}
		this.scheduleCountdown(this.restTime - this.tipTime);
		
		return;
	}
	
	// whether hour lies in [psHour, peHour), the range may wrap past midnight
	private boolean isRestHour(int hour, int psHour, int peHour) {
		if (psHour > peHour) {
			return (hour >= psHour || hour < peHour);
		} else if (psHour < peHour) {
			return (hour >= psHour && hour < peHour) ? true : false;
		} else {
			return false;
		}
	}
	
	private void stopTrialTimerIfActive() {
		if (guideRealIdEnabled) {
			if (trialRealIdTimer != null) {
				stopTrialRealIdTimer();
			}
		}
	}

	/**
	 * Fields are added only for accounts that are not real-name verified and whose is_nonage is 0.
	 * Verified accounts only start the trial timer, and their JSON is returned unchanged. If
	 * parsing fails, the original string is returned. If put throws after parsing, the JSON is
	 * returned with whatever changes were made so far.
	 */
	public String applyRestRules(String orgJsonStr) {
		if (CommonUtil.isNullOrEmpty(orgJsonStr))
			return orgJsonStr;
		
		JSONObject resultJson = null;
		
		try {
			resultJson = new JSONObject(orgJsonStr);
			if (1 == resultJson.optInt("is_realauth", 0)) {	// 1. 已实名
				int trialStatus = resultJson.optInt("trial_status", 
						0);
				if ((guideRealIdEnabled) 
						&& (1 == trialStatus)) { // 1.1
					int onlineTime = resultJson.optInt("online_time");
					int trialAllowTime = 
							resultJson.optInt("trial_allow_time");
					// Example: trial_allow_time 1800 and online_time 600 start a timer that fires
					// 1200 seconds later.
					if (trialAllowTime > onlineTime) {	// 1.1.1
						this.trialRealIdSeconds = 
								trialAllowTime - onlineTime;
						this.startTrialRealIdTimer();
					}
				}
			} else { // 2. 未实名
				if (0 == resultJson.optInt("is_nonage", 0)) { // 2.1 非未成年人
					// sys_time is in seconds, as the multiplication by 1000 shows; a missing value
					// is epoch 0. Missing rest hours default to 22 and 8.
					long sysTime = resultJson.optLong("sys_time", 0);
					int psHour = resultJson.optInt("btime_hour", 22);
					int peHour = resultJson.optInt("etime_hour", 8);
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(sysTime * MILLI_SECONDS_PER_SECOND);
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					// is current time in rest time range
					if (isRestHour(hour, psHour, peHour)) { // 2.1.1 当前时间处于禁玩时间段内
						resultJson.put("rest_online_time", 0);
						resultJson.put("rest_online_time_type", 1);
					} else { // 2.1.2 当前非禁玩时间
						int onlineTime = resultJson.optInt("online_time");
						int allowTime = resultJson.optInt("allow_time");
						int restOnlineTime = allowTime - onlineTime;
						if (restOnlineTime > 0) { // 2.1.2.1 当前剩余游戏时间大于0
							Calendar resetCalendar = Calendar.getInstance();
							resetCalendar.setTimeInMillis(sysTime * MILLI_SECONDS_PER_SECOND);
							// Finds the next start of the rest period. Hour 24+ is accepted by the
							// lenient Calendar and rolls over into the next day. Example: at 10:30
							// with psHour 22, the target is 22:00 today, so restSeconds is 41400.
							if (psHour > hour) {
								resetCalendar.set(Calendar.HOUR_OF_DAY, psHour);
							} else {
								resetCalendar.set(Calendar.HOUR_OF_DAY, psHour + HOURS_PER_DAY);
							}
							resetCalendar.set(Calendar.MINUTE, 0);
							resetCalendar.set(Calendar.SECOND, 0);
							int restSeconds = (int) ((resetCalendar.getTimeInMillis() / MILLI_SECONDS_PER_SECOND - sysTime));
							int restTimeType = 2;
							// The earlier limit wins. Example: an allowance of 5400 s with 3600 s
							// until the rest hour gives 3600 with type 1. Otherwise the allowance
							// is kept, with type 2.
							if (restSeconds < restOnlineTime) {
								// 修改公告类型
								restTimeType = 1;
								restOnlineTime = restSeconds;
							}
							resultJson.put("rest_online_time", restOnlineTime);
							resultJson.put("rest_online_time_type", restTimeType);
							startCountdown(restOnlineTime, restTimeType);
						} else { // 2.1.2.2 当前剩余游戏时间小于等于0
							resultJson.put("rest_online_time", 0);
							resultJson.put("rest_online_time_type", 2);
						}
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (resultJson == null)
			return orgJsonStr;
		else
			return resultJson.toString();
	}
	
	/**
	 * delay is in seconds. Each call adds one one-shot task to the shared Timer, which is created
	 * lazily.
	 */
	private void scheduleCountdown(int delay) {
		if (this.countdownTimer == null) {
			this.countdownTimer = new Timer("minorOnlineRegulate");
		}
		
		TimerTask countdownTask = new TimerTask() {

			@Override
			public void run() {
				MinorRegulator.this.onCountdownTick();
			}
			
		};
		this.countdownTimer.schedule(countdownTask, delay * MILLI_SECONDS_PER_SECOND);
		
		return;
	}

	/**
	 * Does nothing when the countdown is disabled. A cancelled Timer cannot accept new tasks, so
	 * it is dropped and scheduleCountdown creates a fresh one.
	 */
	private void stopCountdown() {
		if (!controlEnabled)
			return;
		
		if (null != this.countdownTimer) {
			this.countdownTimer.cancel();
			this.countdownTimer = null;
			this.tipTime = TIP_DEFAULT;
		}
		this.restTime = 0;
		this.restTimeType = 1;	// default type
	}
	
	/**
	 * restTime and restTimeType are read when the Runnable runs, not when it is posted. For type 2
	 * with restTime 0, queryMgwInfoByKick runs before the message is sent, and the countdown is
	 * stopped after it.
	 */
	private void notifyRestTimeUi(final int type) {
		// runs on the main thread
		this.handler.post(new Runnable() {
			
			@Override
			public void run() {
				switch (type) {
				case 1:
					Logger.info("MinorOnlineRegulateUtils", 
							"notifyRestTimeToUI GuideTrialSetRealIDTip");
					RouterFacade.dispatchMessage(162, 0, "");
					break;
				case 2:
					Logger.info("MinorOnlineRegulateUtils", 
							"notifyRestTimeToUI MinorOnlineTimeTip");
					if (restTime == 0) {
						Logger.info("MinorOnlineRegulateUtils", 
								"notifyRestTimeToUI 0 == mRestTime uploadOnlineTimeOutEvt");
						JJCoreManager.getInstance(context).queryMgwInfoByKick(
								restTimeType, 0);
					}
					RouterFacade.dispatchMessage(
							161, 0, 
							JsonUtils.pairsToString(
									new StringPair("rest_online_time", String.valueOf(restTime)),
									new StringPair("rest_online_time_type", String.valueOf(restTimeType))));
					if (restTime == 0) {
						Logger.info("MinorOnlineRegulateUtils", 
								"notifyRestTimeToUI 0 == mRestTime stopCountdownTimer");
						stopCountdown();
					}
					break;
				default:
					Logger.info("MinorOnlineRegulateUtils", 
							"notifyRestTimeToUI type:" + type);
					break;
				}
			}
			
		});
	}
	
	/**
	 * Runs on the Timer thread. Continuing with tipTime 300 and interval 300: restTime becomes
	 * 300, tipTime becomes 0, and the next tick is 300 s later. That tick sets restTime to 0,
	 * which makes the UI step stop the countdown.
	 */
	private void onCountdownTick() {
		if (this.tipTime <= 0) {
			this.restTime = 0;
		} else {
			this.restTime = this.tipTime;
			int tipInterval = this.tipIntervalMinutes * SECONDS_PER_MINUTE;
			this.tipTime = Math.max(this.tipTime - tipInterval, 0);
			this.scheduleCountdown(this.restTime - this.tipTime);
		}
		this.notifyRestTimeUi(2);
	}
	
	/**
	 * Fires once after trialRealIdSeconds, posts a type 1 UI message and cancels its own timer.
	 */
	private void startTrialRealIdTimer() {
		if (this.trialRealIdTimer == null) {
			this.trialRealIdTimer = new Timer("GuideTrialSetRealIDTimer");
		}
		Logger.info("MinorOnlineRegulateUtils", "startTrialRealIDTimer");
		TimerTask trialRealID = new TimerTask() {
			
			@Override
			public void run() {
				MinorRegulator.this.notifyRestTimeUi(1);
				MinorRegulator.this.stopTrialRealIdTimer();
			}
		};
		this.trialRealIdTimer.schedule(trialRealID, 
				this.trialRealIdSeconds * MILLI_SECONDS_PER_SECOND);
		
		return;
	}
	
	/**
	 * Also clears trialRealIdSeconds so that a later start needs a new value from applyRestRules.
	 */
	private void stopTrialRealIdTimer() {
		if (this.trialRealIdTimer != null) {
			Logger.info("MinorOnlineRegulateUtils", "stopTrialRealIDTimer");
			trialRealIdTimer.cancel();
			this.trialRealIdTimer = null;
			this.trialRealIdSeconds = 0;
		}
	}
	
	/**
	 * Type 1 stops only the trial timer, type 2 stops both timers, and other values are ignored.
	 */
	public void onTimerType(int type) {
		switch (type) {
		case 1:
			stopTrialTimerIfActive();
			break;
		case 2:
			restoreTimers();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Flags whose keys are absent keep their previous values. The tip minutes are read only when
	 * the countdown is enabled, and missing tip keys fall back to 10 and 5 minutes. If a JSON
	 * error occurs, fields already assigned stay changed.
	 */
	public void setMinorLoginConfig(String json) {
		if (CommonUtil.isNullOrEmpty(json))
			return;
		
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.has("aa_popup_when_exceed_time")) {
				this.controlEnabled = jsonObj.optBoolean("aa_popup_when_exceed_time", 
						false);
			}
			if (this.controlEnabled) {
				this.startTipMinutes = jsonObj.optInt("aa_et_start_tip_to_end", TIP_START);
				this.tipIntervalMinutes = jsonObj.optInt("aa_et_tip_interval", TIP_INTERVAL);
			}
			if (jsonObj.has("aa_guide_setrealid")) {
				this.guideRealIdEnabled = jsonObj.optBoolean("aa_guide_setrealid", 
						false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.info("MinorOnlineRegulateUtils", 
				"setMinorLoginConfig result " + 
				"isControlMinorLogin:" + controlEnabled + 
				", startTipTime:" + startTipMinutes +
				", intervalTipeTime:" + tipIntervalMinutes);
		
		return;
	}
}
