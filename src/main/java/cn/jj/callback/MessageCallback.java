package cn.jj.callback;

/**
 * Single callback for every protocol response; protocolType alone tells the responses apart.
 */
public interface MessageCallback {
	/**
	 * Receives the response of a protocol message.
	 */
	public void messageResp(int protocolType, int errorCode, String data);
}
