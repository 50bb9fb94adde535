/*
 * Book detail with a nested latest-chapter record. getValues turns it into database column values
 * keyed by column name.
 */
package com.telsario.chatreader.bean;

import android.content.ContentValues;

/***********************************************************
 * 飞马小说详情
 * 
 */
public class PegasusBookdetail {

	public String id;
	public String title;
	public String author;
	public String cover;
	public String cover_bak;
	public String category;
	public String[] tags;
	public String desc;
	/**
	 * Starts as an empty record, so its fields are null while the object itself is not, unless a
	 * caller assigns null.
	 */
	public PegasusBookLastestChapter latest_chapter = new PegasusBookLastestChapter();
	public String total;
	public String words;
	public String status;
	public String host_num;
	public String host;
	public String detailUrl;
	public String readUrl;

	/**
	 * Builds a column map from the fields. When latest_chapter is null, its cid, cname and time
	 * columns get empty strings instead of failing. host, host_num and tags are not written.
	 */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("bid", id);
		values.put("title", title);
		values.put("author", author);
		values.put("category", category);
		values.put("cid", latest_chapter == null ? ""
				: latest_chapter.cid);
		values.put("cname", latest_chapter == null ? ""
				: latest_chapter.cname);
		values.put("cover", cover);
		values.put("cover_bak", cover_bak);
		values.put("desc", desc);
		values.put("time", latest_chapter == null ? ""
				: latest_chapter.time);
		values.put("total", total);
		values.put("words", words);
		values.put("status", status);

		values.put("detail_url", detailUrl);
		values.put("read_url", readUrl);

		return values;
	}
}
