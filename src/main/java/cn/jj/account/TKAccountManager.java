package cn.jj.account;

import android.content.Context;
import android.content.Intent;

/**
 * Facade over AccountManagerImpl; every method delegates one-to-one. Most int methods only report
 * whether a request was sent, with 0 meaning sent. The actual result comes back later as a router
 * message. Nothing is delivered when the return is non-zero.
 */
public class TKAccountManager {

    /**
     * Cleared by uninit, so the next getInstance builds a fresh manager and, through it, a fresh
     * AccountManagerImpl.
     */
    private static TKAccountManager instance = null;
    
    private AccountManagerImpl accountImpl = null;
    
    private TKAccountManager(Context cxt){
        // The impl is shared process-wide. A null cxt is only acceptable when the impl already
        // exists; otherwise its getInstance returns null here.
        accountImpl = AccountManagerImpl.getInstance(cxt);
    }
    
    /**
     * 获取 TKAccountManager 单例对象
     * @param cxt   活动context
     * @return      单例对象
     */
    public static TKAccountManager getInstance(Context cxt) {
        // cxt is only used when no instance exists yet. Later calls return the existing one
        // whatever context is passed.
        if (instance == null) {
            instance = new TKAccountManager(cxt);
        }
        
        return instance;
    }
    
    /**
     * 释放单例对象
     */
    public void uninit() {
        // Releases the third-party login objects and clears the impl singleton before this
        // singleton is cleared. A reference obtained earlier still points at the released impl, so
        // callers must fetch a new one with getInstance afterwards.
        if (accountImpl != null) {
            accountImpl.release();
        }
        instance = null;
    }
    
    /**
     * 判断当前账号的登录状态
     * @return  当前账号的登录状态, true 为登录状态
     */
    public boolean isCurrentLogined() {
        return accountImpl.isCurrentLogined();
    }
    
    /**
     * 自动登录
     * @return  0 表示登录请求发送成功
     */
    public int autoLogin() {
        return accountImpl.autoLogin();
    }
    
    
    /**
     * 游客登录
     * @return 0 表示登录请求发送成功
     */
    public int loginWithGuestAccount() {
        return accountImpl.loginWithGuestAccount();
    }
    
    /**
     * 账号密码登录
     * @param loginAccount  要登录的账号
     * @param password      密码
     * @param ticket        安全控件返回的 ticket 字符串
     * @return              0 表示登录请求发送成功
     */
    public int loginWithLoginName(String loginAccount, String password, String ticket) {
        return accountImpl.loginWithLoginName(loginAccount, password, ticket);
    }
    
    /**
     * 短信验证码登录
     * @param phoneNum      手机号码
     * @param smsCode       短信验证码
     * @return              0 表示登录请求发送成功
     */
    public int loginWithPhoneNumberAndSMSCode(String phoneNum, String smsCode) {
        return accountImpl.loginWithPhoneNumberAndSMSCode(phoneNum, smsCode);
    }
    
    /**
     * 历史用户登录
     * @param userID    要登录的用户 ID
     * @return          0 表示登录请求发送成功
     */
    public int loginWithHistoryUserID(int userID) {
        return accountImpl.loginWithHistoryUserID(userID);
    }
    
    /**
     * 通过手机号获取验证码
     * @param phoneNum  手机号
     * @param authType  验证码类型
     * @param cb        获取手机验证码的回调函数
     * @return          0 表示请求发送成功
     */
    public int getSMSCodeWithPhoneNumber(String phoneNum, int authType, ITKAccountCallback cb) {
        // cb is attached to the forwarded message only when the return is 0. On any other value it
        // is never called.
        return accountImpl.getSMSCodeWithPhoneNumber(phoneNum, authType, cb);
    }
    
