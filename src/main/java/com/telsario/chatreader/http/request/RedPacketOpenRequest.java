/*
 * Sends the request that opens a red packet for the current user and passes the server's verdict
 * to a DataLoadedListener. The singleton keeps only the listener of the latest get call. onSuccess
 * returns no payload: it reads ret_code and ret_message from ret_result, reports failure for 0 and
 * reports success for any other code. HTTP failures, whatever the body type, go to sendFailMsg
 * with the status code.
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

/**
* 拆红包的接口
*/
public class RedPacketOpenRequest extends PZAsynnClientJson {
	
	private static RedPacketOpenRequest request;
	
	public static RedPacketOpenRequest getInstance(){
		if(request==null){
			request = new RedPacketOpenRequest();
		}
		return request;
	}
	
	private DataLoadedListener listener;
	
	/**
	 * The user name comes from ChatReaderApplication.userInfo, which must be set before this is
	 * called.
	 */
	public void get(DataLoadedListener mListener,String id){
		listener = mListener;
		RequestParams params = new RequestParams();
		params.put("RedPacketId", id);
		params.put("UN", ChatReaderApplication.userInfo.username);
		super.get(HttpComm.REDPACKET_OPEN, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			// When ret_result or its ret_code is absent or null, neither callback fires.
			if (!response.isNull("ret_result")) {
				JSONObject retJson = response.getJSONObject("ret_result");
				if (!retJson.isNull("ret_code")) {
					if (retJson.getInt("ret_code") == 0) {
						if (listener != null) {
							listener.onFailure(retJson.optInt("ret_code")+"",
									retJson.optString("ret_message"));
						}
					} else {
						// The data argument is an empty string; only the code and message carry
						// the result.
						listener.onSuccess(retJson.optInt("ret_code")+"",
								retJson.optString("ret_message"),"");
					}
				}
			}
		} catch (JSONException e) {
			sendFailMsg("0", "数据解析失败!");
		} catch (Exception e) {
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode + "", "请求失败");
	}
	
	private void sendFailMsg(final String code,final String errorMessage) {
		if (listener != null) {
			listener.onFailure(code, errorMessage);
		}
	}  
}
