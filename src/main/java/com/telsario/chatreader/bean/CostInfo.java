/*
 * Private-field holder for one spending record: the novel name, the props name and count, and the
 * add time. Each is a String read and written through matching accessors with no checks.
 */
package com.telsario.chatreader.bean;

public class CostInfo {

	private String novel_name;
	private String props_name;
	/**
	 * Kept as a String, so callers must parse it before doing arithmetic.
	 */
	private String props_count;
	private String addtime;

	public String getNovel_name() {
		return novel_name;
	}

	public void setNovel_name(String novel_name) {
		this.novel_name = novel_name;
	}

	public String getProps_name() {
		return props_name;
	}

	public void setProps_name(String props_name) {
		this.props_name = props_name;
	}

	public String getProps_count() {
		return props_count;
	}

	public void setProps_count(String props_count) {
		this.props_count = props_count;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

}
