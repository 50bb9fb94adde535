/*
 * Loads the details of one red packet and returns them as a RedPacketInfo through a
 * RedPacketDetailListener. The instance is a lazily created singleton, and get stores the listener
 * before each request, so only the listener of the latest call receives the outcome. onSuccess
 * checks the server status, then maps the "detail" object with Gson. Failures of any kind arrive
 * at fail, with the code as a string.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.telsario.chatreader.bean.RedPacketInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包详情Request
 */
public class RedPacketDetailRequest extends PZAsynnClientJson {

	private static RedPacketDetailRequest request;

	public static RedPacketDetailRequest getInstance() {
		if (request == null) {
			request = new RedPacketDetailRequest();
		}
		return request;
	}

	private RedPacketDetailListener mListener;

	/**
	 * success gets the server ret_code as text; fail gets either the HTTP status or the ret_code,
	 * depending on where handling stopped.
	 */
	public interface RedPacketDetailListener {
		public void success(String code, RedPacketInfo info);

		public void fail(String code, String errorMessage);
	}

	public RequestHandle get(String RedPacketId, String username,
			RedPacketDetailListener listener) {
		mListener = listener;
		RequestParams params = new RequestParams();
		params.put("RedPacketId", RedPacketId);
		params.put("UN", username);
		return super.get(HttpComm.REDPACKET_DETAIL, params);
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
			// The server marks failure with ret_code 0, and its own ret_message is passed on; for
			// example a ret_result with ret_code 0 reaches fail("0", ret_message).
			if (ret_code == 0) {
				sendFailMsg(ret_code, ret_message);
				return;
			}
			// A non-zero code with no "detail" still counts as a failure, reported with the
			// ret_code.
			if (response.isNull("detail")) {
				sendFailMsg(ret_code, "红包记录为空！");
				return;
			}
			JSONObject detail = (JSONObject) response.get("detail");
			Gson gson = new Gson();
			RedPacketInfo info = gson.fromJson(detail.toString(),
					RedPacketInfo.class);
			if (mListener != null) {
				mListener.success(ret_code + "", info);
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
