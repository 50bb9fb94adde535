/*
 * Queues an APK download with the system DownloadManager: startDownload builds a request for the
 * given URL, names the file after the app, starts the download and stores the returned download id
 * in preferences under "plato". That stored id is the only handle kept here, so anything that
 * later looks up this download finds it there.
 */
package com.telsario.chatreader.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.telsario.chatreader.R;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;

import java.io.File;

/**
 * 
 * apk更新工具类
 * 
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ApkUpdateTool {

	@SuppressLint("NewApi")
	public static void startDownload(Activity act, String uriStr) {

		// A blank URL returns before any request is built, so nothing is queued and no id is
		// stored.
		if (StringUtil.isBlank(uriStr)) {
			return;
		}
		DownloadManager downloadManager = (DownloadManager) act
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(uriStr);

		DownloadManager.Request request = new DownloadManager.Request(uri);
		// 设置允许使用的网络类型，这里是移动网络和wifi都可以
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		// 显示下载通知
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		// The file goes under Reader/Download_APK/ in the public Downloads directory, named from
		// app_name; an app named Reader gives Reader/Download_APK/Reader.apk.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				"Reader/Download_APK/" + act.getString(R.string.app_name) + ".apk");

		request.setTitle(act.getString(R.string.app_name));
		long refernece = downloadManager.enqueue(request);

		// Each call overwrites the previous id, so only the newest download stays recorded.
		PreferenceUtil.putLong(act, "plato", refernece);

	}

	private static boolean isFolderExist(String dir) {
		File folder = Environment.getExternalStoragePublicDirectory(dir);
		if (folder.exists() && folder.isDirectory())
			return true;
		return folder.mkdirs();
	}

}
