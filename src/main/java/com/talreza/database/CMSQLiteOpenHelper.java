package com.talreza.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @Description: 本地用户数据库,表users(username, uid, pwd, gesturepwd).
 */
public class CMSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "cm_users.db";
	private static final int DB_VERSION = 1;

	public CMSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists users (username TEXT, uid TEXT, pwd TEXT, gesturepwd TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists users");
		onCreate(db);
	}
}
