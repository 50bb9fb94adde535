/*
 * Shows up to three image thumbnails from a FileInfo list. Each thumbnail is a square ImageView
 * sized from a dimension resource and filled from its fileurl by the shared image loader.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.FileInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PicAdapter extends BaseAdapter {

	/**
	 * Kept by reference from the constructor, so changes to the caller's list show up after the
	 * next redraw.
	 */
	private List<FileInfo> datalist;

	private Context mContext;
	
	private DisplayImageOptions option;
	
	public PicAdapter(Context context,List<FileInfo> datalist){
		mContext = context;
		this.datalist = datalist;
		
		
		
		// Power-of-two downsampling decodes each image at a reduced size, which keeps memory low
		// for small thumbnails.
		option = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.build();
	}
	/**
	 * A null list counts as zero, and a longer list is capped. For example, five files give 3.
	 */
	@Override
	public int getCount() {
		// 最多显示3张
		return datalist != null ? (datalist.size() <= 3 ? datalist.size() : 3) : 0;

	}

	/**
	 * Returns null; getView reads datalist directly by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a newly created view gets the background and size. A recycled ImageView keeps them
		// and just receives a new image.
		if (convertView == null) {
			ImageView icon = new ImageView(mContext);
			icon.setBackgroundResource(R.drawable.round_white_bg);
			// 为ImageView设置大小（其实也可以在xml中设置大小）
			AbsListView.LayoutParams params = new AbsListView.LayoutParams((int)mContext.getResources().getDimension(R.dimen.img_size), (int)mContext.getResources().getDimension(R.dimen.img_size));
			icon.setLayoutParams(params);
			convertView = icon;
		} 
		// datalist is non-null whenever getCount is above zero, so indexing it here holds for
		// every position shown.
		ImageLoader.getInstance().displayImage(datalist.get(position).fileurl, (ImageView) convertView,option);
		return convertView;
	}

}
