/*
 * Stand-in for the native kernel library JJGameSDK (the game platform's client kernel, not
 * available here). Every KernelInterface native method hands its call to the static method of the
 * same name and descriptor in the Java class cn.jj.stubs.KernelServer and returns its answer.
 */
#include <jni.h>

#define SERVER "cn/jj/stubs/KernelServer"
#define FN(name) JNIEXPORT JNICALL Java_cn_jj_www_jjopenplatformkernel_KernelInterface_##name

static jclass server(JNIEnv *e) {
    return (*e)->FindClass(e, SERVER);
}

static jmethodID method(JNIEnv *e, jclass c, const char *name, const char *sig) {
    return (*e)->GetStaticMethodID(e, c, name, sig);
}

#define I0(name) jint FN(name)(JNIEnv *e, jobject o) { \
    jclass c = server(e); return (*e)->CallStaticIntMethod(e, c, method(e, c, #name, "()I")); }
#define Z0(name) jboolean FN(name)(JNIEnv *e, jobject o) { \
    jclass c = server(e); return (*e)->CallStaticBooleanMethod(e, c, method(e, c, #name, "()Z")); }
#define V0(name) void FN(name)(JNIEnv *e, jobject o) { \
    jclass c = server(e); (*e)->CallStaticVoidMethod(e, c, method(e, c, #name, "()V")); }
#define B0(name) jbyteArray FN(name)(JNIEnv *e, jobject o) { \
    jclass c = server(e); return (jbyteArray) (*e)->CallStaticObjectMethod(e, c, method(e, c, #name, "()[B")); }
#define II(name) jint FN(name)(JNIEnv *e, jobject o, jint a) { \
    jclass c = server(e); return (*e)->CallStaticIntMethod(e, c, method(e, c, #name, "(I)I"), a); }
#define BI(name) jbyteArray FN(name)(JNIEnv *e, jobject o, jint a) { \
    jclass c = server(e); return (jbyteArray) (*e)->CallStaticObjectMethod(e, c, method(e, c, #name, "(I)[B"), a); }
#define IB(name) jint FN(name)(JNIEnv *e, jobject o, jbyteArray a) { \
    jclass c = server(e); return (*e)->CallStaticIntMethod(e, c, method(e, c, #name, "([B)I"), a); }
#define IS(name) jint FN(name)(JNIEnv *e, jobject o, jstring a) { \
    jclass c = server(e); return (*e)->CallStaticIntMethod(e, c, method(e, c, #name, "(Ljava/lang/String;)I"), a); }

I0(init) I0(open) I0(logout) I0(autoLogin) I0(getTicket) I0(getAOSToken) I0(getAccountState)
I0(queryNicknameModifyCondition)
Z0(isOpen) Z0(IsLogin) Z0(isHaveSpcialCode) Z0(isExistPayConfInfo)
V0(close) V0(uninit)
B0(getCurrentUserLoginInfo) B0(getPayConfInfo)
II(setReconnectionNum) II(removeUserFromRecentListByUid) II(loginWithRecentUserID) II(notifySDKMsgReaded)
BI(getRecentUserLoginInfoList) BI(queryMsg) BI(buildHeadImgUrl)
IB(importOldData) IB(queryMobileBindInfo) IB(regMsgRecv) IB(sendMsgReceipt) IB(deleteMsg) IB(commonRequest)
IB(uploadExcpInfo) IB(setDeviceInfo) IB(getRequestToken) IB(allPartnerUserLogin) IB(excPayOrderForVirtualGoods)
IB(queryPayConfInfo) IB(setRealIDInfo) IB(getRealIDInfo) IB(checkIfNeedRealID) IB(getAdviseNickname)
IB(activateDevice) IB(getSMSCheckCode) IB(bindMobile) IB(queryBindMobile) IB(modifyNickname) IB(modifyFigureID)
IB(resetPassword) IB(checkName) IB(modifyPassword) IB(register) IB(queryMGWInfo) IB(upgradeRegister)
IS(setLocalInfoSavePath) IS(setSpcialCode)

jint FN(setTimeoutInfo)(JNIEnv *e, jobject o, jint a, jint b) {
    jclass c = server(e);
    return (*e)->CallStaticIntMethod(e, c, method(e, c, "setTimeoutInfo", "(II)I"), a, b);
}

jint FN(setSasAddrInfo)(JNIEnv *e, jobject o, jstring a, jshort b) {
    jclass c = server(e);
    return (*e)->CallStaticIntMethod(e, c, method(e, c, "setSasAddrInfo", "(Ljava/lang/String;S)I"), a, b);
}

jint FN(setSvrInfo)(JNIEnv *e, jobject o, jbyte a) {
    jclass c = server(e);
    return (*e)->CallStaticIntMethod(e, c, method(e, c, "setSvrInfo", "(B)I"), a);
}

jint FN(login)(JNIEnv *e, jobject o, jbyte a, jbyteArray b) {
    jclass c = server(e);
    return (*e)->CallStaticIntMethod(e, c, method(e, c, "login", "(B[B)I"), a, b);
}

jint FN(setSDKNotifyInterface)(JNIEnv *e, jobject o, jobject a) {
    jclass c = server(e);
    return (*e)->CallStaticIntMethod(e, c,
            method(e, c, "setSDKNotifyInterface", "(Lcn/jj/www/jjopenplatformkernel/KernelEventCallback;)I"), a);
}
