/*
 * Sends a praise for a comment to a caller-given URL and reports only the server's result code and
 * message. post keeps the listener on the shared instance before delegating to the library's post.
 * The response callbacks then route either through sendFailMsg or to the listener's success. Only
 * ret_code 1 counts as success.
 */
package com.telsario.chatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给评论点赞请求类
 * 
 */
public class PraiseRequest extends PZAsynnClientJson {

	private static PraiseRequest request;
	/**
	 * Replaced on each post call, so the latest listener receives the reply.
	 */
	private PraiseListener mListener;

	public static PraiseRequest getInstance() {
		if (request == null) {
			request = new PraiseRequest();
		}
		return request;
	}

	public RequestHandle post(String url, RequestParams params,
			PraiseListener listener) {
		this.mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "点赞接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				sendFailMsg(statusCode, "数据加载失败");
				return;
			} else {
				JSONObject obj = (JSONObject) response
						.get("ret_result");
				int code = obj.getInt("ret_code");
				String msg = obj.getString("ret_message");
				// For example, ret_code 2 with message "x" reaches fail(2, "x"); the HTTP status
				// is not used on this path.
				if (code != 1) {
					sendFailMsg(code, msg);
				} else {
					if (mListener != null) {
						mListener.success(code, msg);
					}
				}
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "点赞接口数据解析失败");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Does nothing when no listener has been given.
	 */
	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface PraiseListener {
		public void success(int code, String errorMessage);

		public void fail(int code, String errorMessage);
	}

}
