/*
 * Starts crash reporting once per process and links the two halves of a crash's life. saveCrash
 * writes the packed crash to the crash database as a row not yet uploaded, and records the row id
 * under the crash id. upload later looks that id up, so the status callback marks the same row
 * once the server takes the crash. The static instance is shared by init, getInstance and the
 * connectivity receiver; savedCrashes has its own monitor because saving and uploading take no
 * other lock. A crash of this process finds its row only if saveCrash ran before upload.
 */
package com.rallevia;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.jj.analytics.utils.SystemInfo;

import com.rallevia.bugly.bean.CrashDetailBean;
import com.rallevia.bugly.core.crash.jni.NativeCrashHandler;

import java.io.File;
import java.util.HashMap;

/**
 * The crash-reporting library's start: the game calls init once with its context. It opens the
 * crash database, sets up the uploader and the native crash handler (and uploads the dumps an
 * earlier process left), registers the receiver that uploads stored crashes when the network comes
 * back, schedules the usage report and uploads the crashes stored earlier.
 */
public final class CrashReporter {
    /**
     * Set by the first init and never cleared; the receiver, getInstance and every later init read
     * it.
     */
    private static CrashReporter instance;

    /** Uploads the stored crashes whenever the network comes back. */
    static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast also comes when the network goes away, so the connected check limits
            // uploads to times a network is up. Before init, the null check makes the broadcast do
            // nothing.
            if (instance != null && SystemInfo.isNetworkConnected(context)) {
                instance.crashManager.uploadCrashes();
            }
        }
    };

    final Context context;
    final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private final CrashManager crashManager;
    /** The database row of each crash saved by this process, by crash id. */
    private final HashMap<String, Long> savedCrashes = new HashMap<String, Long>();

    private CrashReporter(Context context) {
        // Always the application context, as init passes it, so the long-lived singleton never
        // keeps an activity.
        this.context = context;
        this.crashManager = new CrashManager(context);
    }

    /**
     * Starts the library; later calls return the started instance. Call it on the main thread.
     */
    public static synchronized CrashReporter init(Context context) {
        // A repeated call ignores its context argument and does none of the setup again.
        if (instance != null) {
            return instance;
        }
        // Assigned before the setup below because every step reads instance.context, and the
        // native handler is given instance itself.
        instance = new CrashReporter(context.getApplicationContext());
        AppInfo appInfo = AppInfo.getInstance(instance.context);
        CrashDatabaseManager.getInstance(instance.context);
        MisUploader.createInstance(instance.context);
        UserLogger.logPath = new File(instance.context.getFilesDir(), "jjbugly_user.log").getPath();
        NativeCrashHandler handler = NativeCrashHandler.init(instance.context, instance, appInfo.debugMode);
        handler.register();
        handler.handleLastMinidumps();
        // The receiver is registered on its own thread, so init returns without waiting for it.
        new Thread(new ReceiverRegisterTask(instance)).start();
        AnalyticsReporter.getInstance(instance.context).schedule();
        instance.crashManager.uploadCrashes();
        return instance;
    }

    /**
     * Null until init has run.
     */
    public static synchronized CrashReporter getInstance() {
        return instance;
    }

    /**
     * Stores the crash, not yet uploaded, and returns its row.
     */
    public long saveCrash(CrashDetailBean crash) {
        ContentValues values = new ContentValues();
        values.put("_inst", crash.errorTime);
        values.put("_up", 0);
        values.put("_data", serialize(crash));
        long row = CrashDatabaseManager.getInstance(context).insertCrash(values);
        // A second save with the same crash id replaces the row kept for it, so upload marks the
        // newest row.
        synchronized (savedCrashes) {
            savedCrashes.put(crash.crashUUID, row);
        }
        return row;
    }

    /**
     * Writes the crash's summary to the log.
     */
    public static void postCrashRecord(String type, String sdkVersion, String packageName, String threadName,
                                       String message, CrashDetailBean crash) {
        Logger.error("#++++++++++ %s (JJBugly %s) ++++++++++#", type, sdkVersion);
        Logger.error("# package: %s, thread: %s, crash: %s", packageName, threadName, crash.crashUUID);
        Logger.error("# %s", message);
        Logger.error("# dump: %s", crash.clientDumpPath);
    }

    public byte[] serialize(CrashDetailBean crash) {
        return crash.packSerialize();
    }

    /**
     * Uploads the packed crash, at once for a crash of this process, in the background for a dump
     * an earlier process left. Once the server took it, its row is marked uploaded and its dump
     * file deleted.
     */
    public void upload(final CrashDetailBean crash, byte[] data, boolean currentProcess) {
        Long row;
        synchronized (savedCrashes) {
            row = savedCrashes.get(crash.crashUUID);
        }
        // When this process never saved the crash id, as for a dump an earlier process left, the
        // callback gets -1 in place of a row.
        final Callback marked = new CrashStatusCallback(crashManager, row == null ? -1L : row);
        CrashDataUploader.upload(context, new Callback() {
            @Override
            public void run() {
                marked.run();
                // The row is marked before the dump file is deleted; a crash without a dump path
                // has no file to remove.
                if (crash.clientDumpPath != null) {
                    new File(crash.clientDumpPath).delete();
                }
            }
        }, data, currentProcess);
    }
}
