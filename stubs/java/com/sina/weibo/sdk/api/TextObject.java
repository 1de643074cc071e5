package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's TextObject (the Weibo SDK is not available here).
 */
public class TextObject {
    public String text;
}
