/*
 * Backs a grid of bookshelf books whose behaviour depends on the tag given at construction: with
 * MINE each cell shows reading progress and selection overlays, otherwise the author. In edit mode
 * a tap toggles selection, which is tracked twice, per position in map and per book id in ids. The
 * selected ids drive the bulk actions: move to top, delete locally and on the server, and share
 * through QQ or Weibo with parameters built by initShare. Outside edit mode a tap opens a reading,
 * search-result or detail screen and clears the book's update marker from the application-wide
 * lists. After moving to top or deleting, the list is reloaded from BookShelfDao.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.BookDetailActivity;
import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.activity.NovelReadOnlineActivity;
import com.telsario.chatreader.activity.SearchResultActivity;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.BookmarkAddRequest;
import com.telsario.chatreader.http.request.BookmarkDeleteRequest;
import com.telsario.chatreader.third.ThirdShare;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MyGridViewAdapter extends BaseAdapter {

	public static final String TAG = "MyGridViewAdapter";
	/**
	 * Values for mtag. Only MINE is ever compared against, so any other value gets the non-owner
	 * behaviour.
	 */
	public static final String MINE = "mine";
	public static final String OTHER = "other";
	/**
	 * Backing list. update replaces it with the caller's list by reference, and addData appends to
	 * whichever list is held at the time.
	 */
	private List<BookInfo> books = new ArrayList<BookInfo>();
	private Context ctx;
	private LayoutInflater inflater;
	private BookShelfDao bookShelfDao;
	/**
	 * Set only through setIsEdit. It decides whether a tap toggles selection or opens the book.
	 */
	private boolean isEdit = false;
	/**
	 * Selection state keyed by position. getView treats a position as checked only when its entry
	 * is TRUE, so a missing entry renders unchecked.
	 */
	private ConcurrentHashMap<Integer, Boolean> map = new ConcurrentHashMap<Integer, Boolean>();
	/**
	 * Ids of the selected books in tap order, read by initShare, bookToTop and delete and exposed
	 * through getIds. Each selecting tap adds one entry, and each deselection removes one
	 * occurrence.
	 */
	private List<String> ids = new ArrayList<String>();
	/**
	 * Share parameters from the latest successful initShare. The field stays null until a book has
	 * been selected, and both share methods pass it unchanged.
	 */
	private Platform.ShareParams sparam;
	private BookmarkAddRequest addRequest;
	private String mtag;

	/**
	 * ShareSDK is initialised here so the platforms fetched in shareByQQ and shareByWeiBo are
	 * available. The DAO singleton is fetched once and reused by the bulk actions.
	 */
	public MyGridViewAdapter(Context ctx, String mtag) {
		this.ctx = ctx;
		this.mtag = mtag;
		ShareSDK.initSDK(ctx);
		inflater = LayoutInflater.from(ctx);
		bookShelfDao = BookShelfDao.getInstance(ctx);
	}

	public List<String> getIds() {
		return ids;
	}

	public List<BookInfo> getBooks() {
		return books;
	}

	/**
	 * Appends and redraws. Unlike update it adds no map entries, so the new positions render
	 * unchecked.
	 */
	public void addData(List<BookInfo> list) {
		if (books == null) {
			books = new ArrayList<BookInfo>();
		}
		books.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * A null list is ignored. Each position of the new list is marked unchecked, but ids is left
	 * alone, so callers wanting a fresh selection clear it first, as bookToTop does.
	 */
	public void update(List<BookInfo> list) {
		if (list != null) {
			books = list;
			for (int i = 0; i < books.size(); i++) {
				map.put(i, false);
			}
			notifyDataSetChanged();
		}
	}

	public BookShelfDao getBookShelDao() {
		return bookShelfDao;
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
		
		// Runs on every bind with a default configuration. Universal Image Loader keeps its first
		// configuration and ignores later init calls.
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		final BookInfo item = getItem(position);
		// A new row has its children looked up once and cached in the view tag. A recycled row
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
			String reading = item.reading;
			// With no stored reading text, progress is derived from the local reading record. The
			// chapter code is zero-based, so one is added before dividing by the total. For
			// example, code 4 of 20 chapters gives 5/20 = 0.25, shown as 25.0%. The value is
			// written back into item, so later binds skip the lookup. Both fields must parse as
			// numbers, or parsing throws.
			if (StringUtil.isBlank(reading)) {
				BookInfo b = BookShelfDao.getInstance(ctx)
						.getBookRecordByBid(
								String.valueOf(ChatReaderApplication.userInfo.id), item.id);
				if (null != b) {
					int ccode = Integer.parseInt(b.getChapterCode()) + 1;
					float fPercent = (float) (ccode * 1.0 / Float.parseFloat(b
							.getChaptertotal()));
					DecimalFormat df = new DecimalFormat("#0.0");
					item.setReading(df.format(fPercent * 100.0f) + "%");
				}
			}
			// Own shelf shows the progress label, and other lists show the author instead.
			if (StringUtil.isNotBlank(mtag) && mtag.equals(MINE)) {
				holder.progress.setText("已读"+item.getReading());
			} else {
				holder.progress.setText(item.author);
			}
			// 加载图片
			imageLoader.displayImage(item.large_cover, holder.ivCover,
					ImageTools.getFadeOptions(R.drawable.book_default,
							R.drawable.book_default, R.drawable.book_default));
			holder.tvName.setText(item.title);
			// The badge comes from the first status substring that matches, checked in order. No
			// match clears it with a transparent colour. updatestatus must be non-null.
			if (item.updatestatus.contains("连载")) {
				holder.ivNew.setImageResource(R.drawable.lianzai_tag);
			} else if (item.updatestatus.contains("完结")) {
				holder.ivNew.setImageResource(R.drawable.cmplete_tag);
			} else if(item.updatestatus.contains("更新")){
				holder.ivNew.setImageResource(R.drawable.update_tag);
			} else {
				holder.ivNew.setImageResource(R.color.trans);
			}
			// A book listed in the application-wide updateNovelids always shows the update badge,
			// whatever its status text.
			if(ChatReaderApplication.updateNovelids != null
				&& ChatReaderApplication.updateNovelids.size()>0){
				if( ChatReaderApplication.updateNovelids.contains(item.id))
				holder.ivNew.setImageResource(R.drawable.update_tag);
			}
		}
		final ViewHolder clickHolder = holder;
		// bid is read outside the null check above, so item must be non-null by this point.
		final String bid = item.getId();
		// Overlays are restored from map on each bind because rows are recycled, and a reused row
		// would otherwise keep another position's overlay. mtag must be non-null here, unlike the
		// blank check used above.
		if (mtag.equals(MINE)) {
			if (Boolean.TRUE.equals(map.get(position))) {
				holder.ivCheck.setVisibility(View.VISIBLE);
				holder.ivCoverEdit.setVisibility(View.VISIBLE);
			} else {
				holder.ivCheck.setVisibility(View.GONE);
				holder.ivCoverEdit.setVisibility(View.GONE);
			}
		} else {
			holder.ivCheck.setVisibility(View.GONE);
			holder.ivCoverEdit.setVisibility(View.GONE);
		}

		holder.rlBookItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In edit mode a tap toggles selection and keeps map, ids and the check overlay in
				// step. Share parameters are rebuilt from the book just selected, so the last
				// selection wins; a deselection rebuilds them from a book still selected.
				if (isEdit) {
					// The check overlay's visibility serves as the toggle state, and the bind code
					// keeps it equal to map.
					int checkVisiable = clickHolder.ivCheck.getVisibility();
					if (checkVisiable == View.GONE) {
						clickHolder.ivCheck.setVisibility(View.VISIBLE);
						map.put(position, true);
						clickHolder.ivCoverEdit.setVisibility(View.VISIBLE);
						setIds(true, bid);
						initShare(item);
					} else {
						clickHolder.ivCheck.setVisibility(View.GONE);
						map.put(position, false);
						clickHolder.ivCoverEdit.setVisibility(View.GONE);
						setIds(false, bid);
						// Books are walked in list order, so the selected book that comes last in
						// books is the one that ends up in sparam.
						for (BookInfo b : books) {
							if (ids.contains(b.id))
								initShare(b);
						}
					}
				} else {
					// Outside edit mode the row's overlays are hidden and its id is dropped from
					// the selection before navigating.
					clickHolder.ivCheck.setVisibility(View.GONE);
					clickHolder.ivCoverEdit.setVisibility(View.GONE);
					setIds(false, bid);
					if (StringUtil.isNotBlank(mtag) && mtag.equals(MINE)) {
						// A searchType of "1" sends the book to the search-result screen by URL:
						// readUrl on the own shelf, detailUrl elsewhere.
						if (StringUtil.isNotBlank(item.searchType)
								&& "1".equals(item.searchType)) {
							SearchResultActivity.LauncherActivity(ctx, "",
									item.readUrl, item.id);
						} else {
							NovelReadOnlineActivity.LauncherActivity(ctx, bid,
									0, item, "book_detail");
						}
					} else {
						if (StringUtil.isNotBlank(item.searchType)
								&& "1".equals(item.searchType)) {
							SearchResultActivity.LauncherActivity(ctx, "",
									item.detailUrl, item.id);
						} else {
							BookDetailActivity.LauncherActivity(ctx, bid);
						}
					}
					// Opening a book removes its pending-update entries. Once the last one is
					// gone, a BOOK_UPDATE broadcast with isSelected false is sent. The grid then
					// redraws so the update badge goes away.
					if( ChatReaderApplication.updateNovelids != null
						&& ChatReaderApplication.updateNovelids.size()>0){
							if( ChatReaderApplication.updateNovelids.contains(bid)){
								ChatReaderApplication.updateNovelids.remove(bid);
								ChatReaderApplication.updateChapterCounts.remove(bid);
							
								if( ChatReaderApplication.updateNovelids == null 
										|| ChatReaderApplication.updateNovelids.isEmpty()	
										|| ChatReaderApplication.updateNovelids.size()==0){
									Intent intent = new Intent(HomeActivity.BOOK_UPDATE);
									intent.putExtra("isSelected",false);
									ctx.sendBroadcast(intent);	
								}
								notifyDataSetChanged();
							}
					}

				}
			}
		});
		// A long press always opens the detail page. Returning true consumes it, so the touch is
		// not also delivered as a click.
		holder.rlBookItem.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The row is fetched with getItem(position) at press time, so position must still
				// be in range for the list held then.
				if (StringUtil.isNotBlank(getItem(position).searchType) && "1".equals(getItem(position).searchType)) {
					SearchResultActivity.LauncherActivity(ctx, "",
							getItem(position).detailUrl, item.id);
				} else {
					BookDetailActivity.LauncherActivity(ctx, getItem(position).id);
				}
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Adding does not check for duplicates. Removing drops the first occurrence and does nothing
	 * when ids is empty.
	 */
	private void setIds(boolean isAdd, String id) {
		if (isAdd) {
			ids.add(id);
		} else {
			if (null != ids && ids.size() > 0) {
				ids.remove(id);
			}
		}
	}

	class ViewHolder {
		ImageView ivCover, ivNew, ivCoverbg, ivCoverEdit, ivCheck;
		TextView tvName, progress;
		RelativeLayout rlBookItem;
	}

	/**
	 * The listener's callbacks are empty, so a share result gives no feedback here. The same holds
	 * for Weibo.
	 */
	public void shareByQQ() {
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		ThirdShare.getInstance().share(qq, sparam,
				new MyThirdShareListener());
	}

	public void shareByWeiBo() {
		// Sina
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		ThirdShare.getInstance().share(weibo, sparam,
				new MyThirdShareListener());
	}

	/**
	 * Builds webpage share parameters from one book, cutting the description to its first 140
	 * characters. For example, a 200-character text keeps characters 0 to 139. With ids empty,
	 * nothing is built, a toast is shown, and sparam keeps its previous value.
	 */
	public void initShare(BookInfo item) {
		if (null != ids && ids.size() > 0) {
			sparam = new Platform.ShareParams();
			sparam.setTitle(item.title);
			sparam.setTitleUrl("http://share.example/");
			String desc = item.shortdesc;
			if (StringUtil.isNotBlank(desc) && desc.length() > 140) {
				desc = desc.substring(0, 140);
			}
			sparam.setText(desc);
			sparam.setImageUrl(item.large_cover);
			sparam.setSite(ctx.getString(R.string.app_name));
			sparam.setSiteUrl("http://share.example/");
			sparam.setShareType(Platform.SHARE_WEBPAGE);
		} else {
			ToolUtil.Toast(ctx, "您还没有选中一本书！");
		}
	}

	public class MyThirdShareListener implements ThirdShare.ThirdShareListener {

		@Override
		public void cancel(String msg, int action) {
		}

		@Override
		public void fail(Throwable t, int action) {

		}

		@Override
		public void share(HashMap<String, Object> res, int action) {

		}

	}

	/**
	 * Only switches how taps behave. It leaves map and ids as they are; setAllUnCheck resets
	 * those.
	 */
	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * Marks every known position unchecked, empties ids and redraws so the overlays hide. ids is
	 * cleared inside the loop, so when map has no keys it stays as it is.
	 */
	public void setAllUnCheck() {
		Set<Integer> keys = map.keySet();
		for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
			Integer key = iterator.next();
			map.put(key, false);
			ids.clear();
		}
		this.notifyDataSetChanged();
	}

	// 置顶
	public void bookToTop(final String userId) {
		if (null != ids && ids.size() > 0) {
			for (int i = 0; i < ids.size(); i++) {
				bookShelfDao.toTop(ids.get(i),userId);
			}
			ids.clear();
			List<BookInfo> list = bookShelfDao.getAllBook(userId, 0);
			update(list);
			sendBookChangeRecevicer();
		} else {
			ToolUtil.Toast(ctx, "您还没有选中一本书！");
		}
	}

	public void sendBookChangeRecevicer() {
		Intent intent = new Intent();
		intent.setAction(MineFragment.BOOKSHELF_CHANGE);
		ctx.sendBroadcast(intent);
	}

	/**
	 * Deletes each selected book locally and copies its id into two lists: one for the server
	 * request and one turned into the array broadcast after the server succeeds. The selection is
	 * emptied and the shelf reloaded at once, without waiting for the server reply.
	 */
	public void delete(final String userId) {
		List<String> removeIds = null;
		final ArrayList<String> removeId = new ArrayList<String>();
		if (null != ids && ids.size() > 0) {
			removeIds = new ArrayList<String>();
			for (int i = 0; i < ids.size(); i++) {
				bookShelfDao.delete(ids.get(i),userId);
				removeIds.add(ids.get(i));
				removeId.add(ids.get(i));
			}
			for (String r : removeId) {
				ids.remove(r);
			}
			String[] strs = removeId
					.toArray(new String[removeId.size()]);
			deleteBookInService(removeIds, strs);
			ids.removeAll(removeIds);
			update(bookShelfDao.getAllBook(userId, 0));
		} else {
			ToolUtil.Toast(ctx, "您还没有选中一本书！");
		}
	}

	public void sendBookshelfChangeRecevier(String[] strs) {
		BroadcastComm.sendBookshelfChangeBroadCast(ctx, strs, -1,
				MyGridViewAdapter.class.getSimpleName());
	}

	/**
	 * Builds one map per id under the key novelid. An id that does not parse is logged and still
	 * sent as an empty map. On success the server message is toasted and the ids are broadcast; on
	 * failure only the toast is shown.
	 */
	private void deleteBookInService(List<String> bids, final String[] strs) {
		List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
		for (String id : bids) {
			Map<String, Integer> map = new ArrayMap<String, Integer>();
			try {
				map.put("novelid", Integer.parseInt(id));
			} catch (Exception e) {
				Log.e("syl", "id not integer");
			}
			list.add(map);
		}
		BookmarkDeleteRequest.getInstance().batchDelete(list,
				new BookmarkDeleteRequest.BookmarkDeleteListener() {
					@Override
					public void success(int statusCode, String statusMsg) {
						ToolUtil.Toast(ctx, statusMsg);
						sendBookshelfChangeRecevier(strs);
					}

					@Override
					public void fail(int statusCode, String statusMsg) {
						ToolUtil.Toast(ctx, statusMsg);
					}
				});
	}

	/**
	 * Stamps the book with the logged-in user, writes the book and its reading record locally,
	 * then requests a server bookmark. getId must parse as an int, or the call throws after the
	 * local writes.
	 */
	public void insertBookToShelf(BookInfo b) {
		b.userId = String.valueOf(ChatReaderApplication.userInfo.id);
		b.userName = ChatReaderApplication.userInfo.username;
		bookShelfDao.insertOrUpdateBook(b);
		bookShelfDao.insertOrUpdateBookRecord(b);
		addRequest = BookmarkAddRequest.getInstance();
		addRequest.addBookmark(Integer.parseInt(b.getId()), 0, 0, 0,
				new BookmarkAddRequest.BookmarkAddListener() {
					@Override
					public void success(int statusCode, String statusMsg) {
						ToolUtil.Toast(ctx, statusMsg);
					}

					@Override
					public void fail(int statusCode, String statusMsg) {
						ToolUtil.Toast(ctx, statusMsg);
					}
				});
	}
}
