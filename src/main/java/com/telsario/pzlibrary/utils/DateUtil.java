/*
 * Parses, subtracts and formats times for countdowns: time2Date feeds calDateDiff, whose result
 * calMS2Time turns into text.
 */
package com.telsario.pzlibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static final String FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss";

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为 Date，无法解析时返回 null
	 */
	public static Date time2Date(String time) {
		if (time == null) {
			return null;
		}
		try {
			// A fresh formatter per call; parse reads from the start of the trimmed text.
			return new SimpleDateFormat(FORMAT_YMDHMS, Locale.CHINA).parse(time.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * begin 距 now 的毫秒数（begin - now）
	 */
	public static long calDateDiff(Date now, Date begin) {
		return begin.getTime() - now.getTime();
	}

	/**
	 * 毫秒数转为倒计时文字：showHour 为 true 时 "HH:mm:ss"，否则 "mm:ss"（小时折入分钟）
	 */
	public static String calMS2Time(long ms, boolean showHour) {
		// Negative inputs show as zero. Example: 3,725,000 ms is 3725 s, giving 01:02:05 with
		// hours or 62:05 without.
		long sec = ms < 0 ? 0 : ms / 1000;
		if (showHour) {
			return String.format(Locale.CHINA, "%02d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60);
		}
		return String.format(Locale.CHINA, "%02d:%02d", sec / 60, sec % 60);
	}
}
