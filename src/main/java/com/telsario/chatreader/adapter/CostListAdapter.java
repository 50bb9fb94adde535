/*
 * Lists reward spending records, one row per CostInfo. Each row shows the novel's name, the count
 * with the item name, the time, a fixed type label and a tip string chosen by item name. New
 * records come in through addData or update, and getItemId is the row position.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.CostInfo;

import java.util.ArrayList;
import java.util.List;

public class CostListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CostInfo> costInfos = new ArrayList<CostInfo>();
	private Context ctx;

	public CostListAdapter(Context ctx) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
	}

	public void addData(List<CostInfo> datas) {
		if(costInfos == null){
			costInfos = new ArrayList<CostInfo>();
		}
		costInfos.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * Null is ignored. The current list is cleared before the new one replaces it, so a caller
	 * still holding the old list sees it emptied.
	 */
	public void update(List<CostInfo> friends) {
		if(friends != null){
			this.costInfos.clear();
			this.costInfos = friends;		
			notifyDataSetChanged();
		}
	}

	class ViewHolder { 
		TextView cost_title, cost_money, cost_time,cost_type,cost_tips;
	}

	public int getCount() {
		return this.costInfos.size();
	}

	public CostInfo getItem(int position) {
		return costInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final CostInfo costInfo;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.cost_list_item, null);
			holder.cost_title = (TextView) convertView
					.findViewById(R.id.cost_title);
			holder.cost_money = (TextView) convertView
					.findViewById(R.id.cost_money);
			holder.cost_time = (TextView) convertView
					.findViewById(R.id.cost_time);
			holder.cost_type = (TextView) convertView
					.findViewById(R.id.cost_type);
			holder.cost_tips = (TextView) convertView
					.findViewById(R.id.cost_tips);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		costInfo  = getItem(position);
		if(costInfo != null){
			holder.cost_title.setText("打赏：《"+ costInfo.getNovel_name()+"》");
			// Count and item name are joined with no space between them, so 3 and a name give "3"
			// followed by the name.
			holder.cost_money.setText(costInfo.getProps_count()+costInfo.getProps_name());
			holder.cost_time.setText(costInfo.getAddtime());
			holder.cost_type.setText("打赏");
			// Five known item names each pick their own tip string, and any other name falls to
			// the last one. The name must not be null, since equals is called on it.
			if (costInfo. getProps_name().equals("饭团")) {
				holder.cost_tips.setText(R.string.fantuan_milis);
			} else if (costInfo. getProps_name().equals("汤圆")) {
				holder.cost_tips.setText(R.string.tangyuan_milis);
			} else if (costInfo. getProps_name().equals("麻团")) {
				holder.cost_tips.setText(R.string.matuan_milis);
			} else if (costInfo. getProps_name().equals("粽子")) {
				holder.cost_tips.setText(R.string.zongzi_milis);
			} else if (costInfo. getProps_name().equals("米线")) {
				holder.cost_tips.setText(R.string.mixian_milis);
			} else {
				holder.cost_tips.setText(R.string.jiangshan_milis);
			}
		}
		return convertView;
	}
}
