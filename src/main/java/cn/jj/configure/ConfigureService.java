/*
 * Wraps a single JJCoreManager client and links it to the router's message callbacks and to the
 * caller's ITKAPICallback. The constructor registers five handlers: three pass connect success,
 * failure and disconnect on to the ITKAPICallback, one stores the configuration the server pushes,
 * and one records device activation. When a configuration arrives and no activation flag is saved,
 * activateDevice is scheduled once. A successful activation reply saves that flag, so later
 * configuration messages skip the request. Callers use getInstance, then setCallback and init,
 * then open.
 */
package cn.jj.configure;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.jj.callback.JJCoreManager;
import cn.jj.util.CommonUtil;
import cn.jj.util.PrefsUtil;
import cn.jj.router.IGeneralCallback;
import cn.jj.router.RouterFacade;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TK管理器类
 */
public class ConfigureService {

	/**
	 * Shared by getInstance and release. While it is set, any Context passed to getInstance is
	 * ignored.
	 */
	private static ConfigureService instance = null;

	private Context context = null;

	private JJCoreManager sdkClient = null;

	private ITKAPICallback callback = null;

	/**
	 * Holds the last pushed configuration that parsed as JSON. Stays "" until one arrives.
	 */
	private String serverConfig = "";

	/**
	 * Sent as init_sdkVersion in the JSON that init builds.
	 */
	private String sdkVersion = "1.5.0";

	/**
	 * 构造函数
	 * @param context
     */
	private ConfigureService(Context context)
	{
		// The callback fields below are set by their initializers, which run before this body, so
		// addCallback never receives null.
		this.context = context;

		// init
		this.sdkClient = JJCoreManager.getInstance(context);

		// callback
		RouterFacade.addCallback(10001, successCallback, false);
		RouterFacade.addCallback(10002, failureCallback, false);
		RouterFacade.addCallback(10003, disconnectCallback, false);
		// config
		RouterFacade.addCallback(10052, configCallback, false);
		RouterFacade.addCallback(10053, activateCallback, false);
	}

	/**
	 * 获取实例
	 * @param context
	 * @return
     */
	public static ConfigureService getInstance(Context context){
		// An existing instance is returned as is, even when the new context differs or is null.
		if (instance != null){
			return instance;
		}
		// A null context with no existing instance gives null and creates nothing.
		if (context == null) return null;
		instance = new ConfigureService(context);
		return instance;
	}

	/**
	 * SDK连接命令回调接口
	 */
	private IGeneralCallback successCallback = new IGeneralCallback() {

		// The handlers ignore errCode and data. Events that arrive before setCallback are dropped.
		@Override
		public void onMsgResp(int errCode, String data) {
			if (callback != null) {
				callback.onConnectSuccess();
			}
		}
	};

	private IGeneralCallback failureCallback = new IGeneralCallback() {

		@Override
		public void onMsgResp(int errCode, String data) {
			if (callback != null) {
				callback.onConnectFailed();
			}
		}
	};

	private IGeneralCallback disconnectCallback = new IGeneralCallback() {

		@Override
		public void onMsgResp(int errCode, String data) {
			if (callback != null) {
				callback.onDisconnect();
			}
		}
	};

	private IGeneralCallback configCallback = new IGeneralCallback() {

		@Override
		public void onMsgResp(int errCode, String data) {
			// System config has updated
			setServerConfig(data);
			// Activate
			if (!PrefsUtil.getBoolean(context, "cn.jj.jjgamesdk.config", "com.config.activate", false)){
				// A one-shot Timer runs activateDevice 100 ms later on the Timer's own thread and
				// then cancels itself. Every configuration message that arrives before the flag is
				// saved schedules another attempt.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						sdkClient.activateDevice();
						timer.cancel();
					}
				}, 100);
			}
		}
	};

	private IGeneralCallback activateCallback = new IGeneralCallback() {

		@Override
		public void onMsgResp(int errCode, String data) {
			// Activation has successfully updated
			if (errCode == 0){
				// Only errCode 0 sets the flag. Any other code leaves it false, so the next
				// configuration message tries again.
				PrefsUtil.putBoolean(context, "cn.jj.jjgamesdk.config", "com.config.activate", true);
			}
		}
	};

	/**
	 * 保存服务器下发的配置(须为合法JSON)
	 * @param sConfig
     */
	private void setServerConfig(String sConfig)
	{
		// Null or empty input keeps the previous value.
		if (CommonUtil.isNullOrEmpty(sConfig)){
			return;
		}
		try {
			// The JSONObject only checks the input. Text that is not valid JSON throws before the
			// assignment, so the old value stays.
			JSONObject json = new JSONObject(sConfig);
			this.serverConfig = sConfig;
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * 清理会话缓存
	 */
	private void clearCookies()
	{
		// CookieSyncManager.getInstance throws IllegalStateException unless createInstance has
		// been called first, so this line must come first.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}


	/**
	 * SDK内部初始化类
	 * @param appID
	 *  App ID
	 * @return
	 *  error code
     */
	public int init(int appID){
		// A negative ID returns 5 without calling sdkClient. Zero is accepted.
		if (appID < 0){
			return 5;
		}
		// json
		JSONObject json = new JSONObject();
		try {
			json.put("init_appID", appID);
			json.put("init_sdkVersion", sdkVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int result = sdkClient.init(json);
		// Cookies are cleared only when sdkClient.init returns 0. The same code is then returned
		// to the caller.
		if (result == 0){
			// 清理会话缓存
			clearCookies();
		}
		return result;
	}


	/**
	 * 设置SDK的回调接口
	 */
	public int setCallback(ITKAPICallback iCallback) {
		// A null callback returns 5 and keeps any callback already set.
		if (iCallback == null){
			return 5;
		}
		// set global callback
		this.callback = iCallback;
		// The same object also becomes the router's global callback.
		RouterFacade.setGlobalCallback(this.callback);
		return 0;
	}

	/**
	 * 释放资源
	 */
	public void release() {
		sdkClient.release();
		// The next getInstance builds a new service and registers the five handlers again.
		instance = null;
	}

	public void setSasAddr(String host, short port) {
		sdkClient.setSasAddr(host, port);
	}

	/**
	 * 执行连接请求
	 * @return
	 */
	public int open(){
		return sdkClient.open();
	}

	/**
	 * 测试模式
	 * @param mode
	 */
	public void openTestMode(int mode) {
		sdkClient.setServerType(mode);
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		sdkClient.close();
	}

	public boolean isOpen() {
		return this.sdkClient.isOpen();
	}

	public String getServerConfig() {
		return serverConfig;
	}
}
