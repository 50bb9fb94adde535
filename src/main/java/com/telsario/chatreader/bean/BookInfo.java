/*
 * Serializable book record whose public fields are filled directly or through accessors that map
 * camelCase names onto snake_case fields. getValues packs a subset of the fields into Android
 * ContentValues keyed by column name, and stamps the save and read times when it is called. equals
 * and hashCode compare only id, so two records with the same id count as one book in sets and
 * maps, whatever their other fields hold.
 */
package com.telsario.chatreader.bean;

import android.content.ContentValues;

import com.telsario.pzlibrary.utils.ToolUtil;

import java.io.Serializable;
import java.util.List;

public class BookInfo implements Serializable {

	private static final long serialVersionUID = 7181415850199222783L;

	/**
	 * A String constant; in the shown code it is only declared, and searchType is written under
	 * key3 by getValues.
	 */
	public static final String SEARCH_PEGASUS = "1";

	public String id;
	public String reading;
	public String title;
	public String large_cover;
	public String small_cover;
	public String thumb_cover;
	public String classid;
	public String classname;
	public String author;
	public String tags;
	public String shortdesc;
	public String longdesc;
	public String updatestatus = "";
	public String hits;
	public String comment_count;
	public String fav_count;
	public String download_count;
	public String fee;
	/**
	 * chapter_total and chapter_count both start as "0", not null, so a fresh record reports zero
	 * chapters in either field.
	 */
	public String chapter_total = "0";

	public String chapter_count = "0";
	public String chapter_fee;
	public String feetype;
	public String file_chapter_position;
	public String file_chapter_title;
	public String lastchaptername;
	public String lastchaptercode;
	public String lastchapterupdatetime;
	public String wordsize;
	public String shortwordsize;
	public String lastupdatetime;
	public String authorid;
	public String rewardfee;
	public String readtime;
	public String chapterTitle;
	public String free_chapter_count;

	/**
	 * chapterCode and site also start as "0", so getValues stores "0" for them unless a caller
	 * replaces them.
	 */
	public String chapterCode = "0";
	public String site = "0";
	public String updateChapter1;
	public String updateChapterTime1;

	public String updateChapter2;
	public String updateChapterTime2;

	public String bookmark_status;

	/**
	 * commentList starts null. commentPageCount and commentPageIndex start at 0 until a caller
	 * sets them.
	 */
	public List<Comment> commentList;
	public int commentPageCount;
	public int commentPageIndex;

	public String userId;

	public String userName;
	public String searchType;

	/*****************
	 * PEGASUS
	 *****************/
	public String detailUrl;
	public String readUrl;

	/**
	 * Builds one row of column values from the current fields. A null field is stored as a null
	 * column value. author, tags, longdesc, hits, the counts and the fee fields are not written,
	 * so a row read back will not have them.
	 */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("title", title);
		values.put("large_cover", large_cover);
		values.put("small_cover", small_cover);
		values.put("thumb_cover", thumb_cover);
		values.put("reading", reading);
		// The chapter_total column takes the chapter_count field, not chapter_total. With the
		// defaults it gets "0".
		values.put("chapter_total", chapter_count);
		values.put("chapter_code", chapterCode);
		values.put("chapter_title", chapterTitle);
		// Epoch milliseconds at call time, so each call stamps a fresh value, whatever the record
		// held before.
		values.put("savetime", System.currentTimeMillis());
		values.put("lastchapterupdatetime", lastchapterupdatetime);
		values.put("lastupdatetime", lastupdatetime);
		values.put("update_chapter", lastchaptername);
		values.put("updatestatus", updatestatus);
		values.put("site", site);
		// Takes whatever ToolUtil.getCurrentTimeTransToYMDHM returns at call time. The readtime
		// field is ignored.
		values.put("readtime", ToolUtil.getCurrentTimeTransToYMDHM());
		// The generic key1 to key5 columns carry shortdesc, authorid, searchType, detailUrl and
		// readUrl in that order, so code that reads the row back must use the same key numbers.
		values.put("key1", shortdesc);
		values.put("key2", authorid);
		values.put("userid", userId);
		values.put("logname", userName);
		values.put("key3", searchType);
		values.put("key4", detailUrl);
		values.put("key5", readUrl);

