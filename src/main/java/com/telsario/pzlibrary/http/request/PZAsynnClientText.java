/*
 * Offers only post, sent through the client owned by PZAsynnClientJson, so that client's headers
 * and settings apply here too.
 */
package com.telsario.pzlibrary.http.request;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 文本应答的请求基类，与 PZAsynnClientJson 共用同一个 AsyncHttpClient
 */
public abstract class PZAsynnClientText extends TextHttpResponseHandler {

	public RequestHandle post(String url, RequestParams params) {
		return PZAsynnClientJson.getClient().post(url, params, this);
	}
}
