/*
 * AlipayTool.pay reports to this once per call, also when the order cannot be created, which
 * arrives as "4000".
 */
package com.telsario.chatreader.alipay;

/**
 * 支付宝支付结果回调 (main thread). resultCode is Alipay's resultStatus: 9000 paid, 8000 being
 * confirmed, 6001 cancelled, 6002 network error, 4000 failed.
 */
public interface AlipayListener {

	public void payFinish(String resultCode, String resultMessage);
}
