/*
 * Lists one author's comments as activity-feed rows. The AuthorInfo given to the constructor
 * supplies the avatar and nickname for every row. Each comment supplies the cover, the novel and
 * author names, the message and the time. Tapping the cover opens the book's detail screen by
 * novel id, and tapping the row opens the comment's detail screen by comment id. Data comes in
 * through addData or update.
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
import com.telsario.chatreader.activity.BookDetailActivity;
import com.telsario.chatreader.activity.CommentDetailActivity;
import com.telsario.chatreader.bean.AuthorInfo;
import com.telsario.chatreader.bean.Comment;
import com.telsario.chatreader.utils.ImageTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class DongTaiAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Comment> comments = new ArrayList<Comment>();
	private Context ctx;
	private AuthorInfo authorInfo;

	public DongTaiAdapter(Context ctx,AuthorInfo authorInfo) {
		this.ctx = ctx;
		this.authorInfo = authorInfo;
		this.inflater = LayoutInflater.from(ctx);
	}

	public void addData(List<Comment> datas) {
		if(comments == null){
			comments = new ArrayList<Comment>();
		}
		comments.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * Null is ignored. The current list is cleared before the new one replaces it, so a caller
	 * still holding the old list sees it emptied.
	 */
	public void update(List<Comment> list) {
		if(list != null){
			this.comments.clear();
			this.comments = list;		
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		ImageView im_headimg, ivCover, ivCoverbg;
		TextView tv_writer, tv_content, tv_commentwho,tv_time,tv_bookname,tv_bookwriter;
		LinearLayout ll_item;
	}

	public int getCount() {
		return this.comments.size();
	}

	public Comment getItem(int position) {
		return comments.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Runs on every bind, so the shared loader has a configuration before displayImage is
		// called below.
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));

		ViewHolder holder;
		final Comment comment;
		comment = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mydongtai_layout_item,null);
			holder.im_headimg = (ImageView) convertView
					.findViewById(R.id.im_headimg);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.ivCoverbg = (ImageView) convertView.findViewById(R.id.ivCoverbg);
			holder.tv_writer = (TextView) convertView.findViewById(R.id.tv_writer);
			holder.tv_commentwho = (TextView) convertView.findViewById(R.id.tv_commentwho);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
			holder.tv_bookwriter = (TextView) convertView.findViewById(R.id.tv_bookwriter);
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When the item is null, nothing is rebound, and the row keeps what a recycled view last
		// showed.
		if (comment != null) {
			// Without AuthorInfo, the avatar and nickname get empty values, and the rest of the
			// row is still filled.
			ImageTools.setHeadImage(holder.im_headimg, authorInfo != null ? authorInfo.icon : "");
			imageLoader.displayImage(comment.getLarge_cover(), holder.ivCover);
			holder.tv_writer.setText(authorInfo != null ? authorInfo.nickname : "");
			holder.tv_commentwho.setText("评论了"+"《"+comment.getNovelname()+"》");
			holder.tv_content.setText(comment.getMessage());
			holder.tv_bookname.setText(comment.getNovelname());
			holder.tv_bookwriter.setText(comment.getAuthor());
			holder.tv_time.setText(comment.getAddtime());
			// Both listeners are built on every bind, so each captures this row's comment, not the
			// one the recycled view showed before.
			holder.ivCover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					BookDetailActivity.LauncherActivity(ctx, comment.getNovelid());					
				}
			});
			holder.ll_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {					
					CommentDetailActivity.launchActivity(ctx, comment.getId());
				}
			});
		}
		return convertView;
	}
}
