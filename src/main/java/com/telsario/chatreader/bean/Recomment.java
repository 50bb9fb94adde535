/*
 * Serializable recommendation item whose fields start empty, "0" or zero. toBookInfo copies a
 * subset of them into a fresh BookInfo.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;
import java.util.List;

public class Recomment implements Serializable {
	/** serialVersionUID */
	private static final long serialVersionUID = 6930304340099362135L;

	public String id = "";

	public String rec_title = "";

	public String rec_tags = "";

	public String rec_cover = "";

	public String rec_bg = "";

	public String rec_cornermark = "";

	public String rec_description = "";

	public String novelid = "";

	public String title = "";

	public String large_cover = "";
	public String small_cover = "";
	public String thumb_cover = "";

	public String classname = "";
	public String author = "";
	public String tags = "";

	public String updatestatus = "";
	public String hits = "";
	public String comment_count = "0";
	public int fav_count = 0;
	public int rewardfee = 0;

	public String authorid = "";

	public boolean isFav;

	/**
	 * Starts null, unlike the String fields above.
	 */
	public List<RewardData> rewardList;

	/**
	 * book.id takes novelid, not this item's own id. fav_count and rewardfee become Strings by
	 * concatenation, so 12 becomes "12". thumb_cover, classname, hits, updatestatus and the rec_
	 * fields are not copied and keep BookInfo's defaults.
	 */
	public BookInfo toBookInfo() {
		BookInfo book = new BookInfo();
		book.id = this.novelid;
		book.title = title;
		book.large_cover = this.large_cover;
		book.small_cover = small_cover;
		book.comment_count = comment_count;
		book.author = author;
		book.authorid = authorid;
		book.fav_count = fav_count + "";
		book.rewardfee = rewardfee + "";
		book.tags = tags;
		return book;
	}

}
