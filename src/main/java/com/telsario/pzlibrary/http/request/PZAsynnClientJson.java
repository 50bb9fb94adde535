package com.telsario.pzlibrary.http.request;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * JSON 接口请求的基类：请求经唯一的共享 AsyncHttpClient 发出，子类覆盖 onSuccess/onFailure 解析应答
 */
public class PZAsynnClientJson extends JsonHttpResponseHandler {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * 全应用共用的 AsyncHttpClient（公共请求头如 ClientId 加在它上面）
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}

	public RequestHandle get(String url) {
		return client.get(url, this);
	}

	public RequestHandle get(String url, RequestParams params) {
		return client.get(url, params, this);
	}

	public RequestHandle post(String url, RequestParams params) {
		return client.post(url, params, this);
	}
}
