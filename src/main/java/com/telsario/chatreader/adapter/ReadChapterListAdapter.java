/*
 * Binds a list of chapters to rows that show the chapter name, with a marker on one chosen row and
 * an optional text color for every row. checkCurrentChapter and updateTxtColor only store their
 * value and do not call notifyDataSetChanged, so the change appears on the next redraw, such as
 * the one update or addData triggers. update replaces the list and addData appends to it; both
 * ignore null or empty input.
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

public class ReadChapterListAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater inflater;
	private List<TChapterListData> mList = new ArrayList<TChapterListData>();
	private Context mCxt;
	/**
	 * -1 marks no row, because positions start at 0 and never match it.
	 */
	private int index = -1;
	/**
	 * 0 means the layout's own text color is kept; any other value is used as a color resource id.
	 */
	private int color = 0;
	public ReadChapterListAdapter(Activity activity, Context ctx){
		mActivity = activity;
		mCxt = ctx;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_readmenu_item, null);
            holder.tvChapter = (TextView) convertView.findViewById(R.id.tvChapterName);
            holder.ivTag = (ImageView) convertView.findViewById(R.id.ivTag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        TChapterListData data = getItem(position);
        if(color != 0){
        	holder.tvChapter.setTextColor(mActivity.getResources().getColor(color));
        }
        holder.tvChapter.setText(data.chapter_name);
        // INVISIBLE keeps the marker's space, so the text lines up the same on every row.
        if(position == index){
        	holder.ivTag.setVisibility(View.VISIBLE);
        }else{
        	holder.ivTag.setVisibility(View.INVISIBLE);
        }
		return convertView;
	}
	
	class ViewHolder {
		TextView tvChapter;
		ImageView ivTag;
    }

	public void checkCurrentChapter(int index){
		this.index = index;
	}
	
	public void update(List<TChapterListData> list) {
       if (list != null && list.size()>0) {
    	   // The caller's list object is held, not copied, so a later addData also grows that
    	   // list.
    	   mList = list;
           this.notifyDataSetChanged();
       }
	}
	
	public void addData(List<TChapterListData> list) {
       if (list != null && list.size()>0) {
    	   mList.addAll(list);
           this.notifyDataSetChanged();
       }
	}

	public void updateTxtColor(int color) {
		this.color = color;
	}
	
}
