/*
 * Looks up one author's profile by id and passes it to a listener. The request sends the author id
 * together with the current user name. The reply's userinfo object is mapped onto AuthorInfo by
 * Gson, and HTTP failures go to the listener's failure callback.
 */
package com.telsario.chatreader.http.request;

import com.google.gson.Gson;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.AuthorInfo;
import com.telsario.chatreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取作品作者信息
 * 
 */
public class AuthorInfoRequest extends PZAsynnClientJson {
	private DataLoadedListener listener;

	public void getAuthorInfo(String authorId, DataLoadedListener listener) {
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("UserId", authorId);
		// An unset user name is sent as an empty string rather than left out.
		params.put("UN", (ChatReaderApplication.userInfo.username != null) ? ChatReaderApplication.userInfo.username : "");
		get(HttpComm.USER_INFO_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		AuthorInfo authorInfo = null;
		try {
			if (!response.isNull("ret_result")) {
				JSONObject resultObject = response.getJSONObject("ret_result");
				if (!resultObject.isNull("ret_code")) {
					// A ret_code of 0 ends parsing early with a success callback whose code is "0"
					// and whose data is null.
					if (resultObject.getInt("ret_code") == 0) {
						if (listener != null) {
							listener.onSuccess(
									String.valueOf(resultObject
											.optInt("ret_code")),
									resultObject.optString("ret_message"), null);
						}
						return;
					}
				}
				
				if (response.has("userinfo")) {
					Gson g = new Gson();
					// optString yields the userinfo object as JSON text, which Gson then binds to
					// the AuthorInfo fields.
					authorInfo = g.fromJson(response.optString("userinfo"), AuthorInfo.class);
				}
			}
		
			// Reached even when ret_result or userinfo is missing, so a "1" success may carry a
			// null AuthorInfo and callers must check the data. Exceptions other than JSONException
			// are caught below without any callback.
			if (listener != null) {
				listener.onSuccess("1", "加载成功!", authorInfo);
			}

		} catch (JSONException e) {
			sendFailMsg("0", "数据解析失败!");
		} catch (Exception e) {
		}

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		System.out.println(response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(String.valueOf(statusCode), "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(String.valueOf(statusCode), "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(String.valueOf(statusCode), "请求失败");
	}

	private void sendFailMsg(String code, String msg) {
		if (listener != null) {
			listener.onFailure(code, msg);
		}
	}
}
