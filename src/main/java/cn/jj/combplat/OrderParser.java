/*
 * Copies chosen fields from an order JSON into a new JSON string stored in a ValueHolder. Required
 * keys must be present and non-empty; optional ids are copied only when present. Method type 2
 * moves the app order fields from required to optional.
 */
package cn.jj.combplat;

import android.app.Activity;

import cn.jj.util.CommonUtil;
import cn.jj.util.JsonUtils;
import cn.jj.util.model.ValueHolder;

import java.util.HashMap;
import java.util.Map;

public class OrderParser {
	/**
	 * A count is prefixed only when the amount is above 1. Example: 3 and "Gold" give "3Gold"; an
	 * amount of 1 gives "Gold".
	 */
	public static String buildGoodsName(Activity activity, String orderJson) {
		int amount = JsonUtils.getInt(orderJson, "GoodsAmount", 0);
		String goodsName = JsonUtils.getString(orderJson, "GoodsName", "");
		if (amount > 1)
			goodsName = String.valueOf(amount) + goodsName;
		
		return goodsName;
	}
	
	public static String joinDescription(String orgDescription, 
			String currencyDescription) {
		if (CommonUtil.isNullOrEmpty(currencyDescription))
			return orgDescription;
		if (CommonUtil.isNullOrEmpty(orgDescription))
			return currencyDescription;
		// The currency text comes first, followed by a newline and then the original description.
		return CommonUtil.format("%s\n%s", currencyDescription, orgDescription);
	}
	
	public static boolean parseOrderGoods(
			String orderJson, ValueHolder<String> orderDetail) {
		if (CommonUtil.isNullOrEmpty(orderJson))
			return false;
		String[] keys = {"GoodsID", "GoodsAmount"};
		return parseOrderFields(orderJson, keys, null, orderDetail);
	}
	
	public static boolean parseOrderGoodsByType(String orderJson,
			ValueHolder<String> orderDetail, int methodType) {
		if (CommonUtil.isNullOrEmpty(orderJson))
			return false;
		
		String[] keys = {"GoodsID", "GoodsAmount", 
				"AppOrder", "AppOrderSign", "AppReqTime"};
		String[] ids = {"AppExtendData", "NotifyUrl"};
		if (methodType == 2) {
			keys = new String[] {"GoodsID", "GoodsAmount"};
			ids = new String[] {
					"AppExtendData", "AppOrder", "AppOrderSign", "AppReqTime", 
					"NotifyUrl"
					};
		}
		return parseOrderFields(orderJson, keys, ids, orderDetail);
	}
	
	/**
	 * Returns false when the JSON does not parse or a required key is missing or empty.
	 * orderDetail is set only on success and is otherwise left untouched. Optional ids are copied
	 * even when their value is an empty string, and null keys skip the required check.
	 */
	public static boolean parseOrderFields(String orderJson, String[] keys,
			String[] ids, ValueHolder<String> orderDetail) {
		Map<String, String> orderMap = JsonUtils.parseMap(orderJson);
		Map<String, String> retMap = new HashMap<String, String>();
		boolean ok = orderMap != null;
		if (keys != null && orderMap != null) {
			for (String key : keys) {
				String value = orderMap.get(key);
				if (CommonUtil.isNullOrEmpty(value)) {
					ok = false;
					break;
				}
				retMap.put(key, value);
			}
		}
		if (ok) {
			if (ids != null && orderMap != null) {
				for (String id : ids) {
					String value = orderMap.get(id);
					if (value != null) {
						retMap.put(id, value);
					}
				}
			}
			orderDetail.setValue(JsonUtils.mapToString(retMap));
		}
		
		return ok;
	}
}
