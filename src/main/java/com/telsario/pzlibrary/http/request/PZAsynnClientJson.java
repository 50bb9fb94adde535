/*
 * Each instance is both the response handler and the sender: get and post pass this to the one
 * static client, so JsonHttpResponseHandler parses the body and invokes the subclass's overrides.
 * Because the client is static, headers or timeouts set on it through getClient affect every
 * request made here and by PZAsynnClientText.
 */
package com.telsario.pzlibrary.http.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * JSON 接口请求的基类：请求经唯一的共享 AsyncHttpClient 发出，子类覆盖 onSuccess/onFailure 解析应答
 */
public class PZAsynnClientJson extends JsonHttpResponseHandler {

	/**
	 * Created once at class load; the override only wraps the shared HttpContext in a new
	 * BasicHttpContext, which falls back to the shared one for any attribute it does not hold
	 * itself.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// 每个请求用自己的上下文：共享上下文里的连接会被同时进行的其他请求读到（Connection has been shut down）
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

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
