/*
 * Posts an exit-reading call through one shared instance and reduces the reply to a success or
 * fail callback on an OfflineListener. post stores the listener before sending, so the reply goes
 * to whichever listener was passed last. A reply succeeds only when ret_result.ret_code is
 * non-zero. A code of 0 is passed to fail along with the server's message.
 */
package com.telsario.chatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineRequest extends PZAsynnClientJson {

	private OfflineListener mListener;
	/**
	 * Created lazily by getInstance and reused for every later call.
	 */
	private static OfflineRequest request = null;

	/** 获取实例 <br> */
	public static OfflineRequest getInstance() {
		if (request == null)
			request = new OfflineRequest();
		return request;
	}

	/** 退出阅读结果接口调用 <br> */
	public RequestHandle post(String url, RequestParams params, OfflineListener listener) {
		this.mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "退出阅读接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		int ret_code = 0;
		String ret_message = "";
		try {
			if (response == null) {
				sendFailMsg(statusCode, "数据加载失败");
			} else {
				// A missing ret_result, ret_code or ret_message throws JSONException. That path
				// reports the HTTP status together with the parse-failure text.
				JSONObject json = (JSONObject) response.get("ret_result");
				ret_code = json.getInt("ret_code");
				ret_message = json.getString("ret_message");
				if (ret_code == 0) {
					sendFailMsg(ret_code, ret_message);
				} else {
					if (mListener != null) {
						mListener.success(ret_code, ret_message);
					}
				}
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "退出阅读接口数据解析失败");
		} catch (Exception e) {

		}
	}

	private void sendFailMsg(int errorCode, String errorMessage) {
		if (mListener != null) {
			mListener.fail(errorCode, errorMessage);
		}
	}

	public interface OfflineListener {
		void success(int ret_code, String ret_message);

		void fail(int errorCode, String errorMessage);
	}

}
