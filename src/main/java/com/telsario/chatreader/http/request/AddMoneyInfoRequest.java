/*
 * Fetches the current user's recharge record list with a GET request and hands the parsed page to
 * a listener. The caller supplies its own parameters, and the request adds the user name and a
 * status flag. The JSON response is unpacked into AddMoneyInfo objects through Gson. Every HTTP or
 * parsing failure is routed through one helper to the listener's failure callback.
 */
package com.telsario.chatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.AddMoneyInfo;
import com.telsario.chatreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取充值记录列表
 * 
 */
public class AddMoneyInfoRequest extends PZAsynnClientJson {
	/**
	 * Set on each call and read later by the asynchronous callbacks, so one instance serves one
	 * outstanding request; a second call replaces the listener for the first.
	 */
	private DataLoadedListener listener;

	/**
	 * 获取充值收入记录列表
	 * 
	 * @param params
	 * @param listener
	 */
	public void getAddMoneyInfos(RequestParams params,
			DataLoadedListener listener) {
		this.listener = listener;
		
		// Adds to the caller's params object, so params must not be null; a missing user name is
		// sent as an empty string.
		params.put("UN", (ChatReaderApplication.userInfo.username != null) ? ChatReaderApplication.userInfo.username : "");
		params.put("Status", "yes"); 
		get(HttpComm.ADDMONEY_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		int pagecount = 0;
		try {

			// If the response has no ret_result object, none of the branches below run and the
			// listener hears nothing.
			if (!response.isNull("ret_result")) {
				JSONObject resultObject = response.getJSONObject("ret_result");
				if (!resultObject.isNull("ret_code")) {
					// A ret_code of 0 is reported through onSuccess with code "0", the server
					// message and no data, and parsing stops there.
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

			
				List<AddMoneyInfo> ordertInfos = null;
				if(response.has("list")){
					JSONObject jsonlist = (JSONObject)response.get("list");
					if(jsonlist.has("pagecount")){
						pagecount = jsonlist.getInt("pagecount");
					}
					
					if (jsonlist.isNull("item")) {
						sendFailMsg(String.valueOf(statusCode), "充值记录列表数据为空");
					}else{
	  
						JSONArray jsonArray = jsonlist.getJSONArray("item");
						if (jsonArray != null) {

							Gson g = new Gson(); 
							// Gson converts the item array's text into the typed list; pagecount
							// stays 0 when the list object has no pagecount key.
							ordertInfos = g.fromJson(jsonArray.toString(), new TypeToken<List<AddMoneyInfo>>() {}.getType());
						}
						if (listener != null) {
							listener.onSuccess("1", "加载成功!", pagecount,
									ordertInfos);
						}
		
					}
				}else{
					sendFailMsg(String.valueOf(statusCode), "充值记录列表数据为空");
				} 
			}
		} catch (JSONException e) { 
			sendFailMsg("0", "数据解析失败!");
		} catch (Exception e) {
			sendFailMsg("0", "数据解析失败!");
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
