/*
 * Turns native crashes into uploaded reports. init creates the singleton and loads the native
 * bridge, and register passes the app files directory to the native side as the dump location.
 * NativeBridge.handleNativeException forwards a crash into onNativeCrash, which collects live Java
 * thread stacks, builds a CrashDetailBean, attaches the minidump bytes and hands the serialized
 * bean to the CrashReporter. On a later start, handleLastMinidumps rebuilds reports from dump
 * files left in that directory and marks them as records of the previous process. The instance and
 * the bridge are static and shared, so init has to run before anything else.
 */
package com.rallevia.bugly.core.crash.jni;

import android.content.Context;
import android.os.Process;

import com.rallevia.AppInfo;
import com.rallevia.Config;
import com.rallevia.CrashReporter;
import com.rallevia.DeviceInfo;
import com.rallevia.Logger;
import com.rallevia.StringUtils;
import com.rallevia.UserLogger;
import com.rallevia.bugly.bean.CrashDetailBean;

import java.io.File;
import java.util.Map;

public class NativeCrashHandler {
    private static NativeCrashHandler instance = null;
    /**
     * Shared with the static helpers unregister and testNativeCrash, and null until init runs.
     */
    private static NativeBridge nativeBridge = null;
    private Context context = null;
    private CrashReporter uploader = null;
    private boolean isDebug = false;
    private AppInfo appInfo = null;

    private NativeCrashHandler(Context context, CrashReporter crashUploader) {
        this.context = context;
        this.uploader = crashUploader;
        this.appInfo = AppInfo.getInstance(context);
    }

    /**
     * Builds the report for both live and previous-process crashes; crashType 2 marks it as
     * native, where the bean default is 1. When isLast is true, the bean is completed from the
     * running process and saved through the uploader before it is returned. When isLast is false,
     * those values cannot belong to the crash, so placeholders and -1 values replace them and
     * nothing is saved here.
     */
    private CrashDetailBean createCrashBean(long errorTime, String javaStack,
                                            String nativeDumpPath, boolean isLast) {
        // Config is initialized before the bean and before the readers below that take Config
        // arguments.
        Config.ensureInit();
        CrashDetailBean crashBean = new CrashDetailBean();
        crashBean.crashType = 2;
        crashBean.crashSignal = "Native Error";
        crashBean.crashMessage = "";
        crashBean.crashStack = javaStack;
        crashBean.errorTime = errorTime;
        crashBean.clientDumpPath = nativeDumpPath;

        if (isLast) {
            crashBean.threadName = Thread.currentThread().getName();
            crashBean.netType = AppInfo.getInstance().getNetType();
            crashBean.systemLog = StringUtils.readLog(context, Config.SYSTEM_LOG_ARG);
            crashBean.userLog = UserLogger.getLog();
            crashBean.ramAvail = DeviceInfo.getRamAvail();
            crashBean.romAvail = DeviceInfo.getRomAvail();
            crashBean.sdAvail = DeviceInfo.getSdAvail();
            crashBean.javaStackMap = StringUtils.readJavaStackMap(Config.JAVA_STACK_ARG);
            uploader.saveCrash(crashBean);
        } else { // 上次进程崩溃
            crashBean.ramAvail = -1L;
            crashBean.romAvail = -1L;
            crashBean.sdAvail = -1L;
            crashBean.threadName = "unknown";
            crashBean.netType = "unknown";
            crashBean.crashMessage =
                "This crash is record of last process! Some information is wrong";
            if (crashBean.systemLog == null) {
                crashBean.systemLog = "This crash is record of last process! Log is missing";
            }
            // The constructor took the start time and scene tags from the current process, so they
            // are reset to -1 instead of being attributed to the old crash.
            crashBean.initTime = -1L;
            crashBean.userSceneTagId = -1;
            crashBean.serverSceneTag = -1;
            crashBean.javaStackMap = null;
        }
        return crashBean;
    }

