/*
 * Requests the red packets of a novel for a user and reports the total count and the parsed list
 * to a DataLoadedListener. getInstance hands out one shared instance, and each get replaces the
 * stored listener, so a second call made before the first reply also redirects that first reply.
 * onSuccess walks ret_result, then list, then item. Each missing level ends in onFailure rather
 * than in an empty success.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.bean.RedPacketInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包列表Request
 */
public class RedPacketListRequest extends PZAsynnClientJson {

	private static RedPacketListRequest request;

	public static RedPacketListRequest getInstance() {
		if (request == null) {
			request = new RedPacketListRequest();
		}
		return request;
	}

	private DataLoadedListener mListener;

	/**
	 * NovelId and username go out as the NovelId and UN query parameters.
	 */
	public RequestHandle get(String NovelId, String username,
			DataLoadedListener listener) {
		mListener = listener;
		RequestParams params = new RequestParams();
		params.put("NovelId", NovelId);
		params.put("UN", username);
		return super.get(HttpComm.REDPACKET_LIST, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "请求失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				sendFailMsg(statusCode, "数据加载失败");
			} else {

				JSONObject obj = (JSONObject) response.get("ret_result");
				int ret_code = obj.getInt("ret_code");
				String ret_message = obj.getString("ret_message");
				// ret_code 0 means the server refused; a missing "list" or "item" gives the same
				// no-packets message with the ret_code.
				if (ret_code == 0) {
					sendFailMsg(ret_code, ret_message);
				} else {
					if (response.isNull("list")) {
						sendFailMsg(ret_code, "当前没有红包");
					} else {
						JSONObject list = (JSONObject) response.get("list");
						if (list.isNull("item")) {
							sendFailMsg(ret_code, "当前没有红包");
						} else {
							JSONArray info = (JSONArray) list.get("item");
							// count arrives as a string: "25" becomes totalCount 25, while a blank
							// value leaves it at 0.
							String count = (String) list.get("count");
							List<RedPacketInfo> rpList = null;
							if (info != null) {
								Gson gson = new Gson();
								// Gson turns the item array text into List<RedPacketInfo>; the
								// listener also gets ret_message unchanged.
								rpList = gson.fromJson(info.toString(),
										new TypeToken<List<RedPacketInfo>>() {
										}.getType());
							}
							int totalCount = 0;
							if (StringUtil.isNotBlank(count)) {
								totalCount = Integer.parseInt(count);
							}
							if (mListener != null) {
								mListener.onSuccess(ret_code + "", ret_message,
										totalCount, rpList);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "读取红包列表接口数据解析失败");
		} catch (Exception e) {
		}
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.onFailure(code + "", errorMessage);
		}
	}
}
