/*
 * Backs a list of recharge records, showing for each the amount, the time it was added and the pay
 * type name. Callers either append pages with addData or swap the whole list with update, and both
 * redraw the list. getView reuses rows through a ViewHolder kept in the row's tag.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.AddMoneyInfo;

import java.util.ArrayList;
import java.util.List;

public class AddMoneyListAdapter extends BaseAdapter{
	
	private List<AddMoneyInfo> addMoneyInfos = new ArrayList<AddMoneyInfo>();
	private Context ctx;
	private LayoutInflater inflater;
	public AddMoneyListAdapter(Context ctx){
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
	}
	
	/**
	 * 添加数据
	 * @param datas
	 */
	public void addData(List<AddMoneyInfo> datas){
		// The list starts non-null and update ignores null, so this branch only guards against a
		// null list.
		if(addMoneyInfos == null){
			addMoneyInfos = new ArrayList<AddMoneyInfo>();
		}
		addMoneyInfos.addAll(datas);
		notifyDataSetChanged();
	}
	/**
	 * 更新数据
	 * @param addMoneyInfos
	 */
	public void update(List<AddMoneyInfo> addMoneyInfos){
		if (addMoneyInfos!=null) {
			this.addMoneyInfos.clear();
			// From here the adapter holds the caller's list object itself, so later addData calls
			// add into that list.
			this.addMoneyInfos = addMoneyInfos;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return addMoneyInfos.size();
	}

	@Override
	public AddMoneyInfo getItem(int position) {
		return addMoneyInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row is inflated only when no recycled view is given; otherwise the holder saved in its
		// tag supplies the TextViews.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.addmoney_list_item, null);
			holder.addmoney_title = (TextView) convertView.findViewById(R.id.addmoney_title);
			holder.addmoney_time = (TextView) convertView.findViewById(R.id.addmoney_time);
			holder.addmoney_type = (TextView) convertView.findViewById(R.id.addmoney_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddMoneyInfo addMoneyInfo = getItem(position);
		if (addMoneyInfo != null) {
			// The title places the amount between the recharge label and the unit text.
			holder.addmoney_title.setText("充值"+addMoneyInfo.getMoney()+"阅饼");
			holder.addmoney_time.setText(addMoneyInfo.getAddtime());
			holder.addmoney_type.setText(addMoneyInfo.getPaytypename());
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView addmoney_title;
		TextView addmoney_time;
		TextView addmoney_type;
	}
}
