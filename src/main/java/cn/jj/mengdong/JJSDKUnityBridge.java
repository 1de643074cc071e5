/*
 * A singleton bridge lets Unity drive the JJ SDK managers and forwards every SDK callback to a
 * named Unity object through UnitySendMessage. Init must come first. It stores the callback object
 * name, then on the UI thread it fetches each manager, applies the test mode, reads the lobby
 * launch intent, registers itkCallback and opens the connection. Later methods guard their manager
 * against null and return -1, false or "" until that UI work has run, or after Close has cleared
 * the managers. Login, token and phone-query calls store a caller string, and itkCallback attaches
 * it to the matching response JSON and then resets it.
 */
package cn.jj.mengdong;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.jj.account.ITKAccountCallback;
import cn.jj.account.TKAccountManager;
import cn.jj.configure.ITKAPICallback;
import cn.jj.configure.TKConfigureManager;
import cn.jj.message.TKMessageManager;
import cn.jj.numericalvalue.TKNumericalValueManager;
import cn.jj.pay.TKPayManager;
import cn.jj.webpage.TKWebPageManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Unity 中通过该类的单例利用 JJ SDK 的功能
 * 
 * JJ SDK 通过 ITKAPICallback 回调返回的数据会转发给 Unity 中的回调对象
 ***/
public class JJSDKUnityBridge {
	//接收 JJ SDK 回调数据的 Unity 对象名
	private static String m_CallBackObjectName;

	/**
	 * Set by Init. It supplies the UI thread, the launch intent and the Activity passed to payment
	 * calls.
	 */
	private Activity m_Parent = null;
	private TKConfigureManager configMgr = null;
	private TKAccountManager accountMgr = null;
	private TKMessageManager msgMgr = null;
	private TKPayManager payMgr = null;
	private TKWebPageManager webPageMgr = null;
	private TKNumericalValueManager numMgr = null;

	private int m_APPID = -1;
	/**
	 * Shared with the UI-thread runnables in the page and pay methods, which overwrite it with the
	 * SDK result after the calling method may already have returned.
	 */
	private int m_Result = -1;		//运行状态结果
	/**
	 * True only when the account manager accepted the launch intent as lobby parameters.
	 * LoginWithJJLobby requires it.
	 */
	private boolean m_IsStartFromLobby = false;
	
	private String goodsParam = "";
	
	//登录请求的参数，随登录结果返回给 Unity
	private String m_LoginParam = "";
	/**
	 * Held until itkCallback sees a type 12 response, then reset to "". A second query before that
	 * response overwrites it.
	 */
	private String m_QueryBindPhoneParam = "";
	
	/***
	 * 单例模式
	 */
	public static JJSDKUnityBridge Instance = new JJSDKUnityBridge();
	public JJSDKUnityBridge() {
		
	}

