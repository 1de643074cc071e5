/*
 * Receives the status code and JSON payload for one registered message type.
 */
package cn.jj.router;

// 所有返回消息回调都要实现这个接口
public interface IGeneralCallback {
	
	public void onMsgResp(int respCode,String respJSONData);
}
