/*
 * Passes the page list by reference, so the pager shows exactly the views the caller built, in
 * list order.
 */
package com.telsario.chatreader.adapter;

import android.view.View;

import java.util.List;

/**
 * ViewPagerAdapter given its pages at construction.
 */
public class MyPagerAdapter extends ViewPagerAdapter {

	public MyPagerAdapter(List<View> pages) {
		setmPages(pages);
	}
}
