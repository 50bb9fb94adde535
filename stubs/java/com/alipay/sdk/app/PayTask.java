// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), a billing service: every order is
// answered unpaid, resultStatus 6001 (user cancelled). Only a test may set resultStatus (9000 =
// paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		// Answers resultStatus at once; Alipay's PayTask waits for the user to pay.
		String status = resultStatus;
		String memo;
		if ("9000".equals(status)) {
			memo = "支付成功";
		} else if ("8000".equals(status)) {
			memo = "正在处理中";
		} else if ("6001".equals(status)) {
			memo = "用户中途取消";
		} else if ("6002".equals(status)) {
			memo = "网络连接出错";
		} else {
			memo = "订单支付失败";
		}
		String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
