/*
 * Hands every WebView download to whatever app handles ACTION_VIEW for its URL instead of
 * downloading in place; the user agent, disposition, MIME type and length are ignored.
 */
package com.telsario.chatreader.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页中的下载链接交给浏览器处理
 */
public class MyWebViewDownLoadListener implements DownloadListener {

	private Activity mActivity;

	public MyWebViewDownLoadListener(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mActivity.startActivity(intent);
	}
}
