/*
 * Fetches the users who praised one comment and hands them to a DataLoadedListener. getPraiseList
 * stores the listener on the shared instance and posts the comment id. The library then calls
 * onSuccess or onFailure, which read the ret_result envelope and report through the stored
 * listener. Each call replaces the listener, so the most recent caller hears whichever response
 * arrives.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞列表
 */
public class PraiseListRequest extends PZAsynnClientJson {

	/**
	 * Created on the first getInstance call and reused after that, so all callers share one
	 * listener slot.
	 */
	private static PraiseListRequest request;

	public static PraiseListRequest getInstance() {
		if (request == null) {
			request = new PraiseListRequest();
		}
		return request;
	}

	private DataLoadedListener mListener;

	/**
	 * The returned handle belongs to the HTTP library; the list itself arrives later through the
	 * listener.
	 */
	public RequestHandle getPraiseList(String commentId,
			DataLoadedListener listener) {
		this.mListener = listener;
		RequestParams params = new RequestParams();
		params.put("CommentId", commentId);
		return super.post(HttpComm.PRAISE_LIST_URL, params);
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
				// Success needs ret_result.ret_code to equal 1. Any other code is passed on as a
				// failure with the server's own code and message.
				JSONObject obj = (JSONObject) response
						.get("ret_result");
				int code = obj.getInt("ret_code");
				String msg = obj.getString("ret_message");
				if (code != 1) {
					sendFailMsg(code, msg);
				} else {
					// 处理每页数据
					JSONObject json = null;
					// Stays null when the body has no "list" object or that object has no "item"
					// entry, so the listener can get a success with a null list.
					List<UserInfo> userList = null;
					if (response.has("list")) {
						json = response.optJSONObject("list");
						if (json.has("item")) {
							// The item value is read as text and Gson maps it onto a list of
							// UserInfo objects.
							userList = new Gson().fromJson(json.optString("item"), 
									new TypeToken<List<UserInfo>>() {}.getType());
						}

					}

					if (mListener != null) {
						mListener.onSuccess(code + "", msg, userList);
					}
				}
			}
		} catch (JSONException e) {
			// A missing ret_result, ret_code or ret_message lands here and is reported with the
			// HTTP status rather than ret_code. Other exceptions end the call without notifying
			// the listener.
			sendFailMsg(statusCode, "点赞接口数据解析失败");
		} catch (Exception e) {
		}
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.onFailure(code + "", errorMessage);
		}
	}

	public interface PraiseListener {
		public void success(int code, String errorMessage);

		public void fail(int code, String errorMessage);
	}

}
