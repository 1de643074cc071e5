package cn.jj.combplat;

import android.content.Context;

import cn.jj.util.AesUtil;
import cn.jj.util.CommonUtil;
import cn.jj.util.DeviceInfo;
import cn.jj.util.Md5Utils;
import cn.jj.util.RsaUtil;

/**
 * Keys live in static fields set by the prepare methods. Until one has run, the matching decrypt
 * returns "".
 */
public class CryptoKeys {
    private static byte[] keyA = null;
    private static byte[] keyB = null;
    private static String saltSeed = "lcbxpcxz";
    private static String rsaPublicKeyOne = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCb8beDYXKPlUWvAM6cIxLbCfPGqTzBV8Bh1K2V1RFaeeQ63ahzCWddXHFTG6F8eXQSU8tZnPmCTvl2ERcv+Un2w65ARAF+AuTuj3l6XCSfUP17Bxm+4Gtog8hb8eDjJgiaCBZFsXs6xJgpLu9igK3gjjAtnsmeTHendnkbUhnblQIDAQAB";
    private static String rsaPublicKeyTwo = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7FrNlHl1rzd+99CaPLA6R90q84wVDGqMDjQqPxe8NAbaQcsdwfIEx88F8zaw17lYvUWvxAvnI4gdXoIlFlYd8Je5tmrYJnvDIn0DG+PuFc8uTxUrUksntYnYwYkApsXKgtlQHqnBUqtmTw7l+2gJcskH9ZjazcCuWJ70GnfEjOQIDAQAB";
    public CryptoKeys() {
    }

    /**
     * Prepare key A from the built-in key seed.
     * @param ctx
     * @return prepared key seed.
     */
    public static String prepareKeyA(Context ctx){
        String keySeed = saltSeed;
        String md5 = Md5Utils.md5(keySeed);
        // Takes the 16 characters at positions 10 to 25 of the MD5 string and uses their bytes as
        // the key. For a 32-character hex digest, that is a 16-byte key.
        String midMd5 = md5.substring(10, 26);
        keyA = midMd5.getBytes();
        return keySeed;
    }

    /**
     * Decrypts with key B. Empty input, or a key not yet prepared, gives "".
     */
    public static String decryptWithKeyB(String s){
        if(CommonUtil.isNullOrEmpty(s) || keyB == null){
            return "";
        }
        return AesUtil.decrypt(keyB, s);
    }

    /**
     * select the pubkey by type.
     * @param byType
     */
    public static void applyRsaKey(boolean byType){
        RsaUtil.setPublicKey(byType ? rsaPublicKeyTwo : rsaPublicKeyOne);
    }

    /**
     * Prepare key B from the device id and the built-in key seed.
     * @param ctx
     * @return prepared key seed.
     */
    public static String prepareKeyB(Context ctx){
        // Key B depends on the device id. Data written with it can be read back only while the
        // device reports the same id.
        String keySeed = DeviceInfo.getDeviceId(ctx) + saltSeed;
        String md5 = Md5Utils.md5(keySeed);
        String midMd5 = md5.substring(10, 26);
        keyB = midMd5.getBytes();
        return keySeed;
    }

    public static String decryptWithKeyA(String s){
        if(CommonUtil.isNullOrEmpty(s) || keyA == null){
            return "";
        }
        return AesUtil.decrypt(keyA, s);
    }

    /**
     * Encrypt with built-in RSA key.
     * @param s plain string.
     * @return cipher string.
     */
    public static String rsaEncrypt(String s){
        // Empty or null input returns "" without touching RsaUtil.
        if(CommonUtil.isNullOrEmpty(s)){
            return "";
        }
        return RsaUtil.encrypt(s);
    }
}