		return values;
	}

	public String getUpdateChapterTime1() {
		return updateChapterTime1;
	}

	public void setUpdateChapterTime1(String updateChapterTime1) {
		this.updateChapterTime1 = updateChapterTime1;
	}

	public String getReading() {
		return reading;
	}

	public void setReading(String reading) {
		this.reading = reading;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLargeCover() {
		return large_cover;
	}

	public void setLargeCover(String largeCover) {
		this.large_cover = largeCover;
	}

	public String getSmallCover() {
		return small_cover;
	}

	public void setSmallCover(String smallCover) {
		this.small_cover = smallCover;
	}

	public String getThumbCover() {
		return thumb_cover;
	}

	public void setThumbCover(String thumbCover) {
		this.thumb_cover = thumbCover;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getShortdesc() {
		return shortdesc;
	}

	public void setShortdesc(String shortdesc) {
		this.shortdesc = shortdesc;
	}

	public String getLongdesc() {
		return longdesc;
	}

	public void setLongdesc(String longdesc) {
		this.longdesc = longdesc;
	}

	public String getUpdatestatus() {
		return updatestatus;
	}

	public void setUpdatestatus(String updatestatus) {
		this.updatestatus = updatestatus;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public String getCommentCount() {
		return comment_count;
	}

	public void setCommentCount(String commentCount) {
		this.comment_count = commentCount;
	}

	public String getFavCount() {
		return fav_count;
	}

	public void setFavCount(String favCount) {
		this.fav_count = favCount;
	}

	public String getDownloadCount() {
		return download_count;
	}

	public void setDownloadCount(String downloadCount) {
		this.download_count = downloadCount;
	}

	/**
	 * Accessor names don't always mirror each other: getChaptertotal pairs with setChapterTotal,
	 * getFree_chapterCount with setFreeChapterCount, and getChapterFee with setChapter_fee.
	 */
	public String getChaptertotal() {
		return chapter_total;
	}

	public void setChapterTotal(String chapterTotal) {
		this.chapter_total = chapterTotal;
	}

	public String getChapterCount() {
		return chapter_count;
	}

	public void setChapterCount(String chapterCount) {
		this.chapter_count = chapterCount;
	}

	public String getFree_chapterCount() {
		return free_chapter_count;
	}

	public void setFreeChapterCount(String freeChapterCount) {
		this.free_chapter_count = freeChapterCount;
	}

	public String getFeetype() {
		return feetype;
	}

	public void setFeetype(String feetype) {
		this.feetype = feetype;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getChapterFee() {
		return chapter_fee;
	}

	public void setChapter_fee(String chapterFee) {
		this.chapter_fee = chapterFee;
	}

	public String getFileChapterPosition() {
		return file_chapter_position;
	}

	public void setFileChapterPosition(String fileChapterPosition) {
		this.file_chapter_position = fileChapterPosition;
	}

	public String getFileChapterTitle() {
		return file_chapter_title;
	}

	public void setFileChapterTitle(String fileChapterTitle) {
		this.file_chapter_title = fileChapterTitle;
	}

	public String getLastChapterName() {
		return lastchaptername;
	}

	public void setLastChapterName(String lastChapterName) {
		this.lastchaptername = lastChapterName;
	}

	public String getLastChapterUpdateTime() {
		return lastchapterupdatetime;
	}

	public void setLastChapterUpdateTime(String lastChapterUpdateUime) {
		this.lastchapterupdatetime = lastChapterUpdateUime;
	}

	public String getWordSize() {
		return wordsize;
	}

	public void setWordSize(String wordSize) {
		this.wordsize = wordSize;
	}

	public String getShortWordSize() {
		return shortwordsize;
	}

	public void setShortWordSize(String shortWordSize) {
		this.shortwordsize = shortWordSize;
	}

	public String getLastUpdateTime() {
		return lastupdatetime;
	}

	/**
	 * Spelled setLastUpdateUime; it writes lastupdatetime, which getLastUpdateTime returns.
	 */
	public void setLastUpdateUime(String lastUpdateUime) {
		this.lastupdatetime = lastUpdateUime;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getRewardfee() {
		return rewardfee;
	}

	public void setRewardfee(String rewardfee) {
		this.rewardfee = rewardfee;
	}

	public String getReadtime() {
		return readtime;
	}

	public void setReadtime(String readtime) {
		this.readtime = readtime;
	}

	public String getChapterCode() {
		return chapterCode;
	}

	public void setChapterCode(String chapterCode) {
		this.chapterCode = chapterCode;
	}

	/**
	 * Hashes id alone, to match equals. With a null id the result is 31 * 1 + 0 = 31. Changing id
	 * while the object sits in a HashSet or HashMap key leaves it under its old hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Records are equal when their ids are equal or both null, whatever their other fields hold.
	 * For example, ids "42" and "42" with different titles are equal. The exact-class check means
	 * a subclass instance never equals a plain BookInfo.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BookInfo other = (BookInfo) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
