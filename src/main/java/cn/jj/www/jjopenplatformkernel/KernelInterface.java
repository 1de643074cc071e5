/*
 * Declares the Java side of a native kernel: every method is native, so its body comes from a
 * native library that must be loaded before any call, or the JVM throws UnsatisfiedLinkError. Most
 * operations take and return opaque byte arrays or int codes whose layout and meaning are decided
 * on the native side. Events flow back through the KernelEventCallback registered with
 * setSDKNotifyInterface.
 */
package cn.jj.www.jjopenplatformkernel;

public class KernelInterface {
	// 初始化
	public native int init();

	public native int open();

	public native boolean isOpen();

	public native void close();

	public native void uninit();
	
	public native boolean IsLogin();

	/**
	 * The registered KernelEventCallback forwards events to its KernelNotifier, which delivers
	 * them on the main thread; events arriving before a notifier is attached are logged and lost.
	 */
	public native int setSDKNotifyInterface(KernelEventCallback cb);

	public native int setLocalInfoSavePath(final String savePath);

	public native int importOldData(byte[] oldDataArg);

	public native int setTimeoutInfo(int timeoutMs, int testRetryCount);

	public native int setReconnectionNum(int num);

	/**
	 * A Java short is signed 16-bit, so ports above 32767 must be passed as negative values: port
	 * 40000 becomes (short) 40000 = -25536.
	 */
	public native int setSasAddrInfo(String szAddr, short port);

	/**
	 * A byte covers -128 to 127, so any server type value must fit that range.
	 */
	public native int setSvrInfo(byte svrType);

	/**
	 * The returned bytes are produced by native code; their layout is not defined on the Java
	 * side.
	 */
	public native byte[] getRecentUserLoginInfoList(int maxNum);

	public native int removeUserFromRecentListByUid(int uid);

	public native int loginWithRecentUserID(int recentUid);

	public native int getTicket();

	public native int getAOSToken();

	public native int logout();

	public native byte[] getCurrentUserLoginInfo();

	public native int queryMobileBindInfo(byte[] queryParam_ReqParam);

	public native int autoLogin();

	public native boolean isHaveSpcialCode();

	public native int setSpcialCode(final String spcialCode);

	/**
	 * Like most requests here, the login parameters travel as a single serialized byte array, and
	 * the int return is a native status code.
	 */
	public native int login(byte dType, byte[] loginParam_ReqParam);

	public native int regMsgRecv(byte[] regMsgReceiverParam);

	public native int sendMsgReceipt(byte[] msgReceiptParam);

	public native byte[] queryMsg(int msgCode);

	public native int deleteMsg(byte[] deleteMsgParam);

	public native int notifySDKMsgReaded(int msgID);

	public native int commonRequest(byte[] commonRequestParam);

	public native int uploadExcpInfo(byte[] uploadExcpInfoParam);

	public native int setDeviceInfo(byte[] deviceInfoParam);

	public native int getRequestToken(byte[] AddNewBBLRParam_ReqParam);

	public native byte[] getPayConfInfo();

	public native boolean isExistPayConfInfo();

	public native int allPartnerUserLogin(byte[] AllPartnerUserLoginParam_ReqParam);

	public native int excPayOrderForVirtualGoods(byte[] ExcPayOrderForVirtualGoodsParam_ReqParam);

	public native int queryPayConfInfo(byte[] QueryPayConfInfoParam_ReqParam);

	public native int setRealIDInfo(byte[] realIDWDFlag);

	public native int getRealIDInfo(byte[] getRealIDParam);

	public native int checkIfNeedRealID(byte[] checkIfNeedRealIDParam);

	public native int getAccountState();

	public native int queryNicknameModifyCondition();

	public native byte[] buildHeadImgUrl(int figureID);

	public native int getAdviseNickname(byte[] param);

	public native int activateDevice(byte[] DeviceActParam_ReqParam);

	public native int getSMSCheckCode(byte[] GetSMSCheckCodeParam_ReqParam);

	public native int bindMobile(byte[] BindMobileParam_ReqParam);

	public native int queryBindMobile(byte[] QueryBindMobileParam_ReqParam);

	public native int modifyNickname(byte[] ModifyNickNameParam_ReqParam);

	public native int modifyFigureID(byte[] ModifyFigureIDParam_ReqParam);

	public native int resetPassword(byte[] ResetPasswordParam_ReqParam);

	public native int checkName(byte[] CheckNameParam_ReqParam);

	public native int modifyPassword(byte[] ModifyPasswordParam_ReqParam);

	public native int register(byte[] RegisterParam_ReqParam);

	public native int queryMGWInfo(byte[] QueryMGWInfoParam_ReqParam);

	public native int upgradeRegister(byte[] upgradeRegisterParam_ReqParam);

	
}
