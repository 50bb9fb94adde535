/*
 * Creates a payment order by GET and hands the resulting PayOrderInfo to a DataLoadedListener.
 * getOder sends the payment type, name, amount, merchant id and user name, and adds RFCID only
 * when one is given. A ret_code of 0 passes the server's message on as a failure. A missing detail
 * fails with the HTTP status. Otherwise detail is mapped by Gson and reported with code "1".
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.PayOrderInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderRequest extends PZAsynnClientJson {

	private DataLoadedListener listener;

	public void getOder(String rfcid, String paytype, String name, String money, String marchid, DataLoadedListener listener) {
		this.listener = listener;
		RequestParams params = new RequestParams();
		// When StringUtil.isEmpty reports rfcid as empty, RFCID is left out of the request instead
		// of being sent.
		if (!StringUtil.isEmpty(rfcid)) {
			params.put("RFCID", rfcid);
		}
		params.put("paytype", paytype);
		params.put("Name", name);
		params.put("Money", money);
		params.put("MerchantId", marchid);
		params.put("UN", ChatReaderApplication.userInfo.username);
		get(HttpComm.GET_PAY_ODER_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {

			// Every step below runs only when ret_result is present, so a reply without it
			// produces no callback.
			if (!response.isNull("ret_result")) {
				JSONObject ret = response.getJSONObject("ret_result");

				if (!ret.isNull("ret_code")) {
					int code = ret.getInt("ret_code");
					if (code == 0) {
						if (listener != null) {
							listener.onFailure(ret.optInt("ret_code") + "", ret.optString("ret_message"));
						}
						return;
					}
				}

				if (response.isNull("detail")) {
					sendFailMsg(statusCode + "", "生成订单失败");
					return;
				}

				Gson gson = new Gson();
				// optString gives the detail object as JSON text, which Gson maps onto
				// PayOrderInfo.
				PayOrderInfo order = gson.fromJson(response.optString("detail"), PayOrderInfo.class);

				if (listener != null) {
					listener.onSuccess("1", null, order);
				}
			}

		} catch (JSONException e) {
			sendFailMsg("0", "数据解析失败!");
		} catch (Exception e) {

		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		// Every kind of transport failure reports the HTTP status as a string with the same
		// generic request-failed message.
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode + "", "请求失败");
	}

	private void sendFailMsg(String code, String msg) {
		if (listener != null) {
			listener.onFailure(code, msg);
		}
	}

}
