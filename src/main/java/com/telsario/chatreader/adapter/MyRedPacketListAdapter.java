/*
 * Lists received red packets, one row per entry showing the receive time and the amount followed
 * by a fixed suffix. Data is either appended with addData or swapped in with update, and each
 * change redraws the list.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.RedPacketUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的红包列表
 */
public class MyRedPacketListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<RedPacketUser> redPackets = new ArrayList<RedPacketUser>();
	public MyRedPacketListAdapter(Context ctx){
		
		inflater = LayoutInflater.from(ctx);
	}
	/**
	 * Appends to the held list. After update that is the caller's own list, so the caller's list
	 * grows as well.
	 */
	public void addData(List<RedPacketUser>datas){
		if(redPackets==null)
			redPackets = new ArrayList<RedPacketUser>();
		redPackets.addAll(datas);
		notifyDataSetChanged();
	}
	
	public void update(List<RedPacketUser>list){
		// Takes the given list by reference. The list already held is cleared only when another
		// one replaces it.
		if(list != null){
			if(redPackets != list)
				redPackets.clear();
			redPackets = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return redPackets.size();
	}

	@Override
	public RedPacketUser getItem(int position) {
		return redPackets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		RedPacketUser detail = getItem(position);
		// Rows are inflated once and reused through the holder kept in the tag. A null entry
		// leaves a recycled row showing its previous text.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_myredpacket_item, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tFee = (TextView) convertView.findViewById(R.id.tvFee);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(detail!=null){
			holder.tvTime.setText(detail.receivetime);
			// openfee is concatenated as it is, so its string form appears directly before the
			// suffix.
			holder.tFee.setText(detail.openfee + "米粒红包");
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView tvTime,tFee;
	}

}
