/*
 * Fetches one page of recommended items for a class id and hands the parsed result to the
 * DataLoadedListener given at construction. getRecomments sends the query with the current user's
 * name, and the reply comes back through onSuccess. onSuccess checks the ret_result status, fills
 * a RecommentDatas from the "list" object and reports it. Each onFailure overload and each JSON
 * parse error reports through sendFailMsg. Unlike the singleton request classes, each instance
 * keeps its own listener for its whole life.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.Recomment;
import com.telsario.chatreader.bean.RecommentDatas;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommentRquest extends PZAsynnClientJson {

	private DataLoadedListener listener;

	public RecommentRquest(DataLoadedListener dl) {
		this.listener = dl;
	}

	/**
	 * Reads ChatReaderApplication.userInfo.username, so a logged-in user must be set before
	 * calling; pageIndex and pageSize go to the server unchanged.
	 */
	public void getRecomments(String id, int pageIndex, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("classId", id);
		params.put("UN", ChatReaderApplication.userInfo.username);
		params.put("pageindex", pageIndex);
		params.put("pagesize", pageSize);
		super.get(HttpComm.RECOMMENT_LIST_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		RecommentDatas redata = new RecommentDatas();
		try {
			// A ret_code of 0 means failure and stops here; a missing ret_result or ret_code, or
			// any other code, falls through to parsing.
			if (!response.isNull("ret_result")) {
				JSONObject retJson = response.getJSONObject("ret_result");
				if (!retJson.isNull("ret_code")) {
					if (retJson.getInt("ret_code") == 0) {
						sendFailMsg(retJson.getInt("ret_code") + "",
								retJson.getString("ret_message"));
						return;
					}
				}
			}
			// Without a "list" object the listener still gets success with an empty
			// RecommentDatas, so callers must expect default field values.
			if(!response.isNull("list")){
				JSONObject json = response.getJSONObject("list");
				redata.recclassid = json.optString("recclassid");
				redata.count = json.optInt("count");
				redata.pageindex = json.optInt("pageindex");
				redata.pagecount = json.optInt("pagecount");
				List<Recomment> shopitems = new ArrayList<Recomment>();
				if (!json.isNull("item")) {
					// The "item" array is read as a string and Gson maps it to List<Recomment>;
					// items stays unset when "item" is absent or null.
					String arr = json.getString("item");
					Gson gson = new Gson();
					List<Recomment> itemList = gson.fromJson(arr,
							new TypeToken<List<Recomment>>() {
							}.getType());
					redata.items = itemList;
				}
			}
		} catch (JSONException e) {
			sendFailMsg("0", "数据解析失败!");
			return;
		} catch (Exception e) {
		}
		if (listener != null) {
			listener.onSuccess("1","加载完成",redata);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode + "", "请求失败");
	}

	private void sendFailMsg(final String code, final String errorMessage) {
		if (listener != null) {
			listener.onFailure(code, errorMessage);
		}
	}
}
