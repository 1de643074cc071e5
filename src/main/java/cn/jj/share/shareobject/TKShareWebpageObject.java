/*
 * Media object adding a web page address to the common fields.
 */
package cn.jj.share.shareobject;

/**
 * 消息内网页对象（相当于微信SDK中的WXWebpageObject对象）
 */
public class TKShareWebpageObject extends TKShareObject {

    public String webpageUrl;
}
