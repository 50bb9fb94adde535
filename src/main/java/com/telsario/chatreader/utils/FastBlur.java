/*
 * Blurs a bitmap by sliding a box window along rows and writing each result transposed. Each pass
 * therefore blurs horizontally and then vertically and ends in the original orientation.
 */
package com.telsario.chatreader.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊: two box-blur passes in each direction (a triangle kernel, as a stack blur).
 */
public class FastBlur {

	/**
	 * @param reuse blur sentBitmap itself (it must be mutable) instead of a copy
	 * @return the blurred bitmap, or null when radius is below 1
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean reuse) {
		Bitmap bitmap = reuse ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
		if (radius < 1) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// Each box uses half the radius, but at least 1. Radius 10 gives r 5, an 11-pixel window,
		// and radius 1 gives r 1.
		int r = Math.max(1, radius / 2);
		for (int pass = 0; pass < 2; pass++) {
			blurRows(pix, tmp, w, h, r);
			blurRows(tmp, pix, h, w, r);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Box-blurs every row of in (w x h) and writes the result transposed into out (h x w).
	 */
	private static void blurRows(int[] in, int[] out, int w, int h, int r) {
		int div = r * 2 + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Seeds the running sums for x 0 with the window clamped to the row, so edge pixels
			// repeat; with r 2 the window reads pixels 0, 0, 0, 1 and 2.
			for (int i = -r; i <= r; i++) {
				int p = in[row + Math.min(Math.max(i, 0), w - 1)];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// Slides the window one step: pixel x+r+1 enters and x-r leaves, both clamped to
				// the row ends, so each output costs constant time.
				int pin = in[row + Math.min(x + r + 1, w - 1)];
				int pout = in[row + Math.max(x - r, 0)];
				sa += (pin >>> 24) - (pout >>> 24);
				sr += ((pin >> 16) & 0xff) - ((pout >> 16) & 0xff);
				sg += ((pin >> 8) & 0xff) - ((pout >> 8) & 0xff);
				sb += (pin & 0xff) - (pout & 0xff);
			}
		}
	}
}
