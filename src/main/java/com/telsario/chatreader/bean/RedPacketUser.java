/*
 * Record of an id, name, description, receive time and openfee, all Strings starting null.
 */
package com.telsario.chatreader.bean;

public class RedPacketUser {
	public String id;
	public String name;
	public String description;
	public String receivetime;
	public String openfee;
}
