/*
 * Latest-chapter record whose public String fields all start null.
 */
package com.telsario.chatreader.bean;

/***********************************************************
 * 飞马小说最新章节
 * 
 */
public class PegasusBookLastestChapter {
	public String ckey;
	public String cid;
	public String cname;
	public String time;
	public String sign;// 算法标示
}
