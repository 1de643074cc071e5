/*
 * Wraps the native account core in a single shared object and turns most account operations into a
 * two-step exchange. A method first calls the core, and only when the core returns 0 does it
 * register a router handler for that operation's response id; the handler re-dispatches the
 * response to the app under another message id. Callers get the send result as the return value
 * and the real outcome later through the router. Third-party logins go through managers that are
 * created on first use. The lobby launch credentials live in two fields that setJJLobbyStartParam,
 * isStartedFromJJLobby, loginWithJJLobby and restartApp all read or reset.
 */
package cn.jj.account;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.jj.account.sinawb.SinaWeiboLoginManager;
import cn.jj.account.tencent.QQLoginManager;
import cn.jj.account.tencent.WXLoginManager;
import cn.jj.util.CommonUtil;
import cn.jj.util.DeviceInfo;
import cn.jj.util.Logger;
import cn.jj.util.PackageUtils;
import cn.jj.callback.JJCoreManager;
import cn.jj.callback.MessageCallback;
import cn.jj.combplat.MinorRegulator;
import cn.jj.router.IGeneralCallback;
import cn.jj.router.RouterFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In the request methods, a nonzero result from the core is returned unchanged and no router
 * handler is added, so the caller sees that code and no later router message from that call.
 */
public class AccountManagerImpl {
    
    /**
     * Null until getInstance receives a non-null context. release sets it back to null, so the
     * next getInstance builds a new object.
     */
    private static AccountManagerImpl instance        = null;
    
    /**
     * Taken in the constructor. release sets it to null, so after release this object must not be
     * used for any call that reaches the core.
     */
    private JJCoreManager nativeAccountApi     = null;
    
    /**
     * The context given to the first getInstance call. It is kept for the object's lifetime and
     * used for network checks, the third-party managers, the minor regulator and restartApp.
     */
    private Context      appContext = null;
    
    /**
     * Created on the first loginWithQQ call that passes the network and login checks, then reused
     * until release clears it.
     */
    private QQLoginManager qqLogin          = null;
    
    /**
     * Created on the first loginWithWeChat call that passes the network and login checks, then
     * reused until release clears it.
     */
    private WXLoginManager weChatLogin      = null;
    
    /**
     * Created on the first loginWithSinaWB call that passes the network and login checks, then
     * reused until release clears it.
     */
    private SinaWeiboLoginManager sinaWeiboLogin  = null;
    
    /**
     * 收到类型为 1 的消息时释放账户管理单例
     */
    private MessageCallback loginStateListener = new MessageCallback() {
        @Override
        public void messageResp(int msgType, int errCode, String paramJson) {
            // Messages of any other type are ignored.
            if (1 == msgType) {
                // After release has cleared instance, a repeated type-1 message does nothing. The
                // teardown goes through TKAccountManager.uninit, which calls release on the object
                // that wrapper holds and also clears the wrapper's own singleton.
                if (instance != null) {
                    TKAccountManager.getInstance(appContext).uninit();
                }
            }
        }
    };
    
    /**
     * 大厅登录相关参数
     */
    private int lobbyUserId= 0;
    /**
     * Together with lobbyUserId this holds the lobby launch credentials. Every lobby check here
     * treats a zero id or an empty token as "no lobby launch". The values are filled only by
     * setJJLobbyStartParam and cleared by resetLobbyStartParam.
     */
    private String lobbyToken = "";
    
    
    /**
     * Field initializers run before this body, so loginStateListener and responseCallback are
     * already non-null when they are registered here, even though responseCallback is declared at
     * the end of the class.
     */
    private AccountManagerImpl(Context cxt){
        appContext = cxt;
        nativeAccountApi = JJCoreManager.getInstance(cxt);
        // The key "AccountMgrImpl" ties loginStateListener to the core's listener list, so core
        // state messages reach it.
        nativeAccountApi.addListener("AccountMgrImpl", loginStateListener);
        
        // This handler for response id 10123 is registered with false. The per-request handlers in
        // this class all pass true.
        RouterFacade.addCallback(10123, responseCallback, false);
    }
    
