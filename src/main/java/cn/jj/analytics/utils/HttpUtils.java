/*
 * Turns the boolean-and-holder HTTP calls of cn.jj.util.HttpUtils into a post that returns a
 * status code and a get that returns a string.
 */
package cn.jj.analytics.utils;

import cn.jj.util.model.ValueHolder;

/**
 * The analytics side of cn.jj.util.HttpUtils.
 */
public class HttpUtils {

    /**
     * 200 when the server took the body, -1 otherwise.
     */
    public static int post(String url, String body) {
        return cn.jj.util.HttpUtils.post(url, body, new ValueHolder<byte[]>()) ? 200 : -1;
    }

    /**
     * The body of a 200 answer, or null.
     */
    public static String get(String url) {
        ValueHolder<byte[]> out = new ValueHolder<byte[]>();
        // The bytes are decoded with the platform's default charset, which is UTF-8 on Android.
        return cn.jj.util.HttpUtils.get(url, out) ? new String(out.getValue()) : null;
    }

    public static String getViaHttps(String url) {
        // Runs the same get; the url's own scheme decides the protocol.
        return get(url);
    }
}
