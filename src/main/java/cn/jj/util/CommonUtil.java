/*
 * Static helpers for formatting yuan amounts and locale strings, decoding UTF-8, checking for
 * empty strings, parsing integers with a fallback and matching phone-number shapes.
 */
package cn.jj.util;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class CommonUtil {

    /**
     * 格式化货币金额
     * @param type
     * @param nPriceInCent
     * @return
     */
    public static String formatCurrency(String type, int nPriceInCent)
	{
        boolean isCurrencyCn = false;
        // Only "CNY" produces text. Every other type returns "", and a null type throws
        // NullPointerException.
        if (type.equals("CNY")){
            isCurrencyCn = true;
        }else if(type.equals("USD")){
        }
		String sText = "";
		if (isCurrencyCn){
			NumberFormat cf = NumberFormat.getCurrencyInstance(Locale.CHINA);
			sText = cf.format(nPriceInCent / 100.0);
			// 整元不显示角分
			if (nPriceInCent % 100 == 0) {
				// For 1250 cents the text is the symbol plus 12.50 and stays that way. For 1200
				// cents it becomes the symbol plus "12 00", and the split below keeps only the
				// symbol plus 12.
				sText = sText.replace(".", " ");
			}
			String[] arr = sText.split(" ");
			if (arr.length > 0){
				sText = arr[0];
			}else{
				sText = "";
			}
		}
		return sText;
	}

	/**
	 * 按默认区域格式化字符串
	 * @param format
	 * @param args
	 * @return
	 */
	public static String format(String format, Object... args)
	{
		return String.format(Locale.getDefault(), format, args);
	}

	/**
	 * Bytes to string
	 * @param bytes
	 * @return
     */
	public static String bytesToString(byte[] bytes){
		String s = null;
		// Null or empty input gives null, not "".
		if (bytes == null || bytes.length == 0){
			return s;
		}
		try {
			s = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 判断字符串是否为空
	 * @param str
	 * @return
     */
	public static boolean isNullOrEmpty(String str)
	{
		return str == null || str.equals("");
	}

	/**
	 * 转换字符串为整型数字
	 * @param str
	 * @return
     */
	public static int parseIntOrDefault(String str)
	{
		// Null, empty or non-numeric input, and values outside the int range, all give -1. An
		// input of "-1" gives the same result.
		int n = -1;
		if (isNullOrEmpty(str)){
			return n;
		}
		try {
			n = Integer.parseInt(str);
		}catch (Exception e){
		}
		return n;
	}

	public static boolean isPhoneNumber(String str)
	{
		// Matches only a 1 followed by exactly ten digits, 11 digits in all. A null string throws
		// NullPointerException.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

}
