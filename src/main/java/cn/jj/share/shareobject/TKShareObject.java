/*
 * Common media fields; the Weibo activity reads only thumb, as a Bitmap.
 */
package cn.jj.share.shareobject;

/**
 * 消息内通用配置对象（多媒体消息）
 */
public class TKShareObject {
    public String title;
    public String descr;
    public Object thumb; // Bitmap
}
