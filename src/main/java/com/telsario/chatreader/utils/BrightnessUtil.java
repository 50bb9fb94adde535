/*
 * Static helpers that read and switch the system auto-brightness mode through Settings.System, and
 * that set the brightness of a single Activity window.
 */
package com.telsario.chatreader.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度: the system auto-brightness mode and the brightness of one window.
 */
public class BrightnessUtil {

	public static boolean isAutoBrightness(ContentResolver resolver) {
		// A missing setting counts as manual, so this returns false unless the stored mode is
		// automatic.
		return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	public static void startAutoBrightness(Activity activity) {
		setScreenMode(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	public static void stopAutoBrightness(Activity activity) {
		setScreenMode(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * @param mode 0 manual, 1 automatic
	 */
	public static void setScreenMode(ContentResolver resolver, int mode) {
		// This changes the mode for the whole device, and writing system settings needs the
		// WRITE_SETTINGS permission.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}

	/**
	 * @param brightness 0..1 for this window; a negative value follows the system
	 */
	public static void setBrightness(Activity activity, float brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Any negative value maps to BRIGHTNESS_OVERRIDE_NONE, so the window drops its own level;
		// 0.5 sets half brightness for this window only.
		lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness;
		activity.getWindow().setAttributes(lp);
	}
}
