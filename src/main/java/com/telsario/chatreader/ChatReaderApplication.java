/*
 * Keeps the process-wide state that screens read and write directly through static fields: the
 * signed-in user and login flag, update and reading markers, per-novel red-packet caches, the
 * server clock offset and one shared HTTP client. onCreate sets up the global image loader when
 * the process starts, before any screen loads images.
 */
package com.telsario.chatreader;

import android.app.Application;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.telsario.chatreader.bean.RedPacketInfo;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatReaderApplication extends Application {

	/** 当前用户，未登录时为空白用户 */
	public static UserInfo userInfo = new UserInfo();
	/**
	 * Set to true together with a new userInfo after a successful login, as CaptureActivity does.
	 */
	public static boolean isLogin = false;
	public static String clientID;
	/** 上次登录时间 */
	public static String loginTime;
	/** 书架中有更新的作品 id */
	public static ArrayList<String> updateNovelids;
	/** 作品 id -> 更新章节数 */
	public static Map<String, String> updateChapterCounts;
	/** 正在阅读的作品 id */
	public static String current_novelid;
	/** 作品 id -> 红包开始时间列表 */
	public static Map<String, ArrayList<String>> times = new HashMap<String, ArrayList<String>>();
	/** 作品 id -> (开始时间 -> 红包) */
	public static Map<String, Map<String, RedPacketInfo>> packets = new HashMap<String, Map<String, RedPacketInfo>>();
	/** 本机时间减服务器时间（毫秒），0 表示未知 */
	public static long difTime = 0;
	/** 全应用共用的网络客户端，所有接口请求都经它发出 */
	public static final AsyncHttpClient httpClient = PZAsynnClientJson.getClient();

	/**
	 * Any earlier ImageLoader setup is torn down first because the loader keeps its first
	 * configuration and ignores later init calls. The rebuilt loader caches images with no size
	 * limit in the app's own cache directory.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.destroy();
		}
		File cacheDir = StorageUtils.getIndividualCacheDirectory(this);
		loader.init(new ImageLoaderConfiguration.Builder(this).diskCache(new UnlimitedDiskCache(cacheDir)).build());
	}

	/**
	 * 图片磁盘缓存目录
	 */
	public File imageDiskCache() {
		// Only valid after onCreate has initialised the loader; it returns the directory of that
		// unlimited disk cache.
		return ImageLoader.getInstance().getDiskCache().getDirectory();
	}
}
