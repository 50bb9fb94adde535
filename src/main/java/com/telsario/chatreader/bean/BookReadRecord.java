/*
 * Plain holder for one book's read state: position, last read time, covers and chapter data. Every
 * field is a public String that starts null, including the counts.
 */
package com.telsario.chatreader.bean;

public class BookReadRecord {

	public String id;
	public String position;
	public String lastreadtime;
	public String large_cover;
	public String small_cover;
	public String thumb_cover;
	public String title;
	public String chapter_total;
	public String chapter_code;
	public String author;
	public String chapter_name;
	public String updatestatus;
	public String novelid;
	public String chapter_count;

}
