/*
 * Serializable page of Book entries for one type. Its paging counters start at 0, the loading flag
 * starts false, and booksList starts null.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;
import java.util.List;

public class RecommentData implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 6762604821715581766L;

	public String type;

	public List<Book> booksList;

	public int dataCount = 0;

	public int curentPage = 0;

	public int pageCount = 0;

	public boolean isDataLoading = false;

}
