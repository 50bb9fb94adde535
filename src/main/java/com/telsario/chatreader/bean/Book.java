/*
 * Extends TCollectData with one book's listing data. Public String fields start as empty strings,
 * and counts start at 0. The private fields are reached only through getters and setters that
 * store and return values as given, with no checks or conversion.
 */
package com.telsario.chatreader.bean;

import java.util.List;

public class Book extends TCollectData {

	public String author = "";

	public boolean isNew = false;

	public int commentPage;

	public int downLoadCount;

	public String last = "";

	public String folderId = "";

	public int isLine = 0;

	public String isShow = "";

	public String userId = "";

	public String userName = "";

	/**
	 * Starts null, unlike the String fields around it, so callers must check it before iterating.
	 */
	public List<Comment> commentList;

	public int commentCount;

	public int favCount;

	public String wordsize = "";

	public String shortwordsize = "";

	public String lageCover = "";

	public String smallCover = "";

	public String thumbCover = "";

	public String classname = "";

	public String tags = "";

	public String shortDesc = "";

	public String longDesc = "";

	public String lastchaptername = "";

	/**
	 * The private fields from here down start null, not empty, so their getters return null until
	 * set.
	 */
	private String price;

	private String savetime;

	private String chapterCode;

	private String chapterCount;

	private String site;

	private String feetype;

	private String reading;

	public String getReading() {
		return reading;
	}

	public void setReading(String reading) {
		this.reading = reading;
	}

	public String getChapterCode() {
		return chapterCode;
	}

	public void setChapterCode(String chapterCode) {
		this.chapterCode = chapterCode;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getFeetype() {
		return feetype;
	}

	public void setFeetype(String feetype) {
		this.feetype = feetype;
	}

	public String getChapterCount() {
		return chapterCount;
	}

	public void setChapterCount(String chapterCount) {
		this.chapterCount = chapterCount;
	}

	/**
	 * The accessor pair is named SaveTime but reads and writes the lowercase savetime field.
	 */
	public String getSaveTime() {
		return savetime;
	}

	public void setSaveTime(String savetime) {
		this.savetime = savetime;
	}

}
