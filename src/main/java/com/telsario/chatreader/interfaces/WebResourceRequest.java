package com.telsario.chatreader.interfaces;

import android.net.Uri;

/**
 * A web resource request seen by the WebView client: its URL.
 */
public interface WebResourceRequest {

	Uri getUrl();
}
