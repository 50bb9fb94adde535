/*
 * Posts a new comment on a novel, or a reply to a comment, and reports the server's result through
 * the DataLoadedListener given at construction. Both are sent as GET queries that include the
 * current username. Both actions share that listener and the same response handling, and nothing
 * is parsed beyond ret_result.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentRequest extends PZAsynnClientJson {

	private DataLoadedListener listener;

	public CommentRequest(DataLoadedListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the outcome is reported: on success the listener receives null data.
	 */
	public void comments(String novelid, String message) {
		RequestParams params = new RequestParams();
		params.put("NovelId", novelid);
		params.put("Message", message);
		params.put("UN", ChatReaderApplication.userInfo.username);
		get(HttpComm.COMMENT_URL, params);
	}

	/**
	 * The reply is addressed by both CommentId and ReplyId.
	 */
	public void replyComment(String commentID, String replyid, String message) {
		RequestParams params = new RequestParams();
		params.put("ReplyId", replyid);
		params.put("CommentId", commentID);
		params.put("Message", message);
		params.put("UN", ChatReaderApplication.userInfo.username);
		get(HttpComm.REPLY_COMMENT_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (!response.isNull("ret_result")) {
				JSONObject retJson = response.getJSONObject("ret_result");
				if (!retJson.isNull("ret_code")) {
					// Only ret_code 1 is success; any other value, e.g. 0 or 2, goes to onFailure
					// with the server's message. A missing ret_result or ret_code gives no
					// callback.
					if (retJson.getInt("ret_code") == 1) {
						if (listener != null)
							listener.onSuccess(retJson.optInt("ret_code")+"", retJson.optString("ret_message"), null);
					} else {
						sendFailMsg(retJson.getInt("ret_code")+"", retJson.getString("ret_message"));
						return;
					}
				}
			}
		} catch (JSONException e) {
			// Parse errors use code "0", not the HTTP status.
			sendFailMsg("0", "数据解析失败!");
		}catch (Exception e) {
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

	/**
	 * Does nothing when the constructor was given a null listener.
	 */
	private void sendFailMsg(String code, String errorMessage) {
		if (listener != null)
			listener.onFailure(code, errorMessage);
	}

}
