/*
 * Receives kernel connection and protocol-response callbacks and turns each into a numbered
 * RouterFacade message, a LoginReporter analytics event, or both. onMsg routes by protocol type to
 * a per-protocol handler. Most handlers forward the error code and payload unchanged under a fixed
 * router id, some of them bracketed by start and end hooks that do nothing; others first reshape
 * the payload by adding LoginType to successful logins, unwrapping FuncID/Resp envelopes, or
 * replacing it with an empty JSON object. Connection callbacks report a Moment event with wifi
 * strength and dispatch connection-state messages 10001 to 10003, two of them only for type 2. The
 * Context given to the constructor is the only state.
 */
package cn.jj.callback;

import android.content.Context;

import cn.jj.util.CommonUtil;
import cn.jj.util.JsonUtils;
import cn.jj.util.Logger;
import cn.jj.combplat.CostTimeCollector;
import cn.jj.combplat.LoginReporter;
import cn.jj.combplat.MinorRegulator;
import cn.jj.router.RouterFacade;
import cn.jj.www.jjopenplatformkernel.KernelNotifier;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the kernel notify listener: the four connection callbacks take a connection type that
 * reports label sas when it is 1 and proxy otherwise, and onMsg takes a protocol type, an error
 * code and a payload string.
 */
public class CoreEventListener implements KernelNotifier.KernelNotifyListener {
    /**
     * Set once by the constructor and passed to every reporter, collector, regulator and
     * core-manager call; nothing checks it for null, so it must be valid before any callback
     * arrives.
     */
    private Context context;

    public CoreEventListener(Context context) {
        this.context = context;
    }

