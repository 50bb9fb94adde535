/*
 * Logs in with a third-party account and returns the account as a UserInfo. post keeps the
 * listener on the shared instance. onSuccess checks ret_result, and only when ret_code is 1 and a
 * listener is set does it decode the userinfo object with Gson.
 */
package com.telsario.chatreader.http.request;

import com.google.gson.Gson;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方账号登录接口
 */
public class ThirdAuthLoginRequest extends PZAsynnClientJson {

	private static ThirdAuthLoginRequest request;
	private ThirdAuthLoginListener mListener;

	public static ThirdAuthLoginRequest getInstance() {
		if (request == null) {
			request = new ThirdAuthLoginRequest();
		}
		return request;
	}

	public RequestHandle post(String url, RequestParams params,
			ThirdAuthLoginListener listener) {
		this.mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		// A transport failure with a JSON body uses the same fixed message as a parse error, with
		// the HTTP status as its code.
		sendFailMsg(statusCode, "登录接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				sendFailMsg(statusCode, "数据加载失败");
				return;
			}
			JSONObject obj = (JSONObject) response.get("ret_result");
			int code = obj.getInt("ret_code");
			String msg = obj.getString("ret_message");
			// Only ret_code 1 is success; the account comes in "userinfo".
			if (code != 1) {
				sendFailMsg(code, msg);
			} else if (mListener != null) {
				// response.get throws JSONException when userinfo is missing, which reports the
				// HTTP status with the login parse-failure message instead of calling success.
				UserInfo userInfo = new Gson().fromJson(response.get("userinfo").toString(), UserInfo.class);
				mListener.success(code, userInfo);
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "登录接口数据解析失败");
		} catch (Exception e) {
		}
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface ThirdAuthLoginListener {
		public void success(int code, UserInfo userInfo);

		public void fail(int code, String msg);
	}

}
