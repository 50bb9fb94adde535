/*
 * Serializable name, type and icon triple; all three fields start null.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;

public class Payment implements Serializable {

	private static final long serialVersionUID = -4204719488695293608L;

	public String name;
	public String type;
	public String icon;

}
