/*
 * Keeps accounts, a most-recent-first login list, the logged-in account, messages and pay
 * configuration in static fields, and answers each kernel call by parsing the request bytes as
 * JSON (malformed input gives an empty object) and pushing the reply at once through the
 * callback's OnNotifyMsg under a fixed protocol number. Most calls return 0 and carry success or
 * FAILED only in that reply. setSDKNotifyInterface must come before open and close, which call the
 * callback without a null check. init clears messages, the current account and pay configuration
 * but keeps accounts and the recent list.
 */
package cn.jj.stubs;

import cn.jj.www.jjopenplatformkernel.KernelEventCallback;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the native kernel JJGameSDK and the game platform server behind it, which cannot be
 * had here. stubs/native/kernel.c hands every KernelInterface native method to the static method
 * of the same name here. Requests are answered at once through the KernelEventCallback given to
 * setSDKNotifyInterface, with the protocol type the SDK expects and a reply computed from the
 * request and from the accounts, messages and pay configuration this server keeps in memory for
 * the life of the process. Passwords arrive encrypted with the platform's public key and are not
 * checked.
 */
public class KernelServer {

    /** The result code of a refused request; the SDK hands it on as 1001. */
    public static final int FAILED = 1;

    /** Seconds of play a day the server allows an account without real-name information. */
    public static int allowSeconds = 5400;
    /** Hours of the day between which such accounts may not play. */
    public static int restFromHour = 22;
    public static int restToHour = 8;

    /** The server the SDK pointed the kernel at ("host:port"), for test servers only. */
    public static String sasAddress = "";

    private static KernelEventCallback callback;
    private static boolean opened;
    private static String specialCode = "";
    private static String payConf = "";

    private static JSONObject users = new JSONObject();
    private static JSONArray recent = new JSONArray();
    private static JSONObject current;
    private static long loginTime;
    private static JSONArray messages = new JSONArray();
    private static int nextId = 100001;
    private static int nextMsgId = 1;

