/*
 * Builds random strings by drawing each character with SecureRandom from a given set.
 */
package cn.jj.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 随机数生成工具
 */
public class RandomUtil {

    public static String randomString(int length)
    {
        // The default set holds the 52 ASCII letters only, with no digits.
        return randomString("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", length);
    }

    public static String randomString(String string, int length) {
        if (string != null) {
            char[] charSet = string.toCharArray();
            return randomString(charSet, length);
        } else {
            return null;
        }
    }

    public static String randomString(char[] charSet, int length) {
        // A null or empty set, or a negative length, gives null. A length of 0 gives "".
        if (charSet == null || charSet.length == 0 || length < 0) {
            return null;
        } else {
            int size = charSet.length;
            StringBuilder builder = new StringBuilder(length);
            Random rand = new SecureRandom();
            for (int i = 0; i < length; ++i) {
                // nextInt(size) picks each index uniformly from 0 to size-1.
                builder.append(charSet[rand.nextInt(size)]);
            }
            return builder.toString();
        }
    }
}
