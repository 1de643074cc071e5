package cn.jj.combplat;

import android.content.Context;

import cn.jj.analytics.utils.FileUtils;
import cn.jj.util.CommonUtil;
import cn.jj.util.DeviceInfo;
import cn.jj.util.Md5Utils;
import cn.jj.util.PackageUtils;
import cn.jj.util.PrefsUtil;
import cn.jj.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects user info and specialcode.
 */
public class UserInfoCollector {

    private Context context = null;

    /**
     * @param ctx Android context.
     */
    private UserInfoCollector(Context ctx){
        context = ctx;
    }

    // maps the stored login type code to the reported login type
    private int mapLoginType(int code){
        int loginType;
        switch(code){
            case 0:
                loginType = 1;
                break;
            case 1:
                loginType = 4;
                break;
            case 2:
                loginType = 2;
                break;
            case 4:
                loginType = 3;
                break;
            default:
                loginType = 1;
                break;
        }
        return loginType;
    }

    private static UserInfoCollector instance = null;

    /**
     * A null context returns null and creates nothing. The first non-null context is kept from
     * then on.
     */
    public static UserInfoCollector getInstance(Context ctx){
        if(ctx == null){
            return null;
        }
        if(instance == null){
            instance = new UserInfoCollector(ctx);
        }
        return instance;
    }

