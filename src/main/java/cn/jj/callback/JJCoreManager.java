/*
 * Wraps a native KernelInterface behind one shared manager that account, login, messaging,
 * real-name, nickname and payment callers reach through getInstance. Most public methods follow
 * one path: check network availability and arguments, returning 3 or 5 on failure, build a JSON
 * object with a private build helper, send its bytes to the kernel, and turn the kernel's integer
 * into a result code with toResultCode. Kernel events are routed from kernelCallback to
 * notifierHub and on to a CoreEventListener, all created in the constructor. Callbacks added with
 * addListener are reached through notifyListeners. setServerType and setSasAddr must be called
 * before init, which reads app IDs from the config and manifest meta-data, sets up analytics and
 * configures the kernel with server, storage path and device data. open opens the kernel and
 * imports local user data once, and release closes, uninitializes and drops the shared instance.
 */
package cn.jj.callback;

import android.content.Context;
import android.os.Bundle;

import cn.jj.analytics.JJAnalyticsSDK;
import cn.jj.analytics.utils.FileUtils;
import cn.jj.combplat.CryptoKeys;
import cn.jj.combplat.DeviceIds;
import cn.jj.combplat.LoginReporter;
import cn.jj.combplat.UserInfoCollector;
import cn.jj.util.CommonUtil;
import cn.jj.util.DeviceInfo;
import cn.jj.util.JsonUtils;
import cn.jj.util.Logger;
import cn.jj.util.PackageUtils;
import cn.jj.util.ShellPropChecker;
import cn.jj.util.model.StringPair;
import cn.jj.www.jjopenplatformkernel.KernelEventCallback;
import cn.jj.www.jjopenplatformkernel.KernelInterface;
import cn.jj.www.jjopenplatformkernel.KernelNotifier;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JJCoreManager {
	static {

		// The native library is loaded once, when the class is first initialized; a failure is
		// only logged, so class initialization still completes.
		try {
			System.loadLibrary("JJGameSDK");
		} catch (Throwable e) {
			Logger.error("JJCoreManager", "JJCoreManager loadLibrary(\"JJGameSDK\")" + " Exception:" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Created lazily by getInstance and set back to null by release, after which the next
	 * getInstance builds a fresh manager with a new kernel.
	 */
	private static JJCoreManager instance = null;

	// 上下文
	private Context context = null;

	// 引擎接口对象
	private KernelInterface kernel = null;

	// 引擎事件响应接口对象
	private KernelEventCallback kernelCallback = null;

	// 回调中心
	private KernelNotifier notifierHub = null;

	// 事件监听对象
	private CoreEventListener eventListener = null;

	// 各种状态标识
	private boolean isInited = false;
	/**
	 * Set to true after the first initLocalData call made through open; no code here sets it back
	 * to false, so a new manager from getInstance is the only way to run the import again.
	 */
	private boolean isInitedLocalData = false;

	// 参数
	private int m_appID = 0;
	private int m_pkgID = 0;
	private int m_promoteID = 0;
	private int m_siteID = 0;
	private String m_sdkVersion = "0";
	/**
	 * 0 means production (see isProductionServer); setServerType accepts only 1, 2 or 3, and
	 * initKernelInterface turns the value into the byte passed to setSvrInfo.
	 */
	private int mServerType = 0;
	/**
	 * Read only by initKernelInterface, and only when the server type is not production and the
	 * address is non-empty, so setSasAddr has to run before init.
	 */
	private String mSasAddr = "";
	private short mSasPort = 0;

	// 消息监听对象集合
	private HashMap<String, MessageCallback> mMsgCallbackMap = null;

	/**
	 * Builds the kernel objects and wires notifierHub to eventListener; keys are prepared with
	 * applyRsaKey(false) here, and setServerType later switches to applyRsaKey(true) for a
	 * non-production server.
	 */
	private JJCoreManager(Context context) {

		this.context = context;
		this.kernel = new KernelInterface();
		this.kernelCallback = new KernelEventCallback();
		this.notifierHub = new KernelNotifier(context);
		this.eventListener = new CoreEventListener(context);
		this.notifierHub.setListener(this.eventListener);

		CryptoKeys.prepareKeyA(this.context);
		CryptoKeys.applyRsaKey(false);
		this.mMsgCallbackMap = new HashMap<String, MessageCallback>();
	}

	// 获取唯一实例
	public static JJCoreManager getInstance(Context context) {
		// A null context yields null instead of an instance; the context given on first creation
		// is kept for the manager's lifetime and contexts passed on later calls are ignored.
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new JJCoreManager(context);
		}
		return instance;
	}

	/**
	 * 接口调用结果的上报入口，当前不做处理
	 * @param ret
	 * @param name
	 */
	private void reportResult(int ret, String name) {
	}

	/**
	 * 将底层返回值映射为返回码
	 * @param ret
	 * @return
	 */
	private int toResultCode(int ret) {
		// Kernel values not listed below fall through to 1; for example kernel 12 maps to 6 like
		// 11, kernel 4 maps to 2, and kernel 0 maps to 0.
		int retCode = 1;
		switch (ret) {
		case 0: {
			retCode = 0;
			break;
		}
		case 4: {
			retCode = 2;
			break;
		}
		case 8:
			retCode = 4;
			break;

		case 9:
			retCode = 5;
			break;
		case 11:
		case 12:
			retCode = 6;
			break;
		case 13:
			retCode = 7;
			break;
		
		default:
			break;
		}
		// Every nonzero kernel value is logged, including those that map to a listed code.
		if (ret != 0) {
			Logger.error("JJCoreManager", "Kernel ret:" + ret);
		}

		return retCode;

	}

	/**
	 * 获取设备信息JSON字符串
	 * @return
	 */
	private byte[] buildDeviceInfo() {
		// Identifiers are gathered before the JSON is filled, so getDeviceSoftId and getDeviceUuid
		// can store newly created values first; if a put throws, the fields put so far are still
		// serialized and returned.
		JSONObject paramJo = new JSONObject();
		String mac = DeviceInfo.getMacAddress(context);
		String imei = DeviceInfo.getImei(context);
		String softImei = getDeviceSoftId(imei, mac);
		String uuid = getDeviceUuid();
		try {

			paramJo.put("OSType", getOsType());			
			paramJo.put("NetworkType", getNetworkType());		
			paramJo.put("LanIP", DeviceInfo.getLanIp());
			paramJo.put("MacAddr", mac);	
			// AppID, PackageID, PromoteID, SiteID and SDKVersion come from applyInitParams, so
			// this must run after it; init guarantees that by calling initKernelInterface only
			// after applyInitParams succeeds.
			paramJo.put("AppID", m_appID);					
			paramJo.put("PackageID", m_pkgID);		
			paramJo.put("PlatID", 9);				
			paramJo.put("SDKVersion", m_sdkVersion);	
			paramJo.put("ClientVersion",PackageUtils.getVersionName(context));	
			paramJo.put("IMEI", imei);		
			paramJo.put("IMSI", DeviceInfo.getImsi(context));		
			paramJo.put("PromoteID", m_promoteID);		
			paramJo.put("SiteID", m_siteID);	
			paramJo.put("TCompany", DeviceInfo.getTerminalCompany());			
			paramJo.put("TUnitType", DeviceInfo.getTerminalUnitType());
			paramJo.put("OSVersion",DeviceInfo.getOsVersion());	
			paramJo.put("SerialNumber",DeviceInfo.getSerialNumber());	
			paramJo.put("Extend1",getAndroidId(context));
			paramJo.put("Extend3",softImei);
			paramJo.put("Extend4",uuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Encoded with the platform default charset, as are the other request payloads this class
		// sends to the kernel.
		return paramJo.toString().getBytes();

	}

	/**
	 * 获取设备搜集的UUID，如果没有则生成一个UUID
	 * @return
	 */
	private String getDeviceUuid() {
		// A stored UUID is reused; only when none is stored is a random one generated and saved,
		// so later calls return the same value.
		String uuid = DeviceIds.getUuid(context);
		if (CommonUtil.isNullOrEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			if(DeviceIds.setUuid(context, uuid)) {
				Logger.error("JJCoreManager", "DeviceData saveUUID failed");
			}
		}
		return uuid;
	}

	/**
	 * 获取设备的Android ID
	 */
	public static String getAndroidId(Context context) { 
	    // Static so it can be called without an instance; the value is read through the given
	    // context's content resolver.
	    return android.provider.Settings.System.getString(
	        context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);  
	}  

	/**
	 * 获取操作系统类型
	 * @return
	 */
	private int getOsType() {
		// 2 is returned unless ShellPropChecker.isNoxdServicePresent reports true, in which case
		// the reported type becomes 6.
		int osType = 2;
		if (ShellPropChecker.isNoxdServicePresent()) {
			osType = 6;
		}
		return osType;
	}

	/**
	 * 将设备网络类型转换为上报所需的网络类型
	 */
	private int getNetworkType() {
		int type;
		// Device network type mapping: WiFi→1, 3G→3, 4G→2, anything else→0.
		switch (DeviceInfo.getNetworkType(context)) {
		case DeviceInfo.NETWORK_WIFI:
			type = 1;
			break;

		case DeviceInfo.NETWORK_3G:
			type = 3;
			break;

		case DeviceInfo.NETWORK_4G:
			type = 2;
			break;

		default:
			type = 0;
			break;
		}
		return type;
	}

	/**
	 * 对真实姓名和身份证信息进行加密
	 */
	private String encodeRealNameAndIdCard(String realName, String idCard) {
		// Name and ID number are joined with ';' and encrypted as one string, e.g. name "A" and
		// card "123" become "A;123" before rsaEncrypt; setRealNameInfo sends only this combined
		// value.
		return CryptoKeys.rsaEncrypt(realName + ";" + idCard);
	}

	/**
	 * 根据imei号处理设备对应id，或读取之前保存的
	 * @param imei
	 * @param mac
	 * @return
	 */
	private String getDeviceSoftId(String imei, String mac) {
		StringBuilder deviceSoftId = new StringBuilder();

		// A previously saved value wins, so the id is derived once and then stays the same even if
		// the IMEI or MAC reported later changes.
		String softId = DeviceIds.getSimei(context);
		if (!CommonUtil.isNullOrEmpty(softId)) {	//读取之前保存的，直接返回
			// An exact "l10_" is what the pre-API-29 branch below builds from an empty IMEI; on
			// API 29 or later it is replaced by "ge10_ni_", the value the newer branch builds when
			// neither IMEI nor MAC is available.
			if(softId.equals("l10_") && android.os.Build.VERSION.SDK_INT >= 29) {	//如果之前是该值，但是在Android10上运行时重新赋值
				softId = "ge10_ni_";
				if(DeviceIds.setSimei(context, softId)) {
					Logger.error("JJCoreManager", "DeviceData saveSoftIMEI failed");
				}
			}
			return softId;
		}

		// Below API 29 the IMEI is appended without checking it; from API 29 the IMEI is
		// preferred, then the MAC, then a fixed "ni_" marker, e.g. empty IMEI and MAC "aa" give
		// "ge10_ma_aa".
		if (android.os.Build.VERSION.SDK_INT < 29) {
			deviceSoftId.append("l10_");
			deviceSoftId.append(imei);
		} else {
			deviceSoftId.append("ge10_");
			if (!CommonUtil.isNullOrEmpty(imei)) {
				deviceSoftId.append("im_");
				deviceSoftId.append(imei);
			} else if (!CommonUtil.isNullOrEmpty(mac)) {
				deviceSoftId.append("ma_");
				deviceSoftId.append(mac);
			} else {
				deviceSoftId.append("ni_");
			}
		}
		softId = deviceSoftId.toString();
		// Saving the result makes later calls take the early return above.
		if(DeviceIds.setSimei(context, softId)) {
			Logger.error("JJCoreManager", "DeviceData saveSoftIMEI failed");
		}
		return softId;
	}

	/**
	 * 获取注册接口所需要的参数
	 * @param guestAccount
	 * @param password
	 * @param verifyCode
	 * @param nickName
	 * @return
	 */
	private JSONObject buildRegisterParam(String guestAccount, String password, String verifyCode, String nickName) {
		JSONObject paramJo = new JSONObject();

		try {
			paramJo.put("LoginName", guestAccount);
			// The password is encrypted here; register passes it in plain form after
			// isValidPassword.
			paramJo.put("Password", CryptoKeys.rsaEncrypt(password));
			paramJo.put("AccStyle", 2);
			paramJo.put("SmsLongCode", verifyCode);
			if (!CommonUtil.isNullOrEmpty(nickName)) {
				paramJo.put("Nickname", nickName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramJo;
	}

	private JSONObject buildSmsLoginParam(String phoneNumber, String authCode) {
		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("Mobile", phoneNumber);
			paramJo.put("SmsLongCode", authCode);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramJo;
	}

	private JSONObject buildPasswordLoginParam(String guestAccount, String password, String phoneVerifyCode) {
		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("LoginName", guestAccount);
			// The password arrives already encrypted by passwordLogin, unlike the register,
			// upgrade, reset and bind builders, which encrypt inside.
			paramJo.put("Password", password);
			if (!CommonUtil.isNullOrEmpty(phoneVerifyCode)) {
				paramJo.put("SmsLongCode", phoneVerifyCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramJo;
	}

	private JSONObject buildSsoLoginParam(int ssoUid, int thirdType, String ssoToken, int ssoSrc) {
		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("UserID", ssoUid);
			paramJo.put("TokenType", thirdType);
			paramJo.put("Token", ssoToken);
			paramJo.put("BizSrc", ssoSrc);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return paramJo;
	}

	private JSONObject buildUpgradeParam(String phoneNumber, String password, String phoneVerifyCode, String nickName) {

		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("Mobile", phoneNumber);
			paramJo.put("Password", CryptoKeys.rsaEncrypt(password));
			paramJo.put("SmsLongCode", phoneVerifyCode);
			if (!CommonUtil.isNullOrEmpty(nickName)) {
				paramJo.put("Nickname", nickName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramJo;

	}

	/**
	 * 获取修改密码接口的参数
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	private JSONObject buildModifyPasswordParam(String oldPassword, String newPassword) {

		JSONObject paramJo = new JSONObject();

		// The plaintext is the old password's length as at least two digits, then the old
		// password, then the new one: old "abc123" and new "xyz789" give "06abc123xyz789"; lengths
		// of 100 or more give three digits. oldPassword must be non-null, which modifyPassword
		// checks first.
		StringBuilder passToCode = new StringBuilder();
		int tlen = oldPassword.length();
		if (tlen < 10) {
			passToCode.append("0");
		}
		passToCode.append(tlen);
		passToCode.append(oldPassword);
		passToCode.append(newPassword);
		try {
			paramJo.put("Password", CryptoKeys.rsaEncrypt(passToCode.toString()));
			paramJo.put("NewPassword", CryptoKeys.rsaEncrypt(newPassword));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return paramJo;
	}

	private JSONObject buildLoginNameParam(String guestAccount) {
		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("LoginName", guestAccount);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramJo;
	}

	private JSONObject buildResetPasswordParam(String guestAccount, String password, String verifyCode) {
		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("Password", CryptoKeys.rsaEncrypt(password));
			paramJo.put("LoginName", guestAccount);
			paramJo.put("SmsLongCode", verifyCode);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramJo;

	}

	/**
	 * 获取绑定手机号接口参数
	 * @param phoneNumber
	 * @param smsLongCode
	 * @param bindPassword
	 * @return
	 */
	private JSONObject buildBindMobileParam(String phoneNumber, String smsLongCode, String bindPassword) {
		JSONObject paramJo = new JSONObject();

		try {
			paramJo.put("Mobile", phoneNumber);
			paramJo.put("SmsLongCode", smsLongCode);
			paramJo.put("FuncVersion", 1);
			paramJo.put("Password", CryptoKeys.rsaEncrypt(bindPassword));
			// LoginName comes from the current user's login info, not from the phone argument;
			// with no user logged in the info is "", parsing it throws, and LoginName is left out
			// while the fields put above remain.
			String userInfoJson = getCurrentUserLoginInfo();
			String strMobile = "";

			JSONObject userInfoJo = null;
			userInfoJo = new JSONObject(userInfoJson);
			strMobile = userInfoJo.optString("LoginName", "");
			paramJo.put("LoginName", strMobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramJo;
	}

	/**
	 * 请求短信验证码
	 * @param mobileNumber
	 * @param optType
	 * @param codeType
	 * @return
	 */
	private int getSmsCode(String mobileNumber, int optType, int codeType) {
		// An empty number is allowed only for optType 7, and for 7 the "Param" field is also left
		// out of the request.
		if (CommonUtil.isNullOrEmpty(mobileNumber) == true && 7 != optType) {
			return 5;
		}

		// Accepted ranges are optType 1 to 8 and codeType 1 to 2; both public callers in this
		// class pass codeType 1.
		if (optType < 1 || optType > 8 || codeType < 1 || codeType > 2) {
			return 5;
		} else {
			JSONObject paramJo = new JSONObject();
			try {
				
				if (7 != optType) {
					paramJo.put("Param", mobileNumber);
				}
				paramJo.put("SmsActionType", optType);
				paramJo.put("CheckCodeType", codeType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int ret = kernel.getSMSCheckCode(paramJo.toString().getBytes());
			reportResult(ret, "GetSMSCode");
			return toResultCode(ret);
		}
	}

	private String buildPayOrderParam(String payConfig, String payOrderConfig, int payType) {
		String strParam = "";
		int moneyRate = 0;
		int coinAmount = 0;
		String productID = "";
		String productName = "";

		// payConfig is checked only for emptiness and is not read further, so missing pay
		// configuration makes the order fail with an empty result.
		if (CommonUtil.isNullOrEmpty(payConfig) || CommonUtil.isNullOrEmpty(payOrderConfig)) {
			return strParam;
		}

		try {	
			// paramJo starts as a parse of the caller's order JSON, so keys not overwritten below
			// are passed through unchanged.
			JSONObject paramJo = new JSONObject(payOrderConfig);
			moneyRate = paramJo.getInt("MoneyRate");
			int moneyAmount = paramJo.getInt("MoneyAmount");
			// Integer arithmetic truncates: MoneyAmount 650 at MoneyRate 10 gives 65, while 199 at
			// rate 1 gives 1. If MoneyRate, MoneyAmount or PayChannelID is missing, getInt or
			// getString throws and an empty string is returned, which excPayOrderForVirtualGoods
			// turns into 5.
			coinAmount = (moneyAmount * moneyRate) / 100;

			paramJo.put("CoinAmount", coinAmount);
			// PayChannelID is replaced by an int parsed from its string form through
			// CommonUtil.parseIntOrDefault.
			paramJo.put("PayChannelID", CommonUtil.parseIntOrDefault(paramJo.getString("PayChannelID")));
			paramJo.put("PayOrderForVirtualGoodsType", 2);
			paramJo.put("PayVersion", payType);
			paramJo.put("ECASchemeIDEx", 0);	
			// ProductName and ProductID are always sent as empty strings, overwriting any values
			// the caller supplied.
			paramJo.put("ProductName", productName);
			paramJo.put("ProductID", productID);
			// These fields are reread from the original order text through JsonUtils with
			// defaults, e.g. VirtualMoneyType becomes 10 when absent.
			paramJo.put("PartnerUserID", JsonUtils.getString(payOrderConfig, "PartnerUserID", ""));
			paramJo.put("CardType", 0);	
			paramJo.put("CardSerialNO", "");
			paramJo.put("CardPassword", "");
			paramJo.put("CardAmount", 0); 
			paramJo.put("PartnerSdkType", JsonUtils.getInt(payOrderConfig, "PartnerSdkType", 0));
			paramJo.put("AppExtendData", JsonUtils.getString(payOrderConfig, "AppExtendData", ""));
			paramJo.put("VirtualMoneyType", JsonUtils.getInt(payOrderConfig,"VirtualMoneyType", 10));
			strParam = paramJo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strParam;
	}

	/**
	 * 获取检查昵称接口的参数
	 * @param newNickname
	 * @return
	 */
	private JSONObject buildCheckNameParam(String newNickname) {
		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("CheckNameType", 2);
			paramJo.put("Name", newNickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramJo;
	}

	/**
	 * 获取推荐昵称接口的参数
	 * @param adviseType
	 * @return
	 */
	private JSONObject buildAdviseTypeParam(int adviseType) {
		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("AdviseType", adviseType);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return paramJo;
	}

	/**
	 * 从初始化配置及meta-data中读取AppID等标识
	 * @param cfgJo
	 * @return
	 */
	private boolean applyInitParams(JSONObject cfgJo) {
		// Both init_appID and init_sdkVersion must be present, and a missing manifest meta-data
		// bundle also fails, which init reports as 5.
		if (cfgJo == null || !cfgJo.has("init_appID") || !cfgJo.has("init_sdkVersion")) {
			return false;
		}
		Bundle bundle = PackageUtils.getMetaData(context);
		if (bundle == null) {
			return false;
		}
		m_appID = cfgJo.optInt("init_appID");			
		m_sdkVersion = cfgJo.optString("init_sdkVersion");			
		// Meta-data lookups default to the current field values, so absent keys leave them at 0;
		// SiteID is always set equal to the promote ID.
		m_promoteID = bundle.getInt("cn.jj.sdk.promoteid", m_promoteID);
		m_pkgID = bundle.getInt("cn.jj.sdk.packageid", m_pkgID);
		m_siteID = m_promoteID;

		return true;
	}

	/**
	 * 初始化引擎接口，并设置服务器、存储路径及设备信息
	 */
	private int initKernelInterface() {
		// The kernel.init result is held and mapped at the end, but the remaining setup runs
		// whatever it returns.
		int ret = kernel.init();
		kernel.setSDKNotifyInterface(this.kernelCallback);
		kernel.setReconnectionNum(3);

		kernel.setTimeoutInfo(5, 3);

		// Server type 1 selects byte 2, type 2 byte 5, type 3 byte 6, and production (0) byte 1.
		if (1 == mServerType) {		
			kernel.setSvrInfo((byte) 2);
		} else if (2 == mServerType) {		
			kernel.setSvrInfo((byte) 5);
		} else if (3 == mServerType) {
			kernel.setSvrInfo((byte) 6);
		} else {
			kernel.setSvrInfo((byte) 1);
		}
		if(!this.isProductionServer() && !CommonUtil.isNullOrEmpty(mSasAddr)) {
			Logger.info("JJCoreManager", "initKernelInterface mServerType:" + mServerType + ", setSasAddrInfo sasAddr:" + mSasAddr + ", port:" + mSasPort);
			kernel.setSasAddrInfo(mSasAddr, mSasPort);
		}
		
		// Kernel data is kept under the app's private data directory; a failed directory creation
		// is only logged and the path is still handed to the kernel.
		String savePath = context.getApplicationInfo().dataDir + "/jj_kernel_data";
		if (!FileUtils.fileExists(savePath)) {
			boolean succ = FileUtils.createDirectory(savePath);
			Logger.error("JJCoreManager", "savePath create ret:" + succ);
		}

		kernel.setLocalInfoSavePath(savePath);

		kernel.setDeviceInfo(buildDeviceInfo());

		return toResultCode(ret);
	}

	private void initLocalData() {
		// Legacy user info collected by UserInfoCollector, if any, is imported first; the import
		// result is only logged.
		String userInfoJson = UserInfoCollector.getInstance(context).getUserInfoJson();
		if (!CommonUtil.isNullOrEmpty(userInfoJson)) {
			int impRet = kernel.importOldData(userInfoJson.getBytes());
			Logger.info("JJCoreManager", "init--import old data:" + userInfoJson);
			Logger.info("JJCoreManager", "init--import old data ret:" + impRet);
		}

		// A special code is generated and set only when the kernel reports having none, so an
		// existing code is kept across opens.
		if (!kernel.isHaveSpcialCode()) {
			String deviceId = UserInfoCollector.getInstance(context).generateDeviceId();
			int spcRet = kernel.setSpcialCode(deviceId);
			Logger.info("JJCoreManager", "init--isHaveSpcialCode false---setSPC ret:" + spcRet);
		}

	}

	private void initLocalDataOnce() {
		if (isInitedLocalData) {
			return;
		}
		initLocalData();
		isInitedLocalData = true;
	}

	private int queryMobileBindInfo(int tag, String mobileNumber, boolean withResetPassword) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		// tag must be 1 to 3; withResetPassword is sent as IsRegister.
		if (tag < 1 || tag > 3) {
			return 5;
		}

		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("MobileBindInfoType", tag);

			paramJo.put("Param", mobileNumber);
			paramJo.put("IsRegister", withResetPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int ret = kernel.queryMobileBindInfo(paramJo.toString().getBytes());
		reportResult(ret, "QueryMobileBindInfo");
		return toResultCode(ret);
	}

	private String buildDeleteMsgParam(int delType, String msgIDs) {
		String deleteParam = "";
		// Type 1 sends an empty MsgIDList; type 2 needs a non-empty JSON array text, e.g. "[3,7]",
		// and any rejection returns "" for the caller to map to 5.
		if (1 != delType && 2 != delType) {
			return "";
		}

		if (2 == delType && CommonUtil.isNullOrEmpty(msgIDs)) {
			return "";
		}

		try {
			JSONObject paramJo = new JSONObject();

			paramJo.put("DeleteType", delType);

			JSONArray msgIDArray = null;
			if (1 == delType) {
				msgIDArray = new JSONArray();
			} else {
				msgIDArray = new JSONArray(msgIDs);
				if (msgIDArray.length() == 0) {
					Logger.error("JJCoreManager", "deleteMsg--msgIDArray is empty");
					return "";
				}
			}
			paramJo.put("MsgIDList", msgIDArray);

			deleteParam = paramJo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deleteParam;
	}

	public int init(JSONObject config) {
		// A second init after success returns 1 without reapplying the config; a failed init
		// leaves isInited false, so init can be retried.
		if (isInited) {
			return 1;
		}

		if (!applyInitParams(config)) {
			return 5;
		}
		// Analytics needs m_appID, which is why this comes after applyInitParams.
		JJAnalyticsSDK.init(context, m_appID, "JJGameSDK_Analysis_Channel");

		// Test mode depends on the server type, so setServerType must be called before init for it
		// to take effect.
		if (!this.isProductionServer()) {
			JJAnalyticsSDK.openTestMode();
		}

		// Timing stays enabled after a successful init and is turned off only on the failure path
		// below.
		LoginReporter.setTimingEnabled(true);
		String reportContent = JsonUtils.pairToString("Moment", "init begain");
		
		Context cc = context;
		JJAnalyticsSDK.event(cc, "jjgamesdk_initsdk", 
				LoginReporter.wrapWithWifiStrength(cc, reportContent));

		// The callback is pointed at notifierHub before initKernelInterface registers it with the
		// kernel.
		kernelCallback.setKernelNotify(notifierHub);

		int initResult = initKernelInterface();

		// On failure the kernel's mapped code is returned and isInited stays false, so open and
		// release treat the manager as uninitialized.
		if (0 != initResult) {
			Logger.error("JJCoreManager", "init---initKernelInterface ret:" + initResult);
			reportContent = JsonUtils.pairsToString(new StringPair("Moment", "init end"),
					new StringPair("return", String.valueOf(initResult)));

			LoginReporter.reportEvent(cc, "jjgamesdk_initsdk", 
					LoginReporter.wrapWithWifiStrength(cc, reportContent));
			LoginReporter.setTimingEnabled(false);
			return initResult;
		}
		reportContent = JsonUtils.pairsToString(new StringPair("Moment", "init End"),
				new StringPair("return", "success"));

		LoginReporter.reportEvent(cc, "jjgamesdk_initsdk", 
				LoginReporter.wrapWithWifiStrength(cc, reportContent));
		isInited = true;
		return 0;
	}

	public void setServerType(int serverType) {
		// Any other value, including 0, is ignored, so this method cannot switch back to
		// production once a test server is chosen.
		if (1 == serverType || 2 == serverType
				|| 3 == serverType) {
			mServerType = serverType;
			CryptoKeys.applyRsaKey(true);
		}
	}

	public void notifyListeners(int bussID, int resultCode, String result) {
		// Callbacks are called in HashMap iteration order, which is unspecified; null entries are
		// skipped.
		if (mMsgCallbackMap != null && !mMsgCallbackMap.isEmpty()) {
			for (MessageCallback msgCallback : mMsgCallbackMap.values()) {
				if (msgCallback != null) {
					msgCallback.messageResp(bussID, resultCode, result);
				}
			}
		}
	}

	public void addListener(String key, MessageCallback callback) {
		if (mMsgCallbackMap == null) {
			mMsgCallbackMap = new HashMap<String, MessageCallback>();
		}
		// A second callback under the same key replaces the first; the map is recreated here if
		// release had cleared it.
		mMsgCallbackMap.put(key, callback);
	}

	public void setSasAddr(String ip, short port) {
		// An empty ip is ignored and keeps the previous address and port.
		if(CommonUtil.isNullOrEmpty(ip)) {
			return ;
		}
		mSasAddr = ip;
		mSasPort = port;
	}
	
	public boolean isProductionServer() {
		return mServerType == 0;
	}
	
	public int getAppId() {
		return m_appID;
	}

	public void release() {
		if (isInited == true) {
			// Listeners receive bussID 1, code 0 and an empty result before being dropped; nothing
			// else happens before init has succeeded.
			if (mMsgCallbackMap != null && !mMsgCallbackMap.isEmpty()) {
				notifyListeners(1, 0, "");
				mMsgCallbackMap.clear();
				mMsgCallbackMap = null;
			}
			// The kernel is closed before uninit, and the fields are nulled afterward so the
			// shared instance is not reused.
			this.close();
			kernel.uninit();
			isInited = false;
			eventListener = null;
			kernelCallback = null;
			kernel = null;
			// The next getInstance builds a new manager, and its constructor prepares the keys
			// again with applyRsaKey(false).
			instance = null;
		}
	}

	public int open() {
		if (isInited == false) {
			return 1;
		}

		// An already open kernel returns 0 without touching local data; otherwise
		// initLocalDataOnce runs after kernel.open whatever that returns, and only then is the
		// result mapped.
		if (kernel.isOpen() == true) {
			return 0;
		}
		
		int openResult = kernel.open();
		
		initLocalDataOnce();
		
		return toResultCode(openResult);
	}

	public void close() {
		if (kernel.isOpen() == true) {
			kernel.close();
		}
	}

	public boolean isOpen() {
		return kernel.isOpen();
	}

	public int registerForMsg(String msgTypeJson) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		String realMsgTypeJson = "";
		try {
			// With no caller JSON, a default registration is built whose GameSection is the app ID
			// from init.
			if (CommonUtil.isNullOrEmpty(msgTypeJson)) {
				JSONObject defMsgTypeParaJo = new JSONObject();
				defMsgTypeParaJo.put("ShowEnd", 6);
				defMsgTypeParaJo.put("VarietyClass", 1000);
				defMsgTypeParaJo.put("Collection", 1100);
				defMsgTypeParaJo.put("GameSection", m_appID);
				defMsgTypeParaJo.put("ProductSection", 0);
				defMsgTypeParaJo.put("Channel", 0);
				defMsgTypeParaJo.put("DeviceType", 1);
				realMsgTypeJson = defMsgTypeParaJo.toString();
			} else {
				JSONObject msgTypeJo = new JSONObject(msgTypeJson);
				// Caller JSON must hold all six keys; DeviceType is then forced to 1, replacing
				// any caller value.
				if (!msgTypeJo.has("ShowEnd")
						|| !msgTypeJo.has("VarietyClass")
						|| !msgTypeJo.has("Collection")
						|| !msgTypeJo.has("GameSection")
						|| !msgTypeJo.has("ProductSection")
						|| !msgTypeJo.has("Channel")) {
					Logger.error("JJCoreManager", "registerForMsg--msgRegParam need all keys");
					return 5;
				}
				msgTypeJo.put("DeviceType", 1);
				realMsgTypeJson = msgTypeJo.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!isProductionServer()) {
			Logger.error("JJCoreManager", "registerForMsg--param:" + realMsgTypeJson);
		}

		if (CommonUtil.isNullOrEmpty(realMsgTypeJson)) {
			return 5;
		}

		int regRet = kernel.regMsgRecv(realMsgTypeJson.getBytes());

		reportResult(regRet, "RegisterForMsg");
		return toResultCode(regRet);
	}

	public int sendMsgReceipt(String receiptParam) {
		if (CommonUtil.isNullOrEmpty(receiptParam)) {
			return 5;
		}

		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		String realSendParam = "";
		try {
			JSONObject sendParamJo = new JSONObject(receiptParam);
			// MsgID is required together with at least one of ReadR or OperR; malformed JSON
			// leaves the parameter empty and also yields 5.
			if (!sendParamJo.has("MsgID")
					|| !(sendParamJo.has("ReadR") 
							|| sendParamJo.has("OperR"))) {
				Logger.error("JJCoreManager", "sendMsgReceipt--msgRegParam need all keys");
				return 5;
			}
			realSendParam = sendParamJo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (CommonUtil.isNullOrEmpty(realSendParam)) {
			return 5;
		}

		int receiptRet = kernel.sendMsgReceipt(realSendParam.getBytes());
		return toResultCode(receiptRet);
	}

	public String queryMsg(int queryType) {
		// Only query types 1 to 3 reach the kernel; an invalid type or a null kernel reply gives
		// an empty string.
		if (queryType < 1 || queryType > 3) {
			Logger.error("JJCoreManager", "queryMsg queryType error!");
			return "";
		}
		byte[] queryRet = kernel.queryMsg(queryType);
		if (queryRet == null) {
			return "";
		}
		return new String(queryRet);
	}

	public int deleteMsg(String targetMsgId) {
		if (CommonUtil.isNullOrEmpty(targetMsgId)) {
			return 5;
		}
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		// targetMsgId is parsed as a JSON array text, so "[5]" works while a bare "5" fails
		// parsing and returns 5.
		String deleteParam = buildDeleteMsgParam(2, targetMsgId);
		if (CommonUtil.isNullOrEmpty(deleteParam)) {
			return 5;
		}

		int deleteRet = kernel.deleteMsg(deleteParam.getBytes());
		return toResultCode(deleteRet);
	}

	public int deleteAllMsg() {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		// Type 1 needs no IDs, so the empty string argument is not parsed.
		String deleteParam = buildDeleteMsgParam(1, "");
		if (CommonUtil.isNullOrEmpty(deleteParam)) {
			return 5;
		}

		int deleteRet = kernel.deleteMsg(deleteParam.getBytes());
		return toResultCode(deleteRet);
	}

	public int notifySdkMsgReaded(int targetMsgId) {
		// No network or argument check is made here; the kernel value is mapped directly.
		int retCode = kernel.notifySDKMsgReaded(targetMsgId);
		return toResultCode(retCode);
	}

	public int guestLogin() {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		String authData = "";
		
		LoginReporter.markLoginStart();

		// Login type bytes used in this class are 1 here with empty auth data, 2 for password, 3
		// for SSO and 4 for SMS.
		int retCode = kernel.login((byte) 1,	
				authData.getBytes());		

		reportResult(retCode, "GuestLogin");
		return toResultCode(retCode);
	}

	public int ssoLogin(int ssoUid, int thirdType, String ssoToken, int ssoSrc) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		// ssoUid 0 is accepted and thirdType must be 1 to 3; markLoginStart runs only after all
		// checks pass, as in the other login methods.
		if (ssoUid < 0 || CommonUtil.isNullOrEmpty(ssoToken)) {
			return 5;
		}
		if (thirdType < 1 || thirdType > 3) {
			return 5;
		}

		LoginReporter.markLoginStart();

		JSONObject paramJo = buildSsoLoginParam(ssoUid, thirdType, ssoToken, ssoSrc);
		int retCode = kernel.login((byte) 3, paramJo.toString().getBytes());

		reportResult(retCode, "SSOLogin");
		return toResultCode(retCode);
	}

	/**
	 * 使用合作方SDK的登录数据做登录
	 * @param partnerParam
	 * @return
	 */
	public int loginWithPartnerUser(String partnerParam) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		if (CommonUtil.isNullOrEmpty(partnerParam)) {
			return 5;
		}

		LoginReporter.markLoginStart();

		int retCode = kernel.allPartnerUserLogin(partnerParam.getBytes());
		Logger.error("JJCoreManager", "loginWithPartnerUser ret:" + retCode);

		reportResult(retCode, "PartnerLogin");
		return toResultCode(retCode);
	}

	public int passwordLogin(String username, String password, String authCode) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		if (CommonUtil.isNullOrEmpty(username)) {
			return 5;
		}
		// Plain passwords longer than 20 characters are rejected before encryption, and an empty
		// encryption result also returns 5.
		if (CommonUtil.isNullOrEmpty(password) == true || password.length() > 20) {
			return 5;
		}
		String encodePassword = CryptoKeys.rsaEncrypt(password);
		if (CommonUtil.isNullOrEmpty(encodePassword)) {
			return 5;
		}

		LoginReporter.markLoginStart();

		JSONObject paramJo = buildPasswordLoginParam(username, encodePassword, authCode);
		int retCode = kernel.login((byte) 2, paramJo.toString().getBytes());

		reportResult(retCode, "PasswordLogin");
		return toResultCode(retCode);
	}

	public int smsLogin(String phoneNumber, String smsAuthCode) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		// The phone number must be non-empty and pass CommonUtil.isPhoneNumber; the SMS code is
		// only checked for emptiness.
		if (CommonUtil.isNullOrEmpty(smsAuthCode) 
				|| CommonUtil.isNullOrEmpty(phoneNumber)
				|| !CommonUtil.isPhoneNumber(phoneNumber)) {
			return 5;
		}
		LoginReporter.markLoginStart();

		JSONObject paramJo = buildSmsLoginParam(phoneNumber, smsAuthCode);

		int retCode = kernel.login((byte) 4, paramJo.toString().getBytes());

		reportResult(retCode, "SMSLogin");
		return toResultCode(retCode);
	}

	public int loginWithRecentUser(int userID) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		// Only positive user IDs are sent; 0 or negative returns 5.
		if (userID <= 0) {
			return 5;
		}
		LoginReporter.markLoginStart();
		int retCode = kernel.loginWithRecentUserID(userID);

		reportResult(retCode, "HistoryLogin");
		return toResultCode(retCode);
	}

	public int autoLogin() {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		LoginReporter.markLoginStart();
		int retCode = kernel.autoLogin();
		reportResult(retCode, "AutoLogin");
		return toResultCode(retCode);
	}

	
	public int getPhoneSmsCode(String phoneNumber, int smsType) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		if (CommonUtil.isNullOrEmpty(phoneNumber)) {
			return 5;
		}
		int optType = 0;
		// smsType 1 requests SMS action 3 and smsType 2 action 4; any other value returns 5
		// without a request.
		if (1 == smsType) {
			optType = 3;
		} else if (2 == smsType) {
			optType = 4;
		} else {
			return 5;
		}
		return getSmsCode(phoneNumber, optType, 1);
	}

	public int modifyPassword(String oldPassword, String newPassword) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		if (CommonUtil.isNullOrEmpty(oldPassword)) {
			return 5;
		}
		// The new password needs at least six characters, while the old one only has to be
		// non-empty.
		if (isValidPassword(newPassword) == false) {
			return 5;
		}
		JSONObject paramJo = buildModifyPasswordParam(oldPassword, newPassword);

		int retCode = kernel.modifyPassword(paramJo.toString().getBytes());
		reportResult(retCode, "ModifyPassword");
		return toResultCode(retCode);
	}

	public boolean IsLogin() {
		return kernel.IsLogin();
	}

	public int logout(int i) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		// The kernel result is mapped directly; the int argument is not read.
		return toResultCode(kernel.logout());
	}

	public int checkName(String nickname) {		
		if (DeviceInfo.isNetworkAvailable(context) == false) {			
			return 3;		
		}			
		if (CommonUtil.isNullOrEmpty(nickname)) {		
			return 5;		
		}			
		// The name is sent with CheckNameType 2.
		JSONObject paramJo = buildCheckNameParam(nickname);			
		int retCode = kernel.checkName(paramJo.toString().getBytes());			
		return toResultCode(retCode);		
	}

	public int modifyNickname(String newNickname, int type, int bussinessSrc) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		// type must be 1 to 3; bussinessSrc is sent as LevelID without a range check.
		if (CommonUtil.isNullOrEmpty(newNickname) || (type < 1 || type > 3)) {
			return 5;
		}
		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("LevelID", bussinessSrc);
			paramJo.put("NewNickNameType", type);
			paramJo.put("NewNickName", newNickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int retCode = kernel.modifyNickname(paramJo.toString().getBytes());

		return toResultCode(retCode);
	}

	public int getAdviseNickname() {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		// AdviseType 1 asks for a suggestion; checkAdviseNickname uses the same kernel call with
		// AdviseType 2 plus the name.
		JSONObject paramJo = buildAdviseTypeParam(1);
		int retCode = kernel.getAdviseNickname(paramJo.toString().getBytes());

		return toResultCode(retCode);
	}

	public int checkAdviseNickname(String nickname) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		if (CommonUtil.isNullOrEmpty(nickname)) {
			return 5;
		}

		JSONObject paramJo = buildAdviseTypeParam(2);
		try {
			paramJo.put("Nickname", nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int retCode = kernel.getAdviseNickname(paramJo.toString().getBytes());

		return toResultCode(retCode);

	}

	public int setRealNameInfo(int idCardType, String realName, String idCardNumber, int sourceType) {
		// Arguments are checked before the network, so bad input returns 5 even offline;
		// sourceType must be 1 to 5 and idCardType is not checked.
		if (CommonUtil.isNullOrEmpty(realName) || CommonUtil.isNullOrEmpty(idCardNumber)
				|| sourceType < 1 || sourceType > 5) {

			return 5;
		}

		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		String encodedIdentity = encodeRealNameAndIdCard(realName, idCardNumber);
		if (CommonUtil.isNullOrEmpty(encodedIdentity)) {
			return 5;
		}
		JSONObject paramJo = new JSONObject();
		try {
			// The separate name and card fields are sent empty; the identity travels only in the
			// encrypted RealNameAndIDCard value.
			paramJo.put("RealName", "");
			paramJo.put("IDCardType", idCardType);
			paramJo.put("IDCard", "");
			paramJo.put("BizSrc", sourceType);
			paramJo.put("RealNameAndIDCard", encodedIdentity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int retCode = kernel.setRealIDInfo(paramJo.toString().getBytes());
		reportResult(retCode, "SetRealIDInfo");
		return toResultCode(retCode);

	}

	public int getRealIdInfo(int idCardType) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("IDCardType", idCardType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int retCode = kernel.getRealIDInfo(paramJo.toString().getBytes());
		reportResult(retCode, "GetRealIDInfo");
		return toResultCode(retCode);
	}

	public String getCurrentUserLoginInfo() {
		byte[] userInfo = kernel.getCurrentUserLoginInfo();
		// A null or zero-length kernel reply becomes "", which buildBindMobileParam then fails to
		// parse.
		if (userInfo == null || userInfo.length == 0) {
			return "";
		}
		return new String(userInfo);
	}

	public int removeRecentUser(int userID) {
		// No network check; non-positive IDs are rejected before the kernel call.
		if (userID <= 0) {
			return 5;
		}

		int retCode = kernel.removeUserFromRecentListByUid(userID);

		return toResultCode(retCode);

	}

	public String getRecentUserLoginInfo(int num) {
		// A count below 1 returns "" without calling the kernel.
		if (num < 1) {
			return "";
		}

		byte[] userInfoList = kernel.getRecentUserLoginInfoList(num);
		if (userInfoList == null || userInfoList.length == 0) {
			return "";
		}
		return new String(userInfoList);
	}

	public int getOidToken() {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		int retCode = kernel.getAOSToken();
		reportResult(retCode, "GetOIDToken");
		return toResultCode(retCode);
	}

	public int getTicket() {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		int retCode = kernel.getTicket();
		reportResult(retCode, "GetSSOTicket");
		return toResultCode(retCode);
	}

	public int upgradeGuest(String phoneNumber, String password, String usedTicket, String nickName) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		// usedTicket is sent as the SmsLongCode of the upgrade request, and the nickname stays
		// optional.
		if (CommonUtil.isNullOrEmpty(usedTicket)) {
			return 5;
		}
		if (CommonUtil.isNullOrEmpty(phoneNumber) || !CommonUtil.isPhoneNumber(phoneNumber)) {
			return 5;
		}

		if (isValidPassword(password) == false) {
			return 5;
		}

		JSONObject paramJo = buildUpgradeParam(phoneNumber, password, usedTicket, nickName);
		int retCode = kernel.upgradeRegister(paramJo.toString().getBytes());

		reportResult(retCode, "UpgradeGuest");
		return toResultCode(retCode);

	}

	
	public int register(String username, String password, String phoneVerifyCode, String nickname) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		// The username must be a phone number; the password is checked with isValidPassword and
		// encrypted by buildRegisterParam.
		if (CommonUtil.isNullOrEmpty(username) || !CommonUtil.isPhoneNumber(username)) {
			return 5;
		}
		if (isValidPassword(password) == false) {
			return 5;
		}
		if (CommonUtil.isNullOrEmpty(phoneVerifyCode)) {
			return 5;
		}

		JSONObject paramJo = buildRegisterParam(username, password, phoneVerifyCode, nickname);

		int retCode = kernel.register(paramJo.toString().getBytes());
		reportResult(retCode, "Register");
		return toResultCode(retCode);

	}

	public String getHeadImgUrl(int uid) {

		byte imgUrl[] = kernel.buildHeadImgUrl(uid);
		if (imgUrl == null) {
			return "";
		}
		return new String(imgUrl);

	}

	/**
	 * The only rules are non-empty and at least six characters; there is no upper limit here,
	 * unlike the 20-character cap in passwordLogin.
	 */
	private boolean isValidPassword(String password) {
		if (CommonUtil.isNullOrEmpty(password)) {
			return false;
		}

		int len = password.length();
		if (len < 6) {
			return false;
		}

		return true;
	}

	public int resetPassword(String guestAccount, String password, String verifyCode) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		// The password is encrypted by buildResetPasswordParam after validation here.
		if (CommonUtil.isNullOrEmpty(guestAccount) || CommonUtil.isNullOrEmpty(verifyCode)) {
			return 5;
		}
		if (isValidPassword(password) == false) {
			return 5;
		}
		JSONObject paramJo = buildResetPasswordParam(guestAccount, password, verifyCode);

		int retCode = kernel.resetPassword(paramJo.toString().getBytes());

		reportResult(retCode, "ResetPassword");
		return toResultCode(retCode);
	}

	public int queryAccountStatus() {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		int retCode = kernel.getAccountState();
		reportResult(retCode, "QueryAccountStatus");
		return toResultCode(retCode);
	}

	public int queryBindMobile(String mobileNumber, boolean withResetPassword) {
		// Number validation runs before the network check, which queryMobileBindInfo does
		// afterwards together with its tag range check.
		if (!CommonUtil.isNullOrEmpty(mobileNumber) && CommonUtil.isPhoneNumber(mobileNumber)) {
			return queryMobileBindInfo(1, mobileNumber, withResetPassword);
		}
		return 5;
	}

	public int queryBindMobileInfo() {
		// Tag 2 queries with an empty number, so no phone validation applies.
		return queryMobileBindInfo(2, "", false);
	}

	public int queryBindMobile(String username) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		if (CommonUtil.isNullOrEmpty(username)) {
			return 5;
		}
		JSONObject loginNameParamJo = buildLoginNameParam(username);
		int retCode = kernel.queryBindMobile(loginNameParamJo.toString().getBytes());

		reportResult(retCode, "QueryBindMobile");
		return toResultCode(retCode);
	}

	public int queryBindMobileEmpty() {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}

		// Same kernel call as queryBindMobile(String) but with an empty LoginName and no argument
		// check.
		JSONObject loginNameParamJo = buildLoginNameParam("");
		int retCode = kernel.queryBindMobile(loginNameParamJo.toString().getBytes());

		reportResult(retCode, "QueryBindMobile");
		return toResultCode(retCode);
	}

	public int bindMobile(String username, String smsCode, String password) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		if (CommonUtil.isNullOrEmpty(username) || CommonUtil.isNullOrEmpty(smsCode)) {
			return 5;
		}

		if (!CommonUtil.isPhoneNumber(username)) {
			return 5;
		}

		// The phone argument is sent as Mobile, while LoginName is filled from the current login
		// info inside buildBindMobileParam.
		JSONObject bindParamJo = buildBindMobileParam(username, smsCode, password);
		int retCode = kernel.bindMobile(bindParamJo.toString().getBytes());

		reportResult(retCode, "BindPhoneNumber");
		return toResultCode(retCode);
	}

	public int queryNicknameModifyCondition() {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}

		int retCode = kernel.queryNicknameModifyCondition();

		return toResultCode(retCode);
	}

	public boolean hasPayConfInfo() {
		return kernel.isExistPayConfInfo();
	}

	public String getPayConfInfo() {
		if (!hasPayConfInfo()) {
			return "";
		}
		// The kernel reply wraps the config; the inner PayConf string is extracted, a reply
		// without PayConf gives "", and a reply that is not JSON is returned unchanged.
		String wrapPayConf = new String(kernel.getPayConfInfo());
		String result = wrapPayConf;

		try {
			JSONObject wrapPayConfJo = new JSONObject(wrapPayConf);
			result = wrapPayConfJo.optString("PayConf", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public int queryBaseFinanceInfo(int moneyAccType) {
		String reqParam = "";
		try {
			JSONArray queryItemList = new JSONArray();
			// Nine items are built: QueryType 1 with ItemID 1, 2, 4 and 8 (i = 3 gives 1 << 2 =
			// 4), one QueryType 2 item, then QueryType 3 with the same four IDs.
			for (int i = 1; i < 5; i++) {
				JSONObject item = new JSONObject();
				item.put("QueryType", 1);
				item.put("ItemID", 1 << (i - 1));
				queryItemList.put(item);
			}
			{
				JSONObject item = new JSONObject();
				item.put("QueryType", 2);
				item.put("ItemID", 889);
				queryItemList.put(item);
			}
			for (int i = 1; i < 5; i++) {
				JSONObject item = new JSONObject();
				item.put("QueryType", 3);
				item.put("ItemID", 1 << (i - 1));
				queryItemList.put(item);
			}

			JSONObject reqParamJo = new JSONObject();
			// Domain is always 0.
			reqParamJo.put("Domain", 0);
			reqParamJo.put("MoneyAccType", moneyAccType);
			reqParamJo.put("QueryItemList", queryItemList);
			reqParam = reqParamJo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// reqParam stays empty only when a put above threw.
		if (CommonUtil.isNullOrEmpty(reqParam)) {
			Logger.error("JJCoreManager", "queryBaseFinaceInfo genParam error!");
			return 5;
		}

		int ret = kernel.queryMGWInfo(reqParam.getBytes());
		reportResult(ret, "QueryMGWInfo");
		return toResultCode(ret);
	}

	public int getSmsCodeByAction(String phoneNumber, int actionTag) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		if (CommonUtil.isNullOrEmpty(phoneNumber) || !CommonUtil.isPhoneNumber(phoneNumber)) {
			return 5;
		}

		int optType = 0;
		// actionTag 1 to 5 map to SMS actions 1, 2, 5, 6 and 8; any other tag leaves optType 0 and
		// returns 5.
		switch (actionTag) {
		case 1:
			optType = 1;
			break;
		case 2:
			optType = 2;
			break;
		case 3:
			optType = 5;
			break;
		case 4:
			optType = 6;
			break;
		case 5:
			optType = 8;
			break;
		default:
			break;
		}
		if (optType == 0) {
			return 5;
		}
		return getSmsCode(phoneNumber, optType, 1);
	}

	public int getSsoToken(String extendData) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		JSONObject extendParamJo = new JSONObject();
		try {
			// extendData is sent as AppKey; with org.json, putting a null value removes the key,
			// so a null argument sends an empty object.
			extendParamJo.put("AppKey", extendData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int retCode = kernel.getRequestToken(extendParamJo.toString().getBytes());

		reportResult(retCode, "GetSSOToken");
		return toResultCode(retCode);
	}

	public int checkIfNeedRealId(int sourceType) {
		// Only source types 1 and 2 are accepted, and they are checked before the network.
		if ((sourceType < 1)
				|| (sourceType > 2)) {
			return 5;
		}
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}
		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("BizSrc", sourceType);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.checkIfNeedRealID(paramJo.toString().getBytes());
		reportResult(ret, "CheckIfNeedRealID");
		return toResultCode(ret);
	}

	public int queryMgwInfo(String queryParam) {
		// The caller's text is passed to the kernel as is, without JSON parsing or a network
		// check.
		if (CommonUtil.isNullOrEmpty(queryParam)) {
			return 5;
		}
		int ret = kernel.queryMGWInfo(queryParam.getBytes());
		reportResult(ret, "QueryMGWInfo");
		return toResultCode(ret);
	}

	// 发起应用业务请求，将JSON格式的业务内容以AppBiz字段透传
	public int sendAppBizRequest(String appBizContent) {
		// The limit is 1048576 characters of the string, checked before the network; the text must
		// also parse as a JSON object.
		if (CommonUtil.isNullOrEmpty(appBizContent) || appBizContent.length() > 1048576) {
			return 5;
		}

		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}

		try {
			new JSONObject(appBizContent);
		} catch (JSONException e) {
			e.printStackTrace();
			return 5;
		}

		JSONObject funcParamJo = new JSONObject();
		try {
			JSONObject payloadJo = new JSONObject();
			// The content is embedded as a string value, and Payload is itself a string, so
			// {"a":1} travels as text inside text rather than as nested objects.
			payloadJo.put("AppBiz", appBizContent);
			funcParamJo.put("FuncID", 10007);
			funcParamJo.put("Payload", payloadJo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.commonRequest(funcParamJo.toString().getBytes());
		reportResult(ret, "CommonRequest");
		return toResultCode(ret);
	}

	public int uploadExcpInfo(String strJson) {
		if (CommonUtil.isNullOrEmpty(strJson)) {
			return 5;
		}
		// The caller's text is wrapped under the key ExcpInfo; an empty wrapping result returns 1
		// instead of calling the kernel.
		String uploadExcpInfoParam = JsonUtils.pairToString("ExcpInfo", strJson);
		if (CommonUtil.isNullOrEmpty(uploadExcpInfoParam)) {
			return 1;
		}
		int retCode = kernel.uploadExcpInfo(uploadExcpInfoParam.getBytes());
		return toResultCode(retCode);
	}

	public int excPayOrderForVirtualGoods(String payOrderConfig, int payVersion) {
		// Only pay versions 5 and 6 are accepted, checked before the network.
		if (5 != payVersion && 6 != payVersion) {
			return 5;
		}

		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;

		}
		// Without pay configuration in the kernel (hasPayConfInfo false) this is "", and the order
		// is rejected with 5.
		String payConfigInfo = getPayConfInfo();
		String payParam = buildPayOrderParam(payConfigInfo, payOrderConfig, payVersion);
		if (CommonUtil.isNullOrEmpty(payParam)) {
			return 5;
		}
		// The full order parameter is logged only on non-production servers.
		if (!isProductionServer()) {
			Logger.error(Logger.callerInfo("JJCoreManager"), "excPayOrderForVirtualGoods: param:" + payParam);
		}
		int ret = kernel.excPayOrderForVirtualGoods(payParam.getBytes());
		reportResult(ret, "PayOrderVirGoods");

		return toResultCode(ret);
	}

	public int queryPayConf(int payMarketID, int payConfVersion) {
		// The same 5 or 6 version rule as orders applies; the market ID is sent unchecked.
		if (5 != payConfVersion
				&&  6 != payConfVersion) {
			return 5;
		}

		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}

		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("PayVersion", payConfVersion);
			paramJo.put("MarketID", payMarketID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.queryPayConfInfo(paramJo.toString().getBytes());
		reportResult(ret, "QueryPayConf");
		return toResultCode(ret);
	}

	public int modifyFigureId(int figureId) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}

		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("FigureID", figureId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.modifyFigureID(paramJo.toString().getBytes());
		reportResult(ret, "ModifyFigureID");
		return toResultCode(ret);
	}

	public int requestUserSex() {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}

		JSONObject funcParamJo = new JSONObject();
		try {
			funcParamJo.put("FuncID", 10006);
			// IsNeedLogin is set for this request and the two below it, but not for the commodity
			// info request.
			funcParamJo.put("IsNeedLogin", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.commonRequest(funcParamJo.toString().getBytes());
		reportResult(ret, "CommonRequest");
		return toResultCode(ret);
	}

	public int requestAppCommodityInfo() {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}

		JSONObject funcParamJo = new JSONObject();
		try {
			funcParamJo.put("FuncID", 10001);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.commonRequest(funcParamJo.toString().getBytes());
		reportResult(ret, "CommonRequest");
		return toResultCode(ret);
	}

	public int requestUserCommodityLimit() {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}

		JSONObject funcParamJo = new JSONObject();
		try {
			funcParamJo.put("FuncID", 10002);
			funcParamJo.put("IsNeedLogin", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.commonRequest(funcParamJo.toString().getBytes());
		reportResult(ret, "CommonRequest");
		return toResultCode(ret);
	}

	public int requestOnlineTimeCondition() {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}

		JSONObject funcParamJo = new JSONObject();
		try {
			funcParamJo.put("FuncID", 10011);
			funcParamJo.put("IsNeedLogin", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.commonRequest(funcParamJo.toString().getBytes());
		reportResult(ret, "CommonRequest");
		return toResultCode(ret);
	}

	public int activateDevice() {
		JSONObject param = new JSONObject();

		try {
			param.put("SDKType", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// kernel is null after release, so this returns 1 instead of calling it; no network check
		// is made.
		final KernelInterface kl = kernel;
		if (null == kl) {
			return 1;
		}

		int res = kl.activateDevice(param.toString().getBytes());

		return toResultCode(res);
	}

	public int queryMgwInfoByKick(int userKickType, int mGwType) {
		if (DeviceInfo.isNetworkAvailable(context) == false) {
			return 3;
		}

		JSONObject payloadJson = new JSONObject();
		try {
			JSONObject jo = new JSONObject();

			// userKickType 2 sends kick_type 6 and any other value sends 7, while mGwType is
			// passed through as kick_result.
			jo.put("kick_type", (userKickType == 2) ? 6 : 7);
			jo.put("kick_result", mGwType);

			payloadJson.put("FuncID", 10012);
			payloadJson.put("Payload", jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.commonRequest(payloadJson.toString().getBytes());
		reportResult(ret, "CommonRequest");
		return toResultCode(ret);
	}
}
