/*
 * Gives XListView a fixed row selector and measures it at full content height rather than the
 * height its parent offers.
 */
package com.telsario.chatreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telsario.chatreader.R;
import com.telsario.pzlibrary.widget.XListView;

public class SXListview extends XListView {

	public SXListview(Context context) {
		super(context);
		setSelector(R.drawable.lview_bg);
	}

	public SXListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSelector(R.drawable.lview_bg);
	}

	public SXListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSelector(R.drawable.lview_bg);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so shifting right by two keeps the
		// largest size that fits, and AT_MOST lets the list take every row's height.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
