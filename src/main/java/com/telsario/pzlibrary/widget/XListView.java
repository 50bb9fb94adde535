/*
 * Adds pull-to-refresh at the top and pull-to-load-more at the bottom of a ListView, both driven
 * from onTouchEvent. Dragging down while row 0 shows grows the header's height, and dragging up at
 * the last row grows the footer content's bottom margin; each drag is divided by OFFSET_RADIO. On
 * release, a pull past its threshold calls the IXListViewListener. One Scroller, stepped in
 * computeScroll, then animates the header or the margin back, and mScrollHeader tells which of the
 * two it drives. Callers end each request with stopRefresh or stopLoadMore.
 */
package com.telsario.pzlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.telsario.pzlibrary.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。头部（xlistview_header）是第 0 行，底部（xlistview_footer）在最后。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Used by both header and footer: NORMAL before the threshold, READY past it (a release will
	 * trigger), LOADING while the listener's request runs.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Finger travel is divided by this, so a 90 px move grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Raw Y of the previous touch event; -1 means no gesture is under way.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Picks what the shared mScroller animates: true for the header height, false for the footer
	 * margin.
	 */
	private boolean mScrollHeader;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Full header height taken from the layout. Pulling past it is the refresh threshold, and a
	 * running refresh rests at this height.
	 */
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	/**
	 * Footer margin that arms load-more: 50 dp in pixels, e.g. 100 px at density 2.0.
	 */
	private int mPullLoadDelta;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mFooterAdded = false;
	/**
	 * Last totalItemCount from onScroll, header and footer rows included, so position
	 * mTotalItemCount - 1 is the footer.
	 */
	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	/**
	 * The header layout is wrapped in an extra LinearLayout at height 0, so its list row starts
	 * collapsed; its visible height is later set through mHeaderContainer's layout params.
	 * Registering this as the real scroll listener lets onScroll record the item count.
	 */
	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// Read from layout params, so the layout must give the content a fixed pixel height;
		// MATCH_PARENT or WRAP_CONTENT would give a negative value here.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// The header row is added as not selectable.
		addHeaderView(header, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mPullLoadDelta = (int) (50 * context.getResources().getDisplayMetrics().density);
		// Load-more starts off: the footer content is gone and the footer is not clickable until
		// setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, on the first call, and before super.setAdapter, where ListView
		// wraps the adapter together with its header and footer views.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// This only hides the content; the flag is what stops onTouchEvent from growing the
		// header.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			// Clears any partial pull, so no blank margin is left under the hidden footer.
			setFooterBottomMargin(0);
			mFooterView.setOnClickListener(null);
			mFooterView.setClickable(false);
		}
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running; otherwise it resets the header state and
		// animates the header back to 0.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			// Leaves the margin alone; resetFooterHeight already ran when the finger lifted.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Stores the caller's listener without installing it, because this view stays the real
	 * listener and forwards both callbacks.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Clamped at 0, so upward drags can close the header but never give it a negative height.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Skipping repeated states keeps the arrow from restarting its turn on every move event.
		if (state == mHeaderState) {
			return;
		}
		mHeaderArrow.clearAnimation();
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				rotateArrow(0, 180);
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			} else {
				// The arrow turns back only when leaving READY; clearAnimation above already
				// resets it when leaving LOADING.
				if (mHeaderState == STATE_READY) {
					rotateArrow(180, 0);
				}
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mHeaderState = state;
	}

	private void rotateArrow(float from, float to) {
		RotateAnimation anim = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(180);
		// Holds the arrow at its end angle after the 180 ms turn, until clearAnimation removes it.
		anim.setFillAfter(true);
		mHeaderArrow.startAnimation(anim);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private void updateHeaderHeight(float delta) {
		// Adds the scaled drag to the current height; e.g. height 80 with a 60 px header gives
		// READY. setSelection(0) keeps the growing header pinned at the top.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Nothing to animate when the header is closed, or when a refresh is running and the
		// header is not pulled past its full height.
		if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
			return;
		}
		// A running refresh settles at the full header height, otherwise the header closes; e.g.
		// height 150, header 100 and refreshing scrolls by -50.
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		mScrollHeader = true;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// The delta comes in already negated, so an upward drag grows the margin; the state
		// changes only while load-more is on and idle.
		int margin = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(margin > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(margin);
	}

	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		if (margin > 0) {
			mScrollHeader = false;
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * Reached on a release past the footer threshold or on a footer click; the mPullLoading guard
	 * stops a second onLoadMore while one is pending.
	 */
	private void startLoadMore() {
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the gesture's DOWN never reached this method, the first event seen starts it.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move when row 0 shows and the header is open or the finger
			// moves down, so an open header also takes upward moves until it closes.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Taken only when the footer row is the last visible one; the negated delta makes
				// upward drags positive.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// UP, CANCEL and any other action end the gesture.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release with the header pulled past its full height starts one refresh; the
				// flag blocks another until stopRefresh.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				if (mEnablePullLoad && getFooterBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list still handles the event as usual; the pulls only add header height or footer
		// margin.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the scroller's current Y to the part named by mScrollHeader and asks
		// for another frame until the scroll ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollHeader) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Recorded before forwarding, so the touch code can tell when the footer row is visible.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called from onTouchEvent on release past the header threshold; stopRefresh ends it.
		 */
		public void onRefresh();

		/**
		 * Called on release past the footer threshold or on a footer click; stopLoadMore ends it.
		 */
		public void onLoadMore();
	}
}
