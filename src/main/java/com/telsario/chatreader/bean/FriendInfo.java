/*
 * Holds one follower or followee, with every field starting as an empty string. Identity is the
 * userid alone, so two entries with userid "12" but states "single" and "both" are equal and
 * collide in a set.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;

/**
 * 粉丝/关注 列表项. state: "" or none (not followed), single, both. Two infos are equal when their
 * userid is.
 */
public class FriendInfo implements Serializable {

	private static final long serialVersionUID = -2472018311575046571L;

	private String userid = "";
	private String username = "";
	private String nickname = "";
	private String icon = "";
	private String introduce = "";
	private String state = "";

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIcon() {
		return icon;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getState() {
		return state;
	}

	/**
	 * state is the only mutable field, so a follow action can change it without changing the
	 * entry's equality.
	 */
	public void setState(String state) {
		this.state = state;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FriendInfo)) {
			return false;
		}
		String other = ((FriendInfo) o).userid;
		// A null userid equals only another null userid.
		return userid == null ? other == null : userid.equals(other);
	}

	@Override
	public int hashCode() {
		return userid == null ? 0 : userid.hashCode();
	}
}
