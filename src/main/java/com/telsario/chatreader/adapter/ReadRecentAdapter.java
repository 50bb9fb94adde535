/*
 * Shows recently read books with cover, title, author, reading progress and read time. When a book
 * has no progress text, getView works it out from the user's shelf record and stores it with
 * setReading, so later binds of the same book skip that lookup. addData appends, update replaces
 * the held list, and getList returns that same list object.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReadRecentAdapter extends BaseAdapter {

	private List<BookInfo> books = new ArrayList<BookInfo>();

	private Context ctx;

	public ReadRecentAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void addData(List<BookInfo> datas) {
		// A list set to null through update is replaced with an empty one before appending.
		if (books == null) {
			books = new ArrayList<BookInfo>();
		}
		books.addAll(datas);
		notifyDataSetChanged();
	}

	public void update(List<BookInfo> list) {
		this.books = list;
		notifyDataSetChanged();
	}

	public List<BookInfo> getList() {
		return books;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public BookInfo getItem(int position) {
		// An out-of-range position returns null instead of throwing; getView then leaves the
		// recycled row's old content in place.
		if (books != null && books.size() > 0 && position < books.size()) {
			return books.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The shared loader instance is fetched and given a default configuration before each
		// bind's displayImage call.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.readrecent_list_item, null);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvProgress = (TextView) convertView
					.findViewById(R.id.tvProgress);
			holder.tvUpdateTime = (TextView) convertView
					.findViewById(R.id.tvUpdateTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookInfo bookInfo = getItem(position);
		if (bookInfo != null) {
			String reading = bookInfo.reading;
			if (StringUtil.isBlank(reading)) {// 从书架记录计算阅读进度
				BookInfo b = BookShelfDao.getInstance(ctx).getBookRecordByBid(
						String.valueOf(ChatReaderApplication.userInfo.id),
						bookInfo.id);
				if (b != null) {
					// The chapter code is counted from zero, so 1 is added to count the current
					// chapter as read; a non-numeric code makes parseInt throw.
					int ccode = Integer.parseInt(b.getChapterCode()) + 1;
					// Example: chapter code "4" and total "20" give 5 / 20 = 0.25, which prints as
					// "25.0%".
					float fPercent = (float) (ccode * 1.0 / Float.parseFloat(b
							.getChaptertotal()));
					// "#0.0" gives one decimal place and at least one integer digit, so 0.05 of a
					// book prints as "5.0%".
					DecimalFormat df = new DecimalFormat("#0.0");
					bookInfo.setReading(df.format(fPercent * 100) + "%");
				}
			}
			// book_default is passed for all three image options, so the cover slot shows it
			// whenever no cover image is shown.
			imageLoader.displayImage(bookInfo.large_cover, holder.ivCover,
					ImageTools.getFadeOptions(R.drawable.book_default, R.drawable.book_default, R.drawable.book_default));
			holder.tvTitle.setText(bookInfo.getTitle());
			holder.tvAuthor.setText(bookInfo.getAuthor());
			// If no shelf record was found and reading was blank, the label shows whatever
			// getReading returns unchanged.
			holder.tvProgress.setText("阅读进度:" + bookInfo.getReading());

			holder.tvUpdateTime.setText(bookInfo.getReadtime());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivCover;
		TextView tvAuthor;
		TextView tvTitle;
		TextView tvProgress;
		TextView tvUpdateTime;
	}

}
