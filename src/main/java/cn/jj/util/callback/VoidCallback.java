package cn.jj.util.callback;

/**
 * Void回调函数
 */
public interface VoidCallback {

	/**
	 * execute方法
	 */
	void execute();
}
