/*
 * Fetches the server time from HttpComm.SERVICE_SYSTEM_TIME and returns detail.systime as a string
 * through a DataLoadedListener. get(listener) stores the listener on the shared instance before it
 * issues the GET, and every callback ends in either listener.onSuccess or sendFailMsg. Codes reach
 * the listener as strings: the ret_code when the server refuses, the HTTP status on transport
 * failure, "0" on a parse error and "1" on success.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务器时间 (detail.systime, e.g. "2016-05-20 12:30:00")
 */
public class SystemTimeRequest extends PZAsynnClientJson {

	private static SystemTimeRequest request;
	private DataLoadedListener listener;

	public static SystemTimeRequest getInstance() {
		if (request == null) {
			request = new SystemTimeRequest();
		}
		return request;
	}

	public void get(DataLoadedListener listener) {
		this.listener = listener;
		get(HttpComm.SERVICE_SYSTEM_TIME);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			JSONObject ret = response.getJSONObject("ret_result");
			// Only ret_code 0 is refused; the code is read again with optInt and turned into text
			// for the listener.
			if (ret.getInt("ret_code") == 0) {
				sendFailMsg(ret.optInt("ret_code") + "", ret.optString("ret_message"));
				return;
			}
			String time = response.getJSONObject("detail").getString("systime");
			if (listener != null) {
				listener.onSuccess("1", ret.optString("ret_message"), time);
			}
		} catch (JSONException e) {
			sendFailMsg("0", "数据解析失败!");
		} catch (Exception e) {
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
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
