/*
 * Wraps one writable SQLite database from DBManager and offers insert, query, mark and delete
 * operations on two tables, message and haoyouxx. The constructor opens the database once, and
 * every operation first calls opendb, so calls made after closeDB reopen it instead of failing.
 * The two query methods run SQL written by the caller and copy each row into a HashMap under fixed
 * keys. The update and delete methods catch any exception and report false. The insert methods
 * always return true and let exceptions propagate to the caller.
 */
package com.renvalix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DB 辅助类
 * 
 */
public class DBHelper {

	/** 声明一个dbmanager */
	private DBManager dbmanager;

	/** 声明一个db */
	private SQLiteDatabase db;

	/**
	 * The first getWritableDatabase call creates the file and runs DBManager.onCreate if the
	 * tables do not exist yet.
	 */
	public DBHelper(Context context, int version) {
		dbmanager = new DBManager(context, version);
		db = dbmanager.getWritableDatabase();
	}

	/**
	 * db已关闭时重新打开
	 */
	private void opendb() {
		// Reopens only a closed handle, so closeDB followed by another call still works and an
		// open handle is reused.
		if (!db.isOpen()) {
			db = dbmanager.getWritableDatabase();
		}
	}

	/** 插入一条消息 */
	public boolean addmessager(String myid, String friendid, String title,
			String neirong, String mtype, String ifread) {
		opendb();
		// Values are bound as arguments, not concatenated, so quotes in title or neirong need no
		// escaping.
		db.execSQL(
				"INSERT INTO message(myid,friendid,title,neirong,mtype,ifread) VALUES(?,?,?,?,?,?)",
				new Object[] { myid, friendid, title, neirong, mtype, ifread });
		// Returns true unconditionally; a failed insert shows up only as an exception from
		// execSQL.
		return true;
	}

	/** 按传入的SQL查询消息 */
	public ArrayList<HashMap<String, String>> getmessage(String sql,
			String[] selectionArgs) {
		opendb();
		ArrayList<HashMap<String, String>> list;
		list = new ArrayList<HashMap<String, String>>();
		// The caller's SQL must select id, title, neirong and mtype, because the loop looks each
		// of them up by name.
		Cursor c = db.rawQuery(sql, selectionArgs);
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", c.getString(c.getColumnIndex("id")));
			map.put("title", c.getString(c.getColumnIndex("title")));
			// The neirong column is stored under the key "count" and mtype under "type", so
			// callers must read those keys rather than the column names.
			map.put("count", c.getString(c.getColumnIndex("neirong")));
			map.put("type", c.getString(c.getColumnIndex("mtype")));
			list.add(map);
		}
		// The cursor is closed only after the loop has copied every row into plain maps, so the
		// returned list does not depend on it.
		c.close();
		return list;
	}

	/** 更新消息（变成已读） */
	public boolean updatemessager(String myid, String friendid) {
		boolean returnbool = true;
		try {
			opendb();
			ContentValues cv = new ContentValues();
			cv.put("ifread", "1");
			// Marks every row for the myid and friendid pair, not a single message. It returns
			// true even when no row matched, because the update count is ignored.
			db.update("message", cv, "myid=? and friendid=?", new String[] {
					myid, friendid });
		} catch (Exception ex) {
			returnbool = false;
		}
		return returnbool;
	}

	/** 删除一条消息 */
	public boolean deletemessager(String id) {
		boolean returnbool = true;
		try {
			opendb();
			// Deletes the row with this id; a missing id still returns true.
			db.delete("message", "id = ?", new String[] { id });
		} catch (Exception ex) {
			returnbool = false;
		}
		return returnbool;
	}

	/** 删除两人间会话 */
	public boolean deletemessager(String myid, String friendid) {
		boolean returnbool = true;
		try {
			opendb();
			// This overload removes the whole conversation between the two ids in one statement.
			db.delete("message", "myid = ? and friendid = ?", new String[] {
					myid, friendid });
		} catch (Exception ex) {
			returnbool = false;
		}
		return returnbool;
	}

	/** 添加好友消息记录 */
	public boolean addhaoyouxx(String myid, String infomsg, String friendid,
			String qunid, String state, String type) {
		opendb();
		db.execSQL(
				"INSERT INTO haoyouxx(myid,infomsg,friendid,qunid,state,type) VALUES(?,?,?,?,?,?)",
				new Object[] { myid, infomsg, friendid, qunid, state, type });
		return true;
	}

	/**
	 * 按传入的SQL查询好友消息，state为"0"时显示未处理，否则显示已处理
	 */
	public ArrayList<HashMap<String, String>> gethaoyouxx(String sql,
			String[] selectionArgs) {
		opendb();
		ArrayList<HashMap<String, String>> list;
		list = new ArrayList<HashMap<String, String>>();
		Cursor c = db.rawQuery(sql, selectionArgs);
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", c.getString(c.getColumnIndex("id")));
			map.put("myid", c.getString(c.getColumnIndex("myid")));
			map.put("infomsg", c.getString(c.getColumnIndex("infomsg")));
			map.put("friendid", c.getString(c.getColumnIndex("friendid")));
			map.put("qunid", c.getString(c.getColumnIndex("qunid")));
			// Only a state of exactly "0" gets the first label; "1" written by updatexx, or any
			// other value, gets the second.
			if (c.getString(c.getColumnIndex("state")).equals("0")) {
				map.put("state", "未处理");
			} else {
				map.put("state", "已处理");
			}
			map.put("type", c.getString(c.getColumnIndex("type")));
			list.add(map);
		}
		c.close();
		return list;
	}

	/** 更新消息记录（变成已处理） */
	public boolean updatexx(String id) {
		boolean returnbool = true;
		try {
			opendb();
			ContentValues cv = new ContentValues();
			cv.put("state", "1");
			// Setting state to "1" is what makes gethaoyouxx show the record with its second
			// label.
			db.update("haoyouxx", cv, "id=?", new String[] { id });
		} catch (Exception ex) {
			returnbool = false;
		}
		return returnbool;
	}

	/** 删除消息记录 */
	public boolean deletexx(String id) {
		boolean returnbool = true;
		try {
			opendb();
			db.delete("haoyouxx", "id = ?", new String[] { id });
		} catch (Exception ex) {
			returnbool = false;
		}
		return returnbool;
	}

	/**
	 * 关闭db对象
	 */
	public void closeDB() {
		// Closes the handle; any later operation reopens it through opendb.
		db.close();
	}
}
