/*
 * Lists recommended books as rows with a cover, title, author, hit count and comment count. The
 * list comes from the constructor, setData or addData. getView loads each cover through the shared
 * ImageLoader. It crops the cover in a callback, so it checks that the row still shows the same
 * book before setting the image.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.Recomment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class CommunityListAdapter extends BaseAdapter {
	private int heigh = 100;
	private Context mContext;
	private List<Recomment> datalist;
	public CommunityListAdapter(Context ctx,List<Recomment> datalist){
		this.mContext = ctx;
		this.datalist = datalist;
	}
	
	public void setData(List<Recomment> datalist){
		this.datalist = datalist;
		notifyDataSetChanged();
	}
	
	public void addData(List<Recomment> datas){
		if(datalist == null){
			datalist = new ArrayList<Recomment>();
		}
		datalist.addAll(datas);
		notifyDataSetChanged();
	}
	/**
	 * Overrides BaseAdapter so that a null list also counts as empty.
	 */
	public boolean isEmpty(){
		return datalist == null || datalist.size() <= 0;
	}
	@Override
	public int getCount() {
		return datalist == null ? 0 : datalist.size();
	}

	@Override
	public Recomment getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			convertView  = LayoutInflater.from(mContext).inflate(R.layout.community_list_item, null);
			vh = new ViewHolder();
			vh.ivCovert = (ImageView)convertView.findViewById(R.id.ivCover);
			vh.tvBookName = (TextView)convertView.findViewById(R.id.tvBookName);
			vh.tvAuthor = (TextView)convertView.findViewById(R.id.tvCount);
			vh.tvAuthorName = (TextView)convertView.findViewById(R.id.tvAuthorName);
			vh.tvCommentCount = (TextView) convertView.findViewById(R.id.tvCommentCount);
			heigh = vh.ivCovert.getLayoutParams().height;
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		final Recomment recomment = datalist.get(position);
		// A final copy, so the anonymous loader listener can reach the row's views. The tag marks
		// the book the row shows now, so a late load for a recycled row's previous book is dropped.
		final ViewHolder holder = vh;
		holder.ivCovert.setTag(recomment);
		// Uses loadImage, not displayImage, so the listener itself crops the bitmap and sets it on
		// the view.
		ImageLoader.getInstance().loadImage(recomment.large_cover, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// A failure for a book this row no longer shows is ignored; otherwise the default
				// cover is set.
				if(holder.ivCovert.getTag() == recomment)
					holder.ivCovert.setImageResource(R.drawable.community_defualt);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if(holder.ivCovert.getTag() != recomment){
					return;
				}
				if(loadedImage == null){
					holder.ivCovert.setImageResource(R.drawable.community_defualt);
				}else{
					// Crop the top of the cover to the view's aspect ratio, never beyond the bitmap
					int bmHeight = (int)((float)(loadedImage.getWidth() * holder.ivCovert.getLayoutParams().height )/ holder.ivCovert.getLayoutParams().width);
					bmHeight = Math.min(bmHeight, loadedImage.getHeight());
					Bitmap bm =Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), bmHeight);
					holder.ivCovert.setImageBitmap(bm);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		vh.tvBookName.setText(recomment.title);
		// The empty-string prefix turns the number into text; the hit count goes into the view
		// with id tvCount.
		vh.tvAuthor.setText(""+recomment.hits);
		vh.tvAuthorName.setText(recomment.author);
		vh.tvCommentCount.setText(""+recomment.comment_count);
		return convertView;
	}
	class ViewHolder{
		ImageView ivCovert;// 封面
		TextView tvBookName, tvAuthorName, tvAuthor, tvCommentCount;
	} 
}
