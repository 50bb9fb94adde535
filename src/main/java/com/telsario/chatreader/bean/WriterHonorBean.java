/*
 * One author honor as a mutable pair: level, an int, and count, a string that WriterHonorAdapter
 * shows as it is after an x.
 */
package com.telsario.chatreader.bean;

/**
 * 作者荣誉 item
 */
public class WriterHonorBean {

	private int level;
	private String count;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
