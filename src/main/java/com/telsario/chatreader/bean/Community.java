/*
 * Serializable holder for a theme's display data and the BookInfo list shown with it. Serializing
 * the whole object also writes each BookInfo in bookList.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;
import java.util.List;

public class Community implements Serializable {
	private static final long serialVersionUID = -5853826637308857899L;
	
	public String headUrl;
	public String themeName;
	public String themeUrl;
	public String author;
	public String fansCount;
	public String participationCount;
	public int commnetCount;
	public String authorid;
	public List<BookInfo> bookList;
	
}
