/*
 * Serializable page of Recomment items for one class. Its count and page counters start at 0,
 * items starts null, and isDataLoading starts false.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;
import java.util.List;

/** 推荐信息 */
public class RecommentDatas implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 6931435313955293131L;

	public String recclassid = "";

	public String className = "";

	public int count = 0;

	public int pageindex = 0;

	public int pagecount = 0;

	public List<Recomment> items;

	public boolean isDataLoading;

}
