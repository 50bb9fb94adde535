/*
 * Serializable reply record holding ids of the comment, the replied-to reply and the target user.
 * Its String fields start empty, while levelinfo starts null.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;

public class ReplyComment implements Serializable{

	private static final long serialVersionUID = -7609244047645882798L;
	
	public String id="";
	public String message="";
	public String touserid="";
	public String tonickname="";
	public String userid="";
	public String nickname="";
	public String icon="";
	public String usertype="";
	public String addtime="";
	public String commentid="";
	public String toreplyid="";
	public UserLevelInfo levelinfo;
	

}
