/*
 * Installs a finished download as an APK, but only when its download id matches the id stored
 * under the "plato" preference. It gets the file's content URI from the download manager and
 * starts a viewer for it. Errors are only printed.
 */
package com.telsario.chatreader.receive;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telsario.pzlibrary.utils.PreferenceUtil;

/**
 * 应用下载
 */

public class ApkDownloadReceiver extends BroadcastReceiver{

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives -1, while a missing preference gives 0, so the two defaults never
		// match each other.
		long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		long refernece = PreferenceUtil.getLong(context, "plato", 0);
		
		if (refernece == myDwonloadID) {
			try {
				String serviceString = Context.DOWNLOAD_SERVICE;
				DownloadManager dManager = (DownloadManager) context.getSystemService(serviceString);
				Intent install = new Intent(Intent.ACTION_VIEW);
				
				Uri downloadFileUri = dManager.getUriForDownloadedFile(myDwonloadID);
				install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
				
				// The receiver's context is not an activity, so starting an activity from it needs
				// a new task.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(install);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

}
