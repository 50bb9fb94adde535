// Stand-in for the GeTui push service (com.igexin.sdk.PushManager): initialise, turn on/off and
// bind an alias are accepted; it delivers nothing by itself.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Empty here; GeTui's initialize starts its push service.
	 */
	public void initialize(Context context) {
	}

	public void turnOnPush(Context context) {
	}

	public void turnOffPush(Context context) {
	}

	public boolean bindAlias(Context context, String alias) {
		return true;
	}
}
