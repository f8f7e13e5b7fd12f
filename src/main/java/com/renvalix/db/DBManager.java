/*
 * Opens the app's SQLite file and, on first creation, builds the message and haoyouxx tables that
 * DBHelper reads and writes.
 */
package com.renvalix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库管理
 * 
 */
public class DBManager extends SQLiteOpenHelper {

	/** 数据库的名字 */
	private static final String DATABASE_NAME = "renvalix.db";

	/**
	 * 构造
	 * 
	 * @param context
	 *            上下文对象
	 */
	public DBManager(Context context, int version) {
		// The version comes from DBHelper's caller. Raising it calls onUpgrade, which does nothing
		// here, so existing tables and rows are kept unchanged.
		super(context, DATABASE_NAME, null, version);
	}

	/**
	 * 当数据库第一次被创建好后，就可以创建一个表结构 创建表的SQL语句，使用辅助工具，封装在了SQLiteDatabase类中
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/** 1.消息表 */
		db.execSQL("CREATE TABLE IF NOT EXISTS message(id INTEGER primary key AUTOINCREMENT,myid TEXT,friendid TEXT,title TEXT,neirong TEXT,mtype TEXT,ifread TEXT)");
		/** 2.消息记录表 */
		db.execSQL("CREATE TABLE IF NOT EXISTS haoyouxx(id INTEGER primary key AUTOINCREMENT,myid TEXT,infomsg TEXT,friendid TEXT,qunid TEXT,state TEXT,type TEXT)");
	}

	/**
	 * 在SQLite数据库更新的情况下，可以执行一些修改表结构的操作，DROP TABLE/Create Table 或者ALTER
	 * Table
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