    /**
     * 设置实名认证信息
     */
    private void setRealIdInfoEvent(int errorCode, String data) {
        // Start and end hooks bracket the router call, and both are empty, so message 10131 with
        // the untouched error code and payload is the only effect. Keep the pair in this order, as
        // in the other bracketed handlers, so each start is matched by an end with the same tag.
        String methodTag = "SetRealIDInfo";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10131, errorCode, data);
        onEventEnd(methodTag);
    }

    private void getRealIdInfoEvent(int errorCode, String data) {
        String methodTag = "GetRealIDInfo";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10129, errorCode, data);
        onEventEnd(methodTag);
    }

    /**
     * 检查实名认证
     */
    private void checkIfRealIdEvent(int errorCode, String data) {
        String methodTag = "CheckIfNeedRealID";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10134, errorCode, data);
        onEventEnd(methodTag);
    }

    /**
     * Partner login asks for cached info with the disconnect flag set and, like SMS login but
     * unlike guest, password and SSO login, reports cost time under the methodTag stored in that
     * cache rather than under its own tag.
     */
    private void partnerLoginEvent(int errorCode, String data) {
        String methodTag = "PartnerLogin";
        HashMap<String, Object> jjLoginInfo = getCachedLoginInfo(methodTag,
                true);
        // When the cached map is non-null its haveStartTime entry must be a Boolean, because the
        // if below unboxes it; with no cached map the cost-time report is skipped.
        Boolean haveStart = false;
        if (null != jjLoginInfo) {
            haveStart = (Boolean) jjLoginInfo.get("haveStartTime");
        }

        // Only a successful response gets the LoginType field; on failure the kernel payload
        // reaches the router and the reporter unchanged. Example: payload {"UserID":5} with
        // current login info holding LoginType 3 becomes {"UserID":5,"LoginType":3}.
        if (0 == errorCode)
            data = appendLoginType(data);
        // Every login kind (guest, password, SSO, SMS, partner) dispatches the same router id
        // 10104, so receivers cannot tell them apart by id; the added LoginType is the one field
        // this class inserts to mark the kind.
        RouterFacade.dispatchMessage(10104, errorCode, data);
        // Reported after the dispatch and with the same, possibly augmented, payload, so the
        // reporter sees exactly what the router saw.
        LoginReporter.reportLoginResult(context, errorCode, data);
        if (haveStart) {
            String extInfo = (String) jjLoginInfo.get("extInfo");
            String loginMethodTag = (String) jjLoginInfo.get("methodTag");
            CostTimeCollector.getInstance(context).reportCostTime(loginMethodTag,
                    extInfo);
        }
    }

    private void modifyFigureIdEvent(int errorCode, String data) {
        String methodTag = "ModifyFigureID";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10126, errorCode, data);
        onEventEnd(methodTag);
    }

    /**
     * Plain relay with no hooks; the payload is not inspected.
     */
    private void queryFigureIdEvent(int errorCode, String data) {
        RouterFacade.dispatchMessage(10127, errorCode, data);
    }

    private void modifyFigureIdStatusEvent(int errorCode, String data) {
        RouterFacade.dispatchMessage(10128, errorCode, data);
    }

    private void relayOidEvent(int errorCode, String data) {
        RouterFacade.dispatchMessage(10121, errorCode, data);
    }

    private void getOidTokenEvent(int errorCode, String data) {
        String methodTag = "GetOIDToken";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10120, errorCode, data);
        onEventEnd(methodTag);
    }

    /**
     * 虚拟商品支付
     */
    private void payOrderVirtualGoodsEvent(int errorCode, String data) {
        String methodTag = "PayOrderVirGoods";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10152, errorCode, data);
        onEventEnd(methodTag);
    }

    /**
     * 实物商品支付
     */
    private void payOrderRealGoodsEvent(int errorCode, String data) {
        String methodTag = "PayOrderRealGoods";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10162, errorCode, data);
        onEventEnd(methodTag);
    }

    /**
     * Protocol 208 is routed here and dropped: nothing is dispatched or reported for it.
     */
    private void protocol208Event(int errorCode, String data) {
    }

    /**
     * Same as protocol 208: the response is dropped.
     */
    private void protocol209Event(int errorCode, String data) {
    }

    /**
     * 查询订单信息
     */
    private void queryPayOrderInfoEvent(int errorCode, String data) {
        String methodTag = "QueryPayOrderInfo";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10154, errorCode, data);
        onEventEnd(methodTag);
    }

    private void queryPayConfEvent(int errorCode, String data) {
        String methodTag = "QueryPayConf";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10151, errorCode, data);
        onEventEnd(methodTag);
    }

    private void queryMchPayConfInfoEvent(int errorCode, String data) {
        String methodTag = "QueryMchPayConfInfo";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10161, errorCode, data);
        onEventEnd(methodTag);
    }

    /**
     * Protocol 213 is dropped as well, although its neighbours 212 and 214 are dispatched.
     */
    private void protocol213Event(int errorCode, String data) {
    }

    /**
     * Sits in the pay protocol range (214) but dispatches 10132, next to the real-name router ids.
     */
    private void queryMgwInfoEvent(int errorCode, String data) {
        String methodTag = "QueryMGWInfo";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10132, errorCode, data);
        onEventEnd(methodTag);
    }

    private void registerForMsgEvent(int errorCode, String data) {
        String methodTag = "RegisterForMsg";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10171, errorCode, data);
        onEventEnd(methodTag);
    }

    /**
     * Protocols 251 to 254 map to router ids 10171 to 10174; only 251 gets the start and end
     * hooks.
     */
    private void protocol252Event(int errorCode, String data) {
        RouterFacade.dispatchMessage(10172, errorCode, data);
    }

    private void protocol253Event(int errorCode, String data) {
        RouterFacade.dispatchMessage(10173, errorCode, data);
    }

    private void protocol254Event(int errorCode, String data) {
        RouterFacade.dispatchMessage(10174, errorCode, data);
    }

    private void protocol44Reserved(int errorCode, String data) {

    }

    private void queryEvtInfoByTagEvent(int errorCode, String data) {
        String methodTag = "QueryEvtInfoByTag";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10256, errorCode, data);
        onEventEnd(methodTag);
    }

    private void modifyEvtInfoByTagEvent(int errorCode, String data) {
        String methodTag = "ModifyEvtInfoByTag";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10257, errorCode, data);
        onEventEnd(methodTag);
    }

    /**
     * Unwraps an envelope of the form {"FuncID":n,"Resp":...} and picks the router id from FuncID.
     * It closes with onLoginResult instead of onEventEnd, passing a sub-operation tag that stays
     * empty when the envelope fails to parse or carries an unknown FuncID.
     */
    private void commonRequestEvent(int errorCode, String data) {
        String methodTag = "CommonRequest";
        onEventStart(methodTag);
        String loginTag = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt gives 0 and optString gives an empty string when the key is missing, so an
            // envelope without FuncID falls to the default branch and is only logged.
            int funcID = jsonObject.optInt("FuncID");
            String respData = jsonObject.optString("Resp");

            // Cases 10003, 10007, 10008 and 10009 forward only the AppBiz part of Resp; the others
            // forward Resp as is. FuncID 10010 has no case and is logged as unknown. Example:
            // FuncID 10003 with Resp {"AppBiz":{"k":1}} dispatches 10135 with {"k":1}.
            switch (funcID) {
            case 10001:
                RouterFacade.dispatchMessage(10251, errorCode, respData);
                loginTag = "GetAppCommodityInfo";
                break;
            case 10002:
                RouterFacade.dispatchMessage(10252, errorCode, respData);
                loginTag = "GetUserCommodityLimit";
                break;
            case 10003:
                String appBiz = parseAppBizFromResp(respData);
                RouterFacade.dispatchMessage(10135, errorCode, appBiz);
                loginTag = "AAAMisc";
                break;
            case 10004:
                RouterFacade.dispatchMessage(10253, errorCode, respData);
                loginTag = "PushOriginalEvent";
                break;
            case 10005:
                RouterFacade.dispatchMessage(10254, errorCode, respData);
                loginTag = "QueryIndex";
                break;
            case 10006:
                RouterFacade.dispatchMessage(10136, errorCode, respData);
                loginTag = "GetUserSex";
                break;
            case 10007:
                String statAppInfo = parseAppBizFromResp(respData);
                RouterFacade.dispatchMessage(10255, errorCode, statAppInfo);
                loginTag = "StatAppAccInfo";
                break;
            case 10008:
                String loginPara = parseAppBizFromResp(respData);
                RouterFacade.dispatchMessage(10137, errorCode, loginPara);
                loginTag = "GetSdkLoginParam";
                break;
            case 10009:
                String collectInfo = parseAppBizFromResp(respData);
                RouterFacade.dispatchMessage(10258, errorCode, collectInfo);
                loginTag = "CollectInfoFromApp";
                break;
            case 10011:
                RouterFacade.dispatchMessage(10259, errorCode, respData);
                loginTag = "GetTimeConditionInfo";
                break;
            case 10012:
                RouterFacade.dispatchMessage(10260, errorCode, respData);
                loginTag = "UploadTimeOutEvt";
                break;
            default:
                Logger.error("JJCoreEventListener",
                        "commonRequestEvent -- funcID is unknown! funcID="
                                + funcID);
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("JJCoreEventListener",
                    "commonRequestEvent -- data is not JsonObject!");
        }
        onLoginResult(methodTag, loginTag);
    }

    /**
     * Returns AppBiz from a JSON response as a string: a string value as is, an object
     * re-serialized. Empty, unparsable or AppBiz-less responses, and AppBiz values of other types
     * such as numbers or arrays, all yield an empty string, which the callers still dispatch.
     */
    private String parseAppBizFromResp(String respData) {
        String appBizData = "";
        if (CommonUtil.isNullOrEmpty(respData)) {
            Logger.error("JJCoreEventListener",
                    "parseAppBizFromResp -- respData is empty!");
            return appBizData;
        }
        try {
            JSONObject jsonObject = new JSONObject(respData);
            Object bizObject = jsonObject.opt("AppBiz");
            if (null == bizObject) {
                Logger.error("JJCoreEventListener",
                        "parseAppBizFromResp -- AppBiz is null!");
            } else if (bizObject instanceof String) {
                appBizData = (String) bizObject;
            } else if (bizObject instanceof JSONObject) {
                JSONObject appBizJsonObject = (JSONObject) bizObject;
                appBizData = appBizJsonObject.toString();
            }
        } catch (JSONException e) {
            Logger.error("JJCoreEventListener",
                    "parseAppBizFromResp -- respData is not JsonObject!");
            e.printStackTrace();
        }
        return appBizData;
    }

    /**
     * Same envelope handling as commonRequestEvent but for pay responses: FuncID 10001 goes to
     * 10301 and 10002 to 10302, both with the raw Resp; any other value, including 0 from a
     * missing FuncID, is only logged.
     */
    private void payCommonRequestEvent(int errorCode, String data) {
        String methodTag = "PayCommonRequest";
        onEventStart(methodTag);
        String loginTag = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            int funcID = jsonObject.optInt("FuncID");
            String respData = jsonObject.optString("Resp");

            switch (funcID) {
            case 10001:
                RouterFacade.dispatchMessage(10301, errorCode, respData);
                loginTag = "PaySISyncCommonInfo";
                break;
            case 10002:
                RouterFacade.dispatchMessage(10302, errorCode, respData);
                loginTag = "PayPOCommonProc";
                break;
            default:
                Logger.error("JJCoreEventListener",
                        "commonPayRequestEvent -- funcID is unknown! funcID="
                                + funcID);
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("JJCoreEventListener",
                    "commonPayRequestEvent -- data is not JsonObject!");
        }
        onLoginResult(methodTag, loginTag);
    }

    @Override
    public void onConnectSuccess(int sasOrProxy) {
        Logger.error("JJCoreEventListener", "connectSuccessEvent connectType:"
                + sasOrProxy);
        String activate = (1 == sasOrProxy) ? "connect sas success"
                : "connect proxy success";
        // The Moment pair is wrapped with the wifi strength before reporting, the same payload
        // shape the failure and disconnect callbacks use.
        String connectString = JsonUtils.pairToString("Moment", activate);
        String wifi = LoginReporter.wrapWithWifiStrength(context,
                connectString);
        LoginReporter.reportEvent(context, "jjgamesdk_on_connect_suc", wifi);
        if (2 == sasOrProxy) {
            // Timing is switched off before 10001 is dispatched, so the reporter's state has
            // already changed when router receivers run.
            LoginReporter.setTimingEnabled(false);
            RouterFacade.dispatchMessage(10001, 0, "");
        }
    }

    @Override
    public void onMsg(int comLayerProtocolType, int errorCode, String data) {
        Logger.info("JJCoreEventListener", "messageResp protocolType:"
                + comLayerProtocolType);
        switch (comLayerProtocolType) {
        case 1:
            onProtocol1(errorCode, data);
            break;
        case 6:
            uploadDeviceInfoEvent(errorCode, data);
            break;
        case 7:
            // 游戏账号注册
            registerEvent(errorCode, data);
            break;
        case 8:
            // 游客升级
            upgradeGuestEvent(errorCode, data);
            break;
        case 9:
            // 游客登录
            guestLoginEvent(errorCode, data);
            break;
        case 10:
            // 密码登录
            passwordLoginEvent(errorCode, data);
            break;
        case 11:
            // SSO登录
            ssoLoginEvent(errorCode, data);
            break;
        case 12:
            // SMS登录
            smsLoginEvent(errorCode, data);
            break;
        case 19:
            // SSO Token
            getSsoTokenEvent(errorCode, data);
            break;
        case 20:
            // SSO Ticket
            getSsoTicketEvent(errorCode, data);
            break;
        case 21:
            // 修改密码
            modifyPasswordEvent(errorCode, data);
            break;
        case 22:
            // 重置密码
            resetPasswordEvent(errorCode, data);
            break;
        case 23:
            // 获取验证码
            getSmsCode(errorCode, data);
            break;
        case 24:
            // 查询绑定手机
            queryBindMobile(errorCode, data);
            break;
        case 25:
            // 获取建议昵称信息
            getAdviseNickname(errorCode, data);
            break;
        case 26:
            // 绑定手机号
            bindPhoneNumber(errorCode, data);
            break;
        case 27:
            reserved27(errorCode, data);
            break;
        case 28:
            reserved28(errorCode, data);
            break;
        case 29:
            // 查询手机绑定信息
            queryMobileBindInfo(errorCode, data);
            break;
        case 30:
            relayEvent10122(errorCode, data);
            break;
        case 31:
            relayEvent10118(errorCode, data);
            break;
        case 32:
            // 查询帐号状态
            queryAccountStatus(errorCode, data);
            break;
        case 33:
            relayEvent10123(errorCode, data);
            break;
        case 34:
            // 获取实名认证信息
            getRealIdInfoEvent(errorCode, data);
            break;
        case 35:
            relayEvent10130(errorCode, data);
            break;
        case 36:
            // 保存实名认证信息
            setRealIdInfoEvent(errorCode, data);
            break;
        case 37:
            relayRealIdQuery(errorCode, data);
            break;
        case 106:
            getOidTokenEvent(errorCode, data);
            break;
        case 156:
            relayOidEvent(errorCode, data);
            break;
        case 38:
            partnerLoginEvent(errorCode, data);
            break;
        case 39:
            // 设置玩家头像
            modifyFigureIdEvent(errorCode, data);
            break;
        case 40:
            queryFigureIdEvent(errorCode, data);
            break;
        case 41:
            modifyFigureIdStatusEvent(errorCode, data);
            break;
        case 44:
            protocol44Reserved(errorCode, data);
            break;
        case 45:
            checkIfRealIdEvent(errorCode, data);
            break;
        case 50:
            activateDeviceEvent(errorCode, data);
            break;
        case 51:
            // 根据Tag修改事件
            modifyEvtInfoByTagEvent(errorCode, data);
            break;
        case 52:
            // 根据Tag查询事件
            queryEvtInfoByTagEvent(errorCode, data);
            break;
        case 53:
            // 通用接口
            commonRequestEvent(errorCode, data);
            break;
        case 206:
            // 虚拟商品支付
            payOrderVirtualGoodsEvent(errorCode, data);
            break;
        case 207:
            // 实物商品支付
            payOrderRealGoodsEvent(errorCode, data);
            break;
        case 208:
            protocol208Event(errorCode, data);
            break;
        case 209:
            protocol209Event(errorCode, data);
            break;
        case 210:
            // 查询订单信息
            queryPayOrderInfoEvent(errorCode, data);
            break;
        case 211:
            // 查询支付配置
            queryPayConfEvent(errorCode, data);
            break;
        case 212:
            // 查询商户支付配置
            queryMchPayConfInfoEvent(errorCode, data);
            break;
        case 213:
            protocol213Event(errorCode, data);
            break;
        case 214:
            // 查询MGW信息
            queryMgwInfoEvent(errorCode, data);
            break;
        case 216:
            // 支付通用接口
            payCommonRequestEvent(errorCode, data);
            break;
        case 251:
            registerForMsgEvent(errorCode, data);
            break;
        case 252:
            protocol252Event(errorCode, data);
            break;
        case 253:
            protocol253Event(errorCode, data);
            break;
        case 254:
            protocol254Event(errorCode, data);
            break;
        // The six SDK log types share one handler, which switches on the type again to choose the
        // report key.
        case 59000:
        case 59001:
        case 59002:
        case 59003:
        case 59004:
        case 59005:
            dispatchSdkEvent(comLayerProtocolType, errorCode, data);
            break;
        default:
            break;
        }
    }

    /**
     * Protocol 1 is accepted and dropped.
     */
    private void onProtocol1(int errorCode, String data) {

    }

    /**
     * Adds the current user's login type to a successful login response.
     */
    private String appendLoginType(String data) {
        // Null or empty input returns an empty string, never null. With no current login info the
        // payload is returned as is. A missing LoginType defaults to 0, an existing LoginType in
        // the payload is overwritten, and a payload that is not a JSON object comes back unchanged
        // because data is reassigned only after put and toString succeed.
        if (CommonUtil.isNullOrEmpty(data))
            return "";

        String current = JJCoreManager.getInstance(context)
                .getCurrentUserLoginInfo();
        if (CommonUtil.isNullOrEmpty(current))
            return data;

        int lt = JsonUtils.getInt(current, "LoginType", 0);

        try {
            JSONObject jsonObject = new JSONObject(data);
            jsonObject.put("LoginType", lt);
            data = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    // No login info is cached, so no cost time is reported.
    private HashMap<String, Object> getCachedLoginInfo(String methodTag,
            boolean disconnect) {
        // Any non-null map returned here must hold a Boolean under haveStartTime and a String
        // under extInfo, plus a String under methodTag for the partner and SMS handlers, since the
        // login handlers cast those entries directly.
        return null;
    }

    /**
     * Receives the outer method tag and the sub-operation tag chosen from FuncID; it is the
     * closing hook of both common request handlers and does nothing.
     */
    private void onLoginResult(String methodTag, String loginTag) {
    }

    /**
     * Reports SDK log events; all but the close event carry the wifi strength.
     */
    private void dispatchSdkEvent(int type, int errorCode, String data) {
        // Only 59005 stores the response, and it stores the raw data before wrapping, so the saved
        // login response has no wifi field. The error code plays no part in any report. The
        // default leaves the key empty and reports nothing; onMsg sends only 59000 to 59005 here.
        String key = "";
        switch (type) {
        case 59000:
            key = "jjgamesdk_opensdk";
            data = LoginReporter.wrapWithWifiStrength(context, data);
            break;
        case 59005:
            LoginReporter.setLoginResponse(data);
            key = "jjgamesdk_login";
            data = LoginReporter.wrapWithWifiStrength(context, data);
            break;
        case 59003:
            key = "jjgamesdk_connect_addr";
            data = LoginReporter.wrapWithWifiStrength(context, data);
            break;
        case 59004:
            key = "jjgamesdk_connect_proxy";
            data = LoginReporter.wrapWithWifiStrength(context, data);
            break;
        case 59001:
            key = "jjgamesdk_close_sdk";
            break;
        case 59002:
            key = "jjgamesdk_testvelocity";
            data = LoginReporter.wrapWithWifiStrength(context, data);
            break;
        default:
            break;
        }
        if (!CommonUtil.isNullOrEmpty(key))
            LoginReporter.reportEvent(context, key, data);
    }

    @Override
    public void onConnectExceeded(int sasOrProxy) {
        Logger.error("JJCoreEventListener",
                "connectExceededRetryCountEvent connectType:" + sasOrProxy);
        String activate = (1 == sasOrProxy) ? "connect sas failed"
                : "connect proxy failed";
        String connectString = JsonUtils.pairToString("Moment", activate);
        String wifi = LoginReporter.wrapWithWifiStrength(context,
                connectString);
        LoginReporter.reportEvent(context, "jjgamesdk_on_connect_fail", wifi);
        RouterFacade.dispatchMessage(10002, 0, "");
    }

    @Override
    public void onTimeout(int sasOrProxy) {
        Logger.error("JJCoreEventListener", "timeoutEvent connectType:"
                + sasOrProxy);
    }

    @Override
    public void onDisconnect(int sasOrProxy) {
        Logger.error("JJCoreEventListener", "disconnectEvent connectType:"
                + sasOrProxy);
        String activate = (1 == sasOrProxy) ? "sas disconnect"
                : "proxy disconnect";
        String connectString = JsonUtils.pairToString("Moment", activate);
        String wifi = LoginReporter.wrapWithWifiStrength(context,
                connectString);
        LoginReporter.reportEvent(context, "jjgamesdk_on_disconnect", wifi);
        if (2 == sasOrProxy) {
            RouterFacade.dispatchMessage(10003, 0, "");
        }
    }

    /**
     * The router hears the response first, then MinorRegulator takes the same payload as its minor
     * login config, then the empty onCheckDone hook runs. The whole payload is written to the info
     * log.
     */
    private void uploadDeviceInfoEvent(int errorCode, String data) {
        Logger.info("JJCoreEventListener", "uploadDeviceInfoEvent errorCode:"
                + errorCode + ",data:" + data);
        RouterFacade.dispatchMessage(10052, errorCode, data);

        MinorRegulator regulator = MinorRegulator.getInstance(context);
        regulator.setMinorLoginConfig(data);

        onCheckDone(data);
    }

    private void onCheckDone(String data) {
    }

    // Hook called before a response is dispatched.
    private void onEventStart(String methodTag) {
    }

    // Hook called after a response is dispatched.
    private void onEventEnd(String methodTag) {
    }

    /**
     * No hooks; the payload is logged in full and relayed as 10053.
     */
    private void activateDeviceEvent(int errorCode, String data) {
        Logger.info("JJCoreEventListener", "activateDeviceEvent errorCode:"
                + errorCode + ",data:" + data);
        RouterFacade.dispatchMessage(10053, errorCode, data);
    }

    /**
     * Plain relay named after its router id; no hooks and no payload inspection.
     */
    private void relayEvent10123(int errorCode, String data) {
        RouterFacade.dispatchMessage(10123, errorCode, data);
    }

    private void relayEvent10130(int errorCode, String data) {
        RouterFacade.dispatchMessage(10130, errorCode, data);
    }

    /**
     * 帐号注册
     */
    private void registerEvent(int errorCode, String data) {
        String methodTag = "Register";
        onEventStart(methodTag);

        RouterFacade.dispatchMessage(10101, errorCode, data);

        onEventEnd(methodTag);
    }

    /**
     * 游客升级
     */
    private void upgradeGuestEvent(int errorCode, String data) {
        String methodTag = "UpgradeGuest";
        onEventStart(methodTag);

        RouterFacade.dispatchMessage(10102, errorCode, data);

        onEventEnd(methodTag);
    }

    /**
     * 游客登录
     */
    private void guestLoginEvent(int errorCode, String data) {
        // Guest, password and SSO login pass false as the disconnect flag and report cost time
        // under their own tag, unlike partner and SMS login.
        String methodTag = "GuestLogin";
        HashMap<String, Object> jjLoginInfo = getCachedLoginInfo(methodTag,
                false);
        Boolean haveStart = false;
        if (null != jjLoginInfo) {
            haveStart = (Boolean) jjLoginInfo.get("haveStartTime");
        }

        if (0 == errorCode)
            data = appendLoginType(data);
        RouterFacade.dispatchMessage(10104, errorCode, data);
        LoginReporter.reportLoginResult(context, errorCode, data);
        if (haveStart) {
            String extInfo = (String) jjLoginInfo.get("extInfo");
            CostTimeCollector.getInstance(context).reportCostTime(methodTag,
                    extInfo);
        }
    }

    /**
     * 密码登录
     */
    private void passwordLoginEvent(int errorCode, String data) {
        // Same flow as guest login under the PasswordLogin tag: LoginType added on success, shared
        // id 10104, then the login report.
        String methodTag = "PasswordLogin";
        HashMap<String, Object> jjLoginInfo = getCachedLoginInfo(methodTag,
                false);
        Boolean haveStart = false;
        if (null != jjLoginInfo) {
            haveStart = (Boolean) jjLoginInfo.get("haveStartTime");
        }

        if (0 == errorCode)
            data = appendLoginType(data);
        RouterFacade.dispatchMessage(10104, errorCode, data);
        LoginReporter.reportLoginResult(context, errorCode, data);
        if (haveStart) {
            String extInfo = (String) jjLoginInfo.get("extInfo");
            CostTimeCollector.getInstance(context).reportCostTime(methodTag,
                    extInfo);
        }
    }

    /**
     * sso登录
     */
    private void ssoLoginEvent(int errorCode, String data) {
        String methodTag = "SSOLogin";
        HashMap<String, Object> jjLoginInfo = getCachedLoginInfo(methodTag,
                false);
        Boolean haveStart = false;
        if (null != jjLoginInfo) {
            haveStart = (Boolean) jjLoginInfo.get("haveStartTime");
        }

        if (0 == errorCode)
            data = appendLoginType(data);
        RouterFacade.dispatchMessage(10104, errorCode, data);
        LoginReporter.reportLoginResult(context, errorCode, data);
        if (haveStart) {
            String extInfo = (String) jjLoginInfo.get("extInfo");
            CostTimeCollector.getInstance(context).reportCostTime(methodTag,
                    extInfo);
        }
    }

    /**
     * SMS登录
     */
    private void smsLoginEvent(int errorCode, String data) {
        // SMS login matches partner login: disconnect flag true and cost time reported under the
        // cached methodTag instead of SMSLogin.
        String methodTag = "SMSLogin";
        HashMap<String, Object> jjLoginInfo = getCachedLoginInfo(methodTag,
                true);
        Boolean haveStart = false;
        if (null != jjLoginInfo) {
            haveStart = (Boolean) jjLoginInfo.get("haveStartTime");
        }

        if (0 == errorCode)
            data = appendLoginType(data);
        RouterFacade.dispatchMessage(10104, errorCode, data);
        LoginReporter.reportLoginResult(context, errorCode, data);
        if (haveStart) {
            String extInfo = (String) jjLoginInfo.get("extInfo");
            String loginMethodTag = (String) jjLoginInfo.get("methodTag");
            CostTimeCollector.getInstance(context).reportCostTime(loginMethodTag,
                    extInfo);
        }
    }

    /**
     * SSO Token
     */
    private void getSsoTokenEvent(int errorCode, String data) {
        String methodTag = "GetSSOToken";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10107, errorCode, data);
        onEventEnd(methodTag);
    }

    /**
     * SSO Ticket
     */
    private void getSsoTicketEvent(int errorCode, String data) {
        String methodTag = "GetSSOTicket";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10108, errorCode, data);
        onEventEnd(methodTag);
    }

    private void modifyPasswordEvent(int errorCode, String data) {
        String methodTag = "ModifyPassword";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10109, errorCode, data);
        onEventEnd(methodTag);
    }

    private void resetPasswordEvent(int errorCode, String data) {
        String methodTag = "ResetPassword";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10110, errorCode, data);
        onEventEnd(methodTag);
    }

    /**
     * Forwards 10111 only when SmsActionType is present and non-zero, and then with an empty JSON
     * object rather than the kernel payload. Example: {"SmsActionType":2} dispatches 10111 with
     * {}; a missing or zero type is only logged.
     */
    private void getSmsCode(int errorCode, String data) {
        String methodTag = "GetSMSCode";
        onEventStart(methodTag);

        try {
            JSONObject mes = new JSONObject(data);
            int actionType = mes.optInt("SmsActionType", 0);
            if (0 == actionType) {
                Logger.error("JJCoreEventListener",
                        "getSMSCheckCodeEvent--actionType == 0");
            } else {
                RouterFacade.dispatchMessage(10111, errorCode,
                        new JSONObject().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("JJCoreEventListener", "getSMSCheckCodeEvent--e:"
                    + e.toString());
        }

        // Runs after the try, so the end hook fires even when the payload failed to parse and
        // nothing was dispatched.
        onEventEnd(methodTag);
    }

    private void queryBindMobile(int errorCode, String data) {
        String methodTag = "QueryBindMobile";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10112, errorCode, data);
        onEventEnd(methodTag);
    }

    /**
     * No hooks. AdviseType 1 or missing sends the full payload as 10113; any other value sends it
     * as 10114. Unparsable payloads are only logged and dispatch nothing.
     */
    private void getAdviseNickname(int errorCode, String data) {
        try {
            JSONObject mes = new JSONObject(data);
            int adviseType = mes.optInt("AdviseType", 1);
            if (1 == adviseType) {
                RouterFacade.dispatchMessage(10113, errorCode, data);
            } else {
                RouterFacade.dispatchMessage(10114, errorCode, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("JJCoreEventListener", "getAdviseNicknameEvent--e:"
                    + e.toString());
        }
    }

    private void bindPhoneNumber(int errorCode, String data) {
        String methodTag = "BindPhoneNumber";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10115, errorCode, data);
        onEventEnd(methodTag);
    }

    private void reserved27(int errorCode, String data) {

    }

    private void reserved28(int errorCode, String data) {

    }

    /**
     * 查询手机绑定信息
     */
    private void queryMobileBindInfo(int errorCode, String data) {
        String methodTag = "QueryMobileBindInfo";
        onEventStart(methodTag);
        try {
            JSONObject mes = new JSONObject(data);
            int mbType = mes.optInt("MobileBindInfoType", 1);
            // The type field is removed before forwarding so 10116 receivers get only the binding
            // fields. Example: {"MobileBindInfoType":1,"Mobile":"m"} dispatches 10116 with
            // {"Mobile":"m"}.
            mes.remove("MobileBindInfoType");

            // Type 2 dispatches 10117 with an empty object; any value other than 1 or 2 dispatches
            // nothing, though the end hook still runs.
            if (1 == mbType) {
                RouterFacade.dispatchMessage(10116, errorCode, mes.toString());
            }
            else if (2 == mbType) {
                RouterFacade.dispatchMessage(10117, errorCode,
                        new JSONObject().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("JJCoreEventListener",
                    "queryMobileBindInfoEvent--e:" + e.toString());
        }
        onEventEnd(methodTag);
    }

    private void queryAccountStatus(int errorCode, String data) {
        String methodTag = "QueryAccountStatus";
        onEventStart(methodTag);
        RouterFacade.dispatchMessage(10119, errorCode, data);
        onEventEnd(methodTag);
    }

    private void relayEvent10118(int errorCode, String data) {
        RouterFacade.dispatchMessage(10118, errorCode, data);
    }

    private void relayEvent10122(int errorCode, String data) {
        RouterFacade.dispatchMessage(10122, errorCode, data);
    }

    /**
     * Protocol 37 relays to 10133 without hooks, unlike the neighbouring real-name handlers for 34
     * and 36.
     */
    private void relayRealIdQuery(int errorCode, String data) {
        RouterFacade.dispatchMessage(10133, errorCode, data);
    }
}
