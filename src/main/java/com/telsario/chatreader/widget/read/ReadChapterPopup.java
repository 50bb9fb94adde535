/*
 * Shows a book's chapter list in a focusable popup nine tenths of the screen wide, and reports the
 * tapped chapter through ReadChapterInterface. The constructor inflates the layout, wires the
 * list, sort and go buttons, marks the current chapter in the adapter, and fetches the list with
 * that chapter selected. Each fetch reads the shared pageIndex and sort fields: page 1 replaces
 * the adapter data and later pages append to it. A scroll listener keeps the go button's label,
 * icon and tag pointing to the top or bottom, and tapping that button jumps the list to wherever
 * its tag says.
 */
package com.telsario.chatreader.widget.read;

import com.telsario.chatreader.http.HttpComm;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.ReadChapterListAdapter;
import com.telsario.chatreader.bean.TChapterListData;
import com.telsario.chatreader.http.request.ChapterListRequest;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 章节列表页
 *
 */
public class ReadChapterPopup extends PopupWindow implements AdapterView.OnItemClickListener,
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * These values are sent as the Sort parameter and stored as view tags on the sort and go
	 * buttons, and onClick compares the tags against them.
	 */
	public static String DESC = "desc";
	public static String ASC = "asc";
	public static String TOP = "top";
	public static String BOTTOM = "bottom";
	private Activity mActivity;
	private Context mCxt;
	private View contentView;
	private Drawable descDrawable, ascDrawable, topDrawable, bottomDrawable;
	private ReadChapterInterface chapterPopupInterface = null;
	private ImageView ivBack;
	private TextView tvBookName;
	private XListView xList;
	private TextView tvSort, tvGo;

	private ReadChapterListAdapter mAdapter;

	private String bid;
	private int pageIndex = 1;
	private String sort = ASC;
	private String jump = TOP;
	/**
	 * Holds the first visible position from the previous onScroll call and is used to tell scroll
	 * direction; starting at -1 makes the first mid-list scroll count as moving down.
	 */
	private int mListViewFirstItem = -1;
	private int mScreenY = 0;
	private int screenHeight = 0;

	public ReadChapterPopup(Activity activity, Context context,
			String bookName, String bid, final int currentIndex) {
		super();
		mActivity = activity;
		mCxt = context;
		this.bid = bid;
		ToolUtil.initDisplayMetrics(activity);
		contentView = LayoutInflater.from(activity).inflate(
				R.layout.layout_readmenu_popup, null);

		setContentView(contentView);

		// Width is nine tenths of BaseData.ScreenWidth with integer division, so 1080 gives 972;
		// the height fills the parent.
		setWidth(BaseData.ScreenWidth * 9 / 10);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setFocusable(true);

		descDrawable = mActivity.getResources().getDrawable(
				R.drawable.icon_asc);
		// Bounds are set here because setCompoundDrawables, used in onClick and jump, draws each
		// drawable at its current bounds and shows nothing while they are empty.
		descDrawable.setBounds(0, 0, descDrawable.getIntrinsicWidth(),
				descDrawable.getIntrinsicHeight());
		ascDrawable = mActivity.getResources().getDrawable(
				R.drawable.icon_desc);
		ascDrawable.setBounds(0, 0, ascDrawable.getIntrinsicWidth(),
				ascDrawable.getIntrinsicHeight());
		topDrawable = mActivity.getResources().getDrawable(
				R.drawable.icon_top);
		topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(),
				topDrawable.getIntrinsicHeight());
		bottomDrawable = mActivity.getResources().getDrawable(
				R.drawable.icon_bottom);
		bottomDrawable.setBounds(0, 0, bottomDrawable.getIntrinsicWidth(),
				bottomDrawable.getIntrinsicHeight());

		ivBack = (ImageView) contentView.findViewById(R.id.ivBack);
		tvBookName = (TextView) contentView.findViewById(R.id.tvBookName);
		xList = (XListView) contentView.findViewById(R.id.lvChapters);
		tvSort = (TextView) contentView.findViewById(R.id.tvSort);
		tvGo = (TextView) contentView.findViewById(R.id.tvGo);

		mAdapter = new ReadChapterListAdapter(mActivity, mCxt);
		xList.setAdapter(mAdapter);

		tvBookName.setText(bookName);

		xList.setPullLoadEnable(false);
		xList.setPullRefreshEnable(false);

		xList.setOnItemClickListener(this);
		xList.setXListViewListener(this);
		xList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// When the scroll state changes, the top of the list offers a jump to the bottom
				// and the last screen offers a jump to the top; with 40 rows and 8 on screen, a
				// first position of 32 counts as the end.
				if (view.getFirstVisiblePosition() == 0) {
					jump(false);
				} else if (view.getFirstVisiblePosition() == view.getCount()
						- view.getChildCount()) {
					jump(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Waits until the list has an adapter and laid-out rows, so the positions below
				// mean something.
				if (xList.getAdapter() == null || xList.getChildCount() == 0)
					return;

				if (firstVisibleItem == 0) {
					jump(false);
				} else if (firstVisibleItem == totalItemCount - visibleItemCount) {
					jump(true);
				} else {
					// 停止滚动时的第一条数据，用于判断向上滚动还是向下滚动
					if (!(firstVisibleItem == mListViewFirstItem)) {
						// A larger first position than last time means the list moved toward the
						// end, so the button offers the bottom; a smaller one offers the top.
						if (firstVisibleItem > mListViewFirstItem) {
							// 离开屏幕
							jump(false);
						} else {
							// 进入屏幕
							jump(true);
						}
					}
				}
				// Saved on every call, the ends included, so that the next call compares against
				// it.
				mListViewFirstItem = firstVisibleItem;
			}
		});

		ivBack.setOnClickListener(this);
		tvSort.setOnClickListener(this);
		tvGo.setOnClickListener(this);

		// Marks the reader's current chapter in the adapter before any data arrives.
		mAdapter.checkCurrentChapter(currentIndex);

		initData(currentIndex, true);

	}

	/**
	 * Fetches one page of chapters for bid using the current pageIndex and sort, with a page size
	 * of 10000; currentIndex and isSelected matter only when page 1 succeeds.
	 */
	private void initData(final int currentIndex, final boolean isSelected) {
		RequestParams params = new RequestParams();
		params.put("NovelId", bid);
		params.put("PageSize", 10000);
		params.put("PageIndex", pageIndex);
		params.put("Sort", sort);
		ChapterListRequest.getInstance().get(HttpComm.CHAPTER_LIST_URL, params,
				new ChapterListRequest.ChapterListListener() {

					@Override
					public void success(int code, List<TChapterListData> list,
							int total) {
						// A null or empty result changes nothing and does not stop the load or
						// refresh indicators.
						if (list != null && list.size() > 0) {
							if (pageIndex == 1) {
								mAdapter.update(list);
								if (isSelected) {
									// Offset by one to match onItemClick, which maps list position
									// p to adapter item p - 1; currentIndex 5 selects position 6.
									xList.setSelection(currentIndex + 1);
								}
							} else {
								mAdapter.addData(list);
							}
							xList.stopLoadMore();
							xList.stopRefresh();
						}
					}

					@Override
					public void fail(int errorcode, String msg) {
						ToolUtil.Toast(mCxt, msg);
					}
				});
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the next success replace the adapter data.
		pageIndex = 1;
		initData(0, false);
	}

	@Override
	public void onLoadMore() {
		// Moving to the next page makes its success append through addData.
		pageIndex++;
		initData(0, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			dismiss();
			break;
		case R.id.tvSort:
			// The request uses the order the tag held before this tap, while the tag, label and
			// icon switch to the other order for the next tap; a tag of asc sends asc and leaves
			// the tag as desc.
			sort = tvSort.getTag().toString();
			if (sort.equals(ASC)) {
				tvSort.setTag(DESC);
				tvSort.setText("倒序");
				tvSort.setCompoundDrawables(descDrawable, null, null, null);
			} else {
				tvSort.setTag(ASC);
				tvSort.setText("顺序");
				tvSort.setCompoundDrawables(ascDrawable, null, null, null);
			}
			// Returning to page 1 lets the reordered list replace the old one, with no chapter
			// selected.
			pageIndex = 1;
			initData(0, false);
			break;
		case R.id.tvGo:
			// The tag picks the jump target and then flips; the scroll listener also rewrites it
			// through jump as the list moves.
			jump = tvGo.getTag().toString();
			if (jump.equals(TOP)) {
				xList.setSelection(0);
				tvGo.setTag(BOTTOM);
			} else {
				xList.setSelection(mAdapter.getCount() - 1);
				tvGo.setTag(TOP);
			}
			break;
		}
	}

	/**
	 * True turns the button into a go-to-top control tagged TOP, and false into a go-to-bottom
	 * control tagged BOTTOM, the tag that onClick reads.
	 */
	private void jump(boolean isScrollToUp) {
		if (isScrollToUp) {
			tvGo.setText("到顶部");
			tvGo.setCompoundDrawables(topDrawable, null, null, null);
			tvGo.setTag(TOP);
		} else {
			tvGo.setText("到底部");
			tvGo.setCompoundDrawables(bottomDrawable, null, null, null);
			tvGo.setTag(BOTTOM);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of adapter items, so position 1 opens the first chapter;
		// setChapterPopupInterface must have been called before any item is tapped.
		if (position <= mAdapter.getCount()) {
			TChapterListData data = mAdapter.getItem(position - 1);
			chapterPopupInterface.onItemClick(data);
		}
	}

	public ReadChapterInterface getChapterPopupInterface() {
		return chapterPopupInterface;
	}

	public void setChapterPopupInterface(
			ReadChapterInterface chapterPopupInterface) {
		this.chapterPopupInterface = chapterPopupInterface;
	}

	/**
	 * Returns the view inflated in the constructor.
	 */
	@Override
	public View getContentView() {
		return contentView;
	}

	public ReadChapterListAdapter getmAdapter() {
		return mAdapter;
	}

	public XListView getxList() {
		return xList;
	}

	public interface ReadChapterInterface {
		void onItemClick(TChapterListData data);
	}

}
