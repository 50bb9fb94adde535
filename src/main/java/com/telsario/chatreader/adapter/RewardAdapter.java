/*
 * Shows a reward ranking, each row with head image, user name, intro text, amount with a unit
 * suffix and a level image. Positions 0 to 2 also get a rank badge and head background, and later
 * positions hide both. isShowNo chooses which of two level drawables is used, and the user's level
 * is set as that drawable's level. setData replaces the list and refreshes; setIsShowNo only
 * stores its flag, so it shows on the next redraw.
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
import com.telsario.chatreader.bean.RewardData;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RewardAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * May be null; getCount, getItem and isEmpty check for that.
	 */
	private List<RewardData> datalist;
	private boolean isShowNo = true;

	public RewardAdapter(Context ctx, List<RewardData> datalist) {
		this.mContext = ctx;
		this.datalist = datalist;
	}

	public void setData(List<RewardData> datalist) {
		this.datalist = datalist;
		notifyDataSetChanged();
	}
	
	public void setIsShowNo(boolean isShowNo) {
		this.isShowNo = isShowNo;
	}

	public void addData(List<RewardData> datas) {
		if (datalist == null) {
			datalist = new ArrayList<RewardData>();
		}
		datalist.addAll(datas);
		this.notifyDataSetChanged();
	}

	public List<RewardData> getData() {
		return datalist;
	}

	@Override
	public boolean isEmpty() {
		// Null and empty lists both count as empty, which is what ListView reads when choosing to
		// show an empty view.
		if (datalist == null || datalist.size() <= 0) {
			return true;
		}
		return false;
	}

	@Override
	public int getCount() {
		return datalist != null ? datalist.size() : 0;
	}

	@Override
	public RewardData getItem(int position) {
		return datalist != null ? datalist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.reward_item_layout, null);
			vh = new ViewHolder();
			vh.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			vh.ivHeadBg = (ImageView) convertView.findViewById(R.id.ivHeadBg);
			vh.ivLogo = (ImageView) convertView.findViewById(R.id.ivLever);
			vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
			vh.tvReward = (TextView) convertView.findViewById(R.id.tvReward);
			vh.tvTag = (TextView) convertView.findViewById(R.id.tvTag);
			vh.tvNo = (ImageView) convertView.findViewById(R.id.tvNo);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Reads the list directly, so it relies on getCount having returned a non-zero size.
		RewardData reward = datalist.get(position);
		ImageTools.setHeadImage(vh.ivHead, reward.getIcon());
		// Both branches set visibility, so a recycled top-three view drops its badge and
		// background when bound to position 3 or later.
		if (position < 3) {
			vh.tvNo.setVisibility(View.VISIBLE);
			vh.ivHeadBg.setVisibility(View.VISIBLE);
			switch (position) {
			case 0:
				vh.tvNo.setImageResource(R.drawable.icon_rongyu_rank_1);
				break;
			case 1:
				vh.tvNo.setImageResource(R.drawable.icon_rongyu_rank_2);
				break;
			case 2:
				vh.tvNo.setImageResource(R.drawable.icon_rongyu_rank_3);
				break;
			}
			
		} else {
			vh.tvNo.setVisibility(View.GONE);
			vh.ivHeadBg.setVisibility(View.GONE);
		}
		vh.tvName.setText(reward.getUsername());
		vh.tvTag.setText(reward.getIntroduce());
		// The consume fee wins unless blank: consume fee "" and fee "50" show "50米粒".
		String fee = !StringUtil.isBlank(reward.getConsumefee()) ? reward
				.getConsumefee() : reward.getFee();
		vh.tvReward.setText(fee + "米粒");

		// 用户等级
		if (reward.getLevelInfo() != null) {
			// When level info is null the image is not touched, so a recycled row keeps its
			// previous level image.
			if(isShowNo){
				vh.ivLogo.setImageResource(R.drawable.user_vip_level);
			}else{
				vh.ivLogo.setImageResource(R.drawable.user_img_level);
			}
			// Sets the drawable's level to the user's level.
			vh.ivLogo.setImageLevel(reward.getLevelInfo().getLevel());
		}

		return convertView;
	}

	class ViewHolder {
		ImageView ivHead;
		ImageView ivHeadBg;
		ImageView ivLogo;
		TextView tvName;
		TextView tvReward;
		TextView tvTag;
		ImageView tvNo;
	}
}
