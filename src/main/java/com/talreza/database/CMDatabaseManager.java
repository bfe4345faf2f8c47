/*
 * Stores, lists and clears rows of a users table with username, uid, pwd and gesturepwd columns,
 * using CMSQLiteOpenHelper. Each method opens its own database handle from the helper.
 */
package com.talreza.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CMDatabaseManager {

	private CMSQLiteOpenHelper helper;

	public CMDatabaseManager(Context context) {
		helper = new CMSQLiteOpenHelper(context);
	}

	// 插入数据
	/**
	 * @param username
	 * @param uid
	 * @param pwd
	 * @param gesturepwd
	 * @return
	 */
	public boolean insertUser(String username, String uid, String pwd,
			String gesturepwd) {

		SQLiteDatabase db = helper.getWritableDatabase();

		// begin transaction
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("username", username);
			cv.put("uid", uid);
			cv.put("pwd", pwd);
			cv.put("gesturepwd", gesturepwd);

			// insertOrThrow raises on a failed insert instead of returning -1, so the catch
			// returns false, and endTransaction rolls back because setTransactionSuccessful was
			// never reached.
			db.insertOrThrow("users", null, cv);

			// if everything is ok , then commit the transaction
			db.setTransactionSuccessful();

		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		db.close();
		return true;
	}

	// 查询数据
	/**
	 * @return 结果集为 ArrayList<Map<String, Object>>
	 */
	public ArrayList<Map<String, Object>> queryUserinfo() {
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Reads every row with no filter; each row becomes a map keyed by column name. An empty
		// table gives an empty list and an error log line.
		Cursor cursor = db.rawQuery("select * from users", null);
		System.out.println(cursor.toString());

		while (cursor.moveToNext()) {
			// 创建一个Map集合，保存每行数据的各个字段值
			Map<String, Object> map = new HashMap<String, Object>();
			String username = cursor.getString(cursor
					.getColumnIndex("username"));
			String uid = cursor.getString(cursor.getColumnIndex("uid"));
			String pwd = cursor.getString(cursor.getColumnIndex("pwd"));
			String gesturepwd = cursor.getString(cursor
					.getColumnIndex("gesturepwd"));

			System.out.println(username + "-" + uid);

			map.put("username", username);
			map.put("uid", uid);
			map.put("pwd", pwd);
			map.put("gesturepwd", gesturepwd);

			// 将map存入list
			list.add(map);
		}

		if (list.size() == 0) {
			Log.e("SQLite", "****表中无数据****");
		}
		cursor.close();
		db.close();
		return list;
	}

	// 删除数据
	/**
	 * 删除users表中的所有数据
	 */
	public void deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every row from users but keeps the table.
		db.execSQL("delete from users");
	}
}
