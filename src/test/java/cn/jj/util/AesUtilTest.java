/*
 * Checks that AesUtil round-trips text with a generated key, and that a key of a length AES
 * rejects makes encrypt give null and decrypt give the empty string rather than throwing.
 */
package cn.jj.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AesUtilTest {

	@Test
	public void aFailedCipherGivesNoTextThrough() {
		byte[] key = AesUtil.generateKey();
		assertEquals("token", AesUtil.decrypt(key, AesUtil.encrypt(key, "token")));
		// A key of a length AES does not take: nothing is encrypted or decrypted.
		byte[] badKey = "short".getBytes();
		assertNull(AesUtil.encrypt(badKey, "token"));
		assertEquals("", AesUtil.decrypt(badKey, AesUtil.encrypt(key, "token")));
	}
}
