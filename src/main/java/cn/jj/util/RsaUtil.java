/*
 * Keeps one RSA public key for the whole process and encrypts strings with it, returning Base64
 * text.
 */
package cn.jj.util;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

	private static RSAPublicKey publicKey = null;

	public static void setPublicKey(String sPublicKey)
	{
		try {
			byte[] buffer = Base64Codec.decode(sPublicKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
			// publicKey is assigned only after every step succeeds. If the input is not Base64
			// X.509 key data, the previous key stays.
			publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * RSA加密
	 * @param text
	 * @return
	 */
	public static String encrypt(String text)
	{
		if (publicKey == null){
			return "";
		}
		String result = "";
		try {
			// PKCS1 padding limits the input to the key's byte length minus 11, for example 245
			// bytes with a 2048-bit key. Longer text fails inside the try and gives "".
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			result = Base64Codec.encode(cipher.doFinal(
					text.getBytes("utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
