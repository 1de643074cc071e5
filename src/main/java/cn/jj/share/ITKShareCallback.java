/*
 * Codes 0 to 4 are passed to onShareResult; the share methods also return some of them as
 * immediate status.
 */
package cn.jj.share;

public interface ITKShareCallback {

	int ITKShareCallback_Code_Success = 0;		// 成功
	int ITKShareCallback_Code_Unknown = 1;		// 未知
	int ITKShareCallback_Code_UserCancel = 2;	// 用户取消
	int ITKShareCallback_Code_Unsupport = 3;	// 不支持
	int ITKShareCallback_Code_SendFail = 4;		// 发送失败
	
	void onShareResult(int respCode); 			// 通知回调
}
