/*
 * Holds one novel's identity, cover images, author and reading state as private String fields.
 * Each field has a getter and setter named after it. No field has a default, so every getter
 * returns null until its setter runs, and no setter checks or converts its argument.
 * Numeric-looking values such as chapter counts and position stay as Strings here.
 */
package com.telsario.chatreader.bean;

public class NovelInfo {

	private String authorid;

	private String novelid;

	private String novelname;

	/**
	 * Three cover variants are kept side by side. Nothing here picks one or falls back to another
	 * when one is null.
	 */
	private String large_cover;
	private String small_cover;
	private String thumb_cover;

	private String updatestatus;

	/**
	 * position, chaptercode and recentreadtime are stored exactly as given. Parsing and format are
	 * left to whoever reads them.
	 */
	private String position;

	private String chaptercode;

	private String recentreadtime;

	/**
	 * chapter_total and chapter_count are independent fields. No code here keeps one in step with
	 * the other.
	 */
	private String chapter_total;

	private String authorname;

	private String shortdesc;

	private String chapter_count;

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getNovelid() {
		return novelid;
	}

	public void setNovelid(String novelid) {
		this.novelid = novelid;
	}

	public String getNovelname() {
		return novelname;
	}

	public void setNovelname(String novelname) {
		this.novelname = novelname;
	}

	public String getLarge_cover() {
		return large_cover;
	}

	public void setLarge_cover(String large_cover) {
		this.large_cover = large_cover;
	}

	public String getSmall_cover() {
		return small_cover;
	}

	public void setSmall_cover(String small_cover) {
		this.small_cover = small_cover;
	}

	public String getThumb_cover() {
		return thumb_cover;
	}

	public void setThumb_cover(String thumb_cover) {
		this.thumb_cover = thumb_cover;
	}

	public String getUpdatestatus() {
		return updatestatus;
	}

	public void setUpdatestatus(String updatestatus) {
		this.updatestatus = updatestatus;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getChaptercode() {
		return chaptercode;
	}

	public void setChaptercode(String chaptercode) {
		this.chaptercode = chaptercode;
	}

	public String getRecentreadtime() {
		return recentreadtime;
	}

	public void setRecentreadtime(String recentreadtime) {
		this.recentreadtime = recentreadtime;
	}

	public String getChapter_total() {
		return chapter_total;
	}

	public void setChapter_total(String chapter_total) {
		this.chapter_total = chapter_total;
	}

	public String getAuthorname() {
		return authorname;
	}

	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}

	public String getShortdesc() {
		return shortdesc;
	}

	public void setShortdesc(String shortdesc) {
		this.shortdesc = shortdesc;
	}

	public String getChapter_count() {
		return chapter_count;
	}

	public void setChapter_count(String chapter_count) {
		this.chapter_count = chapter_count;
	}

}