    /**
     * 通过账号获取验证码
     * @param loginAccount  账号
     * @param authType      验证码类型
     * @param cb            获取手机验证码的回调函数
     * @return              0 表示请求发送成功
     */
    public int getSMSCodeWithLoginName(String loginAccount, int authType, ITKAccountCallback cb) {
        // Shares its response and forwarded message ids with getSMSCodeWithPhoneNumber, so both
        // routes deliver to cb the same way.
        return accountImpl.getSMSCodeWithLoginName(loginAccount, authType, cb);
    }
    
    /**
     * 查询手机号是否被占用
     * @param phoneNum  手机号
     * @param isHKCode  是否是香港手机号
     * @param cb        查询是否被占用的回调函数
     * @return          0 表示请求发送成功
     */
    public int isPhoneNumberOccupied(String phoneNum, boolean isHKCode, ITKAccountCallback cb) {
        return accountImpl.isPhoneNumberOccupied(phoneNum, isHKCode, cb);
    }
    
    /**
     * 注册接口
     * @param loginAccount  要注册的用户名
     * @param password      要注册的密码
     * @param phoneNum      手机号
     * @param ticket        安全控件返回的 ticket 字符串
     * @return              0 表示注册请求发送成功
     */
    public int register(String loginAccount, String password, String phoneNum, String ticket) {
        return accountImpl.register(loginAccount, password, phoneNum, ticket);
    }
    
    /**
     * 游客升级接口
     * @param loginAccount  要升级的账号
     * @param password      要升级的密码
     * @param smsCode       短信验证码
     * @param ticket        安全控件返回的 ticket 字符串
     * @return              0 表示升级请求发送成功
     */
    public int upgradeGuestAccount(String loginAccount, String password, String smsCode, String ticket) {
        // smsCode is passed on as the third native argument of the guest upgrade.
        return accountImpl.upgradeGuestAccount(loginAccount, password, smsCode, ticket);
    }
    
    /**
     * 重置密码
     * @param loginAccount  要重置的账号
     * @param newPassword   要重置的密码
     * @param ticket        安全控件返回的 ticket 字符串
     * @return              0 表示请求发送成功
     */
    public int resetPassword(String loginAccount, String newPassword, String ticket) {
        // The impl reorders these to account, ticket, new password for the native call.
        return accountImpl.resetPassword(loginAccount, newPassword, ticket);
    }
    
    /**
     * 修改密码
     * @param oldPassword   原密码
     * @param newPassword   新密码
     * @return              0 表示修改请求发送成功
     */
    public int modifyPassword(String oldPassword, String newPassword) {
        return accountImpl.modifyPassword(oldPassword, newPassword);
    }
    
    /**
     * 获取当前用户的登录信息
     * @return              用户的信息
     */
    public String getUserInfo() {
        // Synchronous read from the native layer; no request is sent.
        return accountImpl.getUserInfo();
    }
    
    /**
     * 获取头像的地址
     * @param photoID       头像的 ID
     * @return              头像对应的地址
     */
    public String buildHeadImgUrl(int photoID) {
        return accountImpl.buildHeadImgUrl(photoID);
    }
    
    /**
     * 获取最近登录的5个用户信息列表
     * @return              最近登录的用户信息列表
     */
    public String getRecentUserInfoList() {
        // The count of 5 is fixed in the impl.
        return accountImpl.getRecentUserInfoList();
    }
    
    /**
     * 统计当前账号的信息
     * @param paramJson     json 字符串
     * @return              0 表示请求发送成功
     */
    public int statAppAccountInfo(String paramJson) {
        return accountImpl.statAppAccountInfo(paramJson);
    }
    
    /**
     * 注销当前账号
     * @return              发送注销请求结果
     */
    public int logout() {
        // Listeners get a keyed message before the native logout is issued. The return is the
        // native logout result itself.
        return accountImpl.logout();
    }
    
    /**
     * 检查是否需要实名
     * @param userID        用户的 ID
     * @return              0 表示请求发送成功
     */
    public int checkIfNeedRealID(int userID) {
        return accountImpl.checkIfNeedRealID(userID);
    }
    