    public static synchronized NativeCrashHandler getInstance() {
        return instance;
    }

    /**
     * Only the first call's context, uploader and isDebug are kept; later calls return the same
     * instance but still refresh nativeBridge, which retries the library load.
     */
    public static synchronized NativeCrashHandler init(Context context,
                                                       CrashReporter uploader,
                                                       boolean isDebug) {
        if (instance == null) {
            instance = new NativeCrashHandler(context, uploader);
            instance.isDebug = isDebug;
        }
        nativeBridge = NativeBridge.getInstance(context);
        return instance;
    }

    /**
     * A missing library is only logged and still counts as success; false comes from other
     * exceptions alone.
     */
    public static boolean unregister() {
        try {
            nativeBridge.unregist();
        } catch (UnsatisfiedLinkError e) {
            Logger.info("Bugly Native SDK not found");
        } catch (Exception e) {
            Logger.info("Error in set bugly Native Version");
            return false;
        }
        return true;
    }

    public static void testNativeCrash() {
        // soExists reflects the last library load attempt in NativeBridge.getInstance(Context).
        if (NativeBridge.soExists) {
            nativeBridge.testCrash(1);
        } else {
            Logger.error("Cannot found libJBreakPad.so thus testNativeCrash is Canceled");
        }
    }

    /**
     * 收到 native crash 回调, dump 文件同时生成
     *
     * @param path      crash dump 文件路径
     * @param errorTime crash 时间戳
     */
    public final void onNativeCrash(String path, long errorTime) {
        try {
            String javaStack;
            // An errorTime of -1 means the Java threads can no longer be used, so a fixed message
            // replaces the stack dump.
            if (errorTime == -1) {
                javaStack = "Java Thread DEAD after native crash";
            } else {
                // 记录所有 Java 栈
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces()
                    .entrySet()) {
                    Thread thread = entry.getKey();
                    StackTraceElement[] stackTrace = entry.getValue();
                    // Skips this thread, a thread that has finished meanwhile (it has no group),
                    // the system group, Binder, FileObserver and ANR-WatchDog threads, and any
                    // thread parked in Object.wait, leaving only threads that were doing work.
                    ThreadGroup group = thread.getThreadGroup();
                    if (thread.equals(Thread.currentThread()) || group == null) {
                        continue;
                    }
                    if ("system".equals(group.getName())) {
                        continue;
                    }
                    String threadName = thread.getName();

                    boolean ignore = threadName.contains("Binder")
                        || threadName.contains("FileObserver")
                        || threadName.contains("ANR-WatchDog");
                    if (ignore) {
                        continue;
                    }

                    boolean stackMsgNotEmpty = true;
                    for (StackTraceElement e : stackTrace) {
                        // The frame text is matched anywhere in the stack, so a thread with an
                        // Object.wait frame at any depth is skipped, not only threads waiting at
                        // the top.
                        if (e.toString().contains("java.lang.Object.wait(Native Method)")) {
                            stackMsgNotEmpty = false;
                            break;
                        }
                    }
                    if (stackMsgNotEmpty) {
                        // Each kept thread adds a header line, one indented line per frame and a
                        // blank separator; a thread "worker" with two frames adds "\nThread
                        // worker", two "\n  frame" lines and "\n".
                        sb.append("\nThread " + threadName);
                        for (StackTraceElement e : stackTrace) {
                            sb.append("\n  " + e);
                        }
                        sb.append("\n");
                    }
                }
                javaStack = sb.toString();
            }
            // The report time is taken now rather than from errorTime, and saveCrash runs inside
            // createCrashBean before the dump bytes below are set.
            CrashDetailBean crashBean =
                instance.createCrashBean(System.currentTimeMillis(), javaStack, path, true);

            if (crashBean.clientDumpPath != null) {
                try {
                    crashBean.nativeMiniDump = StringUtils.readFile(crashBean.clientDumpPath);
                    Logger.debug("JJBugly will upload crash, crash minidump path:" + crashBean.clientDumpPath);
                    Logger.debug("JJBugly will upload crash, crash minidump size:" + crashBean.nativeMiniDump.length);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // A summary record with fixed type, name and message strings is posted alongside the
            // full bean.
            CrashReporter.postCrashRecord(
                "NATIVE_CRASH",
                StringUtils.getVersionString(),
                appInfo.packageName,
                "Unknown", "See JJBugly for native stack info", crashBean);
            // A null package from serialize means nothing is uploaded; upload gets true here and
            // false for previous-process dumps.
            byte[] packData = uploader.serialize(crashBean);
            if (packData != null) {
                uploader.upload(crashBean, packData, true);
            }
        } catch (Throwable e) {
            // Every Throwable is caught so the crash callback never throws back to its caller; the
            // trace is printed only when warnException returns false.
            if (!Logger.warnException(e)) e.printStackTrace();
        }
    }

    /**
     * 注册崩溃监听,设置 dump 文件存放路径
     */
    public final boolean register() {
        String crashRecordPath = context.getFilesDir().toString(); // /data/user/0/包名/files 存放 minidump 文件
        try {
            // The native side returns its version string, which fills AppInfo.nativeVersion only
            // if nothing has set it yet.
            String ndkVersion = nativeBridge.regist(crashRecordPath, isDebug, 1);
            AppInfo app = AppInfo.getInstance();
            if (app.nativeVersion == null) {
                app.nativeVersion = ndkVersion;
            }
        } catch (UnsatisfiedLinkError e) {
            // A missing library is only logged and register still returns true; false comes from
            // other exceptions alone.
            Logger.error("Bugly Native SDK not found");
        } catch (Exception e) {
            Logger.info("Error in set bugly Native Version");
            return false;
        }
        return true;
    }


    /**
     * Scans the same files directory that register passes to the native side and turns every entry
     * whose name contains ".dmp" anywhere, such as "a.dmp" or "x.dmp.tmp", into a previous-process
     * report; the dump files are not removed here.
     */
    public final void handleLastMinidumps() {
        String path = this.context.getFilesDir().toString();
        File dir = new File(path);
        String[] list = dir.list();
        boolean foundMinidump = false;
        for (String l : list) {
            if (l.indexOf(".dmp") != -1) {
                foundMinidump = true;
                Logger.info("Handle minidump file of last crash (pid=%d | tid=%d)", Process.myPid(), Process.myTid());
                String crashRecord = path + "/" + l;
                try {
                    File cFile = new File(crashRecord);
                    // The file's last-modified time is used as the crash time; File.lastModified
                    // returns 0 when it cannot be read.
                    long errorTime = cFile.lastModified();

                    String javaStack = "This crash is record of last process, java stack is not available";
                    CrashDetailBean crashBean =
                        instance.createCrashBean(errorTime, javaStack, crashRecord, false);

                    if (crashBean.clientDumpPath != null) {
                        crashBean.nativeMiniDump = StringUtils.readFile(crashBean.clientDumpPath);
                        // If the dump cannot be read, this file is skipped and no report is sent
                        // for it.
                        if (crashBean.nativeMiniDump == null) {
                            continue;
                        }
                    }

                    Logger.info("NativeExceptionHandler Handle Last Crash" + crashBean.nativeMiniDump.length);
                    byte[] packData = uploader.serialize(crashBean);
                    if (packData != null) {
                        uploader.upload(crashBean, packData, false);
                    }
                } catch (Throwable e) {
                    // Failures are caught per file, so one bad dump does not stop the loop over
                    // the rest.
                    if (!Logger.warnException(e)) e.printStackTrace();
                }
            }
        }

        // This is logged only when no name contained ".dmp", even if every dump that was found was
        // later skipped.
        if (!foundMinidump) {
            Logger.info("Not found recent minidump file (pid=%d | tid=%d)", Process.myPid(), Process.myTid());
        }
    }
}
