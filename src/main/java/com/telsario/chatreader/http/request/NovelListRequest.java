/*
 * Fetches the novel list using parameters supplied by the caller, and reports the outcome to one
 * DataLoadedListener. getNovels stores the listener and then sends a GET. A JSON object reply goes
 * through getData. An array reply or any transport failure becomes onFailure, with the HTTP status
 * code as a string. getData treats a ret_code of 0 as a server error, and otherwise turns
 * list.item into BookInfo objects.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelListRequest extends PZAsynnClientJson {

	/**
	 * Holds the listener from the most recent getNovels call, and every callback reads it; when it
	 * is null, results are dropped.
	 */
	private DataLoadedListener listener = null;

	public void getNovels(RequestParams params, DataLoadedListener listener) {
		this.listener = listener;
		get(HttpComm.GET_NOVEL_LIST_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		getData(response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		// A top-level array has no ret_result or list, so it is reported as a failure carrying the
		// HTTP status, for example "200".
		sendFailMsg(statusCode + "", "请求数据返回错误");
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

	@SuppressWarnings({ "unchecked", "unused" })
	private void getData(JSONObject baseJson) {
		if (baseJson == null) {
			sendFailMsg("-1", "数据加载失败");
			return;
		}
		// These defaults are sent on success when the reply has no list: a pagecount of 0 and a
		// null book list.
		int pagecount = 0;
		List<BookInfo> books = null;
		try {
			if (!baseJson.isNull("ret_result")) {
				JSONObject retJson = baseJson.getJSONObject("ret_result");
				if (!retJson.isNull("ret_code")) {
					int code = retJson.getInt("ret_code");
					// A ret_code of 0 marks a server failure and returns the server's own code and
					// message. Any other value, or a missing ret_result, goes on to parsing.
					if (code == 0) {
						sendFailMsg(retJson.getInt("ret_code") + "", retJson.getString("ret_message"));
						return;
					}
				}
			}

			if (baseJson.has("list")) {
				JSONObject json = baseJson.getJSONObject("list");
				if (json.has("pagecount")) {
					pagecount = json.getInt("pagecount");
				}
				if (json.has("item")) {
					Gson gson = new Gson();
					// optString returns the item array as JSON text, which Gson maps to a
					// List<BookInfo>.
					books = gson.fromJson(json.optString("item"), new TypeToken<List<BookInfo>>() {
					}.getType());
				}
			}

		} catch (JSONException e) {
			// A field of the wrong type, such as a list that is not an object, ends here with code
			// "0" and an empty message.
			sendFailMsg("0", "");
			return;
		} catch (Exception e) {

		}

		if (listener != null) {
			listener.onSuccess("1", "请求成功", pagecount, books);
		}
	}

	private void sendFailMsg(String code, String errorMessage) {
		if (listener != null) {
			listener.onFailure(code, errorMessage);
		}
	}

}
