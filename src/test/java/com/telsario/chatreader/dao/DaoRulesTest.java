/*
 * Checks two stores on Robolectric's SQLite. UserDao keeps a single user, replaced by each save.
 * BookShelfDao keeps one row per book and user; its isExistBook takes no user argument and follows
 * ChatReaderApplication's current user id, as switching that id to 8 shows. The last test compares
 * the columns of the shelf and record tables through the DAO's private database.
 */
package com.telsario.chatreader.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telsario.chatreader.AppTest;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The stored user and the bookshelf, on Robolectric's SQLite. */
public class DaoRulesTest extends AppTest {

	@Test
	public void storedUserIsTheLastOneSaved() {
		UserDao dao = UserDao.getInstance(RuntimeEnvironment.getApplication());
		assertNull(dao.getUser());
		UserInfo first = new UserInfo();
		first.username = "mt1";
		dao.insertOrUpdateUser(first);
		UserInfo qq = new UserInfo();
		qq.id = 42;
		qq.username = "mt42";
		qq.pwd = "pw42";
		qq.fee = 300;
		qq.platform = "QQ";
		qq.lastLoginType = UserInfo.THIRDLOGIN_TYPE;
		// This second save, with another name, replaces the first, so getUser returns mt42 with
		// every field kept.
		dao.insertOrUpdateUser(qq);
		UserInfo stored = dao.getUser();
		assertEquals("mt42 pw42 300 QQ", stored.username + " " + stored.pwd + " " + stored.fee + " " + stored.platform);
		assertEquals(42, stored.id);
		assertTrue(stored.lastIsThirdLogin);
		dao.deleteUser();
		assertNull(dao.getUser());
	}

	@Test
	public void shelfKeepsOneRowPerBookAndUser() {
		BookShelfDao dao = BookShelfDao.getInstance(RuntimeEnvironment.getApplication());
		ChatReaderApplication.userInfo.id = 7;
		dao.insertOrUpdateBook(book("101", "山河剑录", "4"));
		dao.insertOrUpdateBook(book("102", "长街灯火", "0"));
		// Saving book 101 again updates its row, so the count stays at 2. With chapterCode 9 and
		// chapter_count 20, reading becomes 50.0%, which is (9 + 1) / 20.
		dao.insertOrUpdateBook(book("101", "山河剑录", "9"));
		assertEquals(2, dao.getCount("7"));
		assertEquals("50.0%", dao.getBookByBid("7", "101").reading);
		// toTop puts 102 first in getAllBook's order, even though 101 was saved last.
		dao.toTop("102", "7");
		List<BookInfo> shelf = dao.getAllBook("7", 0);
		assertEquals("102 101", shelf.get(0).id + " " + shelf.get(1).id);
		assertEquals(1, dao.getAllBook("7", 1).size());
		assertTrue(dao.isExistBook("101"));
		ChatReaderApplication.userInfo.id = 8;
		assertFalse(dao.isExistBook("101"));
		dao.delete("101", "7");
		assertEquals(1, dao.getCount("7"));
		assertNull(dao.getBookByBid("7", "101"));
	}

	@Test
	public void recordTableHasTheShelfsColumns() {
		// field reads the DAO's private db by reflection. The column names are compared as ordered
		// lists, so their order must match as well.
		SQLiteDatabase db = field(BookShelfDao.getInstance(RuntimeEnvironment.getApplication()), "db");
		Cursor shelf = db.rawQuery("SELECT * FROM booksshelf", null);
		Cursor record = db.rawQuery("SELECT * FROM booksrecord", null);
		assertEquals(Arrays.asList(shelf.getColumnNames()), Arrays.asList(record.getColumnNames()));
		shelf.close();
		record.close();
	}

	private static BookInfo book(String id, String title, String chapterCode) {
		BookInfo book = new BookInfo();
		book.id = id;
		book.title = title;
		book.chapterCode = chapterCode;
		book.chapter_count = "20";
		book.userId = "7";
		return book;
	}
}
