/*
 * Holds table names, column names and CREATE TABLE statements as constants shared by
 * DatabaseHelper and the DAOs, one nested class per table. DatabaseHelper runs each SQL string
 * when the database is created or upgraded, and the DAOs build queries and read cursor columns
 * with the same constants, so schema and access stay in step. Every statement uses IF NOT EXISTS,
 * and all columns apart from _id keys are TEXT. Changing a column value only affects databases
 * created afterwards unless an upgrade step is added to DatabaseHelper.
 */
package com.telsario.chatreader.db;

public class TableHelper {

	/**
	 * Schema for tb_user: every column, userid and money included, is TEXT and there is no primary
	 * key, so the table itself allows several rows and UserDao is what keeps it to one.
	 */
	public final static class User {

		public final static String TABLE_NAME = "tb_user";

		// 表列参数
		public final static String KEY_USERID = "userid";
		/**
		 * Column values must stay as spelled, since existing databases already use these names.
		 */
		public final static String KEY_LOGNAME = "logname";
		public final static String KEY_NICKNAME = "nickname";
		public final static String KEY_PWD = "pwd";
		public final static String KEY_PHONE = "phone";
		public final static String KEY_SEX = "sex";
		public final static String KEY_BORN = "born";
		public final static String KEY_CITY = "city";
		public final static String KEY_INTRUDUCTION = "intruduction";
		public final static String KEY_MONEY = "money";
		public final static String KEY_REGTIME = "regtime";
		public final static String KEY_LASTLOGINTIME = "lastlogintime";
		public final static String KEY_HEADCOVER = "headcover";
		public final static String KEY_OPENID = "openId";
		public final static String KEY_PLATFORM = "platform";
		public final static String KEY_TOKEN = "token";
		public final static String KEY_LASTLOGINTYPE = "last_logintype";
		public final static String KEY_FANS_COUNT = "fans_count";
		public final static String KEY_FOLLOWER_COUNT = "follower_count";
		public final static String KEY_COMMENT_COUNT = "comment_count";
		public final static String KEY_1 = "key1";
		public final static String KEY_2 = "key2";
		public final static String KEY_3 = "key3";
		public final static String KEY_4 = "key4";
		public final static String KEY_5 = "key5";

		/**
		 * 创建表
		 * */
		public final static String SQL = "create table if not exists " + TABLE_NAME + "("
				+ KEY_USERID +" TEXT,"
				+ KEY_LOGNAME +" TEXT,"
				+ KEY_NICKNAME +" TEXT,"
				+ KEY_PWD + " TEXT,"
				+ KEY_PHONE + " TEXT,"
				+ KEY_SEX + " TEXT,"
				+ KEY_BORN + " TEXT,"
				+ KEY_CITY + " TEXT,"
				+ KEY_INTRUDUCTION + " TEXT,"
				+ KEY_MONEY + " TEXT,"
				+ KEY_REGTIME + " TEXT,"
				+ KEY_LASTLOGINTIME + " TEXT,"
				+ KEY_HEADCOVER + " TEXT,"
				+ KEY_OPENID+" TEXT,"
				+ KEY_PLATFORM+" TEXT,"
				+ KEY_TOKEN+" TEXT,"
				+ KEY_LASTLOGINTYPE + " TEXT,"
				+ KEY_FANS_COUNT + " TEXT,"
				+ KEY_FOLLOWER_COUNT + " TEXT,"
				+ KEY_COMMENT_COUNT + " TEXT,"
				+ KEY_1 + " TEXT,"
				+ KEY_2 + " TEXT,"
				+ KEY_3 + " TEXT,"
				+ KEY_4 + " TEXT,"
				+ KEY_5 + " TEXT" + ")";
	}

	/**
	 * Schema for booksshelf. _id is INTEGER PRIMARY KEY, which in SQLite makes it the rowid and
	 * lets SQLite fill it; the book's own id lives in the separate id column. The CREATE statement
	 * also adds User's userid and logname columns, so each shelf row can record a user.
	 */
	public final static class BookShelf {

