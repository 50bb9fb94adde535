/*
 * A second alias with the same two pass-through constructors; the two-argument form is the one
 * layout inflation calls with the XML attributes.
 */
package com.telsario.chatreader.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.telsario.pzlibrary.widget.MyViewPager;

/**
 * The library's MyViewPager under the name this app's layouts use.
 */
public class MyViewPage1 extends MyViewPager {

	public MyViewPage1(Context context) {
		super(context);
	}

	public MyViewPage1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
