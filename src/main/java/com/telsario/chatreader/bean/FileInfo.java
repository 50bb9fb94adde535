/*
 * Serializable wrapper for one file URL. No serialVersionUID is declared, so Java computes one.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;

public class FileInfo implements Serializable {

	public String fileurl;


}
