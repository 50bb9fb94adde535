/*
 * Requests the first page of up to 20 fee options for a payment type and the current user, and
 * maps the reply to MoneyData objects for a DataLoadedListener. A ret_code of 0 passes the
 * server's code and message on as a failure. A missing list or list.item fails with the HTTP
 * status. Otherwise the item array becomes the list and list.pagecount the page count, reported
 * with code "1" and a null message.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.MoneyData;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMoneyRequest extends PZAsynnClientJson {
	private DataLoadedListener listener;

	public void getFees(String paytype, DataLoadedListener listener) {
		this.listener = listener;

		RequestParams params = new RequestParams();
		params.put("paytype", paytype);
		// The page index and size are fixed, so at most the first 20 entries come back.
		params.put("pageindex", 1);
		params.put("pagesize", 20);
		params.put("UN", ChatReaderApplication.userInfo.username);
		get(HttpComm.GET_FEE_LIST_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {

			// All handling below sits inside this check, so a reply without ret_result produces no
			// callback.
			if (!response.isNull("ret_result")) {
				JSONObject ret = response.getJSONObject("ret_result");

				if (!ret.isNull("ret_code")) {
					int code = ret.getInt("ret_code");
					if (code == 0) {
						if (listener != null) {
							listener.onFailure(ret.optInt("ret_code") + "", ret.optString("ret_message"));
						}
						return;
					}
				}

				if (response.isNull("list")) {
					sendFailMsg(statusCode + "", "评论列表数据为空");
					return;
				}
				JSONObject fee = (JSONObject) response.get("list");
				if (fee.isNull("item")) {
					sendFailMsg(statusCode + "", "评论列表数据数据为空");
					return;
				}
				// getJSONArray and getString throw JSONException when item is not an array or
				// pagecount is absent; both cases report code "0".
				JSONArray item = fee.getJSONArray("item");
				String pagecount = fee.getString("pagecount");
				List<MoneyData> list = null;
				int page = 0;
				if (item != null) {
					Gson gson = new Gson();
					list = gson.fromJson(item.toString(), new TypeToken<List<MoneyData>>() {
					}.getType());
				}
				// A blank pagecount leaves the page count at 0, while "3" gives 3.
				if (StringUtil.isNotBlank(pagecount)) {
					page = Integer.parseInt(pagecount);
				}
				if (listener != null) {
					listener.onSuccess("1", null, page, list);
				}
			}

		} catch (JSONException e) {
			sendFailMsg("0", "数据解析失败!");
		} catch (Exception e) {

		}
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

	private void sendFailMsg(String code, String msg) {
		if (listener != null) {
			listener.onFailure(code, msg);
		}
	}

}
