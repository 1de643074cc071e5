/*
 * Reads the login data kept in the "cn.jj.jjgamesdk.user.data" preferences and returns it as one
 * JSON string, and also builds a device id. getUserInfoJson picks one of three key layouts by the
 * version stored under "user.extend.temp.info8": layout 1 uses plain keys and RSA-encrypts the
 * password, while layouts 2 and 3 use the "user.extend.temp" keys and decrypt login names with key
 * B or key A of CryptoKeys. When a user id is found, tokens for it are added from a DbHelper
 * store; the special code is then added and the version set to 4, which later calls treat as
 * nothing to return. The instance is a singleton that keeps the first context.
 */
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

    /**
     * The context kept from the first getInstance call; every preference and file lookup uses it.
     */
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
        // Stored codes 0, 1, 2 and 4 map to 1, 4, 2 and 3; any other code, including 3, maps to 1.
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
     * A null context yields null without creating the instance; otherwise the first non-null
     * context is kept for good.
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

    private boolean fillLoginInfo(JSONObject userInfo){
        if(userInfo == null){
            return false;
        }
        int userId = PrefsUtil.getInt(context, "cn.jj.jjgamesdk.user.data", "user.id", 0);
        // A stored id of 0, which includes an absent key, means no user: nothing is added and the
        // caller skips the token lookup.
        if(userId == 0){
            return false;
        }
        // The account type chooses the default login type: type 0 with no stored login type gives
        // 0, mapped to 1, while any other type gives 2, mapped to 2.
        int loginType = PrefsUtil.getInt(context, "cn.jj.jjgamesdk.user.data", "user.type", 1);
        int defaultLoginType = 2;
        if(loginType == 0){
            defaultLoginType = 0;
        }
        loginType = PrefsUtil.getInt(context, "cn.jj.jjgamesdk.user.data", "user.login.type", defaultLoginType);
        loginType = this.mapLoginType(loginType);
        String nickname = PrefsUtil.getString(context, "cn.jj.jjgamesdk.user.data", "user.nick.name", "");
        String userName = PrefsUtil.getString(context, "cn.jj.jjgamesdk.user.data", "user.login.name", "");
        String password = PrefsUtil.getString(context, "cn.jj.jjgamesdk.user.data", "user.login.pw", "");
        // Only a non-empty password is RSA-encrypted; an empty one is sent as "".
        if(!CommonUtil.isNullOrEmpty(password)){
            password = CryptoKeys.rsaEncrypt(password);
        }
        try{
            userInfo.put("LoginType", loginType);
            userInfo.put("LoginName", userName);
            userInfo.put("Password", password);
            userInfo.put("UserID", userId);
            userInfo.put("Nickname", nickname);
        }catch(JSONException e){
            e.printStackTrace();
        }

        {
            String recentUserInfoList = PrefsUtil.getString(context, "cn.jj.jjgamesdk.user.data", "user.login.last.names", "");
            if(!CommonUtil.isNullOrEmpty(recentUserInfoList)){
                JSONArray recentUsers = new JSONArray();
                // Splits with the delimiter that getUserInfoJson sets to "<->" just before calling
                // this method, so that call order matters. Each name becomes an entry with empty
                // password and nickname; blank names are skipped, and the array is added even when
                // every name was blank.
                ArrayList<String> keys = StringUtil.split(recentUserInfoList);
                int len = keys.size();
                try{
                    for(int i = 0; i < len; i++){
                        JSONObject item = new JSONObject();
                        String loginName = keys.get(i);
                        if(!CommonUtil.isNullOrEmpty(loginName)){
                            item.put("LoginName", loginName);
                            item.put("Password", "");
                            item.put("Nickname", "");
                            recentUsers.put(item);
                        }
                    }
                    userInfo.put("RecentUserInfo", recentUsers);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }
        return true;
    }


    /**
     * getDir creates the private directory if needed, but the "combplatlib" path appended to it is
     * only tested, not created, by fillAccessTokens.
     */
    private String getLoginDirPath(Context ctx){
        String dataDirPath;

        File privateDir = ctx.getDir("cn.jj.combplatlib", Context.MODE_PRIVATE);
        dataDirPath = privateDir.getAbsolutePath() + "/" + "combplatlib";

        return dataDirPath;
    }

    /**
     * Fill user info from v2.
     * @param userInfo JSONObject to fill.
     * @return true if filled.
     */
    private boolean fillTempUserInfoV2(JSONObject userInfo){
        // Runs before the null check, so key B is derived from the device id even when nothing is
        // filled; decryptWithKeyB below returns "" unless this has happened.
        CryptoKeys.prepareKeyB(context);
        if(userInfo == null){
            return false;
        }
        int userId = PrefsUtil.getInt(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info5", 0);
        if(userId == 0){
            return false;
        }
        int loginType = PrefsUtil.getInt(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info6", 1);
        int defaultLoginType = 2;
        if(loginType == 0){
            defaultLoginType = 0;
        }
        loginType = PrefsUtil.getInt(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info7", defaultLoginType);
        loginType = this.mapLoginType(loginType);

        String nickname = PrefsUtil.getString(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info2", "");

        // Layout 2 keeps the login name encrypted with key B; the nickname and password are passed
        // on as stored.
        String userName = PrefsUtil.getString(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info4", "");
        if(!CommonUtil.isNullOrEmpty(userName)){
            userName = CryptoKeys.decryptWithKeyB(userName);
        }

        String password = PrefsUtil.getString(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info3", "");

        try{
            userInfo.put("LoginType", loginType);
            userInfo.put("LoginName", userName);
            userInfo.put("Password", password);
            userInfo.put("UserID", userId);
            userInfo.put("Nickname", nickname);
        }catch(JSONException e){
            e.printStackTrace();
        }


        String storedUserList = PrefsUtil.getString(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info1", "");
        if(!CommonUtil.isNullOrEmpty(storedUserList)){
            try{
                JSONArray storedUsers = new JSONArray(storedUserList);
                JSONArray recentUsers = new JSONArray();
                int len = storedUsers.length();
                for(int i = 0; i < len; i++){
                    // Each stored entry holds the encrypted name under "rkl1", the password under
                    // "rkl2" and the nickname under "rkl3"; entries without a name are skipped,
                    // and RecentUserInfo is added only when at least one remains.
                    JSONObject storedUser = storedUsers.optJSONObject(i);
                    String encLoginName = storedUser.optString("rkl1", "");
                    if(CommonUtil.isNullOrEmpty(encLoginName)){
                        continue;
                    }
                    JSONObject recentUser = new JSONObject();
                    recentUser.put("LoginName", CryptoKeys.decryptWithKeyB(encLoginName));
                    recentUser.put("Password", storedUser.optString("rkl2", ""));
                    recentUser.put("Nickname", storedUser.optString("rkl3", ""));
                    recentUsers.put(recentUser);
                }
                if(recentUsers.length() > 0){
                    userInfo.put("RecentUserInfo", recentUsers);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return true;
    }



    /**
     * Fill user info from v3.
     * @param userInfo JSONObject to fill.
     * @return true if filled.
     */
    private boolean fillTempUserInfoV3(JSONObject userInfo){
        // Same layout as fillTempUserInfoV2, except that login names are decrypted with key A and
        // no key is prepared here.
        if(userInfo == null){
            return false;
        }
        int userId = PrefsUtil.getInt(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info5", 0);
        if(userId == 0){
            return false;
        }
        int loginType = PrefsUtil.getInt(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info6", 1);
        int defaultLoginType = 2;
        if(loginType == 0){
            defaultLoginType = 0;
        }
        loginType = PrefsUtil.getInt(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info7", defaultLoginType);
        loginType = this.mapLoginType(loginType);

        String nickname = PrefsUtil.getString(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info2", "");

        String userName = PrefsUtil.getString(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info4", "");
        if(!CommonUtil.isNullOrEmpty(userName)){
            // decryptWithKeyA yields "" until key A has been set by CryptoKeys.prepareKeyA, which
            // this method does not call.
            userName = CryptoKeys.decryptWithKeyA(userName);
        }

        String password = PrefsUtil.getString(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info3", "");

        try{
            userInfo.put("LoginType", loginType);
            userInfo.put("LoginName", userName);
            userInfo.put("Password", password);
            userInfo.put("UserID", userId);
            userInfo.put("Nickname", nickname);
        }catch(JSONException e){
            e.printStackTrace();
        }

        String storedUserList = PrefsUtil.getString(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info1", "");
        if(!CommonUtil.isNullOrEmpty(storedUserList)) {
            try {
                JSONArray storedUsers = new JSONArray(storedUserList);
                JSONArray recentUsers = new JSONArray();
                int len = storedUsers.length();
                for (int i = 0; i < len; i++) {
                    JSONObject storedUser = storedUsers.optJSONObject(i);
                    String encLoginName = storedUser.optString("rkl1", "");
                    if (CommonUtil.isNullOrEmpty(encLoginName)) {
                        continue;
                    }
                    JSONObject recentUser = new JSONObject();
                    recentUser.put("LoginName", CryptoKeys.decryptWithKeyA(encLoginName));
                    recentUser.put("Password", storedUser.optString("rkl2", ""));
                    recentUser.put("Nickname", storedUser.optString("rkl3", ""));
                    recentUsers.put(recentUser);
                }
                if (recentUsers.length() > 0) {
                    userInfo.put("RecentUserInfo", recentUsers);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void fillAccessTokens(JSONObject userInfo){
        DbHelper helper = new DbHelper();
        helper.setConfig(1, true);
        String libDir = StoragePaths.getLibDir(context);
        String dataDir = this.getLoginDirPath(context);
        // The directory under the private app dir is preferred over the library dir from
        // StoragePaths; if neither exists, no tokens are added.
        if(FileUtils.fileExists(dataDir)){
            helper.open(dataDir);
        }else if(FileUtils.fileExists(libDir)){
            helper.open(libDir);
        }else{
            return;
        }
        Map<String,DbHelper.UserConf> userConfigs = helper.loadUserConfigs(context.getPackageName());
        // UserID was stored as an int, and optString returns its decimal text, so 12345 becomes
        // "12345", the form used to look it up in the loaded map.
        String userId = userInfo.optString("UserID", "");
        if(null == userConfigs || !userConfigs.containsKey(userId)){
            return;
        }
        DbHelper.UserConf conf = userConfigs.get(userId);
        try{
            userInfo.put("AccessToken", conf.accToken);
            userInfo.put("RefreshToken", conf.refToken);
            userInfo.put("AccessTokenExpires", conf.accExpires);
            userInfo.put("RefreshTokenExpires", conf.refExpires);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Fill specialcode field.
     * @param userInfo parent JSONObject.
     * @return true if added.
     */
    private boolean fillSpecialCode(JSONObject userInfo){
        if(userInfo == null){
            return false;
        }
        String spcId = PrefsUtil.getString(context, "cn.jj.commoncltuser.spc", "spc_key", "");
        if(CommonUtil.isNullOrEmpty(spcId)){
            return false;
        }
        try{
            // The key is written as "SpcialCode", and the value comes from a separate store,
            // "cn.jj.commoncltuser.spc".
            userInfo.put("SpcialCode", spcId);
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
        // Without the preferences file there is nothing to read, so "" is returned before any key
        // is read or written.
        if(!isExist){
            return "";
        }

        JSONObject userInfo = new JSONObject();
        boolean needFillToken = false;

        // An absent version counts as layout 1; 4, the value written after a collection, and any
        // other value return "" at once.
        int storeVersion = PrefsUtil.getInt(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info8", 1);
        if(1 == storeVersion){
            StringUtil.setDelimiter("<->");
            needFillToken = this.fillLoginInfo(userInfo);
        }else if(2 == storeVersion){
            needFillToken = this.fillTempUserInfoV2(userInfo);
        }else if(3 == storeVersion){
            needFillToken = this.fillTempUserInfoV3(userInfo);
        }else{
            return "";
        }
        if(needFillToken){
            this.fillAccessTokens(userInfo);
        }
        // Added whether or not a user was found, so the result may hold only the special code.
        this.fillSpecialCode(userInfo);

        // mark the stored user data as already collected
        PrefsUtil.putInt(context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info8", 4);
        // An object with no user and no special code gives "" instead of "{}".
        if(userInfo.length() > 0){
            return userInfo.toString();
        }
        return "";
    }

    /**
     * Generate SDK device ID.
     * @return device id string.
     */
    public String generateDeviceId(){
        String deviceId = DeviceInfo.getDeviceId(context);
        String hardwareId = DeviceInfo.getHardwareId(context);
        String devId;
        // The random branch is taken only when both ids are empty and gives a new value on every
        // call; otherwise the result is the fixed prefix plus the MD5 of the device id and of the
        // upper-cased hardware id, stable while those ids stay the same.
        if(CommonUtil.isNullOrEmpty(deviceId) && CommonUtil.isNullOrEmpty(hardwareId)){
            devId = "JJ002_Android_SDK" + UUID.randomUUID().toString();
        }else{
            devId = "JJ002_Android" + Md5Utils.md5(deviceId) + Md5Utils.md5(hardwareId.toUpperCase(Locale.getDefault()));
        }
        return devId;
    }

}
