/*
 * Record of an id, user id, icon, fee, nickname and receive time, all Strings starting null.
 */
package com.telsario.chatreader.bean;

public class RedPacketOpen {
	public String id;
	public String userid;
	public String icon;
	public String fee;
	public String nickname;
	public String receivetime;
}
