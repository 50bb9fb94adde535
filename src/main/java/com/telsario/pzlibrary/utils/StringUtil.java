/*
 * isBlank differs from isEmpty by trimming first, so "  " is blank but not empty.
 */
package com.telsario.pzlibrary.utils;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
