/*
 * Wraps org.json so that reading fields from JSON text or objects never throws. Every lookup falls
 * back to the caller's default, and parse failures print a stack trace only when debug is set. The
 * String overloads parse the text and delegate to the JSONObject overloads. The builders go the
 * other way, from a key and value, a map or StringPair arguments to a JSONObject; they return null
 * for empty input, which the *ToString helpers turn into an empty string. mergeJsonStrings joins
 * the top-level fields of two objects, and the second object wins on shared keys.
 */
package cn.jj.util;

import cn.jj.util.model.StringPair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//JSON操作封装类
public class JsonUtils
{
	// JSON类默认是吞了所有的解析异常
	// 调试时把这个置为true方便排查错误
	public static boolean debug = false;

	/**
	 * Boxes the default so the shared Integer path can never return null, then unboxes the result.
	 */
	public static int getInt(String jsonStr, String name, int defValue)
	{
		return getInteger(jsonStr, name, Integer.valueOf(defValue)).intValue();
	}

	public static int getInt(JSONObject json, String name, int defValue)
	{
		return getInteger(json, name, Integer.valueOf(defValue)).intValue();
	}

	/**
	 * A null defValue is allowed. It is returned as is for empty text, unparsable text, a missing
	 * key, or a value that JSONObject.getInt rejects.
	 */
	public static Integer getInteger(String jsonStr, String name,
			Integer defValue)
	{
		if (isNullOrEmpty(jsonStr))
		{
			return defValue;
		}
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			return getInteger(json, name, defValue);
		}
		catch (JSONException e)
		{
			if (debug)
			{
				e.printStackTrace();
			}
			return defValue;
		}
	}

	public static Integer getInteger(JSONObject json, String name,
			Integer defValue)
	{
		if (json == null || isNullOrEmpty(name))
		{
			return defValue;
		}
		try
		{
			return json.getInt(name);
		}
		catch (JSONException e)
		{
			if (debug)
			{
				e.printStackTrace();
			}
			return defValue;
		}
	}

	public static String getString(String jsonStr, String name, String defValue)
	{
		if (isNullOrEmpty(jsonStr))
		{
			return defValue;
		}
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			return getString(json, name, defValue);
		}
		catch (JSONException e)
		{
			if (debug)
			{
				e.printStackTrace();
			}
			return defValue;
		}
	}

	public static String getString(JSONObject json, String name,
			String defValue)
	{
		if (json == null || isNullOrEmpty(name))
		{
			return defValue;
		}
		String r = null;
		try
		{
			r = json.getString(name);
		}
		catch (JSONException e)
		{
			if (debug)
			{
				e.printStackTrace();
			}
			return defValue;
		}
		return r;
	}

	/**
	 * Returns null, not an empty map, for empty or unparsable text; "{}" gives an empty map.
	 */
	public static Map<String, String> parseMap(String jsonStr)
	{
		if (isNullOrEmpty(jsonStr))
		{
			return null;
		}
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			return toMap(json);
		}
		catch (JSONException e)
		{
			if (debug)
			{
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Values that getString cannot read are stored as empty strings, so every key of the object
	 * appears in the map.
	 */
	@SuppressWarnings("unchecked") public static Map<String, String> toMap(
			JSONObject json)
	{
		if (json == null)
		{
			return null;
		}
		Map<String, String> r = new HashMap<String, String>();
		Iterator<String> it = json.keys();
		while (it.hasNext())
		{
			String name = it.next();
			String value = getString(json, name, "");
			r.put(name, value);
		}
		return r;
	}

	/**
	 * An empty key or value gives null. So pairToString("k", "") returns an empty string, while
	 * pairToString("k", "v") returns {"k":"v"}.
	 */
	public static JSONObject singleJson(String key, String value)
	{
		if (isNullOrEmpty(key) || isNullOrEmpty(value))
		{
			return null;
		}
		JSONObject json = new JSONObject();
		try
		{
			json.put(key, value);
		}
		catch (JSONException e)
		{
			if (debug)
			{
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * A null or empty map gives null rather than an empty object.
	 */
	public static JSONObject mapToJson(Map<String, String> map)
	{
		if (map == null || map.isEmpty())
		{
			return null;
		}
		JSONObject json = new JSONObject();
		try
		{
			for (String key : map.keySet())
			{
				json.put(key, map.get(key));
			}
		}
		catch (JSONException e)
		{
			if (debug)
			{
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * With no arguments this returns null. A key repeated among the pairs keeps its last value,
	 * because each put replaces the earlier one.
	 */
	public static JSONObject pairsToJson(StringPair... pairs)
	{
		if (pairs.length == 0)
		{
			return null;
		}
		JSONObject json = new JSONObject();
		try
		{
			for (StringPair pair : pairs)
			{
				json.put(pair.getFirst(), pair.getSecond());
			}
		}
		catch (JSONException e)
		{
			if (debug)
			{
				e.printStackTrace();
			}
		}
		return json;
	}

	public static String pairToString(String key,String value)
	{
		return jsonToString(singleJson(key, value));
	}

	public static String mapToString(Map<String, String> map)
	{
		return jsonToString(mapToJson(map));
	}

	public static String jsonToString(JSONObject json)
	{
		if (json == null)
		{
			return "";
		}
		return json.toString();
	}

	public static String pairsToString(StringPair... pairs)
	{
		return jsonToString(pairsToJson(pairs));
	}

	private static boolean isNullOrEmpty(String str)
	{
		return str == null || str.equals("");
	}
	
	/**
	 * Example: first {"a":"1"} and second {"a":"2","b":"3"} give a=2 and b=3, with no fixed key
	 * order. When both inputs are empty or unparsable, the result is an empty string.
	 */
	public static String mergeJsonStrings(String first, String second) {
        Map<String, String> map = new HashMap<>();
        if(!isNullOrEmpty(first)) {
            Map<String, String> m = parseMap(first);
            if (m != null) {
                map.putAll(m);
            }
        }
        if(!isNullOrEmpty(second)) {
            Map<String, String> m = parseMap(second);
            if (m != null) {
                map.putAll(m);
            }
        }
        return mapToString(map);
    }
}
