/*
 * Loads a page of fans as FriendInfo records from a caller-supplied URL and reports them through
 * the nested FanListListener. getFans stores the listener and issues the GET, and the async client
 * base later invokes one of the overrides. JSON-object responses go to getData, which checks
 * ret_result, reads paging counts from list and maps list.item with Gson. HTTP failures and
 * top-level array bodies are turned into a fail call through sendFailMsg.
 */
package com.telsario.chatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.bean.FriendInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝列表请求
 */
public class FansListRequest extends PZAsynnClientJson {
	/**
	 * 构造方法
	 */
	public FansListRequest() {

	}

	/**
	 * Set on each getFans call and read by every callback; while it is null, results go nowhere.
	 */
	private FanListListener listener = null;

	/**
	 * 获取
	 * 参数：@param url
	 * 参数：@param params
	 * 参数：@param listener
	 * 返回值：void
	 */
	public void getFans(String url, RequestParams params, FanListListener listener) {
		this.listener = listener;
		get(url, params);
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

		getData(response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		super.onSuccess(statusCode, headers, response);

		// A top-level JSON array is not the expected object shape, so it is reported as a failure
		// carrying the status code.
		sendFailMsg(statusCode + "", "请求数据返回错误");
	}


	/**
	 * 获取数据
	 * @param baseJson
	 */
	private void getData(JSONObject baseJson) {
		// A null body reports code -1 to the listener.
		if (baseJson == null) {
			sendFailMsg("-1", "数据加载失败");
		}

		List<FriendInfo> friendMessages = null;
		int pageCount = 0;
		int totalCount =  0;
		try {
			if (!baseJson.isNull("ret_result")) {
				JSONObject json = baseJson.getJSONObject("ret_result");
				// Here ret_code 0 means a business error: its code and ret_message go to fail and
				// parsing stops. A missing ret_code falls through to the list.
				if (!json.isNull("ret_code") && json.getInt("ret_code") == 0) {
					sendFailMsg(json.getInt("ret_code") + "", json.getString("ret_message"));
					return;
				}
			}
			if (baseJson.has("list")) {
				JSONObject json = baseJson.getJSONObject("list");
				if (json.has("pagecount")) {
					// totalcount is read only inside this check. A list with pagecount but no
					// totalcount throws a JSONException and ends in the parse-failure branch.
					pageCount = json.getInt("pagecount");
					totalCount = json.getInt("totalcount");
				}
				if (json.has("item")) {
					// optString returns the item array as JSON text, which Gson turns into a
					// List<FriendInfo>. friendMessages stays null when item is absent.
					friendMessages = new Gson().fromJson(json.optString("item"), new TypeToken<List<FriendInfo>>() {}.getType());
				}
				if (listener != null) {
					// On this path success always carries code "1", whatever ret_code was.
					listener.success("1", "请求成功",pageCount,totalCount, friendMessages);
				}

			} else {
				// A response with no list key is reported with an empty error code.
				sendFailMsg("", "数据为空");
			}
		} catch (JSONException e) {
			sendFailMsg("0", "数据解析失败");
		} catch (Exception e) {

		}
	}

	/**
	 * 发送反馈消息
	 * @param errorCode   错误状态码
	 * @param message      错误消息
	 */
	private void sendFailMsg(String errorCode, String message) {
		if (listener != null) {
			listener.fail(errorCode, message);
		}
	}

	/**
	 * 数据加载监听
	 */
	public interface FanListListener {
		/**
		 * 请求成功
		 * 参数：@param code  业务状态码
		 * 参数：@param msg  请求反馈消息
		 * 参数：@param data  请求返回的数据
		 * 返回值：void
		 */
		void success(String code, String msg,int pageCount, int totalCount, Object data);

		/**
		 * 请求失败
		 * 参数：@param errorCode  请求失败代码
		 * 参数：@param msg  请求反馈消息
		 * 返回值：void
		 */
		void fail(String errorCode, String msg);
	}
}
