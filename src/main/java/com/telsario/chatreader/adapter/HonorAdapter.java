/*
 * Renders HonorBean items in four row layouts chosen from each bean's type, so the list view
 * recycles rows per layout. update copies the given beans into the adapter's own list and redraws.
 * Rows of the first and fourth kind also show a count and set their text background's drawable
 * level from the bean, and that level then picks the text colour.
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
import com.telsario.chatreader.bean.HonorBean;

import java.util.ArrayList;
import java.util.List;

public class HonorAdapter extends BaseAdapter {

	private Context context;
	private List<HonorBean> honorBeans = new ArrayList<HonorBean>();
	private LayoutInflater mInflater;

	public HonorAdapter(Context context) {
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Copies the elements rather than keeping the caller's list, so later changes to that list do
	 * not reach the adapter; a null argument throws.
	 */
	public void update(List<HonorBean> honorBeans) {
		this.honorBeans.clear();
		this.honorBeans.addAll(honorBeans);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return honorBeans.size();
	}

	@Override
	public HonorBean getItem(int position) {
		return honorBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		// textView1 is looked up only in the first and fourth layouts, so it stays null in the
		// other two, and the null check further down relies on that.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case VIEW_1:
				convertView = mInflater.inflate(R.layout.honor_item_first, null);
				holder.textView1 = (TextView) convertView
						.findViewById(R.id.textview1);
				break;
			case VIEW_2:
				convertView = mInflater.inflate(R.layout.honor_item_second, null);
				break;
			case VIEW_3:
				convertView = mInflater.inflate(R.layout.honor_item_third, null);
				break;
			case VIEW_4:
				convertView = mInflater.inflate(R.layout.honor_item_fouth, null);
				holder.textView1 = (TextView) convertView
						.findViewById(R.id.textview1);
				break;
			default:
				break;
			}
			holder.textView = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HonorBean honorBean = getItem(position);
		holder.textView.setText(honorBean.getText());
		// In these rows the text background must be a LevelListDrawable, or the cast throws. The
		// colour follows the level read back: 0 to 3 gives honor_black, 4 to 9 gives honor_white,
		// and anything else gives honor_yellow, so a level of 5 gives honor_white.
		if(type == VIEW_1 || type == VIEW_4){
			((LevelListDrawable) holder.textView.getBackground())
			.setLevel(honorBean.getLevel());
			int level = ((LevelListDrawable) holder.textView.getBackground())
			.getLevel();
			if(level >= 0 && level <= 3){
				holder.textView.setTextColor(context.getResources().getColor(R.color.honor_black));
			}else if(level > 3 && level <= 9){
				holder.textView.setTextColor(context.getResources().getColor(R.color.honor_white));
			}else{
				holder.textView.setTextColor(context.getResources().getColor(R.color.honor_yellow));
			}
		}
		
		if (holder.textView1 != null) {
			if (type == VIEW_1) {
				// The count is shown with a leading x in the first layout, as in "x3", and with a
				// trailing x in the fourth, as in "3x".
				holder.textView1.setText("x" + honorBean.getCount());
			} else if (type == VIEW_4) {
				holder.textView1.setText(honorBean.getCount() + "x");
			}
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Maps bean type 0, 1 and 2 to the first three views and any other value, negatives included,
	 * to the fourth, so every result lies within the four types that getViewTypeCount reports.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = getItem(position).getType();
		switch (type) {
		case 0:
			type = HonorAdapter.VIEW_1;
			break;
		case 1:
			type = HonorAdapter.VIEW_2;
			break;
		case 2:
			type = HonorAdapter.VIEW_3;
			break;
		default:
			type = HonorAdapter.VIEW_4;
			break;
		}
		return type;
	}

	class ViewHolder {
		TextView textView;
		TextView textView1;
	}

	// Type

	private static final int VIEW_1 = 0;

	/**
	 * These ids double as view types and must stay distinct and within the range 0 to 3 that
	 * getViewTypeCount allows.
	 */
	private static final int VIEW_2 = 1;

	private static final int VIEW_3 = 2;

	private static final int VIEW_4 = 3;

}