    private static JSONObject parse(byte[] request) {
        try {
            return new JSONObject(new String(request));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static JSONObject object(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static int reply(int pt, int result, Object data) {
        if (callback != null) {
            callback.OnNotifyMsg(pt, result, data == null ? null : data.toString().getBytes());
        }
        return 0;
    }

    /** Answers pt with FAILED when nobody is logged in. */
    private static boolean refusedWithoutLogin(int pt) {
        if (current == null) {
            reply(pt, FAILED, object("Reason", "not logged in"));
            return true;
        }
        return false;
    }

    private static JSONObject findUser(String key, String value) {
        JSONArray ids = users.names();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject user = users.optJSONObject(ids.optString(i));
            if (value.equals(user.optString(key))) {
                return user;
            }
        }
        return null;
    }

    /** An account under the id given, or under a new one for 0. */
    private static JSONObject newUser(int id, String loginName, String nickname) {
        id = id == 0 ? nextId++ : id;
        JSONObject user = object("UserID", id, "LoginName", loginName,
                "Nickname", nickname.isEmpty() ? "User" + id : nickname, "FigureID", 0, "Mobile", "");
        try {
            users.put(String.valueOf(id), user);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return user;
    }

    private static JSONObject userNamed(String loginName) {
        JSONObject user = findUser("LoginName", loginName);
        return user != null ? user : newUser(0, loginName, "");
    }

    /** Logs the user in, keeps it first in the recent list and answers the login. */
    private static int logIn(int pt, JSONObject user, int loginType) {
        try {
            current = user;
            user.put("LoginType", loginType);
            loginTime = System.currentTimeMillis();
            JSONArray list = new JSONArray().put(user.getInt("UserID"));
            for (int i = 0; i < recent.length(); i++) {
                if (recent.getInt(i) != user.getInt("UserID")) {
                    list.put(recent.getInt(i));
                }
            }
            recent = list;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return reply(pt, 0, object("UserID", user.optInt("UserID"), "Nickname", user.optString("Nickname"),
                "LoginName", user.optString("LoginName"), "FigureID", user.optInt("FigureID")));
    }

    private static byte[] bytes(Object text) {
        return text == null ? null : text.toString().getBytes();
    }

    // Setup and connection

    public static synchronized int init() {
        messages = new JSONArray();
        current = null;
        payConf = "";
        return 0;
    }

    public static synchronized void uninit() {
        callback = null;
    }

    public static synchronized int setSDKNotifyInterface(KernelEventCallback cb) {
        callback = cb;
        return 0;
    }

    public static int setLocalInfoSavePath(String path) {
        return 0;
    }

    public static int setTimeoutInfo(int timeout, int retry) {
        return 0;
    }

    public static int setReconnectionNum(int num) {
        return 0;
    }

    public static synchronized int setSasAddrInfo(String addr, short port) {
        sasAddress = addr + ":" + port;
        return 0;
    }

    public static int setSvrInfo(byte type) {
        return 0;
    }

    public static int setDeviceInfo(byte[] info) {
        return 0;
    }

    public static int importOldData(byte[] data) {
        return 0;
    }

    public static synchronized boolean isHaveSpcialCode() {
        return !specialCode.isEmpty();
    }

    public static synchronized int setSpcialCode(String code) {
        specialCode = code;
        return 0;
    }

    /**
     * Connects: reports the proxy connection and sends the server configuration, which carries
     * the minor-control switches and the addresses of the web pages.
     */
    public static synchronized int open() {
        opened = true;
        callback.OnNotifyConnectSuccess(2);
        return reply(6, 0, object("aa_popup_when_exceed_time", true, "aa_et_start_tip_to_end", 10,
                "aa_et_tip_interval", 5, "aa_guide_setrealid", true,
                "reward_page_url", "https://m.platform.example/reward",
                "submission_page_url", "https://m.platform.example/submission"));
    }

    public static synchronized boolean isOpen() {
        return opened;
    }

    public static synchronized void close() {
        if (opened) {
            opened = false;
            callback.OnNotifyDisconnect(2);
        }
    }

    public static synchronized int activateDevice(byte[] request) {
        return reply(50, 0, parse(request));
    }

    public static int uploadExcpInfo(byte[] info) {
        return 0;
    }

    // Accounts

    /** 1 guest, 2 login name and password, 3 SSO token, 4 phone number and SMS code. */
    public static synchronized int login(byte type, byte[] request) {
        JSONObject req = parse(request);
        switch (type) {
        case 1:
            JSONObject guest = newUser(0, "", "");
            try {
                guest.put("LoginName", "guest" + guest.getInt("UserID"));
                guest.put("Guest", true);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return logIn(9, guest, 1);
        case 2:
            return logIn(10, userNamed(req.optString("LoginName")), 2);
        case 3:
            JSONObject user = users.optJSONObject(req.optString("UserID"));
            return logIn(11, user != null ? user : newUser(req.optInt("UserID"), "sso" + req.optInt("UserID"), ""), 3);
        case 4:
            JSONObject phoneUser = findUser("Mobile", req.optString("Mobile"));
            return logIn(12, phoneUser != null ? phoneUser : userNamed(req.optString("Mobile")), 4);
        default:
            return 9;
        }
    }

    public static synchronized int allPartnerUserLogin(byte[] request) {
        JSONObject req = parse(request);
        return logIn(38, userNamed(req.optString("PartnerType") + "_" + req.optString("TokenID")), 5);
    }

    public static synchronized int loginWithRecentUserID(int uid) {
        JSONObject user = users.optJSONObject(String.valueOf(uid));
        if (user == null) {
            return reply(10, FAILED, object("UserID", uid));
        }
        return logIn(10, user, user.optInt("LoginType", 2));
    }

    public static synchronized int autoLogin() {
        if (recent.length() == 0) {
            return reply(10, FAILED, object("Reason", "no recent user"));
        }
        return loginWithRecentUserID(recent.optInt(0));
    }

    public static synchronized int logout() {
        current = null;
        return 0;
    }

    public static synchronized boolean IsLogin() {
        return current != null;
    }

    public static synchronized byte[] getCurrentUserLoginInfo() {
        return bytes(current);
    }

    public static synchronized byte[] getRecentUserLoginInfoList(int max) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < recent.length() && i < max; i++) {
            JSONObject user = users.optJSONObject(recent.optString(i));
            list.put(object("UserID", user.optInt("UserID"), "LoginName", user.optString("LoginName"),
                    "Nickname", user.optString("Nickname")));
        }
        return bytes(list);
    }

    public static synchronized int removeUserFromRecentListByUid(int uid) {
        for (int i = 0; i < recent.length(); i++) {
            if (recent.optInt(i) == uid) {
                recent.remove(i);
                return 0;
            }
        }
        return FAILED;
    }

    public static synchronized int register(byte[] request) {
        JSONObject req = parse(request);
        String name = req.optString("LoginName");
        if (findUser("LoginName", name) != null) {
            return reply(7, FAILED, object("LoginName", name, "Reason", "name taken"));
        }
        JSONObject user = newUser(0, name, req.optString("Nickname"));
        return reply(7, 0, object("UserID", user.optInt("UserID"), "LoginName", name,
                "Nickname", user.optString("Nickname")));
    }

    public static synchronized int upgradeRegister(byte[] request) {
        if (refusedWithoutLogin(8)) {
            return 0;
        }
        JSONObject req = parse(request);
        if (!current.optBoolean("Guest")) {
            return reply(8, FAILED, object("Reason", "not a guest"));
        }
        try {
            current.put("LoginName", req.optString("Mobile"));
            current.put("Mobile", req.optString("Mobile"));
            current.remove("Guest");
            if (req.has("Nickname")) {
                current.put("Nickname", req.optString("Nickname"));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return reply(8, 0, object("UserID", current.optInt("UserID"), "LoginName", current.optString("LoginName")));
    }

    public static synchronized int modifyPassword(byte[] request) {
        if (refusedWithoutLogin(21)) {
            return 0;
        }
        return reply(21, 0, object("UserID", current.optInt("UserID")));
    }

    public static synchronized int resetPassword(byte[] request) {
        return reply(22, 0, object("LoginName", parse(request).optString("LoginName")));
    }

    public static synchronized int getSMSCheckCode(byte[] request) {
        JSONObject req = parse(request);
        return reply(23, 0, object("SmsActionType", req.optInt("SmsActionType"), "Param", req.optString("Param")));
    }

    public static synchronized int queryBindMobile(byte[] request) {
        String name = parse(request).optString("LoginName");
        JSONObject user = name.isEmpty() ? current : findUser("LoginName", name);
        if (user == null) {
            return reply(24, FAILED, object("LoginName", name));
        }
        return reply(24, 0, object("LoginName", user.optString("LoginName"), "Mobile", user.optString("Mobile")));
    }

    public static synchronized int bindMobile(byte[] request) {
        if (refusedWithoutLogin(26)) {
            return 0;
        }
        try {
            current.put("Mobile", parse(request).optString("Mobile"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return reply(26, 0, object("Mobile", current.optString("Mobile")));
    }

    /**
     * Type 1: is the number taken by an account; type 2: has the current account a password,
     * answered by the result code, FAILED where it has none.
     */
    public static synchronized int queryMobileBindInfo(byte[] request) {
        JSONObject req = parse(request);
        int type = req.optInt("MobileBindInfoType");
        String number = req.optString("Param");
        boolean taken = findUser("Mobile", number) != null || findUser("LoginName", number) != null;
        boolean noPassword = type == 2 && (current == null || current.optBoolean("Guest"));
        return reply(29, noPassword ? FAILED : 0, object("MobileBindInfoType", type, "Param", number,
                "IsOccupied", taken));
    }

    public static synchronized int getAdviseNickname(byte[] request) {
        JSONObject req = parse(request);
        int type = req.optInt("AdviseType", 1);
        if (type == 1) {
            String base = current == null ? "Player" : current.optString("Nickname");
            return reply(25, 0, object("AdviseType", 1,
                    "NicknameList", new JSONArray().put(base + "1").put(base + "2").put(base + "3")));
        }
        String nickname = req.optString("Nickname");
        return reply(25, 0, object("AdviseType", type, "Nickname", nickname,
                "Available", findUser("Nickname", nickname) == null));
    }

    public static synchronized int checkName(byte[] request) {
        String name = parse(request).optString("Name");
        return reply(156, 0, object("Name", name, "Available", findUser("Nickname", name) == null));
    }

    public static synchronized int queryNicknameModifyCondition() {
        if (refusedWithoutLogin(30)) {
            return 0;
        }
        return reply(30, 0, object("UserID", current.optInt("UserID"), "CanModify", true));
    }

    public static synchronized int modifyNickname(byte[] request) {
        if (refusedWithoutLogin(31)) {
            return 0;
        }
        String nickname = parse(request).optString("NewNickName");
        if (findUser("Nickname", nickname) != null) {
            return reply(31, FAILED, object("NewNickName", nickname, "Reason", "nickname taken"));
        }
        try {
            current.put("Nickname", nickname);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return reply(31, 0, object("NewNickName", nickname));
    }

    public static synchronized int modifyFigureID(byte[] request) {
        if (refusedWithoutLogin(39)) {
            return 0;
        }
        try {
            current.put("FigureID", parse(request).optInt("FigureID"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return reply(39, 0, object("FigureID", current.optInt("FigureID")));
    }

    public static synchronized byte[] buildHeadImgUrl(int figureID) {
        return bytes("https://img.platform.example/figure/" + figureID + ".png");
    }

    public static synchronized int getAccountState() {
        if (refusedWithoutLogin(32)) {
            return 0;
        }
        return reply(32, 0, object("UserID", current.optInt("UserID"), "AccountState", 0,
                "IsGuest", current.optBoolean("Guest")));
    }

    public static synchronized int getRealIDInfo(byte[] request) {
        if (refusedWithoutLogin(34)) {
            return 0;
        }
        return reply(34, 0, object("IDCardType", parse(request).optInt("IDCardType"),
                "HasRealID", current.optBoolean("RealID")));
    }

    /** The name and card arrive encrypted for the platform: the account is only marked as set. */
    public static synchronized int setRealIDInfo(byte[] request) {
        if (refusedWithoutLogin(36)) {
            return 0;
        }
        try {
            current.put("RealID", true);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return reply(36, 0, object("BizSrc", parse(request).optInt("BizSrc")));
    }

    public static synchronized int checkIfNeedRealID(byte[] request) {
        if (refusedWithoutLogin(45)) {
            return 0;
        }
        return reply(45, 0, object("BizSrc", parse(request).optInt("BizSrc"),
                "NeedRealID", !current.optBoolean("RealID")));
    }

    // Tokens

    public static synchronized int getRequestToken(byte[] request) {
        if (refusedWithoutLogin(19)) {
            return 0;
        }
        return reply(19, 0, object("AppKey", parse(request).optString("AppKey"),
                "UserID", current.optInt("UserID"), "Token", UUID.randomUUID().toString()));
    }

    public static synchronized int getTicket() {
        if (refusedWithoutLogin(20)) {
            return 0;
        }
        return reply(20, 0, object("UserID", current.optInt("UserID"), "Ticket", UUID.randomUUID().toString()));
    }

    public static synchronized int getAOSToken() {
        if (refusedWithoutLogin(106)) {
            return 0;
        }
        return reply(106, 0, object("UserID", current.optInt("UserID"), "OIDToken", UUID.randomUUID().toString()));
    }

    // Common requests, finance and goods

    public static synchronized int commonRequest(byte[] request) {
        JSONObject req = parse(request);
        int funcId = req.optInt("FuncID");
        if (req.optBoolean("IsNeedLogin") && current == null) {
            return reply(53, FAILED, object("FuncID", funcId, "Resp", ""));
        }
        JSONObject payload;
        try {
            payload = new JSONObject(req.optString("Payload", "{}"));
        } catch (JSONException e) {
            payload = new JSONObject();
        }
        Object resp;
        switch (funcId) {
        case 10001:
            resp = object("AppCommodityList", goods());
            break;
        case 10002:
            resp = object("UserID", current.optInt("UserID"), "CommodityLimitList", new JSONArray());
            break;
        case 10006:
            resp = object("UserID", current.optInt("UserID"), "Sex", current.optInt("Sex"));
            break;
        case 10007:
            resp = object("AppBiz", payload.optString("AppBiz"));
            break;
        case 10011:
            resp = onlineTimeConditions();
            break;
        case 10012:
            resp = payload;
            break;
        default:
            return reply(53, FAILED, object("FuncID", funcId, "Resp", ""));
        }
        return reply(53, 0, object("FuncID", funcId, "Resp", resp));
    }

    /** What MinorRegulator.applyRestRules reads, for the current account. */
    private static JSONObject onlineTimeConditions() {
        boolean realId = current.optBoolean("RealID");
        int online = (int) ((System.currentTimeMillis() - loginTime) / 1000);
        return object("is_realauth", realId ? 1 : 0, "trial_status", realId ? 1 : 0, "is_nonage", 0,
                "online_time", online, "allow_time", allowSeconds, "trial_allow_time", allowSeconds,
                "rest_online_time", Math.max(0, allowSeconds - online), "rest_online_time_type", 2,
                "sys_time", System.currentTimeMillis() / 1000, "btime_hour", restFromHour, "etime_hour", restToHour);
    }

    /** Every queried item of the account, with nothing in it yet. */
    public static synchronized int queryMGWInfo(byte[] request) {
        if (refusedWithoutLogin(214)) {
            return 0;
        }
        JSONObject req = parse(request);
        JSONArray items = req.optJSONArray("QueryItemList");
        JSONArray result = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            result.put(object("QueryType", item.optInt("QueryType"), "ItemID", item.optInt("ItemID"), "Amount", 0));
        }
        return reply(214, 0, object("UserID", current.optInt("UserID"),
                "MoneyAccType", req.optInt("MoneyAccType"), "QueryItemList", result));
    }

    /** The pay methods this server sells through, from payconf.json beside this class. */
    private static JSONArray payMethods() {
        try {
            java.io.InputStream in = KernelServer.class.getResourceAsStream("payconf.json");
            byte[] data = new byte[in.available()];
            new java.io.DataInputStream(in).readFully(data);
            in.close();
            return new JSONArray(new String(data, "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("payconf.json", e);
        }
    }

    /** The goods table of the first pay method. */
    private static JSONArray goods() {
        return payMethods().optJSONObject(0).optJSONArray("QuotationTable").optJSONObject(0).optJSONArray("GoodsTable");
    }

    public static synchronized int queryPayConfInfo(byte[] request) {
        JSONObject req = parse(request);
        payConf = payMethods().toString();
        return reply(211, 0, object("PayVersion", req.optInt("PayVersion"), "MarketID", req.optInt("MarketID"),
                "PayConf", payConf));
    }

    public static synchronized boolean isExistPayConfInfo() {
        return !payConf.isEmpty();
    }

    public static synchronized byte[] getPayConfInfo() {
        return bytes(object("PayConf", payConf));
    }

    /**
     * Places an order for goods the pay configuration sells through the order's channel, and
     * answers what that channel needs: an Alipay order string (1025), WeChat's pay request
     * (1035 with PayChannelPattern 1, SubmitType "1") or an H5 page and its domain (1035
     * otherwise), or the order alone for any other channel.
     */
    public static synchronized int excPayOrderForVirtualGoods(byte[] request) {
        if (refusedWithoutLogin(206)) {
            return 0;
        }
        JSONObject req = parse(request);
        int channel = req.optInt("PayChannelID");
        JSONObject goods = null;
        for (int i = 0; !payConf.isEmpty() && i < payMethods().length(); i++) {
            JSONObject method = payMethods().optJSONObject(i);
            JSONArray table = method.optJSONArray("QuotationTable").optJSONObject(0).optJSONArray("GoodsTable");
            for (int j = 0; method.optInt("PayMethodID") == req.optInt("PayMethodID") && j < table.length(); j++) {
                if (table.optJSONObject(j).optInt("GoodsID") == req.optInt("GoodsID")
                        && table.optJSONObject(j).optInt("PayChannelID") == channel) {
                    goods = table.optJSONObject(j);
                }
            }
        }
        if (goods == null) {
            return reply(206, FAILED, object("GoodsID", req.optInt("GoodsID"), "Reason", "not on sale"));
        }
        String order = "JJ" + System.currentTimeMillis() + nextId++;
        String submitType = "0";
        String payInfo = "order=" + order;
        if (channel == 1025) {
            payInfo = "out_trade_no=" + order + "&subject=" + goods.optString("GoodsName")
                    + "&total_amount=" + goods.optInt("MoneyAmount") / 100.0 + "&seller_id=platform";
        } else if (channel == 1035 && req.optInt("PayChannelPattern") == 1) {
            submitType = "1";
            payInfo = "appid=wxplatform&partnerid=1900000109&prepayid=" + order + "&noncestr=" + UUID.randomUUID()
                    + "&timestamp=" + System.currentTimeMillis() / 1000 + "&package=Sign=WXPay&signType=MD5&sign=" + order.hashCode();
        } else if (channel == 1035) {
            payInfo = "https://pay.platform.example/h5?order=" + order + "&pay_domain=https://pay.platform.example";
        }
        return reply(206, 0, object("JJOrder", order, "PayChannelID", channel, "PayInfo", payInfo,
                "SubmitType", submitType));
    }

    // Messages

    /** Registers the receiver and pushes it a greeting for its game section. */
    public static synchronized int regMsgRecv(byte[] request) {
        JSONObject req = parse(request);
        reply(251, 0, req);
        JSONObject message = object("MsgID", nextMsgId++, "GameSection", req.optInt("GameSection"),
                "Title", "Welcome", "Content", "Welcome to game " + req.optInt("GameSection"), "ReadR", 0);
        messages.put(message);
        return reply(253, 0, message);
    }

    private static JSONObject message(int msgId) {
        for (int i = 0; i < messages.length(); i++) {
            if (messages.optJSONObject(i).optInt("MsgID") == msgId) {
                return messages.optJSONObject(i);
            }
        }
        return null;
    }

    public static synchronized int sendMsgReceipt(byte[] request) {
        JSONObject req = parse(request);
        JSONObject message = message(req.optInt("MsgID"));
        if (message == null) {
            return reply(252, FAILED, req);
        }
        try {
            message.put("ReadR", req.optInt("ReadR", message.optInt("ReadR")));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        reply(252, 0, req);
        return reply(254, 0, object("MsgID", message.optInt("MsgID"), "ReadR", message.optInt("ReadR")));
    }

    public static synchronized int notifySDKMsgReaded(int msgId) {
        JSONObject message = message(msgId);
        if (message == null) {
            return FAILED;
        }
        try {
            message.put("ReadR", 1);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return 0;
    }

    /** 1 every message, 2 the unread ones, 3 the read ones. */
    public static synchronized byte[] queryMsg(int type) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            boolean read = message.optInt("ReadR") != 0;
            if (type == 1 || (type == 2 && !read) || (type == 3 && read)) {
                list.put(message);
            }
        }
        return bytes(list);
    }

    /** DeleteType 1 deletes every message, 2 those of MsgIDList. */
    public static synchronized int deleteMsg(byte[] request) {
        JSONObject req = parse(request);
        JSONArray ids = req.optJSONArray("MsgIDList");
        JSONArray kept = new JSONArray();
        for (int i = 0; req.optInt("DeleteType") == 2 && i < messages.length(); i++) {
            boolean listed = false;
            for (int j = 0; ids != null && j < ids.length(); j++) {
                listed |= ids.optInt(j) == messages.optJSONObject(i).optInt("MsgID");
            }
            if (!listed) {
                kept.put(messages.optJSONObject(i));
            }
        }
        messages = kept;
        return 0;
    }
}
