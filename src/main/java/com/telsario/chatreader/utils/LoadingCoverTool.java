/*
 * Keeps a downloaded welcome-page cover image on external storage. downLoadLoading compares the
 * new URL with the URL saved in preferences. Only when they differ and storage is mounted does a
 * background thread fetch the image by HTTP GET and write it under /ChatReader/load/. Only after
 * saveFile returns does it record both the URL and the file path in preferences. getLoadingCover
 * later reads that path and decodes the file, returning null when the path is unset or the file is
 * missing.
 */
package com.telsario.chatreader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.telsario.pzlibrary.utils.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 
 * 欢迎页封面获取工具类
 */
public class LoadingCoverTool {
	private final String LoadingCover = "loading_cover_url";
	private static LoadingCoverTool instance = null;
	private Thread loadingThread;
	public final static String AppCoverName = "app_cover_name";

	private final static String LOADING_FILE = "/ChatReader/load/";

	public LoadingCoverTool() {
	}

	/**
	 * Lazily creates one shared instance on first call.
	 */
	public static LoadingCoverTool getInstance() {
		if (instance == null)
			instance = new LoadingCoverTool();
		return instance;
	}

	public Bitmap getLoadingCover(Context mContext){
		Bitmap bitmap = null;
		String fileName = PreferenceUtil.getString(mContext, AppCoverName);
		// The path is stored only by downLoadLoading, so before any successful download this
		// method returns null.
		if(!TextUtils.isEmpty(fileName)){
			File file = new File(fileName);
			if(file.exists()){
				try {
					FileInputStream fis = new FileInputStream(fileName);
					bitmap =  BitmapFactory.decodeStream(fis);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bitmap;
	}

	/**
	 * 当获取到欢迎页封面网址时调用此方法获取图片并保存
	 */
	public void downLoadLoading(final Context mContext, final String url) {
		String old = PreferenceUtil.getString(mContext, LoadingCover);
		//如果已经存在相同地址文件而且加载和存储成功就不做任何处理
		if (TextUtils.isEmpty(old) || !old.equals(url)) {
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				loadingThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String path = Environment.getExternalStorageDirectory().getAbsolutePath() + LOADING_FILE;
							InputStream is = getImageStream(url);
							// Uses the text after the last slash, so "a/b/cover.jpg" gives
							// "cover.jpg"; a URL without a slash is used whole.
							String fileName = url.substring(url.lastIndexOf("/") + 1);
							// A non-200 response leaves the preferences unchanged, so the next
							// call with the same URL tries again.
							if (is != null) {
								if (isFileExist(path, fileName)) {
									File file = new File(path + fileName);
									file.delete();
								}
								saveFile(is, path, fileName);
								//запоминаем адрес файла
								PreferenceUtil.putString(mContext, LoadingCover, url);
								PreferenceUtil.putString(mContext,AppCoverName, path + fileName);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				loadingThread.start();
			}
		}
	}

	/** 获取网络图片的输入流 */
	protected InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);// 设置超时的时间，10秒
		conn.setRequestMethod("GET");// 设置表面访问的方式为GET兴
		// Reading the response code is what sends the request; any status other than 200 yields
		// null.
		if (conn.getResponseCode() == 200)// 表示从服务器获取数据成功,无论请求类型是get or post，记得调用该语句，完成真正的HTTP请求。
		{
			return conn.getInputStream();
		}
		return null;
	}

	/** 将捕获的数据转为一个文件 */
	protected void saveFile(InputStream inSream, String fileUrl, String fileName) throws IOException {
		String path = fileUrl;
		// When the folder can't be found or created, nothing is written.
		if (isFolderExist(path)) {
			File myCaptureFile = new File(path, fileName.trim());
			myCaptureFile.createNewFile();
			FileOutputStream outStream = new FileOutputStream(myCaptureFile);
			byte[] buffer = new byte[1024];// 1K
			int len = 0;
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			while ((len = inSream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inSream.close();
		}
	}

	/** 判断文件夹是否存储，如果不存在，则创建 */
	private boolean isFolderExist(String dir) {
		boolean success = false;
		File folder = new File(dir);
		if (folder.exists() && folder.isDirectory()) {
			success = true;
		} else {
			// 一次创建多层目录  /ChatReader/load/ 
			if (folder.mkdirs()) {
				success = true;
			}
		}
		return success;
	}

	/** 判断文件是否存在 **/
	private boolean isFileExist(String filePath, String fileName) {
		File file = new File(filePath + fileName);
		return file.exists();
	}
}
