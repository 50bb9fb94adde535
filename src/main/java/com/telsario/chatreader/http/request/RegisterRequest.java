/*
 * Posts registration data to a caller-given URL and reports the result to a RegisterListener. The
 * shared instance keeps only the listener of the latest post. In contrast to the other requests
 * here, success needs ret_code to be exactly 1; every other code goes to fail with the server
 * message.
 */
package com.telsario.chatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册接口Request
 */
public class RegisterRequest extends PZAsynnClientJson {

	private static RegisterRequest request;

	public static RegisterRequest getInstance() {
		if (request == null) {
			request = new RegisterRequest();
		}
		return request;
	}

	private RegisterListener mListener;

	public interface RegisterListener {
		public void success(int code, String message);

		public void fail(int code, String errorMessage);
	}

	/**
	 * The caller builds both the URL and the parameters; this method only records the listener and
	 * sends the post.
	 */
	public RequestHandle post(String url, RequestParams params,
			RegisterListener listener) {
		mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "注册接口数据解析失败");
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
			int ret_code = obj.getInt("ret_code");
			String ret_message = obj.getString("ret_message");
			// For example, ret_code 2 fails here, whereas the list requests would treat it as
			// success.
			if (ret_code != 1) {
				sendFailMsg(ret_code, ret_message);
				return;
			}
			if (mListener != null) {
				mListener.success(ret_code, ret_message);
			}
			return;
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
}
