/*
 * Receives every keyed broadcast message, with its type, code and payload.
 */
package cn.jj.router;

/**
 * 带有key标识的回调接口
 * 
 */
public interface IKeyedCallback{
	
	public void onMsgResp(int respType,int respCode,String respJSONData);
}
