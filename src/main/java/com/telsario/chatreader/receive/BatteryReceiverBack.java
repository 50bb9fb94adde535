/*
 * Callback that passes an updated battery power value.
 */
package com.telsario.chatreader.receive;

public interface BatteryReceiverBack {

	public void upDateBatteryPower(double power);
}
