/*
 * Thin wrappers over cn.jj.util.JsonUtils for analytics code, plus a key-by-key merge of one
 * JSONObject into another.
 */
package cn.jj.analytics.utils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics side of cn.jj.util.JsonUtils.
 */
public class JsonUtils {

    public static String getStringFromJson(String json, String key, String defValue) {
        return cn.jj.util.JsonUtils.getString(json, key, defValue);
    }

    public static JSONObject toJsonObject(Map<String, String> map) {
        JSONObject json = cn.jj.util.JsonUtils.mapToJson(map);
        // Never null: a conversion that gives null becomes an empty object.
        return json == null ? new JSONObject() : json;
    }

    /**
     * Puts every key of from into to, replacing what to held under it.
     */
    public static void copyJson(JSONObject from, JSONObject to) {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // A put that fails only prints its stack trace and the loop moves on to the next
                // key, so to can end up without some of from's keys.
                to.put(key, from.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
