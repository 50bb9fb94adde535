/*
 * Encodes text as a QR code with ZXing and paints it into an ARGB bitmap, optionally with a logo
 * in the middle.
 */
package com.telsario.chatreader.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QRCodeUtil {

	/**
	 * @param logo drawn in the centre at a fifth of the width; null for none
	 * @return the QR code, or null when the text cannot be encoded
	 */
	public static Bitmap createToBitmap(String text, int width, int height, Bitmap logo) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Level H error correction keeps the code readable with part of it covered, which leaves
		// room for the centre logo; margin 1 keeps a one-module quiet zone.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			return null;
		}
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Each matrix cell becomes an opaque black or white pixel, row by row, matching
				// the stride given to setPixels.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
			float scale = width / 5f / logo.getWidth();
			Canvas canvas = new Canvas(bitmap);
			// Scaling about the centre and then drawing the logo centred in unscaled coordinates
			// leaves it centred. A 300-pixel code and a 120-pixel logo give scale 0.5 and a
			// 60-pixel logo.
			canvas.scale(scale, scale, width / 2f, height / 2f);
			canvas.drawBitmap(logo, (width - logo.getWidth()) / 2f, (height - logo.getHeight()) / 2f, null);
		}
		return bitmap;
	}
}
