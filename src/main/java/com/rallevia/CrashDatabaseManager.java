/*
 * Keeps crash records and small key/value settings in the SQLite database opened through
 * DatabaseHelper. Crash rows live in t_cr with an id, a time, an uploaded flag and a data blob.
 * Settings rows live in t_cf and are picked by a numeric _id; two fixed ids hold channel values
 * stored as decimal text. getInstance(Context) must run before the no-argument getInstance,
 * loadCrashRecords or markCrashUploaded, since those read the shared instance and the static
 * helper it sets. Failures are logged and turned into null, 0, -1 or false instead of being
 * thrown.
 */
package com.rallevia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据库操作实例
 */
public final class CrashDatabaseManager {
    private static CrashDatabaseManager instance = null;

    /**
     * Static so that the static markCrashUploaded can reach it. It is set by the private
     * constructor, which only getInstance(Context) calls, once.
     */
    private static DatabaseHelper dbHelper;

    private CrashDatabaseManager(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Reads every row of the given columns with no filter or order. It returns null when the
     * database can't be opened or the query throws, so callers must check for null; the caller
     * owns the cursor and must close it.
     */
    private synchronized Cursor queryTable(String tableName, String[] columns) {
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            return database != null ? database.query(false, tableName, columns, null, null, null, null, null, null) : null;
        } catch (Throwable e) {
            if (Logger.warnException(e)) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Maps the current cursor row to a SendState, treating _up equal to 1 as uploaded. Any read
     * error yields null, which loadCrashRecords uses to mark the row for deletion.
     */
    private static SendState readCrashRecord(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        try {
            SendState record = new SendState();
            record.uploadId = cursor.getLong(cursor.getColumnIndex("_id"));
            record.uploadTime = cursor.getLong(cursor.getColumnIndex("_inst"));
            record.uploaded = cursor.getInt(cursor.getColumnIndex("_up")) == 1;
            record.data = cursor.getBlob(cursor.getColumnIndex("_data"));

            return record;
        } catch (Throwable e) {
            if (Logger.warnException(e)) {
                return null;
            }

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    public static synchronized CrashDatabaseManager getInstance() {
        return instance;
    }

    /**
     * Creates the single instance on the first call; later calls ignore their Context and return
     * the same object.
     */
    public static synchronized CrashDatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new CrashDatabaseManager(context);
        }
        return instance;
    }

    /**
     * Returns every t_cf row whose _id equals id, skipping rows that can't be read. It returns
     * null when there are none, when the database is unavailable or when the query throws.
     */
    private synchronized List queryConfigById(int id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database == null) {
                return null;
            }
            cursor = database.query("t_cf", null, "_id = " + String.valueOf(id), null, null, null, null);
            if (cursor != null) {
                List<ConfigRecord> result = new ArrayList<ConfigRecord>();
                while (cursor.moveToNext()) {
                    ConfigRecord lc = readConfigRecord(cursor);
                    if (lc != null) {
                        result.add(lc);
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }

                if (result.size() == 0) {
                    return null;
                }
                return result;
            }
            return null;
        } catch (Throwable e) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Sets _up to 1 for the crash row with this id, so that the row reads back as uploaded. The id
     * is appended as a number and no bind arguments are used; a missing row changes nothing, and
     * errors are only logged.
     */
    public static void markCrashUploaded(long id) {
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database != null) {
                StringBuilder builder = new StringBuilder();
                builder.setLength(0);
                builder.append(" UPDATE " + "t_cr" + " SET ").append("_up");
                builder.append("=1 where ").append("_id").append("=").append(id);
                Logger.debug(builder.toString());

                String sql = builder.toString();
                String[] bindArgs = new String[] {};
                database.execSQL(sql, bindArgs);
            }
            return;
        } catch (Throwable e) {
            if (Logger.warnException(e)) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a settings row with replace and, on success, stores the returned row id back into
     * data.time. It returns false when the record has no key text, the database is unavailable or
     * the write fails.
     */
    private boolean saveConfig(ConfigRecord data) {
        synchronized (this) {
            boolean result = false;
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                if (database == null) {
                    return false;
                }

                ContentValues args = toContentValues(data);
                if (args != null) {
                    // SQLiteDatabase.replace returns the new row id, or -1 on error, so count
                    // holds a row id rather than a count of rows.
                    long count = database.replace("t_cf", "_id", args);
                    if (count >= 0) {
                        Logger.debug("[Database] insert %s success.", "t_cf");
                        data.time = count;
                        result = true;
                    }
                }

                return result;
            } catch (Throwable e) {
                if (Logger.warnException(e)) {
                    return false;
                }
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Builds column values from a record, or returns null for a null record or empty text, which
     * saveConfig treats as nothing to write. _id is set only when time is above zero, and _value
     * is left out when payload is null.
     */
    private static ContentValues toContentValues(ConfigRecord data) {
        if ((data == null) || (StringUtils.isEmpty(data.text))) {
            return null;
        }
        try {
            ContentValues values = new ContentValues();

            if (data.time > 0) {
                values.put("_id", Long.valueOf(data.time));
            }
            values.put("_key", data.text);
            if (data.payload == null) {
                return values;
            }
            values.put("_value", data.payload);

            return values;
        } catch (Throwable e) {
            if (Logger.warnException(e)) {
                return null;
            }

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps a t_cf row back: _id to time, _key to text and _value to payload. It returns null on
     * any read error.
     */
    private static ConfigRecord readConfigRecord(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            ConfigRecord record = new ConfigRecord();
            record.time = cursor.getLong(cursor.getColumnIndex("_id"));
            record.text = cursor.getString(cursor.getColumnIndex("_key"));
            record.payload = cursor.getBlob(cursor.getColumnIndex("_value"));
            return record;
        } catch (Throwable e) {
            if (Logger.warnException(e)) {
                return null;
            }

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads every crash row as a SendState and deletes rows that fail to read. It returns an empty
     * list for an empty table, and null when the table can't be queried or an error is thrown.
     */
    public static List loadCrashRecords() {
        List result = new ArrayList();

        Cursor cursor = null;
        try {
            cursor = getInstance().queryTable("t_cr", new String[]{"_id", "_inst", "_up", "_data"});
            if (cursor == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            while (cursor.moveToNext()) {
                SendState record = readCrashRecord(cursor);
                if (record != null) {
                    result.add(record);
                } else {
                    // Collects the ids of unreadable rows as " or _id = N" pieces. For ids 5 and 7
                    // the builder holds " or _id = 5 or _id = 7", and substring(4) below drops the
                    // leading " or " to leave a usable where clause.
                    builder.append(" or _id = ");
                    builder.append(cursor.getLong(cursor.getColumnIndex("_id")));
                }
            }
            String deleteWhere = builder.toString();
            if (deleteWhere.length() > 0) {
                int ret = getInstance().deleteRows("t_cr", deleteWhere.substring(4));
                Logger.warning("deleted %s illegle data %d", "t_cr", Integer.valueOf(ret));
            }

            if (cursor != null) {
                cursor.close();
            }
            return result;
        } catch (Throwable e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Removes the settings row with _id 557, which saveChannelId writes. It returns true only when
     * at least one row was deleted.
     */
    private boolean deleteChannelConfig() {
        synchronized (this) {
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                if (database == null) {
                    return false;
                }
                int deleted = database.delete("t_cf", "_id = " + String.valueOf(557), null);
                if (deleted <= 0) {
                    return false;
                }
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Deletes the rows matching whereClause, which is run as raw SQL with no bind arguments. It
     * returns the number deleted, or 0 when the database is unavailable or the delete throws.
     */
    public final int deleteRows(String table, String whereClause) {
        synchronized (this) {
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                if (database == null) {
                    return 0;
                }
                return database.delete(table, whereClause, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Inserts or replaces a crash row; because t_cr._id is the primary key, values carrying an
     * existing _id overwrite that row. It returns the row id, -1 when SQLite reports an error, or
     * 0 for null args, an unavailable database or a thrown error.
     */
    public final long insertCrash(ContentValues args) {
        synchronized (this) {
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                if (database == null || args == null) {
                    return 0L;
                }
                long count = database.replace("t_cr", "_id", args);
                if (count >= 0) {
                    Logger.debug("[Database] insert crash success.");
                } else {
                    Logger.warning("[Database] replace crash error.");
                }
                return count;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return 0L;
        }
    }

    /**
     * Reads the channel id stored as decimal text under _id 557. It returns 0 when no row exists,
     * otherwise the first non-null payload parsed as a long, and -1 when every payload is null or
     * parsing fails; a payload holding the bytes of "42" gives 42.
     */
    public final long getChannelId() {
        try {
            List records = queryConfigById(557);
            if (records == null) {
                return 0;
            }

            Iterator iterator = records.iterator();
            while (iterator.hasNext()) {
                ConfigRecord record = (ConfigRecord)iterator.next();
                if (record.payload != null) {
                    return Long.parseLong(new String(record.payload));
                }
            }
            return -1;
        } catch (Throwable e) {
            if (Logger.warnException(e)) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Stores id as decimal text in a settings row with _id 557 and key app_channel. That fixed _id
     * is the one getChannelId and deleteChannelConfig look up.
     */
    public final boolean saveChannelId(long id) {
        try {
            ConfigRecord record = new ConfigRecord();
            record.time = 557L;
            record.text = "app_channel";
            record.payload = String.valueOf(id).getBytes();

            boolean ret = saveConfig(record);
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same lookup as getChannelId, but for _id 558, the row that saveSecondaryChannelId writes.
     */
    public final long getSecondaryChannelId() {
        try {
            List records = queryConfigById(558);
            if (records == null) {
                return 0;
            }

            Iterator iterator = records.iterator();
            while (iterator.hasNext()) {
                ConfigRecord record = (ConfigRecord)iterator.next();
                if (record.payload != null) {
                    return Long.parseLong(new String(record.payload));
                }
            }
            return -1;
        } catch (Throwable e) {
            if (Logger.warnException(e)) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Deletes the existing _id 557 row first and saves only if a row was deleted. With no stored
     * channel id it therefore returns false and writes nothing.
     */
    public final boolean resetChannelId(long channelId) {
        boolean flag = deleteChannelConfig();
        if (flag) {
            return saveChannelId(channelId);
        }
        return false;
    }

    /**
     * Writes _id 558 with the same key as saveChannelId, so the two rows are told apart by _id,
     * not by key.
     */
    public final boolean saveSecondaryChannelId(long channelId) {
        try {
            ConfigRecord record = new ConfigRecord();
            record.time = 558L;
            record.text = "app_channel";
            record.payload = String.valueOf(channelId).getBytes();
            boolean ret = saveConfig(record);
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
