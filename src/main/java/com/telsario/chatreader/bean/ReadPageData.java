/*
 * Ties one chapter's data to a load mode and a read mode; both modes start at 0.
 */
package com.telsario.chatreader.bean;

public class ReadPageData {

	public int loadMode = 0;

	public int readMode = 0;// 0-横向翻页;1-纵向翻页

	public ChapterDetailData mChapterDetailData;

}
