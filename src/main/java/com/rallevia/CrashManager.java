/*
 * Finds the stored crashes that are not yet uploaded and starts their upload on a background
 * thread. Upload state lives in the crash database and is read and marked through static calls.
 */
package com.rallevia;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The crashes stored in the database: which are still to upload, and their upload.
 */
public final class CrashManager {
    final Context context;

    CrashManager(Context context) {
        this.context = context;
    }

    /**
     * Uploads the stored crashes not yet uploaded, on a thread of its own.
     */
    public void uploadCrashes() {
        // Every call starts a separate thread.
        new Thread(new CrashUploadTask(this)).start();
    }

    public static void markUploaded(long crashId) {
        CrashDatabaseManager.markCrashUploaded(crashId);
    }

    /**
     * The stored crashes not yet uploaded, or null when there is none.
     */
    public static List<SendState> loadRecentCrashes() {
        List<SendState> recent = new ArrayList<SendState>();
        List records = CrashDatabaseManager.loadCrashRecords();
        // A null list from the database is walked as if it were empty, and each record is cast to
        // SendState.
        for (Object record : records == null ? new ArrayList() : records) {
            if (!((SendState) record).uploaded) {
                recent.add((SendState) record);
            }
        }
        // Callers get null rather than an empty list when nothing is left to upload.
        return recent.isEmpty() ? null : recent;
    }
}
