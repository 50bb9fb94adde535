/*
 * Fetches the hot search keywords with one GET and delivers them as a List<Keywords> through
 * DataLoadedListener. getKeywords stores the listener and asks for page 1 with a page size of
 * 1000. The JSON-object success callback checks ret_result, then list.item, and maps the items
 * with Gson. HTTP failures, empty lists and parse errors all end in sendFailMsg.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.bean.Keywords;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取热门搜索关键字
 */
public class GetKeywordsRequest extends PZAsynnClientJson {
	/**
	 * 构造方法
	 */
	public GetKeywordsRequest() {

	}

	/** 数据加载成功监听事件 */
	private DataLoadedListener listener;


	/**
	 * 获取热门搜索关键字
	 * 参数：
	 * @param listener 数据加载成功监听事件
	 * 返回值：void
	 */
	public void getKeywords(DataLoadedListener listener) {
		this.listener = listener;
		RequestParams params = new RequestParams();
		// Page size 1000 with page index 1 fetches the whole list in one call as long as it holds
		// at most 1000 entries.
		params.put("PageSize", 1000);//每页显示的个数
		params.put("PageIndex", 1);// 页码
		get(HttpComm.GETKEYWORDS_URL, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
		super.onFailure(statusCode, headers, responseString, error);
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, e, errorResponse);
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, e, errorResponse);
		sendFailMsg(statusCode + "", "请求失败");
	}


	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			// 判断是否返回了结果状态
			if (!response.isNull("ret_result")) {
				// 返回的原因
				JSONObject json = response.getJSONObject("ret_result");
				// Data is parsed when ret_code is missing or non-zero. ret_code 0 instead reports
				// that code and ret_message through onSuccess with null data.
				if (json.isNull("ret_code") || json.getInt("ret_code") != 0) {
					if (response.has("list")) {
						// 对查询下来的进行数据转换
						JSONObject list = (JSONObject) response.get("list");

						if (!list.isNull("item")) {
							JSONArray item = list.getJSONArray("item");
							List<Keywords> keywordsList = null;

							if (item != null) {
								Gson gson = new Gson();
								keywordsList = gson.fromJson(item.toString(), new TypeToken<List<Keywords>>() {
								}.getType());
							} else {
								sendFailMsg(statusCode + "", "热搜列表数据为空");
							}
							if (listener != null) {
								// Success uses the fixed code "1" and the three-argument
								// onSuccess, since no page count is read here.
								listener.onSuccess("1", "加载成功!", keywordsList);
							}
						} else {
							sendFailMsg(statusCode + "", "热搜列表数据为空");
						}
					} else {
						// A missing list key and a null item array both give the same empty-list
						// failure with the HTTP status code.
						sendFailMsg(statusCode + "", "热搜列表数据为空");
					}
				} else {
					if (listener != null) {
						listener.onSuccess(json.optInt("ret_code")+"", json.optString("ret_message"), null);
					}
				}
			}

		} catch (JSONException e) {
			// Parse errors report code "0" instead of the HTTP status.
			sendFailMsg("0", "数据解析失败!");
		} catch (Exception e) {

		}

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		// A top-level array is only printed; the listener is not told about it.
		System.out.println(response);
	}

	/**
	 * 发送反馈消息
	 * @param errorCode   错误状态码
	 * @param message      错误消息
	 */
	private void sendFailMsg(String errorCode, String message) {
		if (listener != null) {
			listener.onFailure(errorCode, message);
		}
	}


}
