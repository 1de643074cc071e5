/*
 * Opens the SQLite file holding the crash and settings tables, named dbName plus an underscore, at
 * schema version 15. onCreate builds both tables. Any version change, up or down, drops the tables
 * and recreates them empty, and if dropping fails the database file is deleted instead. The
 * get-database overrides retry opening up to five times with a 200 ms pause after each failure,
 * and they return null rather than throw, so callers must check for null.
 */
package com.rallevia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 数据库操作
 * 存储崩溃信息
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * This is only the base name: the actual file name adds an underscore, so the constructor and
     * the file deletion both use dbName + "_".
     */
    public static String dbName = "JJBugly.db";
    /**
     * Changing this value makes SQLiteOpenHelper call onUpgrade or onDowngrade, and both discard
     * all stored rows.
     */
    private static int dbVersion = 15;
    private Context context = null;

    public DatabaseHelper(Context context) {
        super(context, dbName + "_", null, dbVersion);
        this.context = context;
    }

    /**
     * Drops t_cr and t_cf if they exist. It returns false if either statement throws, and the
     * caller then falls back to deleting the file.
     */
    private boolean dropTables(SQLiteDatabase database) {
        synchronized (this) {
            boolean result = false;
            try {
                String[] tableNames = {"t_cr", "t_cf"};

                for (int i = 0; i < 2; i++) {
                    String table = tableNames[i];
                    String sql = "DROP TABLE IF EXISTS " + table;
                    String[] bindArgs = new String[] {};
                    database.execSQL(sql, bindArgs);
                }
                result = true;
            } catch (Throwable e) {
                if (Logger.errorException(e)) {
                } else {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    @Override
    public final SQLiteDatabase getReadableDatabase() {
        synchronized (this) {
            SQLiteDatabase db = null;
            int tryCount = 0;
            while ((db == null) && (tryCount < 5)) {
                tryCount++;
                try {
                    db = super.getReadableDatabase();
                } catch (Throwable e) {
                    Logger.warning("[Database] Try to get db(tryCount: %d).", tryCount);
                    if (tryCount == 5) {
                        Logger.error("[Database] Failed to get db.");
                    }
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            return db;
        }
    }

    @Override
    public final SQLiteDatabase getWritableDatabase() {
        synchronized (this) {
            SQLiteDatabase db = null;
            int tryCount = 0;
            while ((db == null) && (tryCount < 5)) {
                tryCount++;
                try {
                    db = super.getWritableDatabase();
                } catch (Throwable e) {
                    Logger.warning("[Database] Try to get db(tryCount: %d).", tryCount);
                    if (tryCount == 5) {
                        Logger.error("[Database] Failed to get db.");
                    }

                    // The pause also follows the fifth failure, so a complete failure blocks the
                    // calling thread for about one second (5 × 200 ms).
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            if (db == null) {
                Logger.warning("[Database] db error delay error record 1min.");
            }

            return db;
        }
    }

    @Override
    public final synchronized void onCreate(SQLiteDatabase database) {
        try {
            // t_cf._id has no key or unique constraint, so rows with the same _id can coexist.
            // t_cr._id is INTEGER PRIMARY KEY and is therefore the rowid.
            String sql = " CREATE TABLE IF NOT EXISTS t_cf ( _id integer , _key text , _value blob )";
            String[] bindArgs = new String[] {};
            Logger.debug(sql);
            database.execSQL(sql, bindArgs);
            sql = " CREATE TABLE IF NOT EXISTS t_cr ( _id INTEGER PRIMARY KEY , _inst long , _up long , _data blob ) ";
            bindArgs = new String[] {};
            Logger.debug(sql);
            database.execSQL(sql, bindArgs);

            return;
        } catch (Exception e) {
            if (Logger.errorException(e))
                return;
            e.printStackTrace();
        }
    }

    @Override
    public final synchronized void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The drop-and-recreate runs only on API level 11 or higher; on older versions this method
        // does nothing.
        if (DeviceInfo.getSdkVersion() >= 11) {
            Logger.warning("[Database] Downgrade %d to %d drop tables.", oldVersion, newVersion);
            if (dropTables(database)) {
                onCreate(database);
            } else {
                Logger.warning("[Database] Failed to drop, delete db.");
                File file = context.getDatabasePath(dbName + "_");
                // canWrite is false for a file that doesn't exist, so deletion is tried only for
                // an existing writable file, and its result is ignored.
                if ((file != null) && (file.canWrite())) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public final synchronized void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.warning("[Database] Upgrade %d to %d , drop tables!", oldVersion, newVersion);
        if (dropTables(database)) {
            onCreate(database);
        } else {
            Logger.warning("[Database] Failed to drop, delete db.");
            File file = context.getDatabasePath(dbName + "_");
            if ((file != null) && (file.canWrite())) {
                file.delete();
            }
        }
    }
}