    /**
     * 查询实名信息的请求接口
     * @param userID        用户的 ID
     * @return              0 表示查询请求发送成功
     */
    public int getRealIDInfo(int userID){
        return accountImpl.getRealIDInfo(userID);
    }
    
    /**
     * 修改头像
     * @param photoID       新头像的 ID
     * @return              0 表示请求发送成功
     */
    public int modifyFigureID(int photoID) {
        return accountImpl.modifyFigureID(photoID);
    }
    
    /**
     * 获取当前用户的性别
     * @return              0 表示请求发送成功
     */
    public int getCurrentUserSex() {
        // The sex itself is not returned here; it arrives with the forwarded response.
        return accountImpl.getCurrentUserSex();
    }
    
    /**
     * 实名信息设置接口
     * @param userID    用户的 ID
     * @param name      上传的姓名
     * @param identify  上传的身份证
     * @param isAdult   是否是成年人
     * @return          0 表示请求发送成功
     */
    public int setRealIDInfo(int userID, String name, String identify, int isAdult) {
        return accountImpl.setRealIDInfo(userID, name, identify, isAdult);
    }
    
    /**
     * 查询是否可以修改昵称的接口
     * @return          0 表示请求发送成功
     */
    public int queryModifyNicknamePermission() {
        return accountImpl.queryModifyNicknamePermission();
    }
    
    /**
     * 查询账号状态的接口
     * @return          0 表示请求发送成功
     */
    public int queryAccountState() {
        return accountImpl.queryAccountState();
    }
    
    /**
     * 查询SSO请求token的接口
     * @return          0 表示请求发送成功
     */
    public int getSSORequestToken() {
        return accountImpl.getSSORequestToken();
    }
    
    /**
     * 查询SSO登录Ticket的接口
     * @return          0 表示请求发送成功
     */
    public int getSSOTempTicket() {
        return accountImpl.getSSOTempTicket();
    }
    
    /**
     * 查询OID的接口
     * @return          0 表示请求发送成功
     */
    public int getOIDRequestToken() {
        return accountImpl.getOIDRequestToken();
    }
    
    /**
     * 查询密码是否存在的接口
     * @return          0 表示请求发送成功
     */
    public int isPasswordExist() {
        return accountImpl.isPasswordExist();
    }
    
    /**
     * 查询当前用户手机绑定的信息接口
     * @param cb                查询回调函数对象
     * @return                  0 表示请求发送成功
     */
    public int queryBoundPhoneNumber(ITKAccountCallback cb) {
        return accountImpl.queryBoundPhoneNumber(cb);
    }
    
    /**
     * 查询手机绑定的信息接口
     * @param paramJson         查询入参
     * @param cb                查询回调函数对象
     * @return                  0 表示请求发送成功
     */
    public int queryBoundPhoneNumber(String paramJson, ITKAccountCallback cb) {
        return accountImpl.queryBoundPhoneNumber(paramJson, cb);
    }
    
    /**
     * 绑定手机号码
     * @param phoneNum              要绑定的手机号
     * @param smsCode               短信验证码
     * @param ticket                安全控件返回值
     * @return                      0 表示请求发送成功
     */
    public int bindPhoneNumber(String phoneNum, String smsCode, String ticket) {
        return accountImpl.bindPhoneNumber(phoneNum, smsCode, ticket);
    }
    
    /**
     * 获取推荐昵称
     * @return                      0 表示请求发送成功
     */
    public int getRecommendedNicknames() {
        return accountImpl.getRecommendedNicknames();
    }
    
    /**
     * 提交最终昵称
     * @param nickname          最终昵称
     * @return                  0 表示请求发送成功
     */
    public int emendNickname(String nickname) {
        return accountImpl.emendNickname(nickname);
    }
    
    /**
     * 从最近列表移除用户
     * @param userID                要移除的用户ID
     * @return                      调用结果
     */
    public int removeUserFromRecentList(int userID) {
        // Returns the native result directly; no router callback is registered.
        return accountImpl.removeUserFromRecentList(userID);
    }
    
