/*
 * Shows the images of a FileInfo list full screen, one pager page each, starting at the chosen
 * position; tapping any image closes the screen.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.MyPagerAdapter;
import com.telsario.chatreader.bean.FileInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 评论图片全屏浏览界面
 */
public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each file becomes a centred ImageView loaded from its fileurl. A position missing from the
	 * intent opens the first page.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagepager, false);

		List<FileInfo> files = (List<FileInfo>) getIntent().getSerializableExtra("files");
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		List<View> views = new ArrayList<View>();
		for (FileInfo file : files) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setOnClickListener(this);
			ImageLoader.getInstance().displayImage(file.fileurl, iv);
			views.add(iv);
		}
		ViewPager vp_images = (ViewPager) findViewById(R.id.vp_images);
		vp_images.setAdapter(new MyPagerAdapter(views));
		vp_images.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	/**
	 * The list is copied into an ArrayList because an intent extra must be Serializable, and List
	 * itself is not declared so.
	 */
	public static void LuanchActivity(Context ctx, List<FileInfo> files, int position) {
		Intent intent = new Intent(ctx, ImagePagerActivity.class);
		intent.putExtra("files", new ArrayList<FileInfo>(files));
		intent.putExtra("position", position);
		ctx.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
