/*
 * Serializable holder for one goods entry with a checked flag. explan and retprice start null;
 * every other field has an explicit default.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;

public class MoneyData implements Serializable {

	private static final long serialVersionUID = 4050389980124183454L;

	public boolean isChecked = false;

	public String id = "";


	public String explan;

	public int money = 0;

	public String retprice;
	
	public String goodsid = "";

	public int fee = 0;
	
	public int rfee = 0;

	public String brief = "";


}