		public final static String TABLE_NAME = "booksshelf";

		// 表列参数
		public final static String KEY_ID = "_id";
		/**
		 * Column named id, distinct from the _id key above.
		 */
		public final static String KEY_BOOKID = "id";
		public final static String KEY_TITLE = "title";
		public final static String KEY_LARGE_COVER = "large_cover";
		public final static String KEY_SMALL_COVER = "small_cover";
		public final static String KEY_THUMB_COVER = "thumb_cover";
		public final static String KEY_READING = "reading";
		public final static String KEY_CHAPTERCODE = "chapter_code";
		public final static String KEY_CHAPTERTITLE = "chapter_title";
		public final static String KEY_CHAPTERTOTAL = "chapter_total";
		/**
		 * The constant is KEY_TIME but the column is savetime; constant names and column names do
		 * not always match.
		 */
		public final static String KEY_TIME = "savetime";
		public final static String KEY_LASTCHAPTERUPDATETIME = "lastchapterupdatetime";
		public final static String KEY_LASTUPDATETIME = "lastupdatetime";
		public final static String KEY_UPDATESTATUS = "updatestatus";
		public final static String KEY_UPDATECHAPTER = "update_chapter";
		public final static String KEY_SITE = "site";
		public final static String KEY_TOTOPTIME = "totopTime";
		public final static String KEY_READTIME = "readtime";
		public final static String KEY_1 = "key1";
		public final static String KEY_2 = "key2";
		public final static String KEY_3 = "key3";
		public final static String KEY_4 = "key4";
		public final static String KEY_5 = "key5";

		/**
		 * 创建表
		 * */
		public final static String SQL = "create table if not exists " + TABLE_NAME + "("
				+ KEY_ID +" INTEGER PRIMARY KEY, "
				+ KEY_BOOKID +" TEXT,"
				+ KEY_TITLE + " TEXT,"
				+ KEY_LARGE_COVER + " TEXT,"
				+ KEY_SMALL_COVER + " TEXT,"
				+ KEY_THUMB_COVER + " TEXT,"
				+ KEY_READING + " TEXT,"
				+ KEY_CHAPTERCODE + " TEXT,"
				+ KEY_CHAPTERTITLE + " TEXT,"
				+ KEY_CHAPTERTOTAL + " TEXT,"
				+ KEY_TIME + " TEXT,"
				+ KEY_LASTCHAPTERUPDATETIME + " TEXT,"
				+ KEY_LASTUPDATETIME+" TEXT, "
				+ KEY_UPDATESTATUS+" TEXT, "
				+ User.KEY_USERID+" TEXT ,"
				+ User.KEY_LOGNAME+" TEXT,"
				+ KEY_UPDATECHAPTER + " TEXT,"
				+ KEY_SITE + " TEXT,"
				+ KEY_TOTOPTIME + " TEXT,"
				+ KEY_READTIME + " TEXT,"
				+ KEY_1 + " TEXT,"
				+ KEY_2 + " TEXT,"
				+ KEY_3 + " TEXT,"
				+ KEY_4 + " TEXT,"
				+ KEY_5 + " TEXT" + ")";
	}

	/**
	 * booksrecord declares no constants of its own: its CREATE statement lists BookShelf's columns
	 * in the same order, so code touching either table uses BookShelf's keys.
	 */
	public final static class BookRecord {

		public final static String TABLE_NAME = "booksrecord";