    /**
     * Returns false when no user id is stored (0). If "user.login.type" is absent, the fallback is
     * 0 when user.type is 0 and 2 otherwise. Example: user.type 0 gives 0, which maps to 1.
     * user.type 1 gives 2, which maps to 2.
     */
    private boolean fillLoginInfo(JSONObject j){
        if(j == null){
            return false;
        }
        int userId = PrefsUtil.getInt2(context, "cn.jj.jjgamesdk.user.data", "user.id", 0);
        if(userId == 0){
            return false;
        }
        int loginType = PrefsUtil.getInt2(context, "cn.jj.jjgamesdk.user.data", "user.type", 1);
        int tmp = 2;
        if(loginType == 0){
            tmp = 0;
        }
        loginType = PrefsUtil.getInt2(context, "cn.jj.jjgamesdk.user.data", "user.login.type", tmp);
        loginType = this.mapLoginType(loginType);
        String nickname = PrefsUtil.getString2(context, "cn.jj.jjgamesdk.user.data", "user.nick.name", "");
        String userName = PrefsUtil.getString2(context, "cn.jj.jjgamesdk.user.data", "user.login.name", "");
        String password = PrefsUtil.getString2(context, "cn.jj.jjgamesdk.user.data", "user.login.pw", "");
        // An empty password stays "". Only a non-empty one is RSA-encrypted.
        if(!CommonUtil.isNullOrEmpty(password)){
            password = CryptoKeys.rsaEncrypt(password);
        }
        try{
            j.put("LoginType", loginType);
            j.put("LoginName", userName);
            j.put("Password", password);
            j.put("UserID", userId);
            j.put("Nickname", nickname);
        }catch(JSONException e){
            e.printStackTrace();
        }

        {
            // Split with StringUtil's delimiter, which getUserInfoJson sets just before this runs.
            // Blank names are skipped. Each entry carries an empty Password and Nickname.
            String recentUserInfoList = PrefsUtil.getString2(context, "cn.jj.jjgamesdk.user.data", "user.login.last.names", "");
            if(!CommonUtil.isNullOrEmpty(recentUserInfoList)){
                JSONArray rkl = new JSONArray();
                ArrayList<String> keys = StringUtil.split(recentUserInfoList);
                int len = keys.size();
                try{
                    for(int i = 0; i < len; i++){
                        JSONObject item = new JSONObject();
                        String s = keys.get(i);
                        if(!CommonUtil.isNullOrEmpty(s)){
                            item.put("LoginName", s);
                            item.put("Password", "");
                            item.put("Nickname", "");
                            rkl.put(item);
                        }
                    }
                    j.put("RecentUserInfo", rkl);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }
        return true;
    }


    /**
     * Points inside the app-private directory "cn.jj.combplatlib", followed by the subfolder
     * "combplatlib".
     */
    private String getLoginDirPath(Context ctx){
        String dataDirPath;

        File pDir = ctx.getDir("cn.jj.combplatlib", Context.MODE_PRIVATE);
        dataDirPath = pDir.getAbsolutePath() + "/" + "combplatlib";

        return dataDirPath;
    }

    /**
     * Fill user info from v2.
     * @param j0 JSONObject to fill.
     * @return true if filled.
     */
    private boolean fillTempUserInfoV2(JSONObject j0){
        CryptoKeys.prepareKeyB(context);
        if(j0 == null){
            return false;
        }
        int userId = PrefsUtil.getInt2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info5", 0);
        if(userId == 0){
            return false;
        }
        int loginType = PrefsUtil.getInt2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info6", 1);
        int tmp = 2;
        if(loginType == 0){
            tmp = 0;
        }
        loginType = PrefsUtil.getInt2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info7", tmp);
        loginType = this.mapLoginType(loginType);

        String nickname = PrefsUtil.getString2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info2", "");

        String userName = PrefsUtil.getString2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info4", "");
        if(!CommonUtil.isNullOrEmpty(userName)){
            userName = CryptoKeys.transformWithKeyB(userName);
        }

        String password = PrefsUtil.getString2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info3", "");

        try{
            j0.put("LoginType", loginType);
            j0.put("LoginName", userName);
            j0.put("Password", password);
            j0.put("UserID", userId);
            j0.put("Nickname", nickname);
        }catch(JSONException e){
            e.printStackTrace();
        }


        String ods = PrefsUtil.getString2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info1", "");
        if(!CommonUtil.isNullOrEmpty(ods)){
            try{
                JSONArray jal = new JSONArray(ods);
                JSONArray j2 = new JSONArray();
                int len = jal.length();
                for(int i = 0; i < len; i++){
                    JSONObject oj = jal.optJSONObject(i);
                    String encOdsName = oj.optString("rkl1", "");
                    if(CommonUtil.isNullOrEmpty(encOdsName)){
                        continue;
                    }
                    JSONObject j3 = new JSONObject();
                    j3.put("LoginName", CryptoKeys.transformWithKeyB(encOdsName));
                    j3.put("Password", oj.optString("rkl2", ""));
                    j3.put("Nickname", oj.optString("rkl3", ""));
                    j2.put(j3);
                }
                // RecentUserInfo is added only when at least one stored entry has a login name.
                if(j2.length() > 0){
                    j0.put("RecentUserInfo", j2);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return true;
    }



    /**
     * Fill user info from v3.
     * @param j0 JSONObject to fill.
     * @return true if filled.
     */
    private boolean fillTempUserInfoV3(JSONObject j0){
        if(j0 == null){
            return false;
        }
        int userId = PrefsUtil.getInt2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info5", 0);
        if(userId == 0){
            return false;
        }
        int loginType = PrefsUtil.getInt2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info6", 1);
        int tmp = 2;
        if(loginType == 0){
            tmp = 0;
        }
        loginType = PrefsUtil.getInt2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info7", tmp);
        loginType = this.mapLoginType(loginType);

        String nickname = PrefsUtil.getString2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info2", "");

        String userName = PrefsUtil.getString2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info4", "");
        if(!CommonUtil.isNullOrEmpty(userName)){
            userName = CryptoKeys.transformWithKeyA(userName);
        }

        String password = PrefsUtil.getString2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info3", "");

        try{
            j0.put("LoginType", loginType);
            j0.put("LoginName", userName);
            j0.put("Password", password);
            j0.put("UserID", userId);
            j0.put("Nickname", nickname);
        }catch(JSONException e){
            e.printStackTrace();
        }

        String ods = PrefsUtil.getString2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info1", "");
        if(!CommonUtil.isNullOrEmpty(ods)) {
            try {
                JSONArray jal = new JSONArray(ods);
                JSONArray j2 = new JSONArray();
                int len = jal.length();
                for (int i = 0; i < len; i++) {
                    JSONObject oj = jal.optJSONObject(i);
                    String encOdsName = oj.optString("rkl1", "");
                    if (CommonUtil.isNullOrEmpty(encOdsName)) {
                        continue;
                    }
                    JSONObject j3 = new JSONObject();
                    j3.put("LoginName", CryptoKeys.transformWithKeyA(encOdsName));
                    j3.put("Password", oj.optString("rkl2", ""));
                    j3.put("Nickname", oj.optString("rkl3", ""));
                    j2.put(j3);
                }
                if (j2.length() > 0) {
                    j0.put("RecentUserInfo", j2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Prefers the private data directory and falls back to the library directory. If neither
     * exists, no tokens are added.
     */
    private void fillAccessTokens(JSONObject j){
        DbHelper helper = new DbHelper();
        helper.setConfig(1, true);
        String libDir = StoragePaths.getLibDir(context);
        String dataDir = this.getLoginDirPath(context);
        if(FileUtils.fileExists(dataDir)){
            helper.open(dataDir);
        }else if(FileUtils.fileExists(libDir)){
            helper.open(libDir);
        }else{
            return;
        }
        Map<String,DbHelper.UserConf> userConfigs = helper.loadUserConfigs(context.getPackageName());
        // The int UserID put by the fill methods reads back as its decimal text. Example: 123
        // becomes "123", which is the key looked up in the loaded configs.
        String userId = j.optString("UserID", "");
        if(null == userConfigs || !userConfigs.containsKey(userId)){
            return;
        }
        DbHelper.UserConf conf = userConfigs.get(userId);
        try{
            j.put("AccessToken", conf.accToken);
            j.put("RefreshToken", conf.refToken);
            j.put("AccessTokenExpires", conf.accExpires);
            j.put("RefreshTokenExpires", conf.refExpires);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Fill specialcode field.
     * @param j parent JSONObject.
     * @return true if added.
     */
    private boolean fillSpecialCode(JSONObject j){
        if(j == null){
            return false;
        }
        String spcId = PrefsUtil.getString2(context, "cn.jj.commoncltuser.spc", "spc_key", "");
        if(CommonUtil.isNullOrEmpty(spcId)){
            return false;
        }
        try{
            j.put("SpcialCode", spcId);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Collect user info json.
     * @return userinfo json string.
     */
    public String getUserInfoJson(){
        String prefsPath = PackageUtils.getPrefsPath(context, "cn.jj.jjgamesdk.user.data");
        boolean isExist = FileUtils.fileExists(prefsPath);
        if(!isExist){
            return "";
        }

        JSONObject j = new JSONObject();
        boolean needFillToken = false;

        int k5 = PrefsUtil.getInt2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info8", 1);
        if(1 == k5){
            // Must run before fillLoginInfo, which splits the recent names with this delimiter.
            StringUtil.setDelimiter("<->");
            needFillToken = this.fillLoginInfo(j);
        }else if(2 == k5){
            needFillToken = this.fillTempUserInfoV2(j);
        }else if(3 == k5){
            needFillToken = this.fillTempUserInfoV3(j);
        }else{
            return "";
        }
        // Tokens are looked up only when a user id was found. The special code is added either
        // way.
        if(needFillToken){
            this.fillAccessTokens(j);
        }
        this.fillSpecialCode(j);

        // mark the stored user data as already collected
        PrefsUtil.putInt2(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info8", 4);
        if(j.length() > 0){
            return j.toString();
        }
        return "";
    }

    /**
     * Generate SDK device ID.
     * @return device id string.
     */
    public String generateDeviceId(){
        // When both ids are empty, a random UUID is used, so the result differs on every call.
        // Otherwise it is built from the MD5 of each id. The hardware id is uppercased with the
        // default locale, so the result can depend on the device locale.
        String sId = DeviceInfo.getDeviceId(context);
        String for3X = DeviceInfo.getHardwareId(context);
        String devId;
        if(CommonUtil.isNullOrEmpty(sId) && CommonUtil.isNullOrEmpty(for3X)){
            devId = "JJ002_Android_SDK" + UUID.randomUUID().toString();
        }else{
            devId = "JJ002_Android" + Md5Utils.md5(sId) + Md5Utils.md5(for3X.toUpperCase(Locale.getDefault()));
        }
        return devId;
    }

}
