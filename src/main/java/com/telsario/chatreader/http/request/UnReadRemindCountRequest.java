/*
 * Posts for the count of unread reminders and hands it back as a string. There is no getInstance
 * here, so each caller creates its own instance and owns its listener. onSuccess fails on ret_code
 * 0 and otherwise reports the server code together with detail.unreadcount.
 */
package com.telsario.chatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取未读提醒数 请求类
 */
public class UnReadRemindCountRequest extends PZAsynnClientJson {

	/**
	 * Set by post and read by the callbacks on this instance; a second post on the same instance
	 * replaces it.
	 */
	private GetUnReadRemindCountListener mListener;

	public RequestHandle post(String url, RequestParams params,
			GetUnReadRemindCountListener listener) {
		this.mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "未读提醒接口数据解析失败");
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
			// Any code other than 0 counts as success, so the count is read for 1 and for every
			// other value.
			if (code == 0) {
				sendFailMsg(code, msg);
				return;
			}
			// The count is detail.unreadcount; a missing one gives "".
			JSONObject detail = response.optJSONObject("detail");
			String count = detail != null ? detail.optString("unreadcount") : "";
			if (mListener != null) {
				mListener.success(code, count);
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "未读提醒接口数据解析失败");
		} catch (Exception e) {
		}
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface GetUnReadRemindCountListener {
		public void success(int code, String unreadcount);

		public void fail(int code, String msg);
	}

}
