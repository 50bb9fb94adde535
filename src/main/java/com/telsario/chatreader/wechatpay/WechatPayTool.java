/*
 * Starts a WeChat payment in two steps. pay asks PayOrderRequest for an order on the server, and
 * the success callback passes the returned PayOrderInfo to sendPayReq, which builds and signs a
 * PayReq and sends it through the IWXAPI. init must run before pay, because pay reads the api and
 * the activity that init sets, and the shared instance from getInstance keeps both.
 */
package com.telsario.chatreader.wechatpay;

import android.app.Activity;

import com.telsario.chatreader.bean.MoneyData;
import com.telsario.chatreader.bean.PayOrderInfo;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.PayOrderRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Random;

/**
 * 微信支付: generates the order on the server and sends the pay request to WeChat. The result
 * comes back through wxapi.WXPayEntryActivity.
 */
public class WechatPayTool {

	private static final String MERCHANT_ID = "6666";
	private static WechatPayTool instance;

	private Activity mActivity;
	private IWXAPI api;

	public static WechatPayTool getInstance() {
		if (instance == null) {
			instance = new WechatPayTool();
		}
		return instance;
	}

	public void init(Activity activity) {
		mActivity = activity;
		api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID);
		api.registerApp(Constants.APP_ID);
	}

	public void pay(MoneyData money) {
		// Without the WeChat app installed, no order is created and the user only sees a toast.
		if (!api.isWXAppInstalled()) {
			ToolUtil.Toast(mActivity, "请安转6.0.2及以上版本微信客户端!");
			return;
		}
		new PayOrderRequest().getOder(money.id, "wechat", "米汤充值", money.money + "", MERCHANT_ID,
				new DataLoadedListener() {
					@Override
					public void onSuccess(String code, String message, int pagecount, Object data) {
					}

					@Override
					public void onSuccess(String code, String message, Object data) {
						// A success with no order data is shown as the same order failure as
						// onFailure.
						if (data == null) {
							ToolUtil.Toast(mActivity, "订单生成失败!");
							return;
						}
						sendPayReq((PayOrderInfo) data);
					}

					@Override
					public void onFailure(String code, String message) {
						ToolUtil.Toast(mActivity, "订单生成失败!");
					}
				});
	}

	private void sendPayReq(PayOrderInfo order) {
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		// The orderid from the server is sent as the prepay id.
		req.prepayId = order.orderid;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = String.valueOf(new Random().nextInt(100000000));
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// Sign: MD5 of the sorted fields and the API key, upper case.
		String s = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp="
				+ req.timeStamp + "&key=" + Constants.API_KEY;
		req.sign = ToolUtil.getMD5(s.getBytes()).toUpperCase();
		api.sendReq(req);
	}
}
