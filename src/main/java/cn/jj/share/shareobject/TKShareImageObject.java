/*
 * Adds an untyped image field to the common media fields.
 */
package cn.jj.share.shareobject;

/**
 * 消息内图片对象
 */
public class TKShareImageObject extends TKShareObject {

    public Object image;
}
