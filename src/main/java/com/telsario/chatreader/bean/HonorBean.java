/*
 * Immutable row data: the constructor fixes all four values and they are only read back.
 */
package com.telsario.chatreader.bean;

/**
 * 荣誉 row: type picks the row layout (0-3), level the background level.
 */
public class HonorBean {

	private int type;
	private String text;
	private int level;
	private int count;

	public HonorBean(int type, String text, int level, int count) {
		this.type = type;
		this.text = text;
		this.level = level;
		this.count = count;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public int getLevel() {
		return level;
	}

	public int getCount() {
		return count;
	}
}
