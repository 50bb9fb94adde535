/*
 * Supplies a GridView built from the wrapper's own layout attributes and answers the two edge
 * checks PullToRefreshBase needs, using the grid's first and last visible children. setAdapter
 * simply forwards to that inner grid.
 */
package com.telsario.chatreader.widget.pullgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh around a GridView. The layout's GridView attributes (columns, spacing) reach
 * the inner grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// Same AttributeSet as the wrapper, so every attribute in the XML tag is applied to the
		// grid as well.
		GridView grid = new InternalGridView(context, attrs);
		// The layout's id belongs to this wrapper only.
		grid.setId(View.NO_ID);
		return grid;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		// An empty grid counts as at its top, so a pull-down works before any data loads.
		if (grid.getChildCount() == 0) {
			return true;
		}
		// At the top only when item 0 is shown and its top edge has not scrolled above the top
		// padding; with padding 10, a first child at top 4 means the grid can still scroll up.
		return grid.getFirstVisiblePosition() == 0
				&& grid.getChildAt(0).getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		if (grid.getChildCount() == 0) {
			return true;
		}
		View last = grid.getChildAt(grid.getChildCount() - 1);
		// Mirror test: the last adapter item is laid out and its bottom lies within the bottom
		// padding.
		return grid.getLastVisiblePosition() == grid.getCount() - 1
				&& last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}

	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			setEmptyViewInternal(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
