/*
 * Lists replies written by one author, each row showing that author's head and name, the reply
 * text, and the text it answered. The answered text is not in the reply data, so every bind starts
 * a request: a reply to a reply fetches that reply, and a reply to a comment fetches the comment.
 * getView tags the row's content view with its item, and the callbacks write only while that tag
 * is still the same object. Tapping a row opens the detail screen for the reply's comment.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.CommentDetailActivity;
import com.telsario.chatreader.bean.AuthorInfo;
import com.telsario.chatreader.bean.Comment;
import com.telsario.chatreader.bean.ReplyComment;
import com.telsario.chatreader.http.request.CommentDetailRequest;
import com.telsario.chatreader.http.request.CommentReplyListRequest;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {

	private Context ctx;
	private LayoutInflater inflater;
	private List<ReplyComment> replyComments = new ArrayList<ReplyComment>();
	/**
	 * The same author data fills the head and name on every row.
	 */
	private AuthorInfo authorInfo;

	public ReplyAdapter(Context ctx, AuthorInfo authorInfo) {
		this.ctx = ctx;
		this.authorInfo = authorInfo;
		inflater = LayoutInflater.from(ctx);
	}

	public void addData(List<ReplyComment> datas) {
		if (replyComments == null) {
			replyComments = new ArrayList<ReplyComment>();
		}
		replyComments.addAll(datas);
		this.notifyDataSetChanged();
	}

	public void update(List<ReplyComment> list) {
		if (list != null) {
			// Skipping clear() when the same list comes back keeps update from emptying the list
			// it is about to keep.
			if (replyComments != list)
				replyComments.clear();
			replyComments = list;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return replyComments.size();
	}

	@Override
	public ReplyComment getItem(int position) {
		return replyComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The shared loader is fetched and given a default configuration on every bind.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.reply_list_item, null);
			holder = new ViewHolder();

			holder.im_headimg = (ImageView) convertView
					.findViewById(R.id.im_headimg);
			holder.tv_writer = (TextView) convertView
					.findViewById(R.id.tv_writer);
			holder.tv_commentwho = (TextView) convertView
					.findViewById(R.id.tv_commentwho);

			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);

			holder.tv_replywho_name = (TextView) convertView
					.findViewById(R.id.tv_replywho_name);
			holder.tv_replycontent = (TextView) convertView
					.findViewById(R.id.tv_replycontent);
			holder.tv_replywho_time = (TextView) convertView
					.findViewById(R.id.tv_replywho_time);

			holder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ReplyComment item = getItem(position);
		if (item != null) {
			ImageTools.setHeadImage(holder.im_headimg, authorInfo.icon); //设置头像
			// The username is used only when nickname equals the empty string; a null nickname is
			// passed to setText as is.
			holder.tv_writer.setText(!"".equals(authorInfo.nickname) ? authorInfo.nickname
					: authorInfo.username);
			holder.tv_commentwho.setText("回复了：" + item.tonickname);
			holder.tv_time.setText(item.addtime);
			holder.tv_content.setText(item.message);

			holder.tv_replywho_name.setText(item.tonickname + ": ");
			// Marks the reply this row shows now, so a late answer for another row is dropped.
			holder.tv_replycontent.setTag(item);

			// parseInt throws on a null or non-numeric id. With commentid "12" and toreplyid "7"
			// the reply 7 is fetched; with toreplyid "0" comment 12 is fetched; any other case
			// starts no request, and the answered text stays as the recycled view had it.
			if (Integer.parseInt(item.commentid) > 0
					&& Integer.parseInt(item.toreplyid) > 0) {
				this.initReplyListData(item.toreplyid, holder);
			} else if (Integer.parseInt(item.commentid) > 0
					&& Integer.parseInt(item.toreplyid) == 0) {
				this.getCommentDetail(item.commentid, holder);
			}
			// A new listener is set on each bind, so a tap uses the comment id of the item
			// currently bound.
			holder.ll_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CommentDetailActivity.launchActivity(ctx, item.commentid);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView im_headimg;
		TextView tv_writer;
		TextView tv_commentwho;
		TextView tv_time;
		TextView tv_content;
		TextView tv_replywho_name;
		TextView tv_replycontent;
		TextView tv_replywho_time;
		LinearLayout ll_item;
	}

	/**
	 * This asks for page 1 with up to 100 replies and shows only the first. The response fills the
	 * holder only while it still shows the reply it was bound to when the request started.
	 */
	private void initReplyListData(String toreplyid, final ViewHolder holder) {
		// Read at request time, this is the item getView tagged just before; the check below
		// compares by identity, not equality.
		final Object shown = holder.tv_replycontent.getTag();
		CommentReplyListRequest commentReplyListRequest = new CommentReplyListRequest();
		commentReplyListRequest.getReplyCommentsByToreplyId(toreplyid, 1, 100,
				new CommentReplyListRequest.ReplyCommentsListener() {

					@Override
					public void onSuccess(int code, String message,
							int datacount, int totalpage,
							List<ReplyComment> datas) {

						// Empty or missing data shows a toast whether or not the row still shows
						// this reply.
						if (datas == null || datas.isEmpty()) {
							ToolUtil.Toast(ctx, "获取回复失败！");
						} else if (holder.tv_replycontent.getTag() == shown) {
							holder.tv_replycontent.setText(datas.get(0).message);
							holder.tv_replywho_time
									.setText(datas.get(0).addtime);
						}

					}

					@Override
					public void onFailure(int code, String message) {
						// Failures show the request's message as a toast, with no row check.
						ToolUtil.Toast(ctx, message);
					}
				});
	}

	/**
	 * A request of its own per row. As with replies, the response fills the holder only while it
	 * still shows the reply it was bound to at request time.
	 */
	public void getCommentDetail(String commentId, final ViewHolder holder) {
		// Same identity snapshot as in initReplyListData, taken before the request starts.
		final Object shown = holder.tv_replycontent.getTag();
		CommentDetailRequest commentDetailRequest = new CommentDetailRequest();
		commentDetailRequest.getCommentDetail(commentId,
				new CommentDetailRequest.ChangeMessageListener() {

					@Override
					public void success(int statusCode, Comment comment) {
						// A null comment shows a toast whether or not the row was rebound.
						if (comment == null) {
							ToolUtil.Toast(ctx, "获取评论详情失败！");
						} else if (holder.tv_replycontent.getTag() == shown) {
							holder.tv_replycontent.setText(comment.getMessage());
							holder.tv_replywho_time.setText(comment
									.getAddtime());
						}
					}

					@Override
					public void fail(int statusCode, String statusMsg) {
						// Failures show the status message as a toast.
						ToolUtil.Toast(ctx, statusMsg);
					}
				});
	}

}
