/*
 * Fetches a URL into a local file: download makes sure the target's parent directory exists,
 * percent-encodes each path segment of the URL and hands off to downloadText. downloadText issues
 * an asynchronous GET and writes the whole response body to the file, replacing any earlier
 * contents. The callback is called from onSuccess after the write attempt, with the File whether
 * or not writing succeeded.
 */
package com.telsario.chatreader.utils;

import android.util.Log;

import com.telsario.pzlibrary.http.request.PZAsyncClient;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.Header;

public class DownloadUtil {
	public void download(String url, String filepath,
			final DownloadCallBack callBack) {

		this.invalidateDirOrFile(filepath);
		String encode = this.encodeUrl(url);
		this.downloadText(encode, filepath, callBack);
	}

	public void downloadText(String url, final String filepath,
			final DownloadCallBack callBack) {

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, null, new PZAsyncClient() {

			private FileOutputStream fos = null;
			private File readFile;

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try {
					readFile = new File(filepath);
					if (readFile.isFile() && !readFile.exists()) {
						readFile.createNewFile();
					}
					// The false argument opens the file for overwrite, not append.
					fos = new FileOutputStream(readFile, false);
					fos.write(response);
				} catch (Exception e) {
					Log.e("downloadText", "error:" + e.getMessage());
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				callBack.onSuccess(readFile);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] arg2,
					Throwable error) {
				Log.e("downloadText", "downloadText error:" + error.getMessage());

			}

		});
	}

	private void invalidateDirOrFile(String path) {

		// Keeps everything up to and including the last slash, e.g. "/sdcard/a/b.txt" gives
		// "/sdcard/a/".
		String dir = path.substring(0, path.lastIndexOf("/") + 1);
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}

	// 对"http://"之后的每一段路径分别做URL编码
	private String encodeUrl(String httpUrl) {
		String re = "http://";
		if (httpUrl != null) {
			String substring = httpUrl.substring(7);
			while (true) {
				int index = substring.indexOf("/");
				if (index == -1) {
					break;
				}

				String temp = substring.substring(0, index);
				re += URLEncoder.encode(temp) + "/";
				substring = substring.substring(index + 1);

			}
			re += URLEncoder.encode(substring);
		} else {
			return null;
		}
		return re;
	}

	public interface DownloadCallBack {
		void onSuccess(File readFile);
	}

}
