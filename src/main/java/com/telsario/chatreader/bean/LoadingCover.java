/*
 * Cover record for one id. Every field starts as an empty string, never null.
 */
package com.telsario.chatreader.bean;

public class LoadingCover  {
	public String id="";
	public String smallcover="";
	public String largecover="";
	public String lastupdatetime="";
	
	
	
}
