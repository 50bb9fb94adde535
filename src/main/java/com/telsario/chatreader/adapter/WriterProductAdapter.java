/*
 * Keeps its own list of BookInfo rows. update swaps in a new result set and addData appends the
 * next page, both copying from the caller's list. getView binds each row through a cached
 * ViewHolder and loads the cover asynchronously through the global ImageLoader.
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
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.utils.ImageTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * List of books (an author's works, search results): cover, title, author and latest chapter.
 * update replaces the rows, addData appends a further page.
 */
public class WriterProductAdapter extends BaseAdapter {

	private List<BookInfo> books = new ArrayList<BookInfo>();
	private Context ctx;
	private LayoutInflater inflater;

	public WriterProductAdapter(Context ctx) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * A null list empties the adapter.
	 */
	public void update(List<BookInfo> list) {
		books.clear();
		if (list != null) {
			books.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * A null list leaves the rows as they are, though the view is still told to refresh.
	 */
	public void addData(List<BookInfo> list) {
		if (list != null) {
			books.addAll(list);
		}
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_pegasus_item, null);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.tvLastChapter = (TextView) convertView.findViewById(R.id.tvLastChapter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookInfo item = getItem(position);
		// The same book_default drawable is passed for all three images getFadeOptions takes, so
		// one placeholder appears whichever state the load is in.
		imageLoader.displayImage(item.large_cover, holder.ivCover, ImageTools.getFadeOptions(
				R.drawable.book_default, R.drawable.book_default, R.drawable.book_default));
		holder.tvTitle.setText(item.title);
		holder.tvAuthor.setText(item.author);
		// Recycled rows keep their old text, so a null chapter name still writes an empty string
		// rather than being skipped.
		holder.tvLastChapter.setText(item.lastchaptername == null ? "" : item.lastchaptername);
		return convertView;
	}

	class ViewHolder {
		ImageView ivCover;
		TextView tvTitle, tvAuthor, tvLastChapter;
	}
}