		/**
		 * 创建表
		 * */
		public final static String SQL = "create table if not exists " + TABLE_NAME + "("
				+ BookShelf.KEY_ID +" INTEGER PRIMARY KEY, "
				+ BookShelf.KEY_BOOKID +" TEXT,"
				+ BookShelf.KEY_TITLE + " TEXT,"
				+ BookShelf.KEY_LARGE_COVER + " TEXT,"
				+ BookShelf.KEY_SMALL_COVER + " TEXT,"
				+ BookShelf.KEY_THUMB_COVER + " TEXT,"
				+ BookShelf.KEY_READING + " TEXT,"
				+ BookShelf.KEY_CHAPTERCODE + " TEXT,"
				+ BookShelf.KEY_CHAPTERTITLE + " TEXT,"
				+ BookShelf.KEY_CHAPTERTOTAL + " TEXT,"
				+ BookShelf.KEY_TIME + " TEXT,"
				+ BookShelf.KEY_LASTCHAPTERUPDATETIME + " TEXT,"
				+ BookShelf.KEY_LASTUPDATETIME+" TEXT, "
				+ BookShelf.KEY_UPDATESTATUS+" TEXT, "
				+ User.KEY_USERID+" TEXT ,"
				+ User.KEY_LOGNAME+" TEXT,"
				+ BookShelf.KEY_UPDATECHAPTER + " TEXT,"
				+ BookShelf.KEY_SITE + " TEXT,"
				+ BookShelf.KEY_TOTOPTIME + " TEXT,"
				+ BookShelf.KEY_READTIME + " TEXT,"
				+ BookShelf.KEY_1 + " TEXT,"
				+ BookShelf.KEY_2 + " TEXT,"
				+ BookShelf.KEY_3 + " TEXT,"
				+ BookShelf.KEY_4 + " TEXT,"
				+ BookShelf.KEY_5 + " TEXT" + ")";
	}

	/**
	 * Schema read and written by PegasusBookRecordDao.
	 */
	public final static class PegasusBookRecord {
		public final static String TABLE_NAME = "pegasusbookrecord";

		// 表列参数
		public final static String KEY_ID = "_id";
		/**
		 * bid is the key the DAO looks books up, updates and deletes by; the schema does not mark
		 * it UNIQUE, so one row per bid is kept only by insertOrUpdateBook's existence check.
		 */
		public final static String KEY_BID = "bid";
		public final static String KEY_TITLE = "title";
		public final static String KEY_AUTHOR = "author";
		public final static String KEY_CATEGORY = "category";
		public final static String KEY_COVER = "cover";
		public final static String KEY_COVER_BAK = "cover_bak";
		//书籍描述
		public final static String KEY_DESC = "desc";
		/**
		 * status, words and total are stored as TEXT and read back with getString, so no numeric
		 * conversion happens in the database.
		 */
		public final static String KEY_STATUS = "status";
		public final static String KEY_WORDS = "words";
		public final static String KEY_TOTAL = "total";
		public final static String KEY_DETAIL_URL = "detail_url";
		public final static String KEY_READ_URL = "read_url";

		/**
		 * time, cid and cname hold the book's latest chapter and are copied into
		 * PegasusBookdetail.latest_chapter by the DAO.
		 */
		public final static String KEY_TIME = "time";
		public final static String KEY_CID = "cid";
		public final static String KEY_CNAME = "cname";
		/**
		 * Run from onCreate for new databases and from onUpgrade for version 1; category sits
		 * after words here, which is harmless because the DAO reads columns by name.
		 */
		public final static String SQL = "create table if not exists " + TABLE_NAME + "("
				+ KEY_ID +" INTEGER PRIMARY KEY, "
				+ KEY_BID +" TEXT,"
				+ KEY_TITLE +" TEXT,"
				+ KEY_AUTHOR +" TEXT,"
				+ KEY_COVER + " TEXT,"
				+ KEY_COVER_BAK + " TEXT,"
				+ KEY_DESC + " TEXT,"
				+ KEY_STATUS + " TEXT,"
				+ KEY_WORDS + " TEXT,"
				+ KEY_CATEGORY +" TEXT,"
				+ KEY_TOTAL + " TEXT,"
				+ KEY_CID + " TEXT,"
				+ KEY_CNAME + " TEXT,"
				+ KEY_DETAIL_URL +" TEXT,"
				+ KEY_READ_URL + " TEXT,"
				+ KEY_TIME + " TEXT" + ")";
	}


}
