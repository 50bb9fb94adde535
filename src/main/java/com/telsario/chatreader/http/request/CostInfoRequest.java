/*
 * Fetches the current user's purchase and spending records over HTTP GET and hands the parsed
 * result to a DataLoadedListener. getCostList stores the listener, adds the username parameter and
 * starts the request. The async client base then calls back into one of the onSuccess or onFailure
 * overrides. The JSON-object success path reads ret_result, then list.pagecount and list.item, and
 * maps the items to CostInfo objects with Gson. Every failure branch goes through sendFailMsg,
 * which does nothing when no listener was given.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.CostInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CostInfoRequest extends PZAsynnClientJson
{
	/** 数据加载成功监听事件 */
	private DataLoadedListener listener;
	
	public CostInfoRequest() 
	{
		
	}
	
	/**
	 * 获取购买消费记录列表数据
	 * @param params  请求参数
	 * @param listener 数据加载成功监听事件
	 */
	public void getCostList(RequestParams params, DataLoadedListener listener)
	{
		// The listener is kept in a field because the result arrives later in a callback; a second
		// call replaces the one stored by the first.
		this.listener = listener;
		// A null username is sent as an empty string rather than left out.
		params.put("UN", ChatReaderApplication.userInfo.username != null ? 
				ChatReaderApplication.userInfo.username : "");
		get(HttpComm.COSTLIST_URL, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error)
	{
		super.onFailure(statusCode, headers, responseString, error);
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse)
	{
		super.onFailure(statusCode, headers, e, errorResponse);
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse)
	{
		super.onFailure(statusCode, headers, e, errorResponse);
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response)
	{
		super.onSuccess(statusCode, headers, response);
		
		int pagecount = 0; 
		List<CostInfo> costInfoList = null;
		
		try
		{
			if(!response.isNull("ret_result")) 
			{
				JSONObject json = response.getJSONObject("ret_result");
				// A missing ret_code or any non-zero value takes the data branch. Only ret_code 0
				// takes the else branch, which passes that code and ret_message to the
				// three-argument onSuccess with null data.
				if(json.isNull("ret_code") || json.getInt("ret_code") != 0) 
				{
					if (response.has("list")) 
					{
						JSONObject list = (JSONObject)response.get("list");
						if (list.has("pagecount")) 
						{
							// pagecount stays 0 when the list has no such key.
							pagecount = list.getInt("pagecount");
						}
						if(!list.isNull("item")) 
						{
							JSONArray item = list.getJSONArray("item");
							if(item != null) 
							{
								Gson gson = new Gson();
								costInfoList = gson.fromJson(item.toString(), new TypeToken<List<CostInfo>>(){}.getType());
							}
							
							if(listener != null) 
							{
								listener.onSuccess("1", "加载成功!", pagecount, costInfoList);
							}
						}
						else
						{
							// A null or absent item array is reported as a failure with the HTTP
							// status code, not as an empty success.
							sendFailMsg(statusCode + "", "消费记录列表数据为空");
						}
					} 
					else 
					{
						// A response with no list object gives a failure with an empty message.
						sendFailMsg(statusCode + "", "");
					}
				}
				else
				{
					if(listener != null) 
					{
						listener.onSuccess(json.optInt("ret_code") + "", json.optString("ret_message"), null);
					}
				}
			}
		}
		catch (JSONException e)
		{
			// Parse errors report code "0" instead of the HTTP status.
			sendFailMsg("0", "数据解析失败!");
		}
		catch (Exception e) 
		{
			
		}
		
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response)
	{
		super.onSuccess(statusCode, headers, response);
		// A top-level array body is only printed; no listener method is called for it.
		System.out.println(response);
	}
	
	/**
	 * 发送反馈消息
	 * @param errorCode   错误状态码
	 * @param message      错误消息
	 */
	private void sendFailMsg(String errorCode, String message) 
	{
		if(listener != null) 
		{
			listener.onFailure(errorCode, message);
		}
	}

}
