/*
 * Static Bitmap helpers with no shared state; they draw into new ARGB_8888 bitmaps, so results
 * carry alpha, and the caller owns what they return. Only getAndSaveCurrentImage recycles its own
 * bitmap, once it is written.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * SD 卡根目录，没有挂载时返回 ""
	 */
	public static String getSDCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// XmlUtil tests for this blank result before touching any file.
		return "";
	}

	/**
	 * 取 bkg 宽、height 高的区域做模糊（缩小再放大）
	 */
	public static Bitmap blurBitmap(Bitmap bkg, Context context, int height) {
		int w = bkg.getWidth();
		// Only the top height rows of bkg are copied; if height exceeds bkg's height the extra
		// rows stay transparent, and a height below 1 is raised to 1 so createBitmap gets a valid
		// size.
		int h = Math.max(1, height);
		Bitmap overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(overlay).drawBitmap(bkg, 0, 0, null);
		// Shrinking to one eighth with filtering averages pixels, and scaling back up spreads
		// them: a 400 by 240 area becomes 50 by 30 and back. The max with 1 keeps tiny sides from
		// reaching 0.
		Bitmap small = Bitmap.createScaledBitmap(overlay, Math.max(1, w / 8), Math.max(1, h / 8), true);
		Bitmap blurred = Bitmap.createScaledBitmap(small, w, h, true);
		small.recycle();
		overlay.recycle();
		return blurred;
	}

	/**
	 * 左上、右上两个角做成半径 radius 的圆角，下方两角保持直角
	 */
	public static Bitmap fillLeftTop(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The round rect rounds every corner; the plain rect then repaints from y = radius down,
		// squaring the two lower corners. Example: h 100 and radius 12 repaints rows 12 to 100,
		// and min keeps the rect inside the bitmap.
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		canvas.drawRect(0, Math.min(radius, h), w, h, paint);
		// SRC_IN keeps source pixels only where the mask drawn above is opaque, so the image takes
		// the mask's shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), new Rect(0, 0, w, h), paint);
		return output;
	}

	/**
	 * 截取当前界面保存为 PNG：dir + fileName
	 */
	public static void getAndSaveCurrentImage(Activity activity, String dir, String fileName) {
		View decor = activity.getWindow().getDecorView();
		// Before the first layout the decor view measures 0, so the display size is used instead;
		// createBitmap rejects a zero size.
		int w = decor.getWidth() > 0 ? decor.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
		int h = decor.getHeight() > 0 ? decor.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File folder = new File(dir);
		if (!folder.exists()) {
			// If the folder cannot be made, the stream below throws and nothing is saved; the
			// error is only printed.
			folder.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(folder, fileName));
			// The quality argument is ignored for PNG, which is lossless.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			// In finally so the screen-sized bitmap is freed even when writing fails.
			bmp.recycle();
		}
	}
}
