/*
 * Plain serializable holder for one user's profile, including a nested UserLevelInfo. Of its
 * String fields only usertype starts non-null, as an empty string.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;

public class AuthorInfo implements Serializable {

	/**
	 * Fixed value, so serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = -6191196658881283433L;

	public int fans_count;
	public String follower;
	public String sex;
	public String icon;
	public String introduce;
	public String id;
	public String comment_count;
	public String username;
	public UserLevelInfo levelinfoList;
	public String nickname;
	public String usertype = "";
	public String follower_count;
	public String follower_status;

}
