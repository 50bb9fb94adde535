/*
 * Read-only holder of one top-up record; the amount, time and payment type name are kept as
 * strings and have no setters.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;

/**
 * 充值记录 item.
 */
public class AddMoneyInfo implements Serializable {

	private static final long serialVersionUID = 2285816204719433519L;

	private String money;
	private String addtime;
	private String paytypename;

	public String getMoney() {
		return money;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getPaytypename() {
		return paytypename;
	}
}
