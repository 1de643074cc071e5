/*
 * Sends a token issued by a partner to the platform's partner login and, once the request is
 * accepted, listens for the reply and passes its code and data on as account message 4. Subclasses
 * are singletons that set only the partner type; the context and partner type are fixed by the
 * constructor.
 */
package cn.jj.account;

import android.content.Context;

import cn.jj.callback.JJCoreManager;
import cn.jj.router.IGeneralCallback;
import cn.jj.router.RouterFacade;
import cn.jj.util.CommonUtil;
import cn.jj.util.JsonUtils;
import cn.jj.util.model.StringPair;

/**
 * 第三方账号登录: the token a partner SDK gave is sent through the platform's partner login, and
 * its result (10104) is forwarded as the account result 4, as the other logins do.
 */
public class PartnerLoginManager {

    private Context context = null;

    private String partnerType = "";

    protected PartnerLoginManager(Context cxt, String partnerType) {
        this.context = cxt;
        this.partnerType = partnerType;
    }

    /**
     * @param tokenID   第三方登录返回的 TokenID 字符串
     * @param type      第三方类型
     * @return          0 表示登录请求发送成功, 5 TokenID 为空
     */
    public int login(String tokenID, int type) {
        if (CommonUtil.isNullOrEmpty(tokenID)) {
            return 5;
        }
        // All three values go into the JSON as strings; for example, a type of 2 is sent as "2".
        String param = JsonUtils.pairsToString(new StringPair("PartnerType", partnerType),
                new StringPair("TokenID", tokenID), new StringPair("Type", String.valueOf(type)));
        int ret = JJCoreManager.getInstance(context).loginWithPartnerUser(param);
        if (0 == ret) {
            // The listener is registered only when the request went out with ret 0; any other code
            // is returned and no listener is added.
            RouterFacade.addCallback(10104, new IGeneralCallback() {
                @Override
                public void onMsgResp(int errCode, String paramJson) {
                    RouterFacade.dispatchMessage(4, errCode, paramJson);
                }
            }, true);
        }
        return ret;
    }
}
