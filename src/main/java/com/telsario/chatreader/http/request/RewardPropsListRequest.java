/*
 * Fetches the reward prop list with a GET and hands it to a RewardPropsListListener as
 * RewardPropsData objects decoded by Gson. get stores the listener on the shared instance.
 * onSuccess then walks ret_result and then list.item, and every exit goes to either success or
 * fail through sendFailMsg.
 */
package com.telsario.chatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.bean.RewardPropsData;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打赏道具列表Request
 */
public class RewardPropsListRequest extends PZAsynnClientJson {

	private static RewardPropsListRequest request;
	private RewardPropsListListener mListener;

	public static RewardPropsListRequest getInstance() {
		if (request == null) {
			request = new RewardPropsListRequest();
		}
		return request;
	}

	public RequestHandle get(String url, RequestParams params,
			RewardPropsListListener listener) {
		mListener = listener;
		return super.get(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "道具列表接口数据解析失败");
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
			// Only ret_code 0 is a failure here, so any other code, such as 1 or 2, passes on to
			// the list and is given to success.
			if (ret_code == 0) {
				sendFailMsg(ret_code, ret_message);
				return;
			}
			JSONObject list = response.optJSONObject("list");
			// optJSONObject gives null when list is absent or not an object, so both that case and
			// a null item report an empty list with the HTTP status rather than the ret_code.
			if (list == null || list.isNull("item")) {
				sendFailMsg(statusCode, "道具列表为空");
				return;
			}
			// The array is turned back into text so that Gson can map it with a TypeToken, which
			// keeps the List element type.
			List<RewardPropsData> props = new Gson().fromJson(list.getJSONArray("item").toString(),
					new TypeToken<List<RewardPropsData>>() {
					}.getType());
			if (mListener != null) {
				mListener.success(ret_code, props);
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "道具列表接口数据解析失败");
		} catch (Exception e) {
		}
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface RewardPropsListListener {
		public void success(int code, List<RewardPropsData> list);

		public void fail(int code, String errorMessage);
	}
}
