package cn.jj.webpage.callback;

import java.util.Map;

/**
 * 网页操作结果回调
 */
public interface Callback {
	/**
	 * @param resultCode 结果码, 0 表示成功
	 * @param outParams  结果数据, 可以为 null
	 */
	public void onResult(int resultCode, Map outParams);
}
