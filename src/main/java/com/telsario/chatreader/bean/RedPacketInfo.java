/*
 * Serializable record of one packet's id, name, text, author, icon, status and times, all Strings
 * that start null.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;

public class RedPacketInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String description;
	public String author;
	public String icon;
	public String status;
	public String begintime;
	public String noticetime;
}