    /**
     * 获取 AccountManagerImpl 单例对象
     * @param cxt   活动context
     * @return      单例对象, cxt 为空且尚未创建时返回 null
     */
    public static AccountManagerImpl getInstance(Context cxt) {
        // Once the object exists, the cxt argument is ignored, so a later context never replaces
        // the first one.
        if (instance != null) {
            return instance;
        } else {
            // Without a context the object cannot be built, so the caller gets null and no
            // singleton is stored.
            if (null == cxt) {
                return null;
            }
            
            instance = new AccountManagerImpl(cxt);
            return instance;
        }
    }
    
    /**
     * Restores the id 0 and empty token that every lobby check reads as "no lobby launch".
     */
    private void resetLobbyStartParam() {
        lobbyUserId = 0;
        lobbyToken = "";
    }
    
    /**
     * 从最近列表移除用户
     * @param userID                要移除的用户ID
     * @return                      调用结果
     */
    public int removeUserFromRecentList(int userID) {
        // Passes straight to the core and registers no router handler, so the core's return value
        // is the whole result.
        return nativeAccountApi.removeRecentUser(userID);
    }
    
    /**
     * 上传被踢的信息
     * @param kickAge       被踢者的年龄
     * @param kickEvtType   被踢的日志分类ID
     * @return              0 表示请求发送成功
     */
    public int uploadOnlineTimeOutEvt(int kickAge, int kickEvtType) {
        int ret = nativeAccountApi.queryMgwInfoByKick(kickAge, kickEvtType);
        // Only a 0 return means the request was sent, so only then is a handler added for response
        // id 10260. Any other code is returned as is, and no message 160 will follow from this
        // call.
        if (0 == ret) {
            RouterFacade.addCallback(10260, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    // The error code and payload are logged before forwarding, so the kick upload
                    // shows in the log whether it succeeded or not.
                    Logger.info("AccountMgrImpl", "uploadOnlineTimeOutEvt callback errCode:" + errCode + ", " + paramJson);
                    
                    RouterFacade.dispatchMessage(160, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 设置实名信息
     * @param userID    用户的ID
     * @param name      用户的姓名
     * @param identify  用户的身份证
     * @param isAdult   是否是成年人
     * @return          0 表示请求发送成功
     */
    public int setRealIDInfo(int userID, String name, String identify, int isAdult) {
        int ret = nativeAccountApi.setRealNameInfo(userID, name, identify, isAdult);
        if (0 == ret) {
            RouterFacade.addCallback(10131, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    // On a successful response the minor regulator is switched with timer type 1
                    // before message 31 goes out, so app handlers for 31 run after the regulator
                    // update. On failure only the message is forwarded.
                    if (0 == errCode) {
                        MinorRegulator.getInstance(appContext).onTimerType(1);
                    }
                    RouterFacade.dispatchMessage(31, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 查询当前用户手机绑定的信息接口
     * @param cb                查询回调函数对象
     * @return                  0 表示请求发送成功
     */
    public int queryBoundPhoneNumber(ITKAccountCallback cb) {
        // Uses the core's no-argument bound-mobile query. The overload that takes paramJson calls
        // a different core method but uses the same response id and forwarding.
        int ret = nativeAccountApi.queryBindMobileEmpty();
        if (0 == ret) {
            RouterFacade.addCallback(10112, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(12, errCode, paramJson);
                }
            }, true);
            // The caller's cb is attached to message 12, the id the handler above re-dispatches
            // to, which is how cb receives the response. This call registers cb only after a 0
            // return.
            RouterFacade.addCallback(12, cb, true);
        }
        return ret;
    }
    
    /**
     * 提交最终昵称
     * @param nickname          最终昵称
     * @return                  0 表示请求发送成功
     */
    public int emendNickname(String nickname) {
        // The chosen nickname is sent through checkAdviseNickname. Its response on 10114 is
        // forwarded as message 14.
        int ret = nativeAccountApi.checkAdviseNickname(nickname);
        if (0 == ret) {
            RouterFacade.addCallback(10114, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(14, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 通过 QQ 帐号登录
     * @param tokenID           第三方登录返回的 TokenID 字符串
     * @param type              第三方类型
     * @return                  调用结果, 3 网络不可用, 7 已登录
     */
    public int loginWithQQ(String tokenID, int type) {
        // The checks run in a fixed order. With no network the method returns 3 before the login
        // state is queried. With an active login it returns 7 before any QQ manager is created, so
        // neither case allocates one.
        if (!DeviceInfo.isNetworkAvailable(appContext)) {
            // 网络没打开
            return 3;
        }
        if (nativeAccountApi.IsLogin()) {
            return 7;
        }
        if (null == qqLogin) {
            // Fetched once and cached, so later calls reuse the same manager until release.
            qqLogin = QQLoginManager.getInstance(appContext);
        }
        // The manager's login result is returned unchanged. This method registers no router
        // handler.
        return qqLogin.login(tokenID, type);
    }
    
    /**
     * 修改昵称
     * @param nickname          要修改的昵称
     * @param sex               用户性别
     * @param isHead            附加标志
     * @return                  0 表示请求发送成功
     */
    public int modifyNickname(String nickname, int sex, int isHead) {
        // The core receives nickname, isHead, sex, which differs from this method's parameter
        // order. Keep the swap if either signature changes.
        int ret = nativeAccountApi.modifyNickname(nickname, isHead, sex);
        if (0 == ret) {
            RouterFacade.addCallback(10118, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(18, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 通过账号获取验证码
     * @param loginName         账号
     * @param authType          验证码类型
     * @param cb                获取手机验证码的回调函数
     * @return                  0 表示请求发送成功
     */
    public int getSMSCodeWithLoginName(String loginName, int authType, ITKAccountCallback cb) {
        // Response handling is identical to getSMSCodeWithPhoneNumber, using ids 10111 and 11.
        int ret = nativeAccountApi.getPhoneSmsCode(loginName, authType);
        if (0 == ret) {
            RouterFacade.addCallback(10111, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(11, errCode, paramJson);
                }
            }, true);
            RouterFacade.addCallback(11, cb, true);
        }
        return ret;
    }
    
    /**
     * 查询手机绑定的信息接口
     * @param paramJson         查询入参
     * @param cb                查询回调函数对象
     * @return                  0 表示请求发送成功
     */
    public int queryBoundPhoneNumber(String paramJson, ITKAccountCallback cb) {
        // The caller's paramJson goes to the core as the query input.
        int ret = nativeAccountApi.queryBindMobile(paramJson);
        if (0 == ret) {
            RouterFacade.addCallback(10112, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    // This paramJson is the handler's own parameter and shadows the method
                    // argument, so message 12 carries the response payload, not the query input.
                    RouterFacade.dispatchMessage(12, errCode, paramJson);
                }
            }, true);
            RouterFacade.addCallback(12, cb, true);
        }
        return ret;
    }
    
    /**
     * 短信用户登录
     * @param phoneNum      手机号码
     * @param authCode      短信验证码
     * @return              0 表示登录请求发送成功
     */
    public int loginWithPhoneNumberAndSMSCode(String phoneNum, String authCode) {
        // SMS, password, history, guest, auto and lobby login all wait on response id 10104 and
        // forward it as message 4, so one app handler on message 4 serves every one of them.
        int ret = nativeAccountApi.smsLogin(phoneNum, authCode);
        if (0 == ret) {
            RouterFacade.addCallback(10104, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(4, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 登录接口
     * @param loginName     要登录的用户名
     * @param pwd           用户的密码
     * @param ticket        安全控件的 ticket 的信息
     * @return              0 表示登录请求发送成功
     */
    public int loginWithLoginName(String loginName, String pwd, String ticket) {
        // The ticket reaches the core untouched, and the response follows the shared 10104-to-4
        // login routing.
        int ret = nativeAccountApi.passwordLogin(loginName, pwd, ticket);
        if (0 == ret) {
            RouterFacade.addCallback(10104, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(4, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 注册接口
     * @param loginName     要注册的用户名
     * @param pwd           要注册的密码
     * @param phoneNum      手机号
     * @param ticket        安全验证码
     * @return              0 表示注册请求发送成功
     */
    public int register(String loginName, String pwd, String phoneNum, String ticket) {
        int ret = nativeAccountApi.register(loginName, pwd, phoneNum, ticket);
        if (0 == ret) {
            RouterFacade.addCallback(10101, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(1, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 检查手机号码是否被占用
     * @param phoneNum      要查询的手机号码
     * @param isSelfZone    是否是香港区号
     * @param cb            查询手机号码是否被占用的回调函数
     * @return              0 表示请求发送成功
     */
    public int isPhoneNumberOccupied(String phoneNum, boolean isSelfZone, ITKAccountCallback cb) {
        // isSelfZone goes to the core's two-argument queryBindMobile. The response arrives on
        // 10116 and reaches cb through message 16.
        int ret = nativeAccountApi.queryBindMobile(phoneNum, isSelfZone);
        if (0 == ret) {
            RouterFacade.addCallback(10116, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(16, errCode, paramJson);
                }
            }, true);
            RouterFacade.addCallback(16, cb, true);
        }
        return ret;
    }
    
    /**
     * 释放第三方登录对象并清除单例
     */
    public void release() {
        // Each third-party manager clears its own instance before the reference is dropped, so the
        // next login call fetches one again through getInstance.
        if (null != qqLogin) {
            qqLogin.clearInstance();
            qqLogin = null;
        }
        if (null != weChatLogin) {
            weChatLogin.clearInstance();
            weChatLogin = null;
        }
        if (null != sinaWeiboLogin) {
            sinaWeiboLogin.clearInstance();
            sinaWeiboLogin = null;
        }
        
        // Because the core handle and the singleton are dropped together, the next getInstance
        // builds a new object, which registers the listener and the 10123 handler again.
        nativeAccountApi = null;
        instance = null;
    }
    
    /**
     * 设定延迟后重新启动应用, 并结束当前进程
     */
    public boolean restartApp(long delay) {
        // The launch intent for this app's own package is the restart target.
        PackageManager pm = appContext.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(appContext.getPackageName());
        // With no launch intent there is nothing to schedule, so the method logs, returns false
        // and does not exit.
        if (null == intent) {
            Logger.error("AccountMgrImpl", "restartAPP failed not find APP Launch Activity");
            return false;
        } else {
            // When lobby credentials are held, they are written back as a JSON string extra
            // "param" with the keys UserID and Token. This is the same shape setJJLobbyStartParam
            // reads, so the restarted app can take the lobby path again.
            if (isStartedFromJJLobby()) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("UserID", lobbyUserId);
                    param.put("Token", lobbyToken);
                    
                    intent.putExtra("param", param.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            // FLAG_ONE_SHOT lets this pending intent be sent only once.
            PendingIntent restartIntent = PendingIntent.getActivity(appContext.getApplicationContext(), 0, 
                    intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
            // Delays under 100 ms are raised to 100. For example, a request of 0 schedules the
            // launch 100 ms from now, while 500 stays 500.
            if (delay < 100) {
                delay = 100;
            }
            // RTC is based on wall-clock time, so the alarm is due at currentTimeMillis plus the
            // adjusted delay.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, restartIntent);
            // The alarm must be set before this point, because System.exit ends the process and
            // the caller does not get the true below.
            System.exit(0);
            return true;
        }
    }
    
    /**
     * 设置大厅启动参数
     * @param startIntent   启动的 intent 数据
     * @return              true 参数有效  false 参数无效
     */
    public boolean setJJLobbyStartParam(Intent startIntent) {
        // Clearing first means any failure below leaves the "no lobby launch" state instead of
        // values from an earlier call.
        resetLobbyStartParam();
        if (null == startIntent) {
            Logger.error("AccountMgrImpl", "setJJLobbyStartParam startIntent is null!");
            return false;
        } else {
            String jjLobbyParam = startIntent.getStringExtra("param");
            // A missing or empty "param" extra is rejected without parsing.
            if (!CommonUtil.isNullOrEmpty(jjLobbyParam)) {
                JSONObject param;
                try {
                    param = new JSONObject(jjLobbyParam);
                    
                    // Missing keys fall back to 0 and the empty string. For example,
                    // {"UserID":1001} stores 1001 with an empty token, and the check below then
                    // returns false.
                    lobbyUserId = param.optInt("UserID", 0);
                    lobbyToken = param.optString("Token", "");
                } catch (JSONException e) {
                    // A parse error is only printed. Both fields keep their reset values, so the
                    // check below returns false.
                    e.printStackTrace();
                }
                
                // Both a nonzero id and a non-empty token are required. Otherwise the method logs,
                // showing the token only as empty or set, and returns false. Any value that was
                // read stays in its field.
                if (0 == lobbyUserId || CommonUtil.isNullOrEmpty(lobbyToken)) {
                    Logger.error("AccountMgrImpl", "setJJLobbyStartParam lobbyStartUserID is " 
                                    + lobbyUserId + ", lobbyStartToken is "
                                    + (CommonUtil.isNullOrEmpty(lobbyToken) ? "empty" : "set") + "!");
                    return false;
                }
                return true;
           } else {
               Logger.error("AccountMgrImpl", "setJJLobbyStartParam param is empty in startIntent!");
               return false;
            }
        }
    }
    
    /**
     * 游客升级
     * @param loginName     要升级的用户名
     * @param pwd           要升级的密码
     * @param smsCode       短信验证码
     * @param ticket        验证码
     * @return              0 表示升级请求发送成功
     */
    public int upgradeGuestAccount(String loginName, String pwd, String smsCode, String ticket) {
        // The upgrade response on 10102 is forwarded as message 2.
        int ret = nativeAccountApi.upgradeGuest(loginName, pwd, smsCode, ticket);
        if (0 == ret) {
            RouterFacade.addCallback(10102, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(2, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 修改密码
     * @param oldPwd            原密码
     * @param newPwd            新密码       
     * @return                  0 表示修改请求发送成功
     */
    public int modifyPassword(String oldPwd, String newPwd) {
        int ret = nativeAccountApi.modifyPassword(oldPwd, newPwd);
        if (0 == ret) {
            RouterFacade.addCallback(10109, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(9, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 账号密码重置
     * @param loginAccount  密码所属帐号
     * @param newPassword   新密码
     * @param ticket        验证码
     * @return              0 表示重置密码请求发送成功
     */
    public int resetPassword(String loginAccount, String newPassword, String ticket) {
        // The core takes the ticket before the new password, the reverse of this method's
        // parameter order.
        int ret = nativeAccountApi.resetPassword(loginAccount, ticket, newPassword);
        if (0 == ret) {
            RouterFacade.addCallback(10110, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(10, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 获取当前登录用户信息
     * @return              用户的信息
     */
    public String getUserInfo() {
        // Read directly from the core, with no router round trip.
        return nativeAccountApi.getCurrentUserLoginInfo();
    }
    
    /**
     * 获取头像的地址
     * @param photoID       头像的 ID
     * @return              头像的地址
     */
    public String buildHeadImgUrl(int photoID) {
        return nativeAccountApi.getHeadImgUrl(photoID);
    }
    
    /**
     * 通过历史登录用户信息进行系统登录
     * @param userID        要登录的用户 ID
     * @return              0 表示登录请求发送成功
     */
    public int loginWithHistoryUserID(int userID) {
        int ret = nativeAccountApi.loginWithRecentUser(userID);
        if (0 == ret) {
            RouterFacade.addCallback(10104, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(4, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 渠道统计接口
     * @param paramJson     json 字符串
     * @return              0 表示请求发送成功
     */
    public int statAppAccountInfo(String paramJson) {
        // Forwarded as message 155 once the core has accepted the request.
        int ret = nativeAccountApi.sendAppBizRequest(paramJson);
        if (0 == ret) {
            RouterFacade.addCallback(10255, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(155, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 通过微博帐号登录
     * @param tokenID           第三方登录返回的 TokenID 字符串
     * @param type              第三方种类
     * @return                  调用结果, 3 网络不可用, 7 已登录
     */
    public int loginWithSinaWB(String tokenID, int type) {
        if (!DeviceInfo.isNetworkAvailable(appContext)) {
            // 网络没打开
            return 3;
        }
        if (nativeAccountApi.IsLogin()) {
            return 7;
        }
        // Created only after the network and login checks pass, the same order as the QQ and
        // WeChat paths.
        if (null == sinaWeiboLogin) {
            sinaWeiboLogin = SinaWeiboLoginManager.getInstance(appContext);
        }
        return sinaWeiboLogin.login(tokenID, type);
    }
    
    /**
     * 绑定手机号
     * @param phoneNum          要绑定的手机号
     * @param smsCode           短信验证码
     * @param paramJson         安全验证码
     * @return                  0 表示请求发送成功
     */
    public int bindPhoneNumber(String phoneNum, String smsCode, String paramJson) {
        int ret = nativeAccountApi.bindMobile(phoneNum, smsCode, paramJson);
        if (0 == ret) {
            RouterFacade.addCallback(10115, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(15, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 获取最近登录的5个用户信息列表
     * @return              最近登录的用户信息列表
     */
    public String getRecentUserInfoList() {
        // The count of 5 is fixed here, so callers cannot ask for a longer list.
        return nativeAccountApi.getRecentUserLoginInfo(5);
    }
    
    /**
     * 获取用户的性别信息
     * @return                  0 表示请求发送成功
     */
    public int getCurrentUserSex() {
        int ret = nativeAccountApi.requestUserSex();
        if (0 == ret) {
            RouterFacade.addCallback(10136, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(36, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 修改头像
     * @param photoID       新头像的 ID
     * @return              0 表示请求发送成功
     */
    public int modifyFigureID(int photoID) {
        int ret = nativeAccountApi.modifyFigureId(photoID);
        if (0 == ret) {
            RouterFacade.addCallback(10126, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(26, errCode, paramJson);
                }
            }, true);
        }
        return ret;
    }
    
    /**
     * 游客登录接口
     * @return 0 表示登录请求发送成功
     */
    public int loginWithGuestAccount() {
        int ret = nativeAccountApi.guestLogin();
        if (0 == ret) {
            RouterFacade.addCallback(10104, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(4, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 查询实名信息的请求接口
     * @param userID        用户的 ID
     * @return              0 表示查询请求发送成功
     */
    public int getRealIDInfo(int userID) {
        int ret = nativeAccountApi.getRealIdInfo(userID);
        if (0 == ret) {
            RouterFacade.addCallback(10129, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(29, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 自动登录入口
     * @return              0 表示登录请求发送成功
     */
    public int autoLogin() {
        // Auto login shares the 10104-to-4 routing with the other login entry points.
        int ret = nativeAccountApi.autoLogin();
        if (0 == ret) {
            RouterFacade.addCallback(10104, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(4, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 检查是否需要实名
     * @param userID        用户的 ID
     * @return              0 表示请求发送成功
     */
    public int checkIfNeedRealID(int userID) {
        int ret = nativeAccountApi.checkIfNeedRealId(userID);
        if (0 == ret) {
            RouterFacade.addCallback(10134, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    // The response from response id 10134 goes out as message 33.
                    RouterFacade.dispatchMessage(33, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * Applies the same validity rule as setJJLobbyStartParam and writes the same error log each
     * time it returns false. restartApp calls it on every restart attempt.
     */
    public boolean isStartedFromJJLobby() {
        if (0 == lobbyUserId || CommonUtil.isNullOrEmpty(lobbyToken)) {
            Logger.error("AccountMgrImpl", "setJJLobbyStartParam lobbyStartUserID is " 
                            + lobbyUserId + ", lobbyStartToken is "
                            + (CommonUtil.isNullOrEmpty(lobbyToken) ? "empty" : "set") + "!");
            
            return false;
        }
        
        return true;
    }
    
    public int loginWithJJLobby() {
        // Without a nonzero id and a non-empty token, nothing is sent: the method logs and returns
        // 5.
        if (0 != lobbyUserId && !CommonUtil.isNullOrEmpty(lobbyToken)) {
            // The lobby id and token go to the core's SSO login together with two constant
            // arguments of 1.
            int ret = nativeAccountApi.ssoLogin(lobbyUserId, 1, lobbyToken, 1);
            if (0 == ret) {
                RouterFacade.addCallback(10104, new IGeneralCallback() {
                    @Override
                    public void onMsgResp(int errCode, String paramJson) {
                        RouterFacade.dispatchMessage(4, errCode, paramJson);
                    }
                }, true);
                
                // Credentials are cleared only after the core accepts the request, so they serve a
                // single login, and a later restartApp carries no lobby data. A nonzero return
                // keeps them, so loginWithJJLobby can be tried again.
                resetLobbyStartParam();
            }
            
            return ret;
        } else {
            Logger.error("AccountMgrImpl", "setJJLobbyStartParam lobbyStartUserID is " 
                            + lobbyUserId + ", lobbyStartToken is "
                            + (CommonUtil.isNullOrEmpty(lobbyToken) ? "empty" : "set") + "!");
            
            // 启动参数无效
            return 5;
        }
    }
    
    
    /**
     * 注销当前账号
     * @return  发送注销请求结果
     */
    public int logout() {
        // The keyed message 2 goes out first, then the regulator is switched with timer type 2,
        // and only then is the core asked to log out. The core's result is returned, and no
        // response handler is registered.
        RouterFacade.dispatchKeyedMessage(2, 0, "");
        
        MinorRegulator.getInstance(appContext).onTimerType(2);
        return nativeAccountApi.logout(0);
    }
    
    /**
     * 判断当前账号的登录状态
     */ 
    public boolean isCurrentLogined() {
        // Answered directly by the core. The third-party login methods use the same check to
        // return 7.
        return nativeAccountApi.IsLogin();
    }
    
    /**
     * 获取推荐昵称
     * @return                      0 表示请求发送成功
     */
    public int getRecommendedNicknames() {
        int ret = nativeAccountApi.getAdviseNickname();
        if (0 == ret) {
            RouterFacade.addCallback(10113, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(13, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 查询是否可以修改昵称的接口
     * @return          0 表示请求发送成功
     */
    public int queryModifyNicknamePermission() {
        int ret = nativeAccountApi.queryNicknameModifyCondition();
        if (0 == ret) {
            RouterFacade.addCallback(10122, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(22, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 查询账号状态的接口
     * @return  0 表示请求发送成功
     */
    public int queryAccountState() {
        int ret = nativeAccountApi.queryAccountStatus();
        if (0 == ret) {
            RouterFacade.addCallback(10119, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(19, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 查询SSO请求token的接口
     * @return          0 表示请求发送成功
     */
    public int getSSORequestToken() {
        // Requests the token with an empty-string argument. The response is forwarded as message
        // 7.
        int ret = nativeAccountApi.getSsoToken("");
        if (0 == ret) {
            RouterFacade.addCallback(10107, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(7, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 查询SSO登录Ticket的接口
     * @return          0 表示请求发送成功
     */
    public int getSSOTempTicket() {
        int ret = nativeAccountApi.getTicket();
        if (0 == ret) {
            RouterFacade.addCallback(10108, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(8, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 查询OID的接口
     * @return          0 表示请求发送成功
     */
    public int getOIDRequestToken() {
        int ret = nativeAccountApi.getOidToken();
        if (0 == ret) {
            RouterFacade.addCallback(10120, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(20, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 查询密码是否存在的接口
     * @return          0 表示请求发送成功
     */
    public int isPasswordExist() {
        // Uses the core's queryBindMobileInfo. The response on 10117 is forwarded as message 17.
        int ret = nativeAccountApi.queryBindMobileInfo();
        if (0 == ret) {
            RouterFacade.addCallback(10117, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(17, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 获取防沉迷在线时长的请求入口
     * @return              0 表示请求发送成功
     */
    public int getOnlineTimeConditionInfo() {
        int ret = nativeAccountApi.requestOnlineTimeCondition();
        if (0 == ret) {
            RouterFacade.addCallback(10259, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    Logger.info("AccountMgrImpl", "getOnlineTimeConditionInfo callback errCode:" + errCode + ", " + paramJson);
                    
                    // Only a successful response is rewritten by the minor regulator's
                    // applyRestRules, and the result is logged. On an error the raw payload is
                    // forwarded, so handlers of message 159 should read the payload together with
                    // errCode.
                    if (0 == errCode) {
                        paramJson = MinorRegulator.getInstance(appContext).applyRestRules(paramJson);
                        Logger.info("AccountMgrImpl", "getOnlineTimeConditionInfo callback appendRestOnlineTime:" + paramJson);
                    }
                    
                    RouterFacade.dispatchMessage(159, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 判断手机上是否安装微信
     * @return  true 已安装    false 未安装
     */
    public boolean isWeChatInstalled() {
        // Checked by package name through PackageUtils; the core is not involved.
        return PackageUtils.hasPackage(appContext, "com.tencent.mm");
    }
    
    /**
     * 查询昵称是否可用
     * @param nickname          要查询的昵称
     * @return                  0 表示请求发送成功
     */
    public int queryNicknameAvailable(String nickname) {
        int ret = nativeAccountApi.checkName(nickname);
        if (0 == ret) {
            RouterFacade.addCallback(10121, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(21, errCode, paramJson);
                }
            }, true);
        }
        
        return ret;
    }
    
    /**
     * 通过微信帐号登录
     * @param tokenID           第三方登录返回的 TokenID 字符串
     * @param type              第三方种类
     * @return                  调用结果, 3 网络不可用, 7 已登录
     */
    public int loginWithWeChat(String tokenID, int type) {
        // Same order as the QQ path: network first, then login state, then the cached WeChat
        // manager.
        if (!DeviceInfo.isNetworkAvailable(appContext)) {
            // 网络没打开
            return 3;
        }
        if (nativeAccountApi.IsLogin()) {
            return 7;
        }
        if (null == weChatLogin) {
            weChatLogin = WXLoginManager.getInstance(appContext);
        }
        return weChatLogin.login(tokenID, type);
    }
    
    /**
     * 通过手机号获取验证码
     * @param phoneNum          手机号码
     * @param authType          验证码类型
     * @param cb                获取手机验证码的回调函数
     * @return                  0 表示请求发送成功
     */
    public int getSMSCodeWithPhoneNumber(String phoneNum, int authType, ITKAccountCallback cb) {
        // Uses the core's getSmsCodeByAction. cb is attached to message 11 only after the core
        // accepts the request.
        int ret = nativeAccountApi.getSmsCodeByAction(phoneNum, authType);
        if (0 == ret) {
            RouterFacade.addCallback(10111, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(11, errCode, paramJson);
                }
            }, true);
            RouterFacade.addCallback(11, cb, true);
        }
        return ret;
    }
    
    /**
     * Built once with the object and registered in the constructor for response id 10123, which it
     * forwards as message 23. Unlike the per-request handlers, it is not created anew for each
     * call.
     */
    private IGeneralCallback responseCallback = new IGeneralCallback() {
        @Override
        public void onMsgResp(int errCode, String paramJson) {
            RouterFacade.dispatchMessage(23, errCode, paramJson);
        }
    };


}