	/**
	 * Returns 0, and the managers are created inside the posted runnable. If this is called off
	 * the UI thread, the runnable is queued, so manager-guarded calls made right after may still
	 * return -1.
	 */
	public int Init(Activity _parent, int gameid, int openTestMode, String callbackObjectName) {
		m_CallBackObjectName = callbackObjectName;
		m_Parent = _parent;
		m_APPID = gameid;
		m_Result = 0;
		
		m_Parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context context = m_Parent.getApplicationContext();
				configMgr = TKConfigureManager.getInstance(context);
				accountMgr = TKAccountManager.getInstance(context);
				msgMgr = TKMessageManager.getInstance(context);
				payMgr = TKPayManager.getInstance(context);
				webPageMgr = TKWebPageManager.getInstance(context);
				numMgr = TKNumericalValueManager.getInstance(context);			

				// Any nonzero value is passed straight to openTestMode. Mode 3 also points the
				// configure manager at a fixed server address and port before init.
				if (openTestMode != 0) {
					configMgr.openTestMode(openTestMode);
					
					if (openTestMode == 3) {
						configMgr.setSasAddr("203.0.113.10", (short)20029);
					}
					
					Log("openTestMode");
				}
				// The boolean returned for the Activity's launch intent becomes the lobby flag
				// that LoginWithJJLobby checks later.
				m_IsStartFromLobby = accountMgr.setJJLobbyStartParam(m_Parent.getIntent());	

				// The callback is registered after init and before open, so connection events
				// raised by open reach Unity.
				configMgr.init(m_APPID);
				configMgr.setITKAPICallback(itkCallback);
				configMgr.open();
				
				Log("init");
			}
		});
		
		return m_Result;
	}
	
	public boolean IsStartFromLobby() {
		return m_IsStartFromLobby;
	}
	/**
	 * Resets both the local flag and the SDK's stored lobby parameters. After this,
	 * LoginWithJJLobby returns -1 until Init reads an intent again.
	 */
	public void ClearLobbyParam() {
		m_IsStartFromLobby = false;
		
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return;
		}
		accountMgr.setJJLobbyStartParam(null);
	}
	
	public int Open() {
		if(configMgr == null) {
			LogError("configMgr is null");
			return -1;
		}				
		return configMgr.open();
	}
	public boolean isOpen() {
		if(configMgr == null) {
			LogError("configMgr is null");
			return false;
		}				
		return configMgr.isOpen();
	}
	/**
	 * The configure manager is closed before it is uninitialised. Every field is set to null, so
	 * every later call falls into its null guard until Init runs again.
	 */
	public void Close() {
		if (configMgr != null) {
			configMgr.close();
			configMgr.uninit();
			configMgr = null;
		}
		if (accountMgr != null) {
			accountMgr.uninit();
			accountMgr = null;
		}
		if (msgMgr != null) {
			msgMgr.uninit();
			msgMgr = null;
		}
		if (payMgr != null) {
			payMgr.uninit();
			payMgr = null;
		}
		if (webPageMgr != null) {
			webPageMgr.uninit();
			webPageMgr = null;
		}
		if (numMgr != null) {
			numMgr.uninit();
			numMgr = null;
		}
	}
	
	/**
	 * Lobby login needs the lobby flag from Init. If the account manager no longer reports a lobby
	 * start, the intent is fed in once more and checked again. Otherwise the method returns -1
	 * without calling the SDK.
	 */
	public int LoginWithJJLobby() {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
		
		boolean bLogin = false;
		if(m_IsStartFromLobby) {
			if(accountMgr.isStartedFromJJLobby()) {
				bLogin = true;
			} else {
				if(accountMgr.setJJLobbyStartParam(m_Parent.getIntent())) {
					if(accountMgr.isStartedFromJJLobby()) bLogin = true;
				}
			}
		}
		
		if (bLogin) {
			return accountMgr.loginWithJJLobby();
		} else {
			return -1;
		}
	}
	public int LoginWithGuestAccount() {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
				
		return accountMgr.loginWithGuestAccount();
	}
	public int LoginWithHistoryUserId(int userId) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
				
		return accountMgr.loginWithHistoryUserID(userId);
	}
	/**
	 * loginParam is kept for itkCallback, which sends it back with the next type 4, 6 or 20
	 * response. A second login before that response replaces it.
	 */
	public int LoginWithLoginName(final String loginName, final String password, final String multiPassword, final String loginParam) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
		
		m_LoginParam = loginParam;
		return accountMgr.loginWithLoginName(loginName, password, multiPassword);
	}
	public int LoginWithPhoneNumberAndSMSCode(final String phoneNumber, final String smsCode, final String loginParam) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
				
		m_LoginParam = loginParam;

		return accountMgr.loginWithPhoneNumberAndSMSCode(phoneNumber, smsCode);
	}
	public int Logout() {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
				
		return accountMgr.logout();
	}
	public int LoginWithQQ(final String sid, final int timestamp) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
				
		return accountMgr.loginWithQQ(sid, timestamp);
	}
	public int LoginWithWX(final String sid, final int timestamp) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
				
		return accountMgr.loginWithWeChat(sid, timestamp);
	}
	public int AutoLogin() {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
				
		return accountMgr.autoLogin();
	}
	public int GetOIDRequestToken(String loginParam) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
		
		//loginParam 表示登录的参数，这里作为返回给 Unity 的数据
		m_LoginParam = loginParam;
		
		return accountMgr.getOIDRequestToken();
	}
	public int GetSSORequestToken(String loginParam) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
		
		//loginParam 表示登录的参数，这里作为返回给 Unity 的数据
		m_LoginParam = loginParam;
		
		return accountMgr.getSSORequestToken();
	}
	public boolean IsLogin() {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return false;
		}
				
		return accountMgr.isCurrentLogined();
	}
	public int ModifyPassword(final String oldPassword, final String newPassword) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
				
		return accountMgr.modifyPassword(oldPassword, newPassword);
	}
	public int ResetPassword(final String loginName, final String smsCode, final String newPassword) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
				
		return accountMgr.resetPassword(loginName, smsCode, newPassword);
	}
	/**
	 * The SDK expects the login password before the SMS code, so the arguments are reordered here.
	 */
	public int UpgradeGuestAccount(final String loginName, final String smsCode, final String loginPassword, final String multiPassword) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
				
		return accountMgr.upgradeGuestAccount(loginName, loginPassword, smsCode, multiPassword);
	}
	/**
	 * The SDK expects the SMS code before the login password, so the arguments are reordered here.
	 */
	public int BindPhoneNumber(final String phoneNumber, final String loginPassword, final String smsCode) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
				
		return accountMgr.bindPhoneNumber(phoneNumber, smsCode, loginPassword);
	}
	public int QueryBindPhoneNumber1(final String queryBindPhoneParam) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
		
		// Must be stored before the query is issued, because the response can arrive and read it
		// as soon as the SDK calls back.
		m_QueryBindPhoneParam = queryBindPhoneParam;
		// The answer is handed on to the API callback, which adds the stored param to type 12.
		ITKAccountCallback cb = new ITKAccountCallback() {
			@Override
			public void onMsgResp(int respCode, String message) { itkCallback.onMsgResp(12, respCode, message); }
		};
		return accountMgr.queryBoundPhoneNumber(cb);
	}
	
	/**
	 * Works like QueryBindPhoneNumber1 but passes an explicit phone number. Its answer also
	 * reaches Unity as type 12 carrying the stored param.
	 */
	public int QueryBindPhoneNumber2(String phoneNumber, final String queryBindPhoneParam) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
		
		m_QueryBindPhoneParam = queryBindPhoneParam;
		ITKAccountCallback cb = new ITKAccountCallback() {
			@Override
			public void onMsgResp(int respCode, String message) { itkCallback.onMsgResp(12, respCode, message); }
		};
		return accountMgr.queryBoundPhoneNumber(phoneNumber, cb);
	}
	
	public int GetSMSCodeWithPhoneNumber(final String phoneNumber, final int esmsCodeAction) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
		
		// The SMS result is re-labelled as type 11. That type falls into the final branch of
		// onMsgResp, so Unity receives an empty onMsgResp_param.
		ITKAccountCallback cb = new ITKAccountCallback() {
			@Override
			public void onMsgResp(int respCode, String message) { itkCallback.onMsgResp(11, respCode, message); }
		};
		return accountMgr.getSMSCodeWithPhoneNumber(phoneNumber, esmsCodeAction, cb);
	}
	
	public int GetSMSCodeWithLoginName(String loginName, final int esmsCodeAction) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
		
		ITKAccountCallback cb = new ITKAccountCallback() {
			@Override
			public void onMsgResp(int respCode, String message) { itkCallback.onMsgResp(11, respCode, message); }
		};
		return accountMgr.getSMSCodeWithLoginName(loginName, esmsCodeAction, cb);
	}
	/**
	 * The SDK takes the phone number first and the login name last, which is the reverse of this
	 * method's parameter order.
	 */
	public int Register(final String loginName, final String smsCode, final String phoneNumber, final String passwordOne) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
				
		return accountMgr.register(phoneNumber, passwordOne, smsCode, loginName);
	}

	///////////////////////////////////////////////////////////////////////////
	
	public static void Log(String msg)
	{
		// Static so that the UI-thread runnables and other code can call it. It relies on the
		// callback name stored by Init.
		UnityPlayer.UnitySendMessage(m_CallBackObjectName, "Log", "__jjsdkforunity.aar::Log => " + msg);
	}
	private void LogError(String msg)
	{
		UnityPlayer.UnitySendMessage(m_CallBackObjectName, "LogError", "__jjsdkforunity.aar::LogError => " + msg);
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	public int GetGoodsList() {
		if(payMgr == null) {
			LogError("payMgr is null");
			return -1;
		}
		
		return payMgr.getGoodsList();
	}
	
	public int OpenRewardPage() {
		if(webPageMgr == null) {
			LogError("webPageMgr is null");
			return -1;
		}
				
		if(m_Parent == null) {
			LogError("m_Parent is null");
			return -1;
		}
		
		// Reset before posting, so the value returned reflects the SDK call only if the runnable
		// ran synchronously on the UI thread.
		m_Result = 0;
		m_Parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Exceptions from the SDK are caught on the UI thread and reported to Unity's
				// LogError instead of crashing the Activity.
				try {
					m_Result = webPageMgr.openRewardPage(null);
					Log("OpenRewardPage result: " + m_Result);
				} catch (Exception e) {
					LogError("Fail to OpenRewardPage");
				}
			}
		});
		return m_Result;
	}
	
	public int QueryBaseFinanceInfo() {
		if(numMgr == null) {
			LogError("numMgr is null");
			return -1;
		}
		
		return numMgr.queryBaseFinanceInfo(0);
	}
	
	public int PayOrder(final String orderParam) {
		if(payMgr == null) {
			LogError("payMgr is null");
			return -1;
		}
				
		if(m_Parent == null) {
			LogError("m_Parent is null");
			return -1;
		}
		
		m_Result = 0;
		m_Parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					m_Result = payMgr.doPay(orderParam, m_Parent);
					Log("PayOrder result: " + m_Result);
				} catch (Exception e) {
					LogError("Fail to PayOrder");
				}
			}
		});
		return m_Result;
	}
	
	public int PayForJJCurrency(final int goodsId, final int buyAmount) {
		if(payMgr == null) {
			LogError("payMgr is null");
			return -1;
		}
				
		if(m_Parent == null) {
			LogError("m_Parent is null");
			return -1;
		}
		
		m_Result = 0;
		m_Parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// With goodsId 7 and buyAmount 2, this builds GoodsID "7" and GoodsAmount "2"
					// as strings, plus PayChannelPattern 0 as a number.
					JSONObject jsondata = new JSONObject();
					jsondata.put("GoodsID", "" + goodsId);
					jsondata.put("GoodsAmount", "" + buyAmount);
					jsondata.put("PayChannelPattern", 0);

					m_Result = payMgr.doPayForJJCurrency(jsondata.toString(), m_Parent);
					Log("PayForJJCurrency : " + jsondata.toString() + " result: " + m_Result);
				} catch (Exception e) {
					LogError("Fail to PayOrder");
				}
			}
		});
		return m_Result;
	}
	
	public int OpenSubmissionPage(final String appName, final String openServerName, final String userName) {
		if(webPageMgr == null) {
			LogError("webPageMgr is null");
			return -1;
		}
				
		if(m_Parent == null) {
			LogError("m_Parent is null");
			return -1;
		}
		
		m_Result = 0;
		m_Parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// All three strings are passed through unchanged. The runnable reads the final
					// parameters captured when the method was called.
					m_Result = webPageMgr.openSubmissionPage(appName, openServerName, userName);
					Log("OpenSubmissionPage result: " + m_Result);
				} catch (Exception e) {
					LogError("Fail to OpenSubmissionPage");
				}
			}
		});
		return m_Result;
	}
	
	/**
	 * Returns the device wall-clock time in milliseconds since the Unix epoch, so Unity can
	 * compare it with native timestamps.
	 */
	public long GetNativeMillis() {
		return System.currentTimeMillis();
	}
	public String BuildHeadImgUrl(int userId) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return "";
		}
		
		return accountMgr.buildHeadImgUrl(userId);
	}

	public int SetRealIDInfo(String ID, String iDName) {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
		
		// The caller's ID and name are passed to the SDK with the name first.
		return accountMgr.setRealIDInfo(0, iDName, ID, 5);
	}
	
	public int GetOnlineTimeInfo() {
		if(accountMgr == null) {
			LogError("accountMgr is null");
			return -1;
		}
		
		return accountMgr.getOnlineTimeConditionInfo();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	private ITKAPICallback itkCallback = new ITKAPICallback() {
		@Override
		public void onConnectSuccess() {
			// Connection events carry no payload. Unity distinguishes them only by method name.
			UnityPlayer.UnitySendMessage(m_CallBackObjectName, "OnConnectSuccess", "");
		}
		@Override
		public void onConnectFailed() {
			UnityPlayer.UnitySendMessage(m_CallBackObjectName, "OnConnectFailed", "");
		}
		@Override
		public void onDisconnect() {
			UnityPlayer.UnitySendMessage(m_CallBackObjectName, "OnDisconnect", "");
		}
		@Override
		public void onMsgResp(int type, int errorCode, String msg) {
			// Every response is logged to logcat before the JSON for Unity is built, even when
			// building that JSON later fails.
			Log.i("JJSDK", "onMsgResp type:" + type + ", errCode:" + errorCode + "\nresult:" + msg);
			
			try {
				// The keys onMsgResp_type, onMsgResp_errCode and onMsgResp_result are always
				// present. Whether onMsgResp_param is present, and its value, depends on the
				// branch below.
				JSONObject resp = new JSONObject();
				resp.put("onMsgResp_type", type);
				resp.put("onMsgResp_errCode", errorCode);
				resp.put("onMsgResp_result", msg);

				// Types 29, 159 and 161 set no onMsgResp_param, so their JSON sent to Unity
				// lacks that key.
				if (type == 4) {
					resp.put("onMsgResp_param", m_LoginParam);
					// Clearing the param right away means a later response of type 4, 6 or 20 gets
					// "" unless a new login stores a fresh value.
					m_LoginParam = "";
					if (errorCode == 0) {
						// On success, msg is parsed as a JSON object. If it is not one, the
						// JSONException jumps to the catch block, and Unity receives no
						// OnMsgResponse for this login.
						new JSONObject(msg).optInt("FigureID");
						Log.i("JJSDK", "getRealIDInfo return " + accountMgr.getRealIDInfo(0));
					}
				} else if (type == 29) {
					Log.i("JJSDK", "getRealIDInfo result " + errorCode);
				} else if (type == 159) {
					JSONObject result = new JSONObject(msg);
					// optInt returns 0 for a missing key, so a result without is_nonage is handled
					// like is_nonage 0.
					int is_nonage = result.optInt("is_nonage");
			        if (is_nonage == 0) {
				        int restOnlineTime = result.optInt("rest_online_time");
				        int time_type = result.optInt("rest_online_time_type");
				        // For example, rest_online_time 0 uploads the timeout event with the given
				        // time type, while 600 only logs a 600-second warning. A missing
				        // rest_online_time also counts as 0.
				        if (restOnlineTime == 0)// 未成年并且在线时长到了，通知游戏退出游戏
				        {
				        	Log.i("JJSDK", "未成年人，退出游戏");
							accountMgr.uploadOnlineTimeOutEvt(time_type, 0);
			            } else // 未成年人并且在线时间没到
				        {
				        	Log.i("JJSDK", "根据国家政策，" + restOnlineTime + "秒后需要下线，请注意休息！");
			            }
			        }
				} else if (type == 161) {
					// Handled like type 159 without the is_nonage check. A message that is not
					// JSON also skips the send to Unity.
					JSONObject result = new JSONObject(msg);
					int restOnlineTime = result.optInt("rest_online_time");
			        int time_type = result.optInt("rest_online_time_type");
		            if (restOnlineTime == 0)// 未成年并且在线时长到了，通知游戏退出游戏
			        {
						Log.i("JJSDK", "未成年人，退出游戏");
						accountMgr.uploadOnlineTimeOutEvt(time_type, 0);
		            } else // 未成年人并且在线时间没到
			        {
						Log.i("JJSDK", "根据国家政策，" + restOnlineTime + "秒后需要下线，请注意休息！");
		            }
				} else if (type == 12) {
					// Only the wrappers in QueryBindPhoneNumber1 and QueryBindPhoneNumber2 relabel
					// responses as type 12 here, so the param follows the most recent query.
					resp.put("onMsgResp_param", m_QueryBindPhoneParam);
					m_QueryBindPhoneParam = "";
				} else if (type == 6 || type == 20) {
					// Type 20 carries back the param stored by GetOIDRequestToken, then clears it,
					// so a later response of this type gets "".
					resp.put("onMsgResp_param", m_LoginParam);
					m_LoginParam = "";
				} else {
					// All other types, including the type 11 SMS responses, carry an empty param
					// so that Unity always finds the key.
					resp.put("onMsgResp_param", "");
				}
				UnityPlayer.UnitySendMessage(m_CallBackObjectName, "OnMsgResponse", resp.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	};
}
