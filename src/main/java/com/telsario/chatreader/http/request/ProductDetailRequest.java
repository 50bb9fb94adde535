/*
 * Loads one work's detail with a GET and turns the "detail" object into a BookInfo. The listener
 * given to get is stored on the shared instance. onSuccess checks the ret_result code, then the
 * detail object, and reports success or failure through that listener. Unlike the praise requests,
 * any ret_code other than 0 is treated as success.
 */
package com.telsario.chatreader.http.request;

import com.google.gson.Gson;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品详情
 * 
 */
public class ProductDetailRequest extends PZAsynnClientJson {

	private static ProductDetailRequest request;
	private ProductDetailListener mListener;

	public static ProductDetailRequest getInstance() {
		if (request == null) {
			request = new ProductDetailRequest();
		}
		return request;
	}

	public RequestHandle get(String url, RequestParams params, ProductDetailListener listener) {
		this.mListener = listener;
		return super.get(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "读取作品详情接口数据解析失败");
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
				int code = obj.getInt("ret_code");
				String msg = obj.getString("ret_message");
				// Only 0 fails here; for example, ret_code 1 and ret_code 2 both go on to read
				// detail.
				if (code == 0) {
					sendFailMsg(code, msg);
				} else {
					// isNull is true both when detail is absent and when it is JSON null. This
					// failure carries the HTTP status, not ret_code.
					if(response.isNull("detail")){
						sendFailMsg(statusCode,"作品详细数据为空");
					}else {
						if (mListener != null) {
							// Gson runs only when a listener exists. The detail value is turned
							// back into text before Gson maps it onto BookInfo.
							BookInfo book = new Gson().fromJson(response.get("detail").toString(), BookInfo.class);
							mListener.success(code, book);
						}	
					}
				}
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "读取作品详情接口数据解析失败");
		} catch (Exception e) {
		}
	}
	
	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface ProductDetailListener {
		public void success(int code, BookInfo book);

		public void fail(int code, String errorMessage);
	}

}
