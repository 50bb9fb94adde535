/*
 * Read-only data for one reward prop; the six name constants are prop names that can be compared
 * with getName.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;

/**
 * 打赏道具 item (props list). fee is the price of one prop in 米粒.
 */
public class RewardPropsData implements Serializable {

	private static final long serialVersionUID = 8316043577205145362L;

	public static final String FAN_TUAN = "饭团";
	public static final String TANG_YUAN = "汤圆";
	public static final String ZONG_ZI = "粽子";
	public static final String JIANG_SHAN = "江山";
	public static final String MI_XIAN = "米线";
	public static final String MA_TUAN = "麻团";

	private String id;
	private String name;
	/**
	 * count and fee are ints and read 0 when never set.
	 */
	private int count;
	private int fee;
	private String brief;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public int getFee() {
		return fee;
	}

	public String getBrief() {
		return brief;
	}
}
