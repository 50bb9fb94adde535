/*
 * Posts a profile change and reports the outcome through a ChangeMessageListener. post stores the
 * listener on the shared instance from getInstance, and the JSON client then calls onSuccess or
 * onFailure, both of which end in the listener's success or fail. A body whose ret_result.ret_code
 * is anything but 1 counts as failure and carries the server's code and message. Transport errors
 * and unparsable bodies carry the HTTP status and a fixed message.
 */
package com.telsario.chatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息(昵称)请求类
 */
public class ChangeMessageRequest extends PZAsynnClientJson {

	private static ChangeMessageRequest request;
	/**
	 * Set by each post and read by the callbacks, so a later post replaces it for any reply still
	 * pending.
	 */
	private ChangeMessageListener mListener;

	public static ChangeMessageRequest getInstance() {
		if (request == null) {
			request = new ChangeMessageRequest();
		}
		return request;
	}

	public RequestHandle post(String url, RequestParams params,
			ChangeMessageListener listener) {
		this.mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "修改信息接口数据解析失败");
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
			// Only ret_code 1 is success.
			if (code != 1) {
				sendFailMsg(code, msg);
			} else if (mListener != null) {
				mListener.success(code, msg);
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "修改信息接口数据解析失败");
		} catch (Exception e) {
		}
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface ChangeMessageListener {
		public void success(int code, String msg);

		public void fail(int code, String msg);
	}

}
