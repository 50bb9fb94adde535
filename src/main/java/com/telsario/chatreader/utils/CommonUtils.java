/*
 * Holds app-wide constants and mutable static launch state, plus a load and save pair for reader
 * display settings. getReadRecord and saveReadRecord use the same "novelFontData" preferences file
 * and the same keys, so a key renamed in one must be renamed in the other. getReadRecord fills in
 * defaults when nothing has been saved; a first run gives font size 18, background type 3,
 * brightness 10 and vSpace 10.
 */
package com.telsario.chatreader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.util.ArrayMap;

import com.telsario.chatreader.widget.read.TNovelFontData;

/**
 * 
 * 常用的工具类
 * 
 */
public class CommonUtils {
	/**
	 * These static fields are writable, process-wide state; they return to these starting values
	 * whenever the process restarts, and CLIENTID starts as null.
	 */
	public static int MLAUNCHTYPE = 0;
	public static String MLAUNCHCODE = "";
	public static String MLAUNCHCODEID = "";
	public static String CLIENTID;
	/**
	 * 小说阅读缓存路径
	 * 
	 */
	public static final String NOVEL_CACHEPATH = Environment
			.getExternalStorageDirectory() + "/ChatReader/NovelReadCache/";

	/**
	 * 页面大小
	 * 
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * API返回码
	 * 
	 */
	public static final String RET_CODE = "ret_code";
	/**
	 * API返回信息
	 * 
	 */
	public static final String RET_MESSAGE = "ret_message";
	/**
	 * API返回结果
	 * 
	 */
	public static final String RET_RESULT = "ret_result";
	public static final int ERROR_CODE = 0;
	public static final int RIGHT_CODE = 1;

	/** 文件下载地址 **/
	public static final String APP_DOWNLOAD_URL = "http://download.example/";
	/** 阅读章节 **/
	public static final String READ_CHAPTER = "chapter";

	/** 图书详情 **/
	public static final String BOOK_DETAIL = "book_detail";

	/** MLaunch搜索类型key **/
	public static final String MLAUNCH_KEY_TYPE = "mlaunch_key_type";

	public static final String REGISTER = "register";
	public static final String FORGETPASSWORD = "forgetpassword";
	public static final String BINDPHONE = "bindphone";
	public static final String AREGISTER = "aregister";

	/** 验证码 类型 **/
	public static final ArrayMap<String, String> VCODE_TYPES = new ArrayMap<String, String>();
	static {
		// Each type maps to itself, so a lookup both checks that a type is known and returns its
		// string; an unknown type gives null.
		VCODE_TYPES.put(REGISTER, REGISTER);
		VCODE_TYPES.put(FORGETPASSWORD, FORGETPASSWORD);
		VCODE_TYPES.put(BINDPHONE, BINDPHONE);
		VCODE_TYPES.put(AREGISTER, AREGISTER);
	}

	public static TNovelFontData getReadRecord(Activity activity) {
		TNovelFontData bookMarkData = new TNovelFontData();
		SharedPreferences mSharedPreferences = activity.getSharedPreferences(
				"novelFontData", Context.MODE_PRIVATE);
		// Each getter's second argument is the value used when the key has never been saved.
		bookMarkData.setFontSize(mSharedPreferences.getInt("fontSize", 18));
		bookMarkData.setFontDefault(mSharedPreferences.getBoolean(
				"isDefaultSize", true));
		bookMarkData.setNovelReadBgType(mSharedPreferences.getInt(
				"novelReadBgType", 3));
		bookMarkData.setOldNovelReadBgType(mSharedPreferences.getInt(
				"oldNovelReadBgType", 3));
		bookMarkData.setBookid(mSharedPreferences.getString("bookid", ""));
		bookMarkData.setStatus(mSharedPreferences.getInt("status", 0));
		bookMarkData.setAutoChange(mSharedPreferences.getBoolean("isautoChange",
				false));
		bookMarkData.setBrightness(mSharedPreferences.getFloat("lightness", 10));
		bookMarkData.setSystem(mSharedPreferences.getBoolean("issystem", true));
		bookMarkData.setvSpace(mSharedPreferences.getInt("vSpace", 10));
		bookMarkData.setPush(mSharedPreferences.getInt("push", 0));
		return bookMarkData;
	}

	public static void saveReadRecord(Activity activity,
			TNovelFontData bookMarkData) {
		SharedPreferences mSharedPreferences = activity.getSharedPreferences(
				"novelFontData", Context.MODE_APPEND);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("fontSize", bookMarkData.getFontSize());
		editor.putBoolean("isDefaultSize", bookMarkData.isFontDefault());
		editor.putInt("novelReadBgType", bookMarkData.getNovelReadBgType());
		editor.putInt("oldNovelReadBgType",
				bookMarkData.getOldNovelReadBgType());
		editor.putString("bookid", bookMarkData.getBookid());
		editor.putInt("status", bookMarkData.getStatus());
		editor.putBoolean("isautoChange", bookMarkData.isAutoChange());
		editor.putFloat("lightness", bookMarkData.getBrightness());
		editor.putBoolean("issystem", bookMarkData.isSystem());
		editor.putInt("vSpace", bookMarkData.getvSpace());
		editor.putInt("push", bookMarkData.getPush());
		// commit writes the changes synchronously on the calling thread before returning.
		editor.commit();
	}
}
