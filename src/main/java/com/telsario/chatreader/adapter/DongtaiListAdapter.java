/*
 * Binds a list of RemindInfo notifications to list rows, showing the sender's head icon, name,
 * time, a message built from the notification's func_type, and an unread marker. Callers fill it
 * through addData, which appends, or update, which replaces the list; both call
 * notifyDataSetChanged so the list redraws. getView reuses rows through a ViewHolder kept in each
 * row's tag.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.RemindInfo;
import com.telsario.chatreader.utils.ImageTools;

import java.util.ArrayList;
import java.util.List;

public class DongtaiListAdapter extends BaseAdapter {
	private Context ctx;
	private List<RemindInfo> reminds = new ArrayList<RemindInfo>();
	private LayoutInflater inflater;

	public DongtaiListAdapter(Context ctx) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Appends to the current list; datas must not be null, since addAll throws on a null
	 * collection.
	 */
	public void addData(List<RemindInfo> datas) {
		if (reminds == null) {
			reminds = new ArrayList<RemindInfo>();
		}
		reminds.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * Adopts the given list itself as the backing list rather than copying it; a null argument
	 * leaves the adapter unchanged.
	 */
	public void update(List<RemindInfo> records) {
		if (records != null) {
			reminds.clear();
			reminds = records;
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return reminds.size();
	}

	public RemindInfo getItem(int position) {
		return reminds.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null convertView means a new row: the layout is inflated and its child views are looked up
	 * once and cached in the tag, while a recycled row reuses that cached holder.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dongtai_list_item, null);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_name);
			holder.message = (TextView) convertView.findViewById(R.id.tv_content);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_headicon);
			holder.addtime=(TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_unread=(ImageView) convertView.findViewById(R.id.iv_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RemindInfo remindInfo = getItem(position);
		if (remindInfo != null) {
			ImageTools.setHeadImage(holder.icon, remindInfo.getIcon());
			holder.addtime.setText(remindInfo.getAddtime());
			holder.nickname.setText(remindInfo.getNickname());
			// A "good" notification shows a fixed "liked you" text, and a "reply" shows a "replied
			// to you:" prefix followed by the reply message.
			if(remindInfo.getFunc_type().equals("good")){
				holder.message.setText("给你点赞啦！");
			}else if(remindInfo.getFunc_type().equals("reply")){
				holder.message.setText("回复了你："+remindInfo.getMessage());
			}
			
			
			// Only the exact string "no" counts as unread and shows the marker; any other value,
			// null included, takes the read branch, which sets fixed hex text colours and hides
			// the marker.
			if("no".equals(remindInfo.isIsread())){
				holder.iv_unread.setVisibility(View.VISIBLE);
			}else{
				holder.nickname.setTextColor(Color.parseColor("#383737"));
				holder.message.setTextColor(Color.parseColor("#838383"));
				holder.addtime.setTextColor(Color.parseColor("#acacac"));
				holder.iv_unread.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	class ViewHolder {
		TextView nickname;
		TextView message;
		ImageView icon;
		ImageView iv_unread;
		TextView addtime;
	}

}
