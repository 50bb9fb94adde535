/*
 * Lists followed users with a follow toggle on each row and sends follow or unfollow requests to
 * the server. The row's button text doubles as its state: tapping "已关注" opens a confirm dialog
 * whose OK button resets the row and calls AttentionByCode with 2, while tapping "加关注" updates the
 * row at once and calls it with 1. When the server reports success, the FriendInfo state is
 * changed and an optional FansListAdapter is told through updateItem. A FANS_ATTENTIONS broadcast
 * follows each success callback. The two constructors differ only in whether an AuthorInfo or a
 * UserInfo is kept.
 */
package com.telsario.chatreader.adapter;

import com.telsario.chatreader.http.HttpComm;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.FansActivity;
import com.telsario.chatreader.bean.AuthorInfo;
import com.telsario.chatreader.bean.FriendInfo;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.http.request.AttentionOrCancelRequest;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.chatreader.utils.UserUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class AttentionsListAdapter extends BaseAdapter {
	private Activity ctx;
	private List<FriendInfo> attentions = new ArrayList<FriendInfo>();
	private AuthorInfo authorInfo;
	private UserInfo userInfo;
	private LayoutInflater inflater;
	/**
	 * Only one confirm dialog is tracked; opening another replaces this reference, and both dialog
	 * buttons act only while the dialog is showing.
	 */
	private Dialog dialog;
	/**
	 * Set through setFansAdapter; when present it receives each state change after a successful
	 * request.
	 */
	FansListAdapter adapter;
	public AttentionsListAdapter(Activity ctx,AuthorInfo authorInfo) {
		this.ctx=ctx;
		this.authorInfo = authorInfo;
		inflater = LayoutInflater.from(ctx);
	}
	public AttentionsListAdapter(Activity ctx,UserInfo userInfo) {
		this.ctx=ctx;
		this.userInfo = userInfo;
		inflater = LayoutInflater.from(ctx);
	}
	/**
	 * 添加数据
	 * @param datas
	 */
	public void addData(List<FriendInfo> datas){
		if(attentions == null){
			attentions = new ArrayList<FriendInfo>();
		}
		attentions.addAll(datas);
		notifyDataSetChanged();
	}
	/**
	 * 更新数据
	 * @param friends
	 */
	public void update(List<FriendInfo> friends){
		if (friends!=null) {
			this.attentions.clear();
			// From here the adapter holds the caller's list object, so later addData calls add
			// into it.
			this.attentions = friends;
			notifyDataSetChanged();
		}
	}
    public void setFansAdapter(FansListAdapter adapter){
    	this.adapter=adapter;
    }
    
	/**
	 * Finds the first row equal to info and copies only its state into the stored item, redrawing
	 * once; with no match nothing changes.
	 */
	public void updateItem(FriendInfo info){
		for (int i = 0; i < attentions.size(); i++) {
			FriendInfo fin=attentions.get(i);
			if (fin.equals(info)) {
				fin.setState(info.getState());
				notifyDataSetChanged();
				break;
			}
		}
	}
	@Override
	public int getCount() {
		return attentions.size();
	}

	@Override
	public FriendInfo getItem(int position) {
		return attentions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.friends_list_item, null);
			holder.iv_headicon = (ImageView)convertView.findViewById(R.id.iv_headicon);
			holder.tv_attentions = (TextView)convertView.findViewById(R.id.tv_attentions);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FriendInfo friendInfo = getItem(position);
		if (friendInfo!=null) {
			ImageTools.setHeadImage(holder.iv_headicon, friendInfo.getIcon());
			// An empty nickname falls back to the username.
			holder.tv_name.setText("".equals(friendInfo.getNickname()) ? friendInfo.getUsername() : friendInfo.getNickname());
			holder.tv_content.setText(friendInfo.getIntroduce());
			// The user's own row hides the button but keeps its space, since INVISIBLE still takes
			// up layout.
			if(UserUtil.isSelf(friendInfo)) {
				holder.tv_attentions.setVisibility(View.INVISIBLE);
			}else{
				holder.tv_attentions.setVisibility(View.VISIBLE);
				// An empty or "none" state means not followed, and "both" or "single" both count
				// as followed. Any other state leaves the button as the recycled row last set it.
				if("".equals(friendInfo.getState()) || "none".equals(friendInfo.getState())){
					holder.tv_attentions.setBackgroundResource(R.drawable.attentions_kuang);
					holder.tv_attentions.setTextColor(ctx.getResources().getColor(R.color.red));
					holder.tv_attentions.setText("加关注");
				}else if("both".equals(friendInfo.getState())||"single".equals(friendInfo.getState())){
					holder.tv_attentions.setBackgroundResource(R.drawable.attentions_not_kuang);
					holder.tv_attentions.setTextColor(ctx.getResources().getColor(R.color.gray_white));
					holder.tv_attentions.setText("已关注");
				}
			}
		}
		
		// A new listener is set on every bind, so it refers to the holder and friendInfo of the
		// current position.
		holder.tv_attentions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The branch is chosen by the text shown, not by friendInfo's state, so the next
				// tap reads the text set by the previous one.
				if (holder.tv_attentions.getText().equals("已关注")) {
					final View dialogView = inflater.inflate(R.layout.exit_dialog_layout, null);
					dialogView.findViewById(R.id.btOK).setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (dialog != null && dialog.isShowing()) {
								// The row takes the unfollowed look before the server replies.
								holder.tv_attentions.setText("加关注");
								holder.tv_attentions.setBackgroundResource(R.drawable.attentions_kuang);
								holder.tv_attentions.setTextColor(ctx.getResources().getColor(R.color.red));
								AttentionByCode(2,friendInfo);
								dialog.dismiss();
							}
						}
					});
					dialogView.findViewById(R.id.btCancel).setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
					((TextView)dialogView.findViewById(R.id.tvHintMessage)).setText("您确认取消关注？");
					dialog = new Dialog(ctx, R.style.MyDialog);
					dialog.setContentView(dialogView);
					dialog.show();
				}else if (holder.tv_attentions.getText().equals("加关注")) {
					// The row takes the followed look before the server replies.
					holder.tv_attentions.setText("已关注");
					holder.tv_attentions.setBackgroundResource(R.drawable.attentions_not_kuang);
					holder.tv_attentions.setTextColor(ctx.getResources().getColor(R.color.gray_white));
					AttentionByCode(1,friendInfo);
				}
			}
		});
		return convertView;
	}
	
	
	/**
	 * 1.关注，2取消
	 * @param code
	 * @param friendInfo
	 */
	public void AttentionByCode(final int code,final FriendInfo friendInfo){
		// Code 1 posts to the add-follower URL and any other code posts to the cancel URL. Both
		// send the current username as UN and the friend's id as FollowerId, with a null id sent
		// as an empty string.
		AttentionOrCancelRequest attentionOrCancelRequest = AttentionOrCancelRequest.getInstance();
		RequestParams params = new RequestParams();
		params.add("UN", !"".equals(ChatReaderApplication.userInfo.username)?ChatReaderApplication.userInfo.username:"");
		params.add("FollowerId", friendInfo.getUserid()!=null?friendInfo.getUserid():"");
		String url = "";
		if(code == 1){
			url = HttpComm.ADDFOLLOWER_URL;
		}else{
			url = HttpComm.CANCELFOLLOWER_URL;
		}
		attentionOrCancelRequest.post(url, params, new AttentionOrCancelRequest.AttentionOrCancelListener() {
			
			@Override
			public void success(int statusCode, String statusMsg) {
				ToolUtil.Toast(ctx, statusMsg);
				// Status 1 counts as success. A follow sets the state to "single", never "both",
				// and an unfollow sets "none". The toast is shown for any status.
				if (statusCode==1) {
					if (code==1) {
						friendInfo.setState("single");
					}else {
						friendInfo.setState("none");
					}
					if (adapter!=null) {
						adapter.updateItem(friendInfo);
					}
				}
				// Sent whenever success is called, even when statusCode is not 1.
				sendInitFansDataRecevicer();
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(ctx, statusMsg);
			}
		});
	}
	private void sendInitFansDataRecevicer(){
		// Uses FansActivity's action string, so receivers registered for that action are notified.
		Intent intent = new Intent(FansActivity.FANS_ATTENTIONS);
		ctx.sendBroadcast(intent);
	}
	
	class ViewHolder{
		ImageView iv_headicon;
		TextView tv_attentions;
		TextView tv_name;
		TextView tv_content;
	}
}
