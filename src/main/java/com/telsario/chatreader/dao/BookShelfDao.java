/*
 * Stores and reads a user's books in two SQLite tables, booksshelf for the shelf and booksrecord
 * for the reading record. A single lazily created instance owns the DatabaseHelper and one
 * writable connection, and every method shares them. Every read, update and delete filters on
 * userid. Readers copy columns onto BookInfo fields, use the generic key columns for extra fields,
 * and rebuild a blank progress string from the chapter position. Writers first query for an
 * existing row, then update it or insert BookInfo.getValues. Errors are printed and produce null,
 * zero, false or the list built so far, instead of propagating.
 */
package com.telsario.chatreader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.db.DatabaseHelper;
import com.telsario.pzlibrary.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BookShelfDao {

    /**
     * Created on the first getInstance call and then reused for the rest of the process.
     */
    private static BookShelfDao instance;

    private Context context;
    private SQLiteDatabase db;

    private DatabaseHelper mHelper;

    /**
     * Opens the writable database at once, so construction fails if the database cannot be opened
     * or created.
     */
    private BookShelfDao(Context context) {
        this.context = context;
        mHelper = new DatabaseHelper(context);
        db = mHelper.getWritableDatabase();
    }

    /**
     * Keeps only the application context, so the long-lived instance holds no Activity. Later
     * calls ignore their context argument and return the first instance.
     */
    public static BookShelfDao getInstance(Context context) {
        if (instance == null) {
            instance = new BookShelfDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the shelf entry for this user and book id, or null when no row matches. Only the
     * first matching row is read. Unlike the other readers here, it leaves shortdesc and authorid
     * unset.
     */
    public BookInfo getBookByBid(String userId, String id) {
        Cursor cursor = null;
        BookInfo book = null;
        try {
            cursor = db.rawQuery("SELECT * FROM booksshelf WHERE userid = ?  AND id = ? ", new String[]{userId, id});
            if (cursor.moveToNext()) {
                book = new BookInfo();
                book.id = cursor.getString(cursor.getColumnIndex("id"));
                book.title = cursor.getString(cursor.getColumnIndex("title"));
                book.large_cover = cursor.getString(cursor.getColumnIndex("large_cover"));
                book.small_cover = cursor.getString(cursor.getColumnIndex("small_cover"));
                book.thumb_cover = cursor.getString(cursor.getColumnIndex("thumb_cover"));
                book.chapter_total = cursor.getString(cursor.getColumnIndex("chapter_total"));
                // No separate chapter count is stored, so chapter_count mirrors chapter_total.
                book.chapter_count = book.chapter_total;
                book.chapterCode = cursor.getString(cursor.getColumnIndex("chapter_code"));
                book.chapterTitle = cursor.getString(cursor.getColumnIndex("chapter_title"));
                book.lastchapterupdatetime = cursor.getString(cursor.getColumnIndex("lastchapterupdatetime"));
                book.lastupdatetime = cursor.getString(cursor.getColumnIndex("lastupdatetime"));
                book.lastchaptername = cursor.getString(cursor.getColumnIndex("update_chapter"));
                book.updatestatus = cursor.getString(cursor.getColumnIndex("updatestatus"));

                // When StringUtil.isNotBlank rejects the stored progress, it is rebuilt from
                // chapter_code as a zero-based index and chapter_total. For example, code 4 of 10
                // gives "50.0%", and a blank code counts as index 0, so 10 chapters give "10.0%".
                // A non-numeric code or total makes parseInt throw; the catch then returns the
                // book as filled so far.
                String reading = cursor.getString(cursor.getColumnIndex("reading"));
                if (!StringUtil.isNotBlank(reading)) {
                    reading = getReading(StringUtil.isNotBlank(book.chapterCode) ? Integer.parseInt(book.chapterCode) : 0,
                            StringUtil.isNotBlank(book.chapter_total) ? Integer.parseInt(book.chapter_total) : 0);
                }
                book.reading = reading;
                book.readtime = cursor.getString(cursor.getColumnIndex("readtime"));
                book.site = cursor.getString(cursor.getColumnIndex("site"));
                book.userId = cursor.getString(cursor.getColumnIndex("userid"));
                book.userName = cursor.getString(cursor.getColumnIndex("logname"));

                book.searchType = cursor.getString(cursor.getColumnIndex("key3"));
                book.readUrl = cursor.getString(cursor.getColumnIndex("key5"));
                book.detailUrl = cursor.getString(cursor.getColumnIndex("key4"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return book;
    }

    /**
     * Uses the same mapping as getBookByBid, but reads from booksrecord and also takes shortdesc
     * from key1.
     */
    public BookInfo getBookRecordByBid(String userId, String id) {
        Cursor cursor = null;
        BookInfo book = null;
        try {
            cursor = db.rawQuery("SELECT * FROM booksrecord WHERE userid = ?  AND id = ? ", new String[]{userId, id});
            if (cursor.moveToNext()) {
                book = new BookInfo();
                book.id = cursor.getString(cursor.getColumnIndex("id"));
                book.title = cursor.getString(cursor.getColumnIndex("title"));
                book.large_cover = cursor.getString(cursor.getColumnIndex("large_cover"));
                book.small_cover = cursor.getString(cursor.getColumnIndex("small_cover"));
                book.thumb_cover = cursor.getString(cursor.getColumnIndex("thumb_cover"));
                book.chapter_total = cursor.getString(cursor.getColumnIndex("chapter_total"));
                book.chapter_count = book.chapter_total;
                book.chapterCode = cursor.getString(cursor.getColumnIndex("chapter_code"));
                book.chapterTitle = cursor.getString(cursor.getColumnIndex("chapter_title"));
                book.lastchapterupdatetime = cursor.getString(cursor.getColumnIndex("lastchapterupdatetime"));
                book.lastupdatetime = cursor.getString(cursor.getColumnIndex("lastupdatetime"));
                book.lastchaptername = cursor.getString(cursor.getColumnIndex("update_chapter"));
                book.updatestatus = cursor.getString(cursor.getColumnIndex("updatestatus"));

                String reading = cursor.getString(cursor.getColumnIndex("reading"));
                if (!StringUtil.isNotBlank(reading)) {
                    reading = getReading(StringUtil.isNotBlank(book.chapterCode) ? Integer.parseInt(book.chapterCode) : 0,
                            StringUtil.isNotBlank(book.chapter_total) ? Integer.parseInt(book.chapter_total) : 0);
                }
                book.reading = reading;
                book.readtime = cursor.getString(cursor.getColumnIndex("readtime"));
                book.site = cursor.getString(cursor.getColumnIndex("site"));
                book.shortdesc = cursor.getString(cursor.getColumnIndex("key1"));
                book.userId = cursor.getString(cursor.getColumnIndex("userid"));
                book.userName = cursor.getString(cursor.getColumnIndex("logname"));


                book.searchType = cursor.getString(cursor.getColumnIndex("key3"));
                book.readUrl = cursor.getString(cursor.getColumnIndex("key5"));
                book.detailUrl = cursor.getString(cursor.getColumnIndex("key4"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return book;
    }

    /**
     * Counts the user's shelf rows and returns 0 if the query fails.
     */
    public int getCount(String userId) {
        int count = 0;
        Cursor cursor = null;
        try {

            cursor = db.rawQuery("SELECT COUNT(*) FROM booksshelf WHERE userid = ? ", new String[]{userId});
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Lists the user's shelf, with the latest pinned first and then the latest saved. A positive
     * count becomes LIMIT count; zero or a negative count returns every row. SQLite sorts NULL
     * lowest, so in this descending order rows with a null totopTime follow every pinned row.
     */
    public List<BookInfo> getAllBook(String userId, int count) {

        List<BookInfo> books = new ArrayList<BookInfo>();
        Cursor cursor = null;
        try {
            if (count > 0) {
                cursor = db.rawQuery("SELECT * FROM booksshelf WHERE userid = ?  ORDER BY totopTime DESC, savetime DESC LIMIT " + count, new String[]{userId});
            } else {
                cursor = db.rawQuery("SELECT * FROM booksshelf WHERE userid = ?  ORDER BY totopTime DESC, savetime DESC ", new String[]{userId});
            }
            // If a row fails partway through, the rows already added are still returned.
            while (cursor.moveToNext()) {
                BookInfo book = new BookInfo();
                book.id = cursor.getString(cursor.getColumnIndex("id"));
                book.title = cursor.getString(cursor.getColumnIndex("title"));
                book.large_cover = cursor.getString(cursor.getColumnIndex("large_cover"));
                book.small_cover = cursor.getString(cursor.getColumnIndex("small_cover"));
                book.thumb_cover = cursor.getString(cursor.getColumnIndex("thumb_cover"));
                book.chapter_total = cursor.getString(cursor.getColumnIndex("chapter_total"));
                book.chapter_count = book.chapter_total;
                book.chapterCode = cursor.getString(cursor.getColumnIndex("chapter_code"));
                book.chapterTitle = cursor.getString(cursor.getColumnIndex("chapter_title"));
                book.lastchapterupdatetime = cursor.getString(cursor.getColumnIndex("lastchapterupdatetime"));
                book.lastupdatetime = cursor.getString(cursor.getColumnIndex("lastupdatetime"));
                book.lastchaptername = cursor.getString(cursor.getColumnIndex("update_chapter"));
                book.updatestatus = cursor.getString(cursor.getColumnIndex("updatestatus"));
                book.site = cursor.getString(cursor.getColumnIndex("site"));
                book.userId = cursor.getString(cursor.getColumnIndex("userid"));
                book.userName = cursor.getString(cursor.getColumnIndex("logname"));
                book.readtime = cursor.getString(cursor.getColumnIndex("readtime"));
                book.shortdesc = cursor.getString(cursor.getColumnIndex("key1"));


                String reading = cursor.getString(cursor.getColumnIndex("reading"));
                if (!StringUtil.isNotBlank(reading)) {
                    reading = getReading(StringUtil.isNotBlank(book.chapterCode) ? Integer.parseInt(book.chapterCode) : 0,
                            StringUtil.isNotBlank(book.chapter_total) ? Integer.parseInt(book.chapter_total) : 0);
                }
                book.reading = reading;

                book.searchType = cursor.getString(cursor.getColumnIndex("key3"));
                book.readUrl = cursor.getString(cursor.getColumnIndex("key5"));
                book.detailUrl = cursor.getString(cursor.getColumnIndex("key4"));
                books.add(book);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return books;

    }

    /**
     * Lists the user's whole reading record, newest savetime first, with no limit. It is the only
     * reader that fills authorid, taken from key2.
     */
    public List<BookInfo> getAllBookRecord(String userId) {

        List<BookInfo> books = new ArrayList<BookInfo>();
        Cursor cursor = null;
        try {

            cursor = db.rawQuery("SELECT * FROM booksrecord WHERE userid = ?  ORDER BY savetime DESC ", new String[]{userId});

            while (cursor.moveToNext()) {
                BookInfo book = new BookInfo();
                book.id = cursor.getString(cursor.getColumnIndex("id"));
                book.title = cursor.getString(cursor.getColumnIndex("title"));
                book.large_cover = cursor.getString(cursor.getColumnIndex("large_cover"));
                book.small_cover = cursor.getString(cursor.getColumnIndex("small_cover"));
                book.thumb_cover = cursor.getString(cursor.getColumnIndex("thumb_cover"));
                book.chapter_total = cursor.getString(cursor.getColumnIndex("chapter_total"));
                book.chapter_count = book.chapter_total;
                book.chapterCode = cursor.getString(cursor.getColumnIndex("chapter_code"));
                book.chapterTitle = cursor.getString(cursor.getColumnIndex("chapter_title"));
                book.lastchapterupdatetime = cursor.getString(cursor.getColumnIndex("lastchapterupdatetime"));
                book.lastupdatetime = cursor.getString(cursor.getColumnIndex("lastupdatetime"));
                book.lastchaptername = cursor.getString(cursor.getColumnIndex("update_chapter"));
                book.updatestatus = cursor.getString(cursor.getColumnIndex("updatestatus"));
                book.site = cursor.getString(cursor.getColumnIndex("site"));
                book.userId = cursor.getString(cursor.getColumnIndex("userid"));
                book.userName = cursor.getString(cursor.getColumnIndex("logname"));

                String reading = cursor.getString(cursor.getColumnIndex("reading"));
                if (!StringUtil.isNotBlank(reading)) {
                    reading = getReading(StringUtil.isNotBlank(book.chapterCode) ? Integer.parseInt(book.chapterCode) : 0,
                            StringUtil.isNotBlank(book.chapter_total) ? Integer.parseInt(book.chapter_total) : 0);
                }
                book.reading = reading;
                book.readtime = cursor.getString(cursor.getColumnIndex("readtime"));
                book.shortdesc = cursor.getString(cursor.getColumnIndex("key1"));
                book.authorid = cursor.getString(cursor.getColumnIndex("key2"));

                book.searchType = cursor.getString(cursor.getColumnIndex("key3"));
                book.readUrl = cursor.getString(cursor.getColumnIndex("key5"));
                book.detailUrl = cursor.getString(cursor.getColumnIndex("key4"));
                books.add(book);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return books;
    }

    /**
     * Turns a zero-based chapter index into a percent with one decimal, computed as (index + 1) /
     * count. Index 0 of 3 gives 0.3333, which becomes "33.3%", and the last index gives "100.0%".
     * A zero count returns "0%" instead of dividing. Nothing caps the result, so index 10 of 10
     * gives "110.0%".
     */
    private String getReading(int mCurrentIndex, int chaptercount) {
        if (chaptercount == 0) {
            return "0%";
        } else {
            float fPercent01 = (float) (((float) (mCurrentIndex + 1)) * 1.0 / ((float) (chaptercount)));
            // DecimalFormat uses the default locale, so the decimal separator can be a comma on
            // some devices.
            DecimalFormat df01 = new DecimalFormat("#0.0");
            String percent = String.valueOf(df01.format(fPercent01 * 100));
            percent = new StringBuilder(percent).append("%").toString();
            return percent;
        }
    }

    /**
     * Acts only when both id and userId are non-blank, so a blank argument deletes nothing instead
     * of matching broadly.
     */
    public void delete(String id, String userId) {
        if (StringUtil.isNotBlank(id) && StringUtil.isNotBlank(userId)) {
            db.delete("booksshelf", "id = ? AND userid = ? ", new String[]{id, userId});
        }
    }

    /**
     * Inserts or updates one shelf row. The existence check uses the signed-in user's id from
     * ChatReaderApplication.userInfo, but the update matches book.userId. Callers must set
     * book.userId to that same id, or the update matches no row and nothing is inserted. A null
     * book returns at once. A null userInfo throws inside the try, and the error is only printed.
     */
    public void insertOrUpdateBook(BookInfo book) {
        Cursor cursor = null;
        try {
            if (book == null) {
                return;
            }

            // userid is bound as the text form of the int id.
            cursor = db.rawQuery("SELECT * FROM booksshelf WHERE id = ? AND userid = ?", new String[]{book.id, String.valueOf(ChatReaderApplication.userInfo.id)});
            ContentValues values = book.getValues();

            if (cursor.moveToNext()) {
                db.update("booksshelf", values, "id = ? AND userid = ?", new String[]{book.id, book.userId});
            } else {
                db.insert("booksshelf", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Applies the same non-blank guard as delete, but to the booksrecord table.
     */
    public void deleteRecord(String id, String userId) {
        if (StringUtil.isNotBlank(id) && StringUtil.isNotBlank(userId)) {
            db.delete("booksrecord", "id = ? AND userid = ? ", new String[]{id, userId});
        }
    }

    /**
     * Performs the same insert-or-update as insertOrUpdateBook, on booksrecord. It has the same
     * requirement that book.userId equal the signed-in user's id.
     */
    public void insertOrUpdateBookRecord(BookInfo book) {
        Cursor cursor = null;
        try {
            if (book == null) {
                return;
            }

            cursor = db.rawQuery("SELECT * FROM booksrecord WHERE id = ? AND userid = ?", new String[]{book.id, String.valueOf(ChatReaderApplication.userInfo.id)});
            ContentValues values = book.getValues();

            if (cursor.moveToNext()) {
                db.update("booksrecord", values, "id = ? AND userid = ?", new String[]{book.id, book.userId});
            } else {
                db.insert("booksrecord", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Pins a shelf book by stamping totopTime with the current time in epoch milliseconds.
     * getAllBook sorts on that value descending, so the book pinned last comes first. Blank
     * arguments do nothing.
     */
    public void toTop(String id, String uid) {
        if (StringUtil.isNotBlank(id) && StringUtil.isNotBlank(uid)) {
            ContentValues values = new ContentValues();
            values.put("totopTime", System.currentTimeMillis());
            db.update("booksshelf", values, "id=? AND userid=?", new String[]{id, uid});
        }
    }

    /**
     * Checks only the signed-in user's shelf. Any failure, including a null userInfo, reports
     * false. The finally block still closes the cursor after either return.
     */
    public boolean isExistBook(String bookId) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM booksshelf WHERE id = ? AND userid = ?", new String[]{bookId, String.valueOf(ChatReaderApplication.userInfo.id)});
            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

}
