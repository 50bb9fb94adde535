/*
 * Pairs two currency amounts, each with its descriptive message, under an int id. All access goes
 * through plain getters and setters that store values unchanged.
 */
package com.telsario.chatreader.bean;

/** 自定义充值梦币绑定实体 */
public class MoneyReward {
	/**
	 * An int, so it starts at 0 and cannot be null.
	 */
	private int id;
	private String moneyMsg;// 梦币描述
	private String yuebingMsg;// 悦币描述
	/**
	 * Both amounts are ints: they hold whole numbers only and read 0 until set. Nothing here keeps
	 * them consistent with the message strings.
	 */
	private int money;// 梦币数量
	private int yuebing;// 悦币数量

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMoneyMsg() {
		return moneyMsg;
	}

	public void setMoneyMsg(String moneyMsg) {
		this.moneyMsg = moneyMsg;
	}

	public String getYuebingMsg() {
		return yuebingMsg;
	}

	public void setYuebingMsg(String yuebingMsg) {
		this.yuebingMsg = yuebingMsg;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getYuebing() {
		return yuebing;
	}

	public void setYuebing(int yuebing) {
		this.yuebing = yuebing;
	}

}
