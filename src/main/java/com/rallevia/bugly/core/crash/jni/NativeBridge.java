/*
 * Singleton that loads the native crash library and exposes its JNI entry points.
 * getInstance(Context) must run first, or the no-argument getInstance returns null.
 * handleNativeException forwards a crash into NativeCrashHandler.
 */
package com.rallevia.bugly.core.crash.jni;

import android.content.Context;

import com.rallevia.Logger;

public class NativeBridge {
    /**
     * Updated by every getInstance(Context) call to record whether the last library load
     * succeeded.
     */
    public static boolean soExists = false;
    private static NativeBridge nativeBridge = null;
    private Context context;

    private NativeBridge(Context context) {
        this.context = context;
    }

    public static synchronized NativeBridge getInstance() {
        if (nativeBridge == null) {
            Logger.debug("Native bridge is null");
        }
        return nativeBridge;
    }

    public static synchronized NativeBridge getInstance(Context context) {
        // Only the first call's context is kept, but the library load below is retried on every
        // call.
        if (nativeBridge == null) {
            nativeBridge = new NativeBridge(context);
        }

        try {
            System.loadLibrary("JBreakPad");
            soExists = true;
        } catch (UnsatisfiedLinkError e) {
            soExists = false;
        } catch (Exception e) {
            Logger.warnException(e);
        }
        return nativeBridge;
    }

    protected native String regist(String filePath, boolean isDebug, int type);

    protected native String unregist();

    protected native void testCrash(int type);

    public final void handleNativeException(String path, long errorTime) {
        // Before NativeCrashHandler.init runs, getInstance returns null here.
        NativeCrashHandler.getInstance().onNativeCrash(path, errorTime);
    }
}
