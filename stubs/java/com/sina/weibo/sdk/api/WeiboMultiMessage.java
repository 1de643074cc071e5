package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's WeiboMultiMessage (the Weibo SDK is not available here).
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
