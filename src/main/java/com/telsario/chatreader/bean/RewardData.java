/*
 * Read-only data for one reward-list entry, with the amounts kept as strings; levelInfo is the
 * only field with a setter.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;

/**
 * 打赏榜 item. levelInfo is set from the item's "levelinfo" by RewardListRequest.
 */
public class RewardData implements Serializable {

	private static final long serialVersionUID = -1503972713340520471L;

	private String userid;
	private String username;
	private String icon;
	private String introduce;
	private String consumefee;
	private String fee;
	private UserLevelInfo levelInfo;

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getIcon() {
		return icon;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getConsumefee() {
		return consumefee;
	}

	public String getFee() {
		return fee;
	}

	/**
	 * Null until setLevelInfo has run.
	 */
	public UserLevelInfo getLevelInfo() {
		return levelInfo;
	}

	public void setLevelInfo(UserLevelInfo levelInfo) {
		this.levelInfo = levelInfo;
	}
}
