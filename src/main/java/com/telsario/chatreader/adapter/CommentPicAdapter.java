/*
 * Backs a list of comments with rows that show the commenter, either a reward line or the message,
 * praise and reply counts, a badge and an optional picture grid. Data comes in through setData,
 * addData or update, and getView binds one Comment per row. Taps on the avatar, the row, the
 * praise count and a picture each open a screen or send a request. A praise goes through good(),
 * which edits the Comment in place on success and refreshes every row. setAuthorId should be
 * called before the rows are bound, or the book-author badge cannot match.
 */
package com.telsario.chatreader.adapter;

import com.telsario.chatreader.http.HttpComm;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.CommentDetailActivity;
import com.telsario.chatreader.activity.ImagePagerActivity;
import com.telsario.chatreader.activity.WriterDetailActivity;
import com.telsario.chatreader.bean.Comment;
import com.telsario.chatreader.http.request.PraiseRequest;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class CommentPicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private DisplayImageOptions option;// 显示图片设置对象
	private String bookAuthorId = ""; // 作者ID
	/**
	 * Kept as an Activity because it is the context for inflating rows, launching screens and
	 * showing toasts.
	 */
	private Activity cxt;
	private List<Comment> mList = new ArrayList<Comment>();

	public CommentPicAdapter(Activity context) {
		this.cxt = context;
		inflater = LayoutInflater.from(cxt);
	}
	
	/**
	 * Null is ignored, so bookAuthorId never becomes null and the equals call in getView is always
	 * made on a string.
	 */
	public void setAuthorId(String authorId) {
		if(authorId != null) {
			bookAuthorId = authorId;
		}
	}

	/**
	 * Keeps the given reference rather than a copy; a null list is allowed, and getCount then
	 * reports 0.
	 */
	public void setData(List<Comment> datas) {
		mList = datas;
		notifyDataSetChanged();
	}
	public List<Comment> getData() {
		return mList;
	}
	
	/**
	 * Appends after the current entries, creating the list first if setData left it null.
	 */
	public void addData(List<Comment> datas) {
		if(mList == null) {
			mList = new ArrayList<Comment>();
		}
		mList.addAll(datas);
		notifyDataSetChanged();
	}
	/**
	 * Holds the looked-up child views in the row's tag, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		ImageView ivHead, ivLevel, ivSupter;
		TextView tvName, tvComment, tvRewards, tvPraiseNum, tvCommentNum, tvCommentTime, tvRewardsTag;
		LinearLayout llRewards;
		RelativeLayout rlItem;
		MyGridView gdPic;
	}
	@Override
	public int getCount() {
		int count = 0;
		// Gives 0 for both a null list and an empty one.
		if(mList != null && mList.size() > 0)
		count = mList.size();
		return count;
	}

	@Override
	public Comment getItem(int position) {
		return mList != null && mList.size() > 0? mList.get(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_comment_item2,null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.ivLevel = (ImageView) convertView.findViewById(R.id.ivLevel);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
			holder.tvPraiseNum = (TextView) convertView.findViewById(R.id.tvPraiseNum);
			holder.tvCommentNum = (TextView) convertView.findViewById(R.id.tvCommentNum);
			holder.tvCommentTime = (TextView) convertView.findViewById(R.id.tvCommentTime);
			holder.tvRewards = (TextView) convertView.findViewById(R.id.tvRewards);
			holder.tvRewardsTag = (TextView) convertView.findViewById(R.id.tvRewardsTag);
			holder.llRewards = (LinearLayout) convertView.findViewById(R.id.llRewards);
			holder.ivSupter = (ImageView) convertView.findViewById(R.id.ivSuper);
			holder.gdPic = (MyGridView) convertView.findViewById(R.id.gdPic);
			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.llItem);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both listeners below are built on every bind, so each one captures this position's
		// comment, not the comment the recycled row showed before.
		final Comment data = getItem(position);
		holder.rlItem.setOnClickListener(new ItemClick(data, position));
		ImageTools.setHeadImage(holder.ivHead, data.getIcon());
		holder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               WriterDetailActivity.LauncherActivity(cxt, data.getUserid());
            }
        });
		holder.tvName.setText(data.getNickname());
		// A positive props count marks a reward entry: its line replaces the plain message, and
		// the message becomes the tag line. With count 3 the text reads the author's name, then
		// "3个", then the props name.
		if (data.getProps_count() > 0){
			holder.llRewards.setVisibility(View.VISIBLE);
			holder.tvComment.setVisibility(View.GONE);
			holder.tvRewards.setText("打赏:   “"+data.getAuthor()+"”   "+data.getProps_count()+"个   “"+data.getProps_name()+"”"); 
			holder.tvRewardsTag.setText(data.getMessage());
		}
		else{
			holder.llRewards.setVisibility(View.GONE);
			holder.tvComment.setVisibility(View.VISIBLE);
			holder.tvComment.setText(data.getMessage()); 
		}
		// "yes" is the literal receiver, so a null status falls to the plain icon.
		if("yes".equals(data.getGood_status())){
			holder.tvPraiseNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goodact, 0, 0, 0); 
		}else{
			holder.tvPraiseNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.good, 0, 0, 0); 
		}
		holder.tvPraiseNum.setText(String.valueOf(data.getGoodCount()));
		holder.tvPraiseNum.setOnClickListener(new ItemClick(data, position));
		holder.tvCommentNum.setText(String.valueOf( data.getReplyCount()));
		holder.tvCommentTime.setText(data.getAddtime());
		// Hidden on every bind and shown only in the author branch, so a recycled row does not
		// keep the mark.
		holder.ivSupter.setVisibility(View.GONE);
		// The badge is chosen in order: official account, then book author, then level. If none
		// match, the image the recycled row last had is cleared.
		if("owner".equals(data.getUsertype())){
			holder.ivLevel.setImageResource(R.drawable.icon_official);
		}
		else if(bookAuthorId.equals(data.getUserid())){
			holder.ivLevel.setImageResource(R.drawable.icon_author);
			holder.ivSupter.setVisibility(View.VISIBLE);
		}else if(data.getLevelinfo() != null){
			holder.ivLevel.setImageResource(R.drawable.user_img_level);
			// The level number becomes the drawable's level, so the level resource picks the image
			// for it.
			holder.ivLevel.setImageLevel(data.getLevelinfo().getLevel());
		}else{
			holder.ivLevel.setImageDrawable(null);
		}
		// Shown only when there is at least one file; each bind sets a new PicAdapter over this
		// comment's list.
		if(data.getFileinfo() != null && data.getFileinfo().size() > 0){
			holder.gdPic.setVisibility(View.VISIBLE);
			holder.gdPic.setAdapter(new PicAdapter(cxt, data.getFileinfo()));
			holder.gdPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// This position is the tapped picture's index in the grid, not the row's, so
					// the pager opens on that picture.
					ImagePagerActivity.LuanchActivity(cxt, data.getFileinfo(), position);
				}
			});
		}else{
			holder.gdPic.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Null is ignored. An old list other than the given one is cleared before the swap, so a
	 * caller still holding it sees it emptied.
	 */
	public void update(List<Comment> list) {
		if (list != null) {
			if (mList != null && mList != list)
				mList.clear();
			mList = list;
			notifyDataSetChanged();
		}

	}

	/**
	 * One class serves both the row and the praise count, which are told apart by view id; a null
	 * comment ignores the tap.
	 */
	private class ItemClick implements View.OnClickListener {
		private Comment comment;
		private int position;

		public ItemClick(Comment comment, int position) {
			this.comment = comment;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(comment != null){
				switch (v.getId()) {
				case R.id.tvPraiseNum:
					good(comment, position);
					break;
				case R.id.llItem:
					CommentDetailActivity.launchActivity(cxt, comment, position);
				}
			}
		}

	}
	/**
	 * Posts a praise for the comment. On status code 1 it bumps the local count and marks the
	 * status "yes" without reloading: for example 4 becomes 5. The count is the praised comment's,
	 * even if the list has changed by the time the response arrives.
	 */
	private void good(final Comment comment, final int position) {
			// Sends the comment id and the signed-in user's name from the application's userInfo.
			final PraiseRequest pRe = new PraiseRequest();
			final RequestParams params = new RequestParams();
			params.put("CommentId", comment.getId());
			params.put("UN", ChatReaderApplication.userInfo.username);
			pRe.post(HttpComm.PRAISE_URL,
					params, new PraiseRequest.PraiseListener() {

						@Override
						public void success(int statusCode, String statusMsg) {
							if(statusCode == 1){
								int good = comment.getGood_count()+1;
								comment.setGood_count(good);
								comment.setGood_status("yes");
								notifyDataSetChanged();
							}
						}

						@Override
						public void fail(int statusCode, String statusMsg) {
							// The server's message is shown as is, and the count stays unchanged.
							ToolUtil.Toast(cxt, statusMsg);
						}
					});
    }
}
