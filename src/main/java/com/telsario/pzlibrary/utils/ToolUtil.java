/*
 * Static helpers with no state of their own, covering the UI, connectivity, the SIM, bitmaps, text
 * and the clock. The two network checks share activeNetwork, and isNetworkAvailable reuses the
 * custom Toast to warn. initDisplayMetrics is the only writer of BaseData's screen size, so it
 * must run in an Activity before that data is read. The time getters all go through format, with a
 * new SimpleDateFormat per call in the device's time zone.
 */
package com.telsario.pzlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telsario.pzlibrary.R;
import com.telsario.pzlibrary.data.BaseData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class ToolUtil {

	/**
	 * 显示提示（toast_layout 样式）
	 */
	@SuppressWarnings("deprecation")
	public static void Toast(Context context, String msg) {
		// The standard toast supplies duration and queueing; its view is then replaced by
		// toast_layout with the message in tvToastMsg.
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		((TextView) view.findViewById(R.id.tvToastMsg)).setText(msg);
		toast.setView(view);
		toast.show();
	}

	/**
	 * 是否有可用网络；没有时 showToast 为 true 则提示
	 */
	public static boolean isNetworkAvailable(Context context, boolean showToast) {
		NetworkInfo info = activeNetwork(context);
		// No active network, or one still connecting, counts as unavailable.
		boolean connected = info != null && info.isConnected();
		if (!connected && showToast) {
			Toast(context, "网络不可用，请检查网络设置");
		}
		return connected;
	}

	/**
	 * 当前是否连着 WIFI
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Wifi only if connected and the active network's type is TYPE_WIFI; a connected mobile
		// network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	@SuppressWarnings("deprecation")
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 运营商：0 中国联通，1 中国移动，2 中国电信，-1 未知
	 */
	public static int getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM operator string is compared against three fixed lists; no service, a null string
		// or any other value gives -1.
		String op = tm == null ? null : tm.getSimOperator();
		if (op == null) {
			return -1;
		}
		if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
			return 0;
		}
		if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008")) {
			return 1;
		}
		if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
			return 2;
		}
		return -1;
	}

	/**
	 * dp 转 px
	 */
	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives
		// 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void initDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The default display's size in pixels goes into BaseData's static fields, which keep it
		// for the whole process.
		BaseData.ScreenWidth = dm.widthPixels;
		BaseData.ScreenHeight = dm.heightPixels;
	}

	/**
	 * 系统屏幕亮度，0~1
	 */
	public static float getScreenBrightness(Activity activity) {
		// The setting runs from 0 to 255, and 128 is used when it is absent, giving about 0.5; a
		// stored 204 gives 0.8.
		int value = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		return value / 255f;
	}

	public static void hideInput(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no view given, the decor view's window token is used, closing the keyboard for the
		// whole window.
		View v = view != null ? view : activity.getWindow().getDecorView();
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@SuppressWarnings("deprecation")
	public static void setBg(Activity activity, View view, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * 结束界面上的等待状态
	 */
	public static void unWaitting(Activity activity) {
		// Only hides the indeterminate progress shown when the Activity requested that window
		// feature.
		activity.setProgressBarIndeterminateVisibility(false);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, w, h);
		// The same masking as BitmapUtil.fillLeftTop, but all four corners are rounded with radius
		// roundPx.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 全角标点换成半角，去掉『』，便于 TextView 排版
	 */
	public static String stringFilter(String str) {
		// replaceAll takes regexes, but these four patterns are plain characters with no special
		// meaning, so each full-width mark maps to its ASCII form.
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
		// The brackets are removed rather than replaced; the final trim drops leading and trailing
		// whitespace.
		return Pattern.compile("[『』]").matcher(str).replaceAll("").trim();
	}

	/**
	 * 字节数组的 MD5，大写十六进制
	 */
	public static String getMD5(byte[] source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0 to 255 so %02X prints two digits:
				// byte -1 becomes FF. A 16-byte digest gives 32 characters.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	/**
	 * 当前时间 yyyyMMddHHmmss
	 */
	public static String getTime() {
		// A fixed-width 14-digit stamp, so such strings sort in time order.
		return format("yyyyMMddHHmmss");
	}

	public static String getCurrentTimeTransToHM() {
		return format("HH:mm");
	}

	public static String getCurrentTimeTransToYMD() {
		return format("yyyy-MM-dd");
	}

	public static String getCurrentTimeTransToYMDHM() {
		return format("yyyy-MM-dd HH:mm");
	}

	public static String getCurrentTimeTransToYMDHMS() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	private static String format(String pattern) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
		// Locale.CHINA fixes the digits, and the time zone is the default one.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}
