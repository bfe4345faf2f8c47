/*
 * Extends SQLiteOpenHelper to create a safeinfo table of text columns for account data when the
 * database is first made. The caller's constructor arguments set the file name and version; DBNAME
 * and VERSION are constants for that. onUpgrade is empty, so raising the version does not change
 * the schema.
 */
package com.talreza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CMDBTools extends SQLiteOpenHelper{

	public static final String DBNAME = "cm.db";
	public static final int VERSION = 1;
	public static SQLiteDatabase db = null;
//	ishave String , 存储账户存在标记
//	userId String , 存储用户id
//	phone String  , 存储用户的电话
//	username String , 存储用户的姓名
//	token String    存储用户的token
//	loginkey String , 存储用户登录的loginkey
//	transactionkey String , 存储交易码
//	gesturekey String , 存储手势密码
	//创建账户信息表 safeinfo
	private static final String SAFEINFO = "create table safeinfo (ishave String , userId String , phone String , username String ,token String , loginkey String,transactionkey String , gesturekey String)";
	
	public CMDBTools(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, so changing SAFEINFO later has no
		// effect on installed databases.
		db.execSQL(SAFEINFO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
