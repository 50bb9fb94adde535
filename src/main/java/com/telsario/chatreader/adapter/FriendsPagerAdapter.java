/*
 * Keeps the caller's list itself, not a copy, so later changes to it show only after
 * notifyDataSetChanged.
 */
package com.telsario.chatreader.adapter;

import android.view.View;

import java.util.List;

/**
 * ViewPagerAdapter given its pages at construction.
 */
public class FriendsPagerAdapter extends ViewPagerAdapter {

	public FriendsPagerAdapter(List<View> pages) {
		setmPages(pages);
	}
}
