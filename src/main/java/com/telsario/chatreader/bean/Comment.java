/*
 * Holds one comment with its author, text, time, attachments and source novel. Only good_count,
 * reply_count and good_status have setters, so they are the only fields that can change once the
 * object exists.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 评论 (comment list item / detail). Both accessor forms of the two counts use the same field.
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 3216518834226155211L;

	private String id;
	private String userid;
	private String nickname;
	private String icon;
	private String usertype;
	private String message;
	private String addtime;
	private UserLevelInfo levelinfo;
	/**
	 * These are plain ints, so they read 0 when never set.
	 */
	private int good_count;
	private int reply_count;
	private String good_status;
	private int props_count;
	private String props_name;
	private String author;
	/**
	 * Attached images, held as the same FileInfo type that ImagePagerActivity takes to show images
	 * full screen.
	 */
	private List<FileInfo> fileinfo;
	private String recentread;
	private String novelid;
	private String novelname;
	private String large_cover;

	public String getId() {
		return id;
	}

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIcon() {
		return icon;
	}

	public String getUsertype() {
		return usertype;
	}

	public String getMessage() {
		return message;
	}

	public String getAddtime() {
		return addtime;
	}

	public UserLevelInfo getLevelinfo() {
		return levelinfo;
	}

	public int getGood_count() {
		return good_count;
	}

	public void setGood_count(int good_count) {
		this.good_count = good_count;
	}

	public int getGoodCount() {
		return good_count;
	}

	public void setGoodCount(int goodCount) {
		this.good_count = goodCount;
	}

	public int getReply_count() {
		return reply_count;
	}

	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}

	public int getReplyCount() {
		return reply_count;
	}

	public void setReplyCount(int replyCount) {
		this.reply_count = replyCount;
	}

	public String getGood_status() {
		return good_status;
	}

	public void setGood_status(String good_status) {
		this.good_status = good_status;
	}

	public int getProps_count() {
		return props_count;
	}

	public String getProps_name() {
		return props_name;
	}

	public String getAuthor() {
		return author;
	}

	public List<FileInfo> getFileinfo() {
		return fileinfo;
	}

	public String getRecentRead() {
		return recentread;
	}

	public String getNovelid() {
		return novelid;
	}

	public String getNovelname() {
		return novelname;
	}

	public String getLarge_cover() {
		return large_cover;
	}
}
