/*
 * Keeps its own copy of the honor list, refilled by update. Each item is bound to a recycled row
 * through a ViewHolder that caches the row's two text views.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.WriterHonorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * An author's honors: one honor_item_first row each, its badge at the honor's level and "x<count>".
 */
public class WriterHonorAdapter extends BaseAdapter {

	private List<WriterHonorBean> honorBeans = new ArrayList<WriterHonorBean>();
	private LayoutInflater mInflater;

	public WriterHonorAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Clears and refills the owned list, so the caller's list is copied, not kept; list must not
	 * be null.
	 */
	public void update(List<WriterHonorBean> list) {
		honorBeans.clear();
		honorBeans.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return honorBeans.size();
	}

	@Override
	public WriterHonorBean getItem(int position) {
		return honorBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.honor_item_first, null);
			holder.textView = (TextView) convertView.findViewById(R.id.textview);
			holder.textView1 = (TextView) convertView.findViewById(R.id.textview1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WriterHonorBean bean = getItem(position);
		// The level is shown as text and also set as the background's drawable level, so the row
		// layout must give textview a LevelListDrawable background. Level 2 selects the drawable
		// item whose level range holds 2.
		holder.textView.setText(String.valueOf(bean.getLevel()));
		((LevelListDrawable) holder.textView.getBackground()).setLevel(bean.getLevel());
		// The count string is shown with an x prefix, so "3" reads "x3".
		holder.textView1.setText("x" + bean.getCount());
		return convertView;
	}

	class ViewHolder {
		TextView textView;
		TextView textView1;
	}
}
