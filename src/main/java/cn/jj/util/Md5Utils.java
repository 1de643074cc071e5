/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lowercase hex characters. getBytes
 * uses the platform default charset, and any exception is rethrown unchecked.
 */
package cn.jj.util;

import java.security.MessageDigest;

/**
 * md5加密
 */
public class Md5Utils
{
	private static final char[] HEX_DIGITS = new char[] {
			'0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e',
			'f' };

	public static String md5(String src)
	{
		if (src == null)
		{
			return null;
		}
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(src.getBytes());
			return new String(
					toHex(md5.digest()));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static char[] toHex(byte[] src)
	{
		int len = src.length;
		char[] res = new char[len << 1];
		int i = 0;
		for (int j = 0; j < len; j++)
		{
			// High nibble first, so 0xAB becomes "ab". The mask turns a negative byte into a
			// nonnegative index.
			res[i++] = HEX_DIGITS[(src[j] & 0xF0) >>> 4];
			res[i++] = HEX_DIGITS[src[j] & 0x0F];
		}
		return res;
	}
}
