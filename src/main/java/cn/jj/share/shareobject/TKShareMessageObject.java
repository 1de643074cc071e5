/*
 * Weibo sharing needs non-empty text or a Bitmap thumb in shareObject.
 */
package cn.jj.share.shareobject;

/*
 分享内容兼容设计
 */
public class TKShareMessageObject {
    public String text;                     // 文字
    public TKShareObject shareObject;       // 多媒体对象（相当于微信SDK中的mediaObject）
}
