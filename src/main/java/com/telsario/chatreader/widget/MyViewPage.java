/*
 * Adds no behaviour of its own: both constructors forward straight to MyViewPager, the
 * two-argument one serving inflation from layout XML.
 */
package com.telsario.chatreader.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.telsario.pzlibrary.widget.MyViewPager;

/**
 * The library's MyViewPager under the name this app's layouts use.
 */
public class MyViewPage extends MyViewPager {

	public MyViewPage(Context context) {
		super(context);
	}

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