    /**
     * 查询昵称是否可用
     * @param nickname          要查询的昵称
     * @return                  0 表示请求发送成功
     */
    public int queryNicknameAvailable(String nickname) {
        return accountImpl.queryNicknameAvailable(nickname);
    }
    
    /**
     * 修改昵称
     * @param nickname          要修改的昵称
     * @param sex               用户性别
     * @param isHead            附加标志
     * @return                  0 表示请求发送成功
     */
    public int modifyNickname(String nickname, int sex, int isHead) {
        // The impl passes these to the native layer in the order nickname, isHead, sex.
        return accountImpl.modifyNickname(nickname, sex, isHead);
    }
    
    /**
     * 通过 QQ 帐号登录
     * @param tokenID           使用 QQ 登录返回的 token id 字符串
     * @param type              第三方种类标识
     * @return                  调用结果, 3 网络不可用, 7 已登录
     */
    public int loginWithQQ(String tokenID, int type) {
        // Network is checked before login state, so an offline device returns 3 even when already
        // logged in.
        return accountImpl.loginWithQQ(tokenID, type);
    }
    
    /**
     * 通过微信帐号登录
     * @param tokenID           使用 WeChat 登录返回的 token id 字符串
     * @param type              第三方种类标识
     * @return                  调用结果, 3 网络不可用, 7 已登录
     */
    public int loginWithWeChat(String tokenID, int type) {
        return accountImpl.loginWithWeChat(tokenID, type);
    }
    
    /**
     * 通过微博帐号登录
     * @param tokenID           使用 SinaWB 登录返回的 token id 字符串
     * @param type              第三方种类标识
     * @return                  调用结果, 3 网络不可用, 7 已登录
     */
    public int loginWithSinaWB(String tokenID, int type) {
        return accountImpl.loginWithSinaWB(tokenID, type);
    }
    
    /**
     * 获取防沉迷在线时长的请求入口
     * @return              0 表示请求发送成功
     */
    public int getOnlineTimeConditionInfo() {
        return accountImpl.getOnlineTimeConditionInfo();
    }
    
    /**
     * 上传防沉迷被踢请求入口
     * @param kickAge       被踢者的年龄
     * @param kickEvtType   被踢的日志分类ID
     * @return              0 表示请求发送成功
     */
    public int uploadOnlineTimeOutEvt(int kickAge, int kickEvtType) {
        return accountImpl.uploadOnlineTimeOutEvt(kickAge, kickEvtType);
    }
    
    /**
     * 设置大厅启动参数
     * @param startIntent   启动的 intent 数据
     * @return              true 参数有效  false 参数无效
     */
    public boolean setJJLobbyStartParam(Intent startIntent) {
        // Must be called before loginWithJJLobby and isStartedFromJJLobby. It clears any earlier
        // lobby values even when it returns false.
        return accountImpl.setJJLobbyStartParam(startIntent);
    }
    
    /**
     * 大厅登录
     * @return             0 表示登录请求发送成功, 5 启动参数无效
     */
    public int loginWithJJLobby() {
        // A successful send consumes the lobby values, so a second call returns 5 until
        // setJJLobbyStartParam is called again.
        return accountImpl.loginWithJJLobby();
    }
    
    /**
     * 是否从大厅启动
     * @return true 以大厅跳转方式启动  false 以其他方式启动
     */
    public boolean isStartedFromJJLobby() {
        return accountImpl.isStartedFromJJLobby();
    }
    
    /**
     * 重新启动应用
     * @param delay         重启前的延迟时间(毫秒)
     * @return              对应结果
     */
    public boolean restartApp(long delay) {
        // Ends the current process after scheduling the restart. Delays below 100 ms are raised to
        // 100.
        return accountImpl.restartApp(delay);
    }
    
    /**
     * 判断手机上是否安装微信
     * @return  true 已安装    false 未安装
     */
    public boolean isWeChatInstalled() {
        return accountImpl.isWeChatInstalled();
    }
    
}
