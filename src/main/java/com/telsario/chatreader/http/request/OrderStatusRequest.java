/*
 * Queries an order's status by POST through one shared instance and passes the outcome to an
 * OrderListener. getOrderDetai builds the order id and user name parameters itself, while the
 * three-argument post sends the caller's parameters; both store the listener first. A non-zero
 * ret_result.ret_code yields the parsed orderinfo and userinfo.totalfee. A code of 0, a null
 * reply, a parse error or a transport failure all call refult with a null order and a totalfee of
 * 0.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.PayOrderInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusRequest extends PZAsynnClientJson {

	private OrderListener mListener;
	/**
	 * Created lazily by getInstance and reused, so the last listener stored receives the next
	 * reply.
	 */
	private static OrderStatusRequest request = null;

	/** 获取实例<br> */
	public static OrderStatusRequest getInstance() {
		if (request == null)
			request = new OrderStatusRequest();
		return request;
	}

	/** 获取订单详情 <br> */
	public void getOrderDetai(String orderid, OrderListener listener) {
		this.mListener = listener;
		RequestParams params = new RequestParams();
		params.put("OrderId", orderid);
		params.put("UN", ChatReaderApplication.userInfo.username);
		// Calls the inherited two-argument post, so the listener assigned above stays in place.
		post(HttpComm.ORDER_DERAIL_URL, params);
	}

	/** 查询订单状态<br> */
	public RequestHandle post(String url, RequestParams params, OrderListener listener) {
		this.mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendEroMsg(statusCode, "网络请求失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				sendEroMsg(statusCode, "数据加载失败");
			} else {
				JSONObject json = (JSONObject) response.get("ret_result");
				int ret_code = json.getInt("ret_code");
				String ret_message = json.getString("ret_message");
				if (ret_code == 0) {
					sendEroMsg(ret_code, ret_message);
				} else {
					// Unlike ret_code, orderinfo and userinfo are optional. Missing ones leave the
					// order null and totalfee at 0.
					PayOrderInfo order = null;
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

					if (mListener != null) {
						mListener.refult(ret_code, ret_message, order, totalfee);
					}
				}
			}
		} catch (JSONException e) {
			sendEroMsg(0, "数据解析失败");
		} catch (Exception e) {

		}
	}

	/**
	 * Public, so other code can send a failure to the current listener.
	 */
	public void sendEroMsg(int ret_code, String ret_message) {
		if (mListener != null) {
			mListener.refult(ret_code, ret_message, null, 0);
		}
	}

	public interface OrderListener {
		void refult(int ret_code, String ret_message, PayOrderInfo order, int totalfee);
	}

}
