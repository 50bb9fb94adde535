/*
 * Three string codes, "1" to "3", for update levels from forced to none.
 */
package com.telsario.chatreader.bean;

public class UpdateStatus {

	public static final String FORCEUPDATE = "1";
	public static final String OPTIONALUPDATE = "2";
	public static final String NOUPDATE = "3";

}
