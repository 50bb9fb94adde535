/*
 * Registers or binds a third-party account by POST and tells a ThirdAuthRegisterListener whether
 * it worked. post stores the listener on the shared instance. onSuccess passes ret_code 1 with its
 * message to success and any other code to fail, and transport or JSON errors report the HTTP
 * status with a fixed message.
 */
package com.telsario.chatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方账号注册(绑定)接口
 */
public class ThirdAuthRegisterRequest extends PZAsynnClientJson {

	private static ThirdAuthRegisterRequest request;
	private ThirdAuthRegisterListener mListener;

	public static ThirdAuthRegisterRequest getInstance() {
		if (request == null) {
			request = new ThirdAuthRegisterRequest();
		}
		return request;
	}

	public RequestHandle post(String url, RequestParams params,
			ThirdAuthRegisterListener listener) {
		this.mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "注册接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			// A null body is reported with the HTTP status before any field is read.
			if (response == null) {
				sendFailMsg(statusCode, "数据加载失败");
				return;
			}
			// A missing ret_result, ret_code or ret_message throws JSONException and lands in the
			// parse-failure branch.
			JSONObject obj = (JSONObject) response.get("ret_result");
			int code = obj.getInt("ret_code");
			String msg = obj.getString("ret_message");
			// Only ret_code 1 is success.
			if (code != 1) {
				sendFailMsg(code, msg);
			} else if (mListener != null) {
				mListener.success(code, msg);
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "注册接口数据解析失败");
		} catch (Exception e) {
		}
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface ThirdAuthRegisterListener {
		public void success(int code, String msg);

		public void fail(int code, String msg);
	}

}
