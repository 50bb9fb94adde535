/*
 * Loads one page of the opened records of a red packet and reports them, with paging and totals,
 * to a RedPacketOpenListListener. A single lazily made instance serves all callers, and get stores
 * the listener before sending, so the latest caller's listener gets the reply. onSuccess checks
 * ret_result and treats a missing "list" or "item" as an empty success. Otherwise it parses the
 * item array and four string fields.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.bean.RedPacketOpen;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拆开的红包详情列表Request
 */
public class RedPacketOpenListRequest extends PZAsynnClientJson {

	private static RedPacketOpenListRequest request;

	public static RedPacketOpenListRequest getInstance() {
		if (request == null) {
			request = new RedPacketOpenListRequest();
		}
		return request;
	}

	private RedPacketOpenListListener mListener;

	/**
	 * Callers read the varargs by position, so the order in which onSuccess passes them must match
	 * this list.
	 */
	public interface RedPacketOpenListListener {
		/**
		 * @param rpList 红包列表
		 * @param obj 为:pagecount总页数,opencount当前页条数,totalcount总记录数,totalfee
		 *        总额
		 */
		public void success(List<RedPacketOpen> rpList, Object... obj);

		public void fail(String code, String errorMessage);
	}

	public RequestHandle get(int pageIndex, int pageSize, String RedPacketId,
			String username, RedPacketOpenListListener listener) {
		mListener = listener;
		RequestParams params = new RequestParams();
		params.put("RedPacketId", RedPacketId);
		params.put("UN", username);
		params.put("pageindex", pageIndex);
		params.put("pagesize", pageSize);
		return super.get(HttpComm.REDPACKET_OPEN_LIST, params);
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
				return;
			}

			JSONObject obj = (JSONObject) response.get("ret_result");
			int ret_code = obj.getInt("ret_code");
			String ret_message = obj.getString("ret_message");
			// ret_code 0 is the failure marker and goes to fail with the server message.
			if (ret_code == 0) {
				sendFailMsg(ret_code, ret_message);
				return;
			}
			// No list or no item is not an error here: success gets a null list and a single empty
			// string in obj.
			if (response.isNull("list")) {
				mListener.success(null, "");
				return;
			}
			JSONObject list = (JSONObject) response.get("list");
			if (list.isNull("item")) {
				mListener.success(null, "");
				return;
			}

			JSONArray info = (JSONArray) list.get("item");
			// The local named pagecount holds opencount and totalpage holds pagecount, so the call
			// below passes pagecount, opencount, totalcount, totalfee in the documented order.
			String pagecount = (String) list.get("opencount");
			String totalpage = (String) list.get("pagecount");
			String totalcount = (String) list.get("totalcount");
			String totalfee = (String) list.get("totalfee");
			List<RedPacketOpen> rpList = null;
			if (info != null) {
				Gson gson = new Gson();
				rpList = gson.fromJson(info.toString(),
						new TypeToken<List<RedPacketOpen>>() {
						}.getType());
			}
			if (mListener != null) {
				mListener.success(rpList, totalpage, pagecount, totalcount,
						totalfee);
			}
			return;
		} catch (JSONException e) {
			sendFailMsg(statusCode, "读取红包详情接口数据解析失败");
		} catch (Exception e) {
			sendFailMsg(statusCode, "请求失败");
		}
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code + "", errorMessage);
		}
	}
}
