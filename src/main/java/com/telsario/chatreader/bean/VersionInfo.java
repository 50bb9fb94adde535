/*
 * Serializable version-check result. updatestatus defaults to "0", which is outside the
 * UpdateStatus codes "1" to "3".
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	private static final long serialVersionUID = -1676441196249931442L;
	public String current = "";
	public String latest = "";
	public String comment = "";
	public String updatestatus = "0";
	public String download = "";
}
