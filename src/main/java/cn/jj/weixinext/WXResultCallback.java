package cn.jj.weixinext;

/**
 * One result hook shared by login and share. For share, WeChat's errCode and errStr are passed on
 * unchanged.
 */
public interface WXResultCallback {
	/**
	 * @param errCode
	 *            result code, 0 on success
	 * @param msg
	 *            the auth code after a successful login, otherwise an error
	 *            message
	 */
	public abstract void onResult(int errCode, String msg);
};
