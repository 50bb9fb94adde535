/*
 * Holds just the name of one hot-search word, with no setter.
 */
package com.telsario.chatreader.bean;

/**
 * 热搜词
 */
public class Keywords {

	private String name;

	public String getName() {
		return name;
	}
}
