/*
 * Turns battery-changed broadcasts into a charge fraction and passes it to the BatteryReceiverBack
 * given at construction.
 */
package com.telsario.chatreader.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电量广播 (ACTION_BATTERY_CHANGED): reports the charge as a fraction 0..1.
 */
public class BatteryReceiver extends BroadcastReceiver {

	private BatteryReceiverBack mBack;

	public BatteryReceiver(BatteryReceiverBack back) {
		this.mBack = back;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// The scale check avoids dividing by zero. With level 45 and scale 100 the callback
			// gets 0.45, and missing extras default to 0 over 100, which gives 0.0.
			if (mBack != null && scale > 0) {
				mBack.upDateBatteryPower((double) level / scale);
			}
		}
	}
}
