/*
 * Loads images through the shared ImageLoader and places them on ImageViews. setHeadImage crops a
 * loaded avatar to a square, rounds its corners and falls back to a default drawable when there is
 * nothing to show. setImageBg builds a blurred background from a loaded image in three steps:
 * transImage shrinks it and keeps its middle band, a blur is chosen by API level, and BitmapUtil
 * may then fill the top-left corner. getFadeOptions builds display options that callers can pass
 * to ImageLoader.
 */
package com.telsario.chatreader.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import com.telsario.chatreader.R;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.TelephoneUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) public class ImageTools {

	private static final int MAX_SIZE=1024*1024;
	/**
	 * Expects msg.obj to be a BitMapBean and sets that bean's bitmap as the bean's view
	 * background.
	 */
	private static Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			BitMapBean bmBean = (BitMapBean) msg.obj;
			bmBean.iv.setBackgroundDrawable(BitmapUtil.getDrawable(bmBean.bm));
		};
	};
	public static ArrayMap<String, Bitmap> map = new ArrayMap<String, Bitmap>();
	public static float size = 0.0F;
	/**
	 * 设置用户头像（原型）
	 * @param ivhead
	 * @param url
	 */
		public static void setHeadImage(final ImageView ivhead, String url){
			if(StringUtil.isBlank(url)){
				ivhead.setImageResource(R.drawable.head_defualt);
			}else{
				// A blank url, a failure, a cancel or a null bitmap all end on the default head
				// drawable, so the view is never left empty.
				ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						ivhead.setImageResource(R.drawable.head_defualt);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if(loadedImage != null){
							int bmW = loadedImage.getWidth();
							int bmH = loadedImage.getHeight();
							// Keeps the shorter side for both sides, so a 300x200 image becomes
							// the 200x200 square at its left edge, taken from (0,0).
							if(bmW>bmH){
								bmW = bmH;
							}else{
								bmH = bmW;
							}
							Bitmap bm = Bitmap.createBitmap(loadedImage, 0,0, bmW, bmH);
							// The square is wrapped with a corner radius of 2 before it is shown.
							ivhead.setImageBitmap(ToolUtil.getRoundedCornerBitmap(bm,2.0F));

							if(loadedImage.isRecycled()){
								loadedImage.recycle();
							}
						}else{
							ivhead.setImageResource(R.drawable.head_defualt);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ivhead.setImageResource(R.drawable.head_defualt);
					}
				});			
			}
		}

	/**
	 * Sets the blurred result as the view's background, not its image; a width or heigh of 0 falls
	 * back to 100 or 50, and a radius above 0 also fills the top-left corner.
	 */
	public static void setImageBg(final Context ctx, final ImageView iv, String url, final int width, final int heigh, final int radius) {
		final Bitmap bitmap = map.get(url);

			ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {

				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, final Bitmap bm) {
					if(bm!=null){
						final int w = width==0?100:width;
						final int h = heigh==0?50:heigh;

						long st = System.currentTimeMillis();
						// Shrinks to a third on each side and drops the top and bottom eighths
						// before blurring, which keeps the blur input small.
						Bitmap titleBm = transImage(bm, bm.getWidth()/3, bm.getHeight()/3);

						// The product and division are done in int before the result becomes a
						// float; with the defaults (100 by 50) and a 120-wide titleBm this gives
						// 120*50/100 = 60.
						float hei = titleBm.getWidth()*h/w;
						Bitmap bg = null;
						// Older APIs use the local FastBlur path, which also crops to hei; newer
						// ones hand the height to BitmapUtil.blurBitmap.
						if(TelephoneUtil.getApiLevel() < Build.VERSION_CODES.JELLY_BEAN_MR1) {
							bg = blur(titleBm, hei);
						}else {
							bg = BitmapUtil.blurBitmap(titleBm, ctx, (int) hei);
						}

						if(radius>0){
							Bitmap rbg = BitmapUtil.fillLeftTop(bg, radius);
							iv.setBackgroundDrawable(BitmapUtil.getDrawable(rbg));
							// bg is recycled only after its filled copy has been wrapped and set
							// as the background.
							if(!bg.isRecycled()){
								bg.recycle();
							}
						}else{
							iv.setBackgroundDrawable(BitmapUtil.getDrawable(bg));
						}

						if(titleBm!=null){
							if(!titleBm.isRecycled()){
								titleBm.recycle();
							}
						}
						if(bm.isRecycled()){
							bm.recycle();
						}
					}
				}
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}
			});
	}

	/**
	 * Draws bkg at the origin onto a bkg-width by hei canvas, so a taller source is cut off at the
	 * bottom and a shorter one leaves a transparent strip below it.
	 */
	public static Bitmap blur(Bitmap bkg, float hei) {
		float radius = 45;

		Bitmap overlay = Bitmap.createBitmap(
				bkg.getWidth(), (int)hei, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.translate(0, 0);
		canvas.drawBitmap(bkg, 0, 0, null);

		// Blurs with a fixed radius of 45, whatever the size of the image.
		return FastBlur.doBlur(overlay, (int)radius, true);
	}


	/**
	 * RGB_565 stores two bytes per pixel and has no alpha; loading waits 100 ms, and the image
	 * fades in over 1000 ms.
	 */
	public static DisplayImageOptions getFadeOptions(int loadingImageResId,int errorImageResid, int emptyImageResId) {

		return new DisplayImageOptions.Builder().showStubImage(loadingImageResId) // 设置图片下载期间显示的图片
				.showImageOnFail(errorImageResid) // 设置图片加载/解码过程中错误时候显示的图片
				.showImageForEmptyUri(emptyImageResId) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory().cacheOnDisc() // 设置下载的图片是否缓存在内存中
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).displayer(new FadeInBitmapDisplayer(1000)).build(); // 创建配置过得DisplayImageOption对象
	}

	/**
	 * Crops away the top and bottom eighths of bm and scales the remaining band to width by
	 * height.
	 */
	public static Bitmap transImage(Bitmap bm, int width ,int height) {
		Bitmap bitmap;
		try {
			int bitmapWidth = bm.getWidth();
			int bitmapHeight = bm.getHeight() -bm.getHeight()/4;

			float scaleWidth = ((float) width / bitmapWidth);
			float scaleHeight = ((float) height / bitmapHeight);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// For a 300x400 source with width 100 and height 133, the band starts at y=50 and is
			// 300 tall, so the scales are 0.333 and 0.443 and the result is about 100x133.
			bitmap = Bitmap.createBitmap(bm, 0, bm.getHeight()/8, bitmapWidth,bitmapHeight, matrix, false);
		}catch (Exception ex){
			ex.printStackTrace();
			// On any exception the source bitmap is returned as it is, so callers may get bm back
			// instead of a new bitmap.
			bitmap = bm;
		}
		return bitmap;
	}

	 /**
	  * Pairs the bitmap and the target view that mHandler reads from a message.
	  */
	 class BitMapBean{
		Bitmap bm;
		ImageView iv;
	}
}
