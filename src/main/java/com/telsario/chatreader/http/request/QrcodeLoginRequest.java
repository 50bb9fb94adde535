/*
 * Confirms a QR code login by posting caller-built parameters to a caller-given URL. The listener
 * from post is held on the shared instance. The response's ret_result envelope decides whether
 * success or fail is called, and ret_code 1 is the only success.
 */
package com.telsario.chatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码登录确认请求
 * 
 */
public class QrcodeLoginRequest extends PZAsynnClientJson {

	private static QrcodeLoginRequest request;
	/**
	 * Overwritten by each post call, so the newest caller receives the reply.
	 */
	private QrcodeLoginListener mListener;

	public static QrcodeLoginRequest getInstance() {
		if (request == null) {
			request = new QrcodeLoginRequest();
		}
		return request;
	}

	public RequestHandle post(String url, RequestParams params, QrcodeLoginListener listener) {
		this.mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "二维码登录确认接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				sendFailMsg(statusCode, "数据加载失败");
				return;
			} else {
				JSONObject obj = (JSONObject) response
						.get("ret_result");
				// getInt and getString throw JSONException when these keys are absent. That sends
				// the HTTP status to fail with the fixed parse message.
				int code = obj.getInt("ret_code");
				String msg = obj.getString("ret_message");
				if (code != 1) {
					sendFailMsg(code, msg);
				} else {
					if (mListener != null) {
						// The server message is passed on success as well, under the parameter
						// name errorMessage.
						mListener.success(code,msg);
					}	
				}
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "二维码登录确认接口数据解析失败");
		} catch (Exception e) {
		}
	}
	
	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface QrcodeLoginListener {
		public void success(int code, String errorMessage);

		public void fail(int code, String errorMessage);
	}

}
