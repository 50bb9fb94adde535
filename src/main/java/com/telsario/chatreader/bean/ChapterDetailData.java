/*
 * Holds one chapter's identity, names, code and body text behind getters and setters. Most
 * accessors use camelCase names over snake_case fields. No setter checks or converts its argument.
 */
package com.telsario.chatreader.bean;

public class ChapterDetailData {
	/** 章节所属小说的id */
	private String novelid;

	/** 章节id */
	private String id;

	/** 小卷名 */
	private String volume_name;

	/** 章节名称 */
	private String chapter_name;

	private String chapter_code;

	/** 章节正文 */
	private String content;

	private String fchapterid;

	/**
	 * Starts at -1 rather than Java's default 0, so getPaystatus returns -1 until setPaystatus
	 * runs.
	 */
	private int paystatus = -1;

	public String getFchapterid() {
		return fchapterid;
	}

	public void setFchapterid(String fchapterid) {
		this.fchapterid = fchapterid;
	}

	public int getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(int paystatus) {
		this.paystatus = paystatus;
	}

	public String getNovelid() {
		return novelid;
	}

	public void setNovelid(String novelid) {
		this.novelid = novelid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * getVolumeName and setVolumeName read and write the volume_name field. The chapter name and
	 * code accessors follow the same mapping.
	 */
	public String getVolumeName() {
		return volume_name;
	}

	public void setVolumeName(String volumeName) {
		this.volume_name = volumeName;
	}

	public String getChapterName() {
		return chapter_name;
	}

	public void setChapterName(String chapterName) {
		this.chapter_name = chapterName;
	}

	public String getChapterCode() {
		return chapter_code;
	}

	public void setChapterCode(String chapterCode) {
		this.chapter_code = chapterCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	

}
