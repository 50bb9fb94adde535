/*
 * Subclasses supply the inner view and report when it is scrolled to its top or bottom; this class
 * stacks header, inner view and footer and decides when a drag is a pull. onInterceptTouchEvent
 * claims the gesture once it passes the touch slop at a ready edge, after which onTouchEvent
 * updates the header or footer label and, on release past the threshold, enters the refreshing
 * state and calls the listener. While refreshing, every touch goes to the inner view until
 * onRefreshComplete clears the flag. getLoadingLayoutProxy lets callers restyle the labels.
 */
package com.telsario.chatreader.widget.pullgridview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical LinearLayout holding the refreshable view between a header and a footer label. A
 * pull down at the top (and, in Mode.BOTH, a pull up at the bottom) further than the threshold
 * shows the refreshing label and calls the listener; onRefreshComplete hides the label again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private LoadingLayout mHeader;
	private LoadingLayout mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	/**
	 * Set on a release past the threshold and cleared only by onRefreshComplete; while true
	 * neither touch method claims events, so no second refresh can start.
	 */
	private boolean mRefreshing;
	private boolean mBeingDragged;
	/**
	 * Direction of the current drag, fixed when it is claimed: true uses the header and
	 * onPullDownToRefresh, false the footer and onPullUpToRefresh.
	 */
	private boolean mPullingDown;
	/**
	 * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; both the slop test and the release
	 * distance are measured from it.
	 */
	private float mInitialY;
	private int mTouchSlop;
	/**
	 * Distance in px a drag must reach for release to start a refresh: 60 dp, so 120 px at density
	 * 2.
	 */
	private int mThreshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
		mFooter = new LoadingLayout(context, "上拉加载", "松开加载", "正在加载...");
		// Called from this constructor, so a subclass's createRefreshableView runs before that
		// subclass's own field initialisers and constructor body; it may rely only on its
		// arguments.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Zero height with weight 1 gives the inner view all the height left by the header and
		// footer, which stay GONE until a pull.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Must return true only when the inner view cannot scroll further up, otherwise a downward
	 * drag is taken as a pull instead of a scroll.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * Consulted only in Mode.BOTH; the same rule for the bottom edge.
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		// Each call builds a fresh proxy that holds the real header and footer, so settings made
		// through it change them directly; with both flags false it does nothing.
		LoadingLayoutProxy proxy = new LoadingLayoutProxy();
		if (includeStart) {
			proxy.layouts.add(mHeader);
		}
		if (includeEnd) {
			proxy.layouts.add(mFooter);
		}
		return proxy;
	}

	/**
	 * Hides both labels whichever one was showing; until this is called, touches keep passing
	 * through to the inner view.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.hide();
		mFooter.hide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, never intercept, so the inner view scrolls normally.
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			// Reset on each new gesture so an earlier claim does not carry over.
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive dy means the finger moved down, and the down test comes first. Example:
			// slop 16 px and a press at y 100; a move to y 120 gives dy 20, so the drag is claimed
			// as a pull-down if the top edge is ready.
			float dy = event.getY() - mInitialY;
			if (dy > mTouchSlop && isReadyForPullStart()) {
				mBeingDragged = true;
				mPullingDown = true;
			} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
				mBeingDragged = true;
				mPullingDown = false;
			}
			break;
		}
		// Returning true takes the rest of the gesture from the inner view; later events arrive in
		// onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events not preceded by a claimed drag, or arriving during a refresh, are declined.
		if (mRefreshing || !mBeingDragged) {
			return false;
		}
		// Absolute distance from the press, slop included, so one threshold serves both
		// directions: with a 120 px threshold a finger 130 px away shows releaseLabel, at 90 px
		// pullLabel.
		float distance = Math.abs(event.getY() - mInitialY);
		LoadingLayout layout = mPullingDown ? mHeader : mFooter;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			layout.show(distance >= mThreshold ? layout.releaseLabel : layout.pullLabel);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			// ACTION_CANCEL never starts a refresh even past the threshold; only a real lift does.
			if (distance >= mThreshold && event.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				layout.show(layout.refreshingLabel);
				// The refreshing state is entered even with no listener, and then only
				// onRefreshComplete leaves it.
				if (mListener != null) {
					if (mPullingDown) {
						mListener.onPullDownToRefresh(this);
					} else {
						mListener.onPullUpToRefresh(this);
					}
				}
			} else {
				layout.hide();
			}
			return true;
		}
		// Other actions, such as a second pointer, are consumed without changing state.
		return true;
	}

	/** The label shown above or below the refreshable view while pulling and refreshing. */
	static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		/**
		 * Package-visible so onTouchEvent can pick the text for each stage; the setters change
		 * only these fields, which are read at the next show call, so a label already on screen
		 * keeps its text.
		 */
		CharSequence pullLabel, releaseLabel, refreshingLabel;
		private TextView tvLabel;
		private TextView tvUpdated;

		LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
			super(context);
			pullLabel = pull;
			releaseLabel = release;
			refreshingLabel = refreshing;
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			setPadding(0, pad, 0, pad);
			tvLabel = new TextView(context);
			tvUpdated = new TextView(context);
			tvUpdated.setVisibility(GONE);
			addView(tvLabel);
			addView(tvUpdated);
			// Starts GONE, taking no space, so the inner view fills the wrapper until a pull shows
			// the label.
			setVisibility(GONE);
		}

		void show(CharSequence label) {
			tvLabel.setText(label);
			setVisibility(VISIBLE);
		}

		void hide() {
			setVisibility(GONE);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			tvUpdated.setText(label);
			// A null label hides the second line; any other text, even empty, shows it.
			tvUpdated.setVisibility(label == null ? GONE : VISIBLE);
		}

		public void setLoadingDrawable(Drawable drawable) {
			// Placed left of the main label at its intrinsic size; null removes it.
			tvLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}

		public void setPullLabel(CharSequence label) {
			pullLabel = label;
		}

		public void setReleaseLabel(CharSequence label) {
			releaseLabel = label;
		}

		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label;
		}

		public void setTextTypeface(Typeface tf) {
			tvLabel.setTypeface(tf);
			tvUpdated.setTypeface(tf);
		}
	}

	/** Passes each label setting on to the header, the footer or both. */
	static class LoadingLayoutProxy implements ILoadingLayout {
		/**
		 * Filled by getLoadingLayoutProxy; when empty every setter does nothing.
		 */
		List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

		public void setLastUpdatedLabel(CharSequence label) {
			for (LoadingLayout l : layouts) {
				l.setLastUpdatedLabel(label);
			}
		}

		public void setLoadingDrawable(Drawable drawable) {
			for (LoadingLayout l : layouts) {
				l.setLoadingDrawable(drawable);
			}
		}

		public void setPullLabel(CharSequence label) {
			for (LoadingLayout l : layouts) {
				l.setPullLabel(label);
			}
		}

		public void setReleaseLabel(CharSequence label) {
			for (LoadingLayout l : layouts) {
				l.setReleaseLabel(label);
			}
		}

		public void setRefreshingLabel(CharSequence label) {
			for (LoadingLayout l : layouts) {
				l.setRefreshingLabel(label);
			}
		}

		public void setTextTypeface(Typeface tf) {
			for (LoadingLayout l : layouts) {
				l.setTextTypeface(tf);
			}
		}
	}
}
