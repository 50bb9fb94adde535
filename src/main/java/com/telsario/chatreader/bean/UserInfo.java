package com.telsario.chatreader.bean;

import android.content.ContentValues;

import java.io.Serializable;

public class UserInfo implements Serializable {
	
	public static final String COMMOMLOGIN_TYPE = "0";
	public static final String THIRDLOGIN_TYPE = "1";

	/**
	 * A fixed serialVersionUID keeps stored instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 6240830833617311579L;

	public int id = 0;
	public String username = "";
	public String pwd = "";
	public String icon = "";
	public String nickname = "";
	public String phone = "";
	public int fee = 0;
	public String city = "";
	public String recentlogintime = "";
	public String addtime = "";
	public String sex = "";
	public String introduce = "";
	public String fans_count = "";
	public String follower_count = "";
	public String comment_count = "";
	public UserLevelInfo levelInfo;/*用户等级*/

	public String openId = "";
	public String token = "";
	public String platform = "";
	public String lastLoginType = COMMOMLOGIN_TYPE;
	public boolean lastIsThirdLogin = false;
	
	/**
	 * Column names differ from field names: username goes to logname, icon to headcover, fee to
	 * money, and introduce to intruduction as spelled. levelInfo and lastIsThirdLogin are not
	 * written.
	 */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("userid", id);
		values.put("logname", username);
		values.put("pwd", pwd);
		values.put("headcover", icon);
		values.put("nickname", nickname);
		values.put("phone", phone);
		values.put("money", fee);
		values.put("city", city);
		values.put("lastlogintime", recentlogintime);
		values.put("regtime", addtime);
		values.put("sex", sex);
		values.put("intruduction", introduce);
		values.put("openId", openId);
		values.put("token", token);
		values.put("platform", platform);
		values.put("last_logintype", lastLoginType);
		values.put("fans_count", fans_count);
		values.put("follower_count", follower_count);
		values.put("comment_count", comment_count);
		return values;
	}
}
