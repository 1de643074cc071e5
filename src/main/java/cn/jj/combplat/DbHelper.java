/*
 * Opens or creates a SQLite file with four tables and keeps one bookkeeping row (id "1000" in
 * db_info) that records the schema version, an encryption flag and a Base64 AES key. Call
 * setConfig before open: the version and encryption settings are only written when that row does
 * not exist yet, and an existing row overrides them. After open, encrypt and decrypt use the
 * loaded key, or pass values through unchanged when encryption is off. loadUserConfigs depends on
 * this, because it encrypts its lookup value and decrypts every column it reads.
 */
package cn.jj.combplat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jj.util.AesUtil;
import cn.jj.util.Base64Codec;
import cn.jj.util.CommonUtil;
import cn.jj.util.Logger;
import cn.jj.util.model.StringMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbHelper {
	public static class UserConf {
		public String userId;
		public String loginParam;
		public String accToken;
		public String refToken;
		public String accExpires;
		public String refExpires;
	}
	
	public static class DbInfo {
		public String rowId;
		public String info1;
		public String info2;
		public String info3;
		public String info4;
		
		public String[] toArray() {
			return new String[]{rowId, info1, info2, info3, info4};
		}
	}
	
	/**
	 * Null until open succeeds; execSql and queryWithArgs then return false or null instead of
	 * touching the database.
	 */
	protected SQLiteDatabase db;
	protected int version;
	protected boolean encrypted;
	protected byte[] key;
	
	/**
	 * Returns false when there is no database, the SQL is empty, or execution throws; the
	 * exception is logged, not rethrown. A null args array runs the statement without bound
	 * parameters.
	 */
	private boolean execSql(String sql, Object[] args) {
		if (db == null || CommonUtil.isNullOrEmpty(sql))
			return false;
		boolean ret = true;
		try {
			if (args == null) {
				db.execSQL(sql);
			} else {
				db.execSQL(sql, args);
			}
		} catch (Exception e) {
			Logger.error(Logger.callerInfo("CombPlatShareDB"), 
					"execSQL encounter exception:" + e.toString(), 
					"sql:" + sql);
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Binds no arguments, so every value must already be inside sql.
	 */
	public List<StringMap> query(String sql, String ... keys) {
		return queryWithArgs(sql, null, keys);
	}
	
	/**
	 * Returns null, never an empty list, when there is no database, the SQL is empty, rawQuery
	 * throws, or the result has zero rows. Each row becomes a StringMap holding only the requested
	 * keys. If a key is not a result column, the error is logged, that key is left out and the row
	 * is still added. The cursor is always closed before returning.
	 */
	private List<StringMap> queryWithArgs(String sql, String[] args, String ... keys) {
		if (db == null)
			return null;
		
		if (CommonUtil.isNullOrEmpty(sql))
			return null;
		
		Cursor cursor;
		try {
			cursor = db.rawQuery(sql, args);
		} catch (Exception e) {
			Logger.error(Logger.callerInfo("CombPlatShareDB"), 
					"rawQuery database exception:" + e.toString());
			cursor = null;
		}
		if (cursor == null)
			return null;
		List<StringMap> ret = null;
		if (cursor.getCount() > 0) {
			ret = new ArrayList<StringMap>();
			cursor.moveToFirst();
			while (false == cursor.isAfterLast()) {
				StringMap sm = new StringMap();
				for (String key : keys) {
					try {
						sm.put(key, cursor.getString(cursor.getColumnIndex(key)));
					} catch (Exception e) {
						Logger.error(Logger.callerInfo("CombPlatShareDB"), 
								"do query exception:" + e.toString());
					}
				}
				ret.add(sm);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return ret;
	}
	
	/**
	 * With an existing row, version, the flag (only "1" means encrypted) and the key are read from
	 * it. Otherwise a new row is written from the fields set by setConfig, and a fresh key is
	 * generated only when encryption is on.
	 */
	protected void loadDbInfo() {
		List<StringMap> smList = null;
		String sql;
		
		sql = CommonUtil.format("select * from db_info where id = \"%s\" ;", 
				"1000");
		smList = query(sql, 
				"info1", "info2", "info3");

		if (smList != null && false == smList.isEmpty()) {
			StringMap sm = smList.get(0);
			version = CommonUtil.parseIntOrDefault(sm.get("info1"));
			encrypted = sm.get("info2").equals("1");
			if (encrypted) {
				key = Base64Codec.decode(sm.get("info3"));
			}
		} else {
			DbInfo dbInfo = new DbInfo();
			dbInfo.rowId = "1000";
			dbInfo.info1 = String.valueOf(version);
			String skey = "";
			dbInfo.info4 = "";
			if (encrypted) {
				key = AesUtil.generateKey();
				dbInfo.info2 = "1";
				skey = Base64Codec.encode(key);
			} else {
				dbInfo.info2 = "0";
			}
			dbInfo.info3 = skey;
			// "replace into" overwrites any row that already has id 1000.
			sql = "replace into db_info(id, info1, info2, info3, info4) values (?,?,?,?,?) ;";
			execSql(sql, dbInfo.toArray());
		}
		
		return;
	}
	
	/**
	 * Has effect only on a database with no db_info row yet, and only if called before open.
	 */
	public void setConfig(int ver, boolean encrypted) {
		this.version = ver;
		this.encrypted = encrypted;
		return;
	}
	
	/**
	 * All tables use "if not exists", so reopening an existing file keeps its data; loadDbInfo
	 * must run afterwards so that the key is loaded before any encrypt or decrypt call.
	 */
	public boolean open(String dbFile) {
		boolean success = true;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			db.execSQL("create table if not exists user_conf(user_id text primary key, "
					+ "login_param text, acc_token text, ref_token text, "
					+ "acc_expires text, ref_expires text, reserve1 text, reserve2 text) ;");
			db.execSQL("create table if not exists app_conf(app_package text primary key, "
					+ "user_id text, pay_conf text, reserve1 text, reserve2 text) ;");
			db.execSQL("create table if not exists order_history(id integer primary key autoincrement, "
					+ "app_order text, order_detail text, jj_order text, order_time text, "
					+ "status text, user_id text, app_package text, reserve1 text, reserve2 text) ;");
			db.execSQL("create table if not exists db_info(id text primary key, "
					+ "info1 text, info2 text, info3 text, info4 text)");
			loadDbInfo();
		} catch (Exception e) {
			Logger.error(Logger.callerInfo("CombPlatShareDB"), 
					"open database exception:" + e.toString());
			success = false;
		}
		return success;
	}
	
	public String decrypt(String v) {
		if (!encrypted)
			return v;
		return AesUtil.decrypt(key, v);
	}
	
	public String encrypt(String v) {
		if (!encrypted)
			return v;
		return AesUtil.encrypt(key, v);
	}
	
	/**
	 * user_id is the primary key of user_conf, and "=" against a subquery uses the subquery's
	 * first value, so at most one row matches the package.
	 */
	public Map<String, UserConf> loadUserConfigs(String appPackage) {
		String sql = "select * from user_conf "
				+ "where user_id = (select user_id from app_conf "
				+ "where app_package = ?) ;";
		List<StringMap> smList = queryWithArgs(sql, 
				new String[]{encrypt(appPackage)}, 
				"user_id", "login_param", "acc_token", "ref_token", 
				"acc_expires", "ref_expires");
		// Returns null when nothing matches. An empty map is returned when the only match is
		// skipped below.
		if (smList == null || smList.isEmpty()) {
			return null;
		}
		Map<String, UserConf> uconfMap = new HashMap<String, DbHelper.UserConf>();
		for (StringMap sm : smList) {
			UserConf uconf = new UserConf();
			uconf.loginParam = decrypt(sm.get("login_param"));
			uconf.accToken = decrypt(sm.get("acc_token"));
			uconf.refToken = decrypt(sm.get("ref_token"));
			uconf.userId = decrypt(sm.get("user_id"));
			uconf.accExpires = decrypt(sm.get("acc_expires"));
			uconf.refExpires = decrypt(sm.get("ref_expires"));
			// Rows whose decrypted user_id is "-1" are left out of the map.
			if (uconf.userId.equals(String.valueOf(-1))) {
				continue;
			}
			uconfMap.put(uconf.userId, uconf);
		}
		Logger.debug(Logger.callerInfo("CombPlatShareDB"), 
				"uconf=" + uconfMap.toString());
		
		return uconfMap;
	}

}
