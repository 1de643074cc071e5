/*
 * Encrypts strings with AES in ECB mode with PKCS5 padding and carries the results as Base64 text
 * through Base64Codec. Both directions use the platform default charset, so text survives a round
 * trip on the same platform. Failures never throw: a null key returns the input unchanged, empty
 * input returns "", and a failed decode or decrypt returns "".
 */
package cn.jj.util;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密工具
 */
public class AesUtil {

    /**
     * Null or "" gives "". A null key gives the plaintext back.
     */
    public static String encrypt(byte[] key, String text){
        if (text == null || text.equals("")){
            return "";
        } else if(key == null){
            return text;
        }else{
            // Padding rounds the output up to a multiple of 16 bytes: 3 bytes of text become 16,
            // and 16 bytes become 32, before Base64.
            return Base64Codec.encode(encryptBytes(key, text.getBytes()));
        }
    }

    /**
     * 生成128位密钥
     * @return
     */
    public static byte[] generateKey(){
        byte[] key = null;
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            // 128 bits gives a 16-byte key.
            keyGen.init(128);
            SecretKey secretKey = keyGen.generateKey();
            key = secretKey.getEncoded();
        } catch (Exception e){
            e.printStackTrace();
            // If key generation fails, 16 random letters become 16 bytes, so the result is still a
            // valid AES-128 key length.
            key = RandomUtil.randomString(16).getBytes();
        }
        return key;
    }


    private static byte[] encryptBytes(byte[] key, byte[] bytes){
        byte[] target = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            // 支持ECB模式
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // Any failure, such as a key that is not 16, 24 or 32 bytes long, is printed and
            // leaves target null.
            target = cipher.doFinal(bytes);
        } catch (Exception e){
            e.printStackTrace();
        }
        return target;
    }

    /**
     * AES解密工具
     * @param key
     * @param sText
     * @return
     */
    public static String decrypt(byte[] key, String sText){
        String target = "";
        if (sText == null || sText.equals("")){
            return "";
        }else if(key == null){
            return sText;
        }else{
            byte[] sBytes = Base64Codec.decode(sText);
            // Input that is not Base64 gives "".
            if (sBytes == null) return "";
            byte[] bytes = decryptBytes(key, sBytes);
            // A wrong key or bad padding makes decryptBytes return null, which becomes "".
            if (bytes == null) return "";
            target = new String(bytes);
        }
        return target;
    }

    private static byte[] decryptBytes(byte[] key, byte[] bytes){
        byte[] target = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            target = cipher.doFinal(bytes);
        } catch (Exception e){
            e.printStackTrace();
        }
        return target;
    }
}
