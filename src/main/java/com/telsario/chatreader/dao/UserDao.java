/*
 * Keeps the current user's profile as the single row of tb_user and converts it to and from
 * UserInfo. A shared instance holds a writable database opened through DatabaseHelper.
 * insertOrUpdateUser replaces whatever row is stored, getUser reads the first row back or returns
 * null, and deleteUser empties the table.
 */
package com.telsario.chatreader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.db.DatabaseHelper;
import com.telsario.chatreader.db.TableHelper.User;
import com.telsario.pzlibrary.utils.StringUtil;

public class UserDao {

	// Database fields
	private SQLiteDatabase db;
	private DatabaseHelper mHelper;
	private static UserDao instance;

	private UserDao(Context context){
		mHelper = new DatabaseHelper(context);
		db = mHelper.getWritableDatabase();
	}

	/**
	 * Same lazy singleton as the book DAO: the first caller's application context is used and
	 * later arguments are ignored.
	 */
	public static UserDao getInstance(Context context) {
		if (instance == null) {
			instance = new UserDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 获取登录用户
	 * @return
	 */
	public UserInfo getUser(){

		Cursor cursor = null;
		UserInfo user = null;
		try {
			// LIMIT 1 makes the loop run at most once, so the result is the first stored row, or
			// null for an empty table or a failed query.
			cursor = db.rawQuery("SELECT * FROM " + User.TABLE_NAME+" limit 1 ", null);
			while (cursor.moveToNext()) {
				user = new UserInfo();
					// userid and money are TEXT columns read with getInt, relying on SQLite
					// converting the stored text to an integer.
					user.id = cursor.getInt(cursor.getColumnIndex(User.KEY_USERID));
					user.username = cursor.getString(cursor.getColumnIndex(User.KEY_LOGNAME));
					user.pwd = cursor.getString(cursor.getColumnIndex(User.KEY_PWD));
					user.addtime = cursor.getString(cursor.getColumnIndex(User.KEY_REGTIME));
					user.city = cursor.getString(cursor.getColumnIndex(User.KEY_CITY));
					user.fee = cursor.getInt(cursor.getColumnIndex(User.KEY_MONEY));
					user.icon = cursor.getString(cursor.getColumnIndex(User.KEY_HEADCOVER));
					user.introduce = cursor.getString(cursor.getColumnIndex(User.KEY_INTRUDUCTION));
					user.nickname = cursor.getString(cursor.getColumnIndex(User.KEY_NICKNAME));
					user.phone = cursor.getString(cursor.getColumnIndex(User.KEY_PHONE));
					user.recentlogintime = cursor.getString(cursor.getColumnIndex(User.KEY_LASTLOGINTIME));
					user.sex = cursor.getString(cursor.getColumnIndex(User.KEY_SEX));
					user.openId = cursor.getString(cursor.getColumnIndex(User.KEY_OPENID));
					user.platform = cursor.getString(cursor.getColumnIndex(User.KEY_PLATFORM));
					user.token = cursor.getString(cursor.getColumnIndex(User.KEY_TOKEN));
					user.lastLoginType = cursor.getString(cursor.getColumnIndex(User.KEY_LASTLOGINTYPE));
					// A blank last_logintype gives false; otherwise the flag is true only for
					// exactly "1", so "1" gives true and "2" gives false.
					user.lastIsThirdLogin = StringUtil.isBlank(user.lastLoginType)?false:user.lastLoginType.equals("1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return user;
	}

	/**
	 * 往本地插入或者更新用户信息
	 * @param user
	 */
	public void insertOrUpdateUser(UserInfo user) {
		if(user==null) return;
		Cursor cursor = null;
		try {
			// This query only checks whether any row is present.
			cursor = db.rawQuery("SELECT * FROM "+User.TABLE_NAME, null);
			ContentValues cv = user.getValues();
			if (cursor.moveToNext()) {
				// A null where clause makes delete remove every row, so after the insert below the
				// table holds only this user.
				db.delete(User.TABLE_NAME, null,null);
			}
			db.insert(User.TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null) cursor.close();
		}
	}

	public void deleteUser(){
		// Removes every row; getUser returns null afterwards.
		db.delete(User.TABLE_NAME, null,null);
	}
}
