/*
 * Pays in three steps: pay asks the server for an order id, getOrderInfo writes the Alipay order
 * string around it, and payOrder runs the SDK on a worker thread. Every outcome, including a
 * failed or empty order response, goes through finish. finish posts the listener call to the main
 * looper, so the caller may touch views there.
 */
package com.telsario.chatreader.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.telsario.chatreader.bean.PayOrderInfo;
import com.telsario.chatreader.http.HttpComm;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.PayOrderRequest;

import java.util.Locale;

/**
 * 支付宝支付: generates the order on the server, pays it with the Alipay SDK and reports the
 * result to the listener on the main thread, whatever it is.
 */
public class AlipayTool {

	public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	public static final String SELLER = "YOUR_ALIPAY_SELLER";
	private static final String MERCHANT_ID = "6666";

	private Activity mActivity;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AlipayTool(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * @param goodsId fee list id, may be null
	 * @param money   in fen
	 */
	public void pay(String goodsId, final String subject, final String body, final int money,
			final AlipayListener listener) {
		// The amount goes to the server as whole fen in text, so 1250 is sent as "1250".
		new PayOrderRequest().getOder(goodsId, "alipay", subject, money + "", MERCHANT_ID,
				new DataLoadedListener() {
					@Override
					public void onSuccess(String code, String message, int pagecount, Object data) {
					}

					@Override
					public void onSuccess(String code, String message, Object data) {
						// An empty order response counts as a failure with status "4000".
						if (data == null) {
							finish(listener, "4000", "订单生成失败!");
							return;
						}
						payOrder(getOrderInfo((PayOrderInfo) data, subject, body, money), listener);
					}

					@Override
					public void onFailure(String code, String message) {
						finish(listener, "4000", "订单生成失败!");
					}
				});
	}

	/**
	 * total_fee is in yuan with two decimals, so 1250 fen becomes "12.50". Locale.US keeps the
	 * decimal separator a dot whatever the device locale is.
	 */
	private String getOrderInfo(PayOrderInfo order, String subject, String body, int money) {
		return "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\""
				+ order.orderid + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + String.format(Locale.US, "%.2f", money / 100.0)
				+ "\"&notify_url=\"" + HttpComm.ALIPAY_CALLBACK
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
	}

	private void payOrder(final String orderInfo, final AlipayListener listener) {
		// The SDK blocks until the user is done, so it must not run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(mActivity).pay(orderInfo);
				finish(listener, getValue(result, "resultStatus"), getValue(result, "memo"));
			}
		}).start();
	}

	/** Reads key={value} out of "resultStatus={..};memo={..};result={..}". */
	private static String getValue(String result, String key) {
		// With key resultStatus and part "resultStatus={9000}", the part starts with
		// "resultStatus={", so the value runs from index 14 up to the closing brace, giving
		// "9000". A null result or a missing key yields "".
		if (result != null) {
			for (String part : result.split(";")) {
				if (part.startsWith(key + "={") && part.endsWith("}")) {
					return part.substring(key.length() + 2, part.length() - 1);
				}
			}
		}
		return "";
	}

	/**
	 * Posting always defers the callback to the main thread, even when already on it; a null
	 * listener drops the result.
	 */
	private void finish(final AlipayListener listener, final String status, final String memo) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.payFinish(status, memo);
				}
			}
		});
	}
}
