package com.telsario.pzlibrary.http.request;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 二进制应答（文件下载）的处理基类：onSuccess/onFailure 收到原始字节
 */
public abstract class PZAsyncClient extends AsyncHttpResponseHandler {
}
