/*
 * Exposes Build.VERSION.SDK_INT of the running device for API checks.
 */
package com.telsario.pzlibrary.utils;

import android.os.Build;

public class TelephoneUtil {

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}
}
