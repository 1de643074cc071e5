/*
 * Wraps a HashMap of strings, and get gives "" for keys that are missing.
 */
package cn.jj.util.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串映射Map
 */
public class StringMap {

	public Map<String, String> map = new HashMap<>();

	/**
	 * 获取
	 * @param key
	 * @return
	 */
	public String get(String key)
	{
		// A key stored with a null value gives null, not "".
		if (map.containsKey(key)){
			return map.get(key);
		}else {
			return "";
		}
	}

	/**
	 * 写入
	 * @param key
	 * @param value
	 */
	public void put(String key, String value)
	{
		map.put(key, value);
	}

	/**
	 * 重写Object.toString()方法
	 * @return
	 */
	@Override
	public String toString()
	{
		return map.toString();
	}
}
