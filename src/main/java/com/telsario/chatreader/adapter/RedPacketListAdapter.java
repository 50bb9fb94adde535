/*
 * Lists who opened a red packet, showing head image, nickname, receive time and amount with a unit
 * suffix, plus a level marker on the first row only. addData appends to the held list. update
 * empties the old list object, then holds the one passed in.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.RedPacketOpen;
import com.telsario.chatreader.utils.ImageTools;

import java.util.ArrayList;
import java.util.List;

public class RedPacketListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<RedPacketOpen> redPackets = new ArrayList<RedPacketOpen>();
	
	public RedPacketListAdapter(Context ctx){
		inflater = LayoutInflater.from(ctx);
	}

    public void addData(List<RedPacketOpen> datas) {
        if (redPackets == null) {
        	redPackets = new ArrayList<RedPacketOpen>();
        }
        redPackets.addAll(datas);
        this.notifyDataSetChanged();
    }

    public void update(List<RedPacketOpen> list) {
        if (list != null) {
            // clear() acts on the previously held list object, so anything else holding that
            // object sees it emptied as well.
            redPackets.clear();
            redPackets = list;
            this.notifyDataSetChanged();
        }
    }

	@Override
	public int getCount() {
		return redPackets.size();
	}

	@Override
	public RedPacketOpen getItem(int position) {
		return redPackets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The item is fetched first; get throws for a position outside the list.
		RedPacketOpen detail = getItem(position);
		ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_redpacket_item, null);
            holder = new ViewHolder();
            holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
            holder.ivLevel = (ImageView) convertView.findViewById(R.id.ivLevel);
            holder.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tFee = (TextView) convertView.findViewById(R.id.tFee);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves the recycled row showing its earlier content.
        if(detail != null){
        	ImageTools.setHeadImage(holder.ivHead, detail.icon);
        	holder.tvNickname.setText(detail.nickname);
        	holder.tvTime.setText(detail.receivetime);
        	holder.tFee.setText(detail.fee+"米粒");
        	// Both branches set visibility, so a recycled first-row view loses the marker when it
        	// is bound to a later position; GONE also frees its space.
        	if(position == 0){
        		holder.ivLevel.setVisibility(View.VISIBLE);
        	}else{
        		holder.ivLevel.setVisibility(View.GONE);
        	}
        }
		return convertView;
	}

    class ViewHolder {
        ImageView ivHead;
        TextView tvNickname;
        TextView tvTime;
        TextView tFee;
        ImageView ivLevel;
    }

}
