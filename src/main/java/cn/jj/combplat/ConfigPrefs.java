/*
 * Static helpers that read and write entries in the single preference store
 * "cn.jj.jjgamesdk.config" through PrefsUtil; saveConfigString returns PrefsUtil.putString's own
 * result.
 */
package cn.jj.combplat;

import android.content.Context;

import cn.jj.util.PrefsUtil;

public class ConfigPrefs {

    public static boolean saveConfigString(Context ctx, String key, String value){
        return PrefsUtil.putString(ctx, "cn.jj.jjgamesdk.config", key, value);
    }

    public static boolean getConfigBoolean(Context ctx, String key, boolean defValue){
        return PrefsUtil.getBoolean(ctx, "cn.jj.jjgamesdk.config", key, defValue);
    }

    public static String getConfigString(Context ctx, String key, String defValue){
        return PrefsUtil.getString(ctx, "cn.jj.jjgamesdk.config", key, defValue);
    }
}
