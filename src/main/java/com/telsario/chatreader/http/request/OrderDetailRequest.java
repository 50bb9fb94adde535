/*
 * Fetches one order's details by GET, sending the order id and the current user's name, and
 * reports everything through a single result callback. When ret_result.ret_code is 0, the callback
 * is made at once with a null order. Otherwise orderinfo is mapped to PayOrderInfo and
 * userinfo.totalfee is read. Transport failures and parse errors use the same callback, with a
 * null order and a totalfee of 0.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.PayOrderInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailRequest extends PZAsynnClientJson {

	private OrderListener listener;

	public void getOrderDetail(String orderid, OrderListener listener) {
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		// The username is read from the application's static userInfo, which must be set before
		// this call.
		params.put("UN", ChatReaderApplication.userInfo.username);
		get(HttpComm.ORDER_DERAIL_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		// Stays 0 with an empty message when ret_result or ret_code is absent, and these values
		// are then passed on with the parsed order.
		int ret_code = 0;
		String ret_msg = "";
		try {
			if (!response.isNull("ret_result")) {
				JSONObject ret = response.getJSONObject("ret_result");
				if (!ret.isNull("ret_code")) {
					ret_code = ret.getInt("ret_code");
					ret_msg = ret.optString("ret_message");
					if (ret_code == 0) {
						if (listener != null) {
							listener.result(ret.optInt("ret_code"), ret.optString("ret_message"), null, 0);
						}
						return;
					}
				}
			}

			PayOrderInfo order = null;
			// Both orderinfo and userinfo are optional. Without them the callback gets a null
			// order or a totalfee of 0.
			if (response.has("orderinfo")) {
				Gson gson = new Gson();
				order = gson.fromJson(response.optString("orderinfo"), PayOrderInfo.class);
			}

			int totalfee = 0;
			if (response.has("userinfo")) {
				JSONObject info = response.getJSONObject("userinfo");
				if (info.has("totalfee")) {
					totalfee = info.getInt("totalfee");
				}
			}

			if (listener != null) {
				listener.result(ret_code, ret_msg, order, totalfee);
			}

		} catch (JSONException e) {
			// Parse errors report code 0, the same code a server-side failure carries.
			sendFailMsg(0, "数据解析失败!");
		} catch (Exception e) {

		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "请求失败");
	}

	private void sendFailMsg(int code, String msg) {
		if (listener != null) {
			listener.result(code, msg, null, 0);
		}
	}

	public interface OrderListener {
		public void result(int code, String msg, PayOrderInfo orderinfo, int totalfee);
	}

}
