/*
 * Stores book details in the pegasusbookrecord SQLite table and reads them back as
 * PegasusBookdetail objects, keyed by the bid column. A single shared instance opens a writable
 * database through DatabaseHelper on first use and keeps that connection for every later call.
 * Reads copy each mapped column into a new object, including the nested latest-chapter fields.
 * Writes go through insertOrUpdateBook, which looks the bid up first so a known bid is updated
 * rather than inserted again. Errors are printed, not rethrown, so callers only see null, an empty
 * list or no change.
 */
package com.telsario.chatreader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telsario.chatreader.bean.PegasusBookdetail;
import com.telsario.chatreader.db.DatabaseHelper;
import com.telsario.chatreader.db.TableHelper.PegasusBookRecord;
import com.telsario.pzlibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PegasusBookRecordDao {

    // Database fields
    private SQLiteDatabase db;
    /**
     * Opens the database file; db is the connection taken from it in the constructor and used by
     * every query below.
     */
    private DatabaseHelper mHelper;
    private Context context;
    private static PegasusBookRecordDao instance;

    /**
     * Opening the writable database here means it happens once, when getInstance first builds the
     * singleton, and that first open is where DatabaseHelper's onCreate or onUpgrade runs.
     */
    private PegasusBookRecordDao(Context context){
        this.context = context;
        mHelper = new DatabaseHelper(context);
        db = mHelper.getWritableDatabase();
    }


    /**
     * Creates the shared instance on the first call; later calls return it and ignore their
     * context argument. Passing the application context keeps the singleton from holding on to the
     * caller's own context.
     */
    public static PegasusBookRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new PegasusBookRecordDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 获取某个id的书籍
     *
     * @param id
     * @return
     */
    public PegasusBookdetail getBookByBid(String id){
        Cursor cursor = null;
        PegasusBookdetail pegasusBookdetail = null;
        try {
            // The id is bound as a selection argument rather than concatenated, so quote
            // characters in an id cannot change the SQL.
            cursor = db.rawQuery("SELECT * FROM " + PegasusBookRecord.TABLE_NAME + " WHERE " + PegasusBookRecord.KEY_BID + " = ? ", new String[]{id});
            // Only the first matching row is read; with no match the method returns null.
            if (cursor.moveToNext()) {
                pegasusBookdetail = new PegasusBookdetail();
                // Columns are looked up by name, so their order in the table's CREATE statement
                // does not matter.
                pegasusBookdetail.id = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_BID));
                pegasusBookdetail.title = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_TITLE));
                pegasusBookdetail.author = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_AUTHOR));
                pegasusBookdetail.category = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_CATEGORY));
                pegasusBookdetail.cover = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_COVER));
                pegasusBookdetail.cover_bak = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_COVER_BAK));
                pegasusBookdetail.desc = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_DESC));
                pegasusBookdetail.status = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_STATUS));
                pegasusBookdetail.total = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_TOTAL));
                pegasusBookdetail.words = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_WORDS));
                pegasusBookdetail.readUrl = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_READ_URL));
                pegasusBookdetail.detailUrl = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_DETAIL_URL));
                // The last three columns fill the nested latest_chapter object instead of
                // top-level fields.
                pegasusBookdetail.latest_chapter.cid = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_CID));
                pegasusBookdetail.latest_chapter.cname = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_CNAME));
                pegasusBookdetail.latest_chapter.time = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_TIME));

            }
        } catch (Exception e) {
            // The failure is swallowed, so the caller gets whatever pegasusBookdetail holds at
            // this point, null if no row had been reached.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closing in finally releases the cursor on both the normal and the failing path.
                cursor.close();
            }
        }
        return pegasusBookdetail;
    }

    /**
     * 获取本地所有收藏书籍
     *
     * @return
     */
    public List<PegasusBookdetail> getAllBook() {

        Cursor cursor = null;
        // The list exists before the query, so the result is never null: empty for an empty table,
        // or holding the rows already read when a failure occurs.
        List<PegasusBookdetail> pegasusBookdetails = new ArrayList<PegasusBookdetail>();
        try {
            // No WHERE or ORDER BY, so every stored book comes back in whatever order SQLite
            // yields.
            cursor = db.rawQuery("SELECT * FROM " + PegasusBookRecord.TABLE_NAME, null);
            while (cursor.moveToNext()) {
                PegasusBookdetail pegasusBookdetail = new PegasusBookdetail();
                    pegasusBookdetail.id = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_BID));
                    pegasusBookdetail.title = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_TITLE));
                    pegasusBookdetail.author = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_AUTHOR));
                    pegasusBookdetail.category = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_CATEGORY));
                    pegasusBookdetail.cover = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_COVER));
                    pegasusBookdetail.cover_bak = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_COVER_BAK));
                    pegasusBookdetail.desc = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_DESC));
                    pegasusBookdetail.status = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_STATUS));
                    pegasusBookdetail.total = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_TOTAL));
                    pegasusBookdetail.words = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_WORDS));
                    pegasusBookdetail.readUrl = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_READ_URL));
                    pegasusBookdetail.detailUrl = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_DETAIL_URL));
                    pegasusBookdetail.latest_chapter.cid = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_CID));
                    pegasusBookdetail.latest_chapter.cname = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_CNAME));
                    pegasusBookdetail.latest_chapter.time = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_TIME));
                pegasusBookdetails.add(pegasusBookdetail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return pegasusBookdetails;
    }


    public void delete(String id){
        // A blank id is ignored; otherwise every row whose bid equals id is removed, and nothing
        // happens when none matches.
        if(StringUtil.isNotBlank(id))
        db.delete(PegasusBookRecord.TABLE_NAME,PegasusBookRecord.KEY_BID + " = ? ", new String[]{id});
    }
    /**
     * 插入书籍或更新
     *
     * @param book 书籍
     */
    public void insertOrUpdateBook(PegasusBookdetail book) {
        // A null book is ignored; book.id serves both as the lookup value and as the update key.
        if(book==null) return;
        Cursor cursor = null;
        try {
            // This select only tests whether a row with this bid exists, choosing between update
            // and insert so books written here keep one row per bid.
            cursor = db.rawQuery("SELECT * FROM " + PegasusBookRecord.TABLE_NAME + " WHERE " + PegasusBookRecord.KEY_BID + " = ?", new String[]{book.id});
            ContentValues cv = book.getValues();
            if (cursor.moveToNext()) {
                // An existing bid has its stored columns overwritten with book.getValues() instead
                // of gaining a second row.
                db.update(PegasusBookRecord.TABLE_NAME, cv, PegasusBookRecord.KEY_BID + " = ?", new String[]{book.id});
            } else {
                db.insert(PegasusBookRecord.TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
