/*
 * Read-only data for one reminder. func_type starts as an empty string, so it can be compared
 * without a null check when no value is set.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;

/**
 * 提醒 (dynamic) item. func_type: good or reply; isread: "yes" or "no".
 */
public class RemindInfo implements Serializable {

	private static final long serialVersionUID = 5409571238620873160L;

	private String commentid;
	private String icon;
	private String nickname;
	private String addtime;
	private String func_type = "";
	private String message;
	private String isread;

	public String getCommentid() {
		return commentid;
	}

	public String getIcon() {
		return icon;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getFunc_type() {
		return func_type;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Returns the raw string rather than a boolean, so callers compare it with "yes" or "no".
	 */
	public String isIsread() {
		return isread;
	}
}
