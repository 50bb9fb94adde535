/*
 * Backs a chapter list that shows each chapter's name and marks one position with a tag icon.
 * checkCurrentChapter stores the marked position without redrawing, so the mark shows on the next
 * getView. That next getView can follow update, addData or a notifyDataSetChanged call by the
 * owner.
 */
package com.telsario.chatreader.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.TChapterListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：章节列表adapter
 * 
 * 
 */
public class ChapterListAdapter extends BaseAdapter {
	private Activity mActivity;
	private Context mCxt;
	private List<TChapterListData> mList = new ArrayList<TChapterListData>();
	private LayoutInflater inflater;
	/**
	 * -1 means no chapter is marked, since no position equals it.
	 */
	private int index = -1;
	public ChapterListAdapter(Activity activity,Context context) {
		mActivity = activity;
		mCxt = context;
		inflater = LayoutInflater.from(mCxt);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public TChapterListData getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_chapter_item, null);
			holder.tvChapter = (TextView) convertView.findViewById(R.id.tvChapterName);
			holder.ivTag = (ImageView) convertView.findViewById(R.id.ivTag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TChapterListData data = getItem(position);
		holder.tvChapter.setText(data.chapter_name);
		// Set on every bind so that a recycled row loses a tag shown for another position.
		if (position == index) {
			holder.ivTag.setVisibility(View.VISIBLE);
		} else {
			holder.ivTag.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	public void checkCurrentChapter(int index){
		// No redraw is requested here; visible rows change only when the list next redraws.
		this.index = index;
	}

	/**
	 * 更新
	 * 
	 * @param list
	 */
	public void update(List<TChapterListData> list) {
		// Null or empty lists are ignored, so update cannot clear the chapters; a non-empty list
		// becomes the adapter's list by reference.
		if (list != null && list.size() > 0) {
			mList = list;
			this.notifyDataSetChanged();
		}
	}
	/**
	 * 添加
	 * 
	 * @param list
	 */
	public void addData(List<TChapterListData> list) {
		// Null or empty lists add nothing and cause no redraw.
		if (list != null && list.size() > 0) {
			this.mList.addAll(list);
			this.notifyDataSetChanged();
		}
	}
	class ViewHolder {
		TextView tvChapter;
		ImageView ivTag;
	}

	
}
