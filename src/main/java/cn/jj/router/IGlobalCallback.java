/*
 * Receives messages whose type has no per-type callback registered.
 */
package cn.jj.router;

/**
 * 全局回调
 * 
 */
public interface IGlobalCallback {

	public void onMsgResp(int respType,int respCode,String respJSONData);
}
