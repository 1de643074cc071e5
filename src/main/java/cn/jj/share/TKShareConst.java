/*
 * Platform ids used by PlatformDispatcher; initPlatform accepts only 1 to 5, so UnKnown (0) is
 * always rejected.
 */
package cn.jj.share;

public class TKShareConst {

	public static final int TKSharePlatformType_UnKnown = 0;
	public static final int TKSharePlatformType_Sina = 1;
	public static final int TKSharePlatformType_WechatSession = 2;
	public static final int TKSharePlatformType_WechatTimeLine = 3;
	public static final int TKSharePlatformType_QQ = 4;
	public static final int TKSharePlatformType_Qzone = 5;
}
