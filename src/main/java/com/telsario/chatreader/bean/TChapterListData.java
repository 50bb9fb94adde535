/*
 * Chapter list entry whose Strings start empty and whose isCache flag starts false.
 */
package com.telsario.chatreader.bean;

public class TChapterListData {
	public String id = "";
	public String volume_name = "";
	public String chapter_name = "";
	public String chapter_code = "";
	public String addtime = "";
	public boolean isCache = false;
}
