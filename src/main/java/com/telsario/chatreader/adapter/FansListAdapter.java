/*
 * Shows a list of FriendInfo users with head icon, display name, introduction and a follow toggle,
 * and sends follow or unfollow requests when the toggle is tapped. The toggle's displayed text is
 * what the click handler reads: when following, it asks for confirmation in a dialog first, and
 * when not following it acts at once. Both paths restyle the button before the request is sent. On
 * a reply with status 1, AttentionByCode stores the new state on the FriendInfo and forwards it to
 * an optional linked AttentionsListAdapter. Every success callback also broadcasts
 * FansActivity.FANS_ATTENTIONS.
 */
package com.telsario.chatreader.adapter;

import com.telsario.chatreader.http.HttpComm;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class FansListAdapter extends BaseAdapter {
	private Context ctx;
	private List<FriendInfo> fans = new ArrayList<FriendInfo>();
	private LayoutInflater inflater;
	/**
	 * The confirmation dialog last shown; each unfollow tap replaces it, and its OK and Cancel
	 * handlers act only while it is showing.
	 */
	private Dialog dialog;
	private AuthorInfo authorInfo;
	private UserInfo userInfo;
	/**
	 * Optional second adapter that receives state changes after a successful request; stays null
	 * unless setAttentionAdapter is called.
	 */
	private AttentionsListAdapter attentionsAdapter;

	public FansListAdapter(Context ctx, AuthorInfo authorInfo) {
		this.ctx = ctx;
		this.authorInfo = authorInfo;
		this.inflater = LayoutInflater.from(ctx);
	}

	public FansListAdapter(Context ctx, UserInfo userInfo) {
		this.ctx = ctx;
		this.userInfo = userInfo;
		this.inflater = LayoutInflater.from(ctx);
	}

	public void addData(List<FriendInfo> datas) {
		if (fans == null) {
			fans = new ArrayList<FriendInfo>();
		}
		fans.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * Takes the given list itself as the backing list; null is ignored.
	 */
	public void update(List<FriendInfo> friends) {
		if (friends != null) {
			fans.clear();
			fans = friends;
			notifyDataSetChanged();
		}
	}
	
	
	
	public void setAttentionAdapter(AttentionsListAdapter adapter) {
		this.attentionsAdapter=adapter;
	}

	/**
	 * Copies info's state onto the first element that equals it and redraws; other fields and
	 * later matches are left alone, and no match means no change.
	 */
	public void updateItem(FriendInfo info) {
		for (int i = 0; i < fans.size(); i++) {
			FriendInfo fin = fans.get(i);
			if (fin.equals(info)) {
				fin.setState(info.getState());
				notifyDataSetChanged();
				break;
			}
		}
	}

	public int getCount() {
		return fans.size();
	}

	public FriendInfo getItem(int position) {
		return fans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.friends_list_item, null);
			holder.iv_headicon = (ImageView) convertView
					.findViewById(R.id.iv_headicon);
			holder.tv_attentions = (TextView) convertView
					.findViewById(R.id.tv_attentions);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FriendInfo friendInfo = getItem(position);
		if (friendInfo != null) {
			ImageTools.setHeadImage(holder.iv_headicon, friendInfo.getIcon());
			// Falls back to the username only when the nickname is exactly the empty string.
			holder.tv_name
					.setText(!"".equals(friendInfo.getNickname()) ? friendInfo
							.getNickname() : friendInfo.getUsername());
			holder.tv_content.setText(friendInfo.getIntroduce());

			// The user's own row keeps the button's space in the layout, because INVISIBLE is used
			// rather than GONE, but the button cannot be seen.
			if (UserUtil.isSelf(friendInfo)) {
				holder.tv_attentions.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_attentions.setVisibility(View.VISIBLE);

				// An empty or "none" state shows the red "follow" style, and "both" or "single"
				// shows the grey "following" style; any other state leaves whatever the recycled
				// row last showed.
				if ("".equals(friendInfo.getState()) || "none".equals(friendInfo.getState())) {
					holder.tv_attentions
							.setBackgroundResource(R.drawable.attentions_kuang);
					holder.tv_attentions.setTextColor(ctx.getResources()
							.getColor(R.color.red));
					holder.tv_attentions.setText("加关注");
				} else if ("both".equals(friendInfo.getState())
						|| "single".equals(friendInfo.getState())) {
					holder.tv_attentions
							.setBackgroundResource(R.drawable.attentions_not_kuang);
					holder.tv_attentions.setTextColor(ctx.getResources()
							.getColor(R.color.gray_white));
					holder.tv_attentions.setText("已关注");
				}
			}
		}
		final ViewHolder holder1 = holder;
		// A new listener is set on every bind, so it captures this position's FriendInfo rather
		// than the one the row showed before.
		holder1.tv_attentions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's current text, not friendInfo's state, decides the action.
				if (holder1.tv_attentions.getText().equals("已关注")) {
					View view = inflater.inflate(R.layout.exit_dialog_layout,
							null);
					Button btOk = (Button) view.findViewById(R.id.btOK);
					btOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Switches the button to the not-followed look before the cancel
							// request (code 2) is sent.
							if (dialog != null && dialog.isShowing()) {
								holder1.tv_attentions.setText("加关注");
								holder1.tv_attentions
										.setBackgroundResource(R.drawable.attentions_kuang);
								holder1.tv_attentions.setTextColor(ctx
										.getResources().getColor(R.color.red));
								AttentionByCode(2, friendInfo);
								dialog.dismiss();
							}
						}
					});
					Button btCancel = (Button) view
							.findViewById(R.id.btCancel);
					btCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
					((TextView) view.findViewById(R.id.tvHintMessage))
							.setText("您确认取消关注？");

					dialog = new Dialog(ctx, R.style.MyDialog);
					dialog.setContentView(view);
					dialog.show();
				} else if (holder1.tv_attentions.getText().equals("加关注")) {
					holder1.tv_attentions.setText("已关注");
					holder1.tv_attentions
							.setBackgroundResource(R.drawable.attentions_not_kuang);
					holder1.tv_attentions.setTextColor(ctx.getResources()
							.getColor(R.color.gray_white));
					
					AttentionByCode(1, friendInfo);
				}
			}

		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_headicon;
		TextView tv_name;
		TextView tv_content;
		TextView tv_attentions;
	}

	// code 1 follows the user, any other code cancels the follow
	public void AttentionByCode(final int code, final FriendInfo friendInfo) {
		AttentionOrCancelRequest attentionOrCancelRequest = AttentionOrCancelRequest
				.getInstance();
		RequestParams params = new RequestParams();
		// UN is the signed-in user's name from the application-wide userInfo, which must be set
		// before any tap; FollowerId falls back to an empty string when the user id is null.
		params.add("UN", !"".equals(ChatReaderApplication.userInfo.username) ? ChatReaderApplication.userInfo.username : "");
		params.add("FollowerId", friendInfo.getUserid()!=null? friendInfo.getUserid():"");
		String url = "";
		if (code == 1) {
			url = HttpComm.ADDFOLLOWER_URL;
		} else {
			url = HttpComm.CANCELFOLLOWER_URL;
		}
		attentionOrCancelRequest.post(url, params,
				new AttentionOrCancelRequest.AttentionOrCancelListener() {
					@Override
					public void success(int statusCode, String statusMsg) {
						ToolUtil.Toast(ctx, statusMsg);
						// Only status 1 counts as done: a follow leaves the state "single" and a
						// cancel leaves "none". For example, code 1 with status 1 sets "single",
						// and getView then shows the following style on the next bind.
						if (statusCode == 1) {
							if (code == 1) {
								friendInfo.setState("single");
							} else {
								friendInfo.setState("none");
							}
							if(attentionsAdapter!=null)
								attentionsAdapter.updateItem(friendInfo);
						}
						// Sent on every success callback whatever statusCode was, so receivers
						// registered for FANS_ATTENTIONS are told after each reply.
						sendInitFansDataRecevicer();
					}

					@Override
					public void fail(int statusCode, String statusMsg) {
						// A failure only shows the server's message.
						ToolUtil.Toast(ctx, statusMsg);				
					}
				});
	}

	private void sendInitFansDataRecevicer() {
		Intent intent = new Intent(FansActivity.FANS_ATTENTIONS);
		ctx.sendBroadcast(intent);
	}

}
