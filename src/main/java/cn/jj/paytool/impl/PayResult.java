/*
 * Parses a raw payment result string once, in the constructor, into two fields that the getters
 * return unchanged; an empty or null input leaves both fields as "".
 */
package cn.jj.paytool.impl;

import android.text.TextUtils;

/**
 * 支付宝支付结果: reads resultStatus and memo from "resultStatus={...};memo={...};result={...}".
 * A missing part stays "".
 */
public class PayResult {
	private String resultStatus = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
	}

	/**
	 * The text between "key={" and the "}" that ends the part, before the next ";" or at the end.
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		// The first "};" after the key ends the part. For resultStatus={A};memo={} the status is
		// A. memo has no "};" after it, so the last "}" ends it, start equals end, and the value
		// is "".
		int end = content.indexOf("};", start);
		if (end < 0) {
			end = content.lastIndexOf("}");
		}
		// end is below start when the last "}" comes before the value, as with an unclosed memo={
		// at the end, or when there is no "}" at all.
		return end < start ? "" : content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}
}
