/*
 * Creates and versions the ChatReader SQLite database, building its four tables from TableHelper's
 * SQL strings.
 */
package com.telsario.chatreader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telsario.chatreader.db.TableHelper.BookRecord;
import com.telsario.chatreader.db.TableHelper.BookShelf;
import com.telsario.chatreader.db.TableHelper.PegasusBookRecord;
import com.telsario.chatreader.db.TableHelper.User;

public class DatabaseHelper extends SQLiteOpenHelper
{
	// 数据库名称
	private static final String DATABASENAME = "ChatReader.db";
	// 数据库版本
	private static final int DATABASEVERSION = 2;

	public DatabaseHelper(Context context)
	{
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(User.SQL);
		db.execSQL(BookShelf.SQL);
		db.execSQL(BookRecord.SQL);
		db.execSQL(PegasusBookRecord.SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("onUpgrade","升级数据库");
		switch (oldVersion) {
			//case 当前版本
			case 1:
				// A version-1 database gets the pegasusbookrecord table, then falls through to
				// default; IF NOT EXISTS keeps this harmless if the table is already there.
				db.execSQL(PegasusBookRecord.SQL);
			default:
				break;
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Overriding with only a log call stops SQLiteOpenHelper from throwing when the installed
		// database has a higher version; the tables are left as they are.
		Log.i("onDowngrade","数据库降级");
	}

}
