/*
 * Serializable holder for a user's level number, icon and name, exposed through plain getters and
 * setters. The level starts at 0 and both strings start as null until set.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;

public class UserLevelInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private int level;
	private String levelicon;
	private String levelname;
	
	public String getLevelname() {
		return levelname;
	}
	
	public void setLevelname(String levelname) {
		this.levelname = levelname;
	}
	
	public String getLevelicon() {
		return levelicon;
	}
	
	public void setLevelicon(String levelicon) {
		this.levelicon = levelicon;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	
}
