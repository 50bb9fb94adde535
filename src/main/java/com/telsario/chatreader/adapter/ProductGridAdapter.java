/*
 * Displays books as grid cells with the same row layout as the bookshelf, showing cover, title and
 * a status badge while keeping progress and the check overlay hidden. The contents are replaced
 * wholesale through update, and no click handling or selection is attached to the cells.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.BookInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductGridAdapter extends BaseAdapter {
	private List<BookInfo> books = new ArrayList<BookInfo>();
	private Context ctx;
	private LayoutInflater inflater;
	private Map<Integer,Boolean> map = new ArrayMap<Integer,Boolean>();

	public ProductGridAdapter(Context ctx) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
	}
	
	/**
	 * A null list is ignored. The previously held list is cleared before the caller's list is
	 * taken by reference, so a list passed in by an earlier call is emptied.
	 */
	public void update(List<BookInfo> list){
		if(list != null){
			books.clear();
			books = list;
			notifyDataSetChanged();
		}
	}
	
	public List<BookInfo> getList(){
		return books;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public BookInfo getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Runs on every bind. Universal Image Loader keeps the first configuration it receives and
		// ignores later init calls.
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		BookInfo item = getItem(position);
		// Child views are looked up once per inflated row and cached in the tag. A recycled row
		// reuses that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.bookshell_item, null);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.ivNew = (ImageView) convertView.findViewById(R.id.ivNew);
			holder.ivCoverbg = (ImageView) convertView
					.findViewById(R.id.ivCoverbg);
			holder.ivCoverEdit = (ImageView) convertView
					.findViewById(R.id.ivCoverEdit);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.progress = (TextView) convertView
					.findViewById(R.id.progress);
			holder.rlBookItem = (RelativeLayout) convertView
					.findViewById(R.id.rlBookItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (null != item) {
			// No display options are passed, so the loader's defaults apply, with no placeholder
			// image.
			imageLoader.displayImage(item.large_cover,
					holder.ivCover);
			// Progress and check are hidden on every bind, so a recycled row can never show them.
			holder.progress.setVisibility(View.GONE);
			holder.ivCheck.setVisibility(View.GONE);
			holder.tvName.setText(item.title);
			// The badge is picked by the first matching status substring, checked in order, with
			// only two markers here. Any other status gets a transparent colour. updatestatus must
			// be non-null.
			if (item.updatestatus.contains("连载")) {
				holder.ivNew.setImageResource(R.drawable.lianzai_tag);
			} else if (item.updatestatus.contains("完结")) {
				holder.ivNew.setImageResource(R.drawable.cmplete_tag);
			} else {
				holder.ivNew.setImageResource(R.color.trans);
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivCover, ivNew, ivCoverbg, ivCoverEdit, ivCheck;
		TextView tvName, progress;
		RelativeLayout rlBookItem;
	}
}
