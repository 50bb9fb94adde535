/*
 * Serves pages that already exist as views. The view at each position is added to the pager when
 * it is needed and removed when the pager drops it, so no view is ever rebuilt.
 */
package com.telsario.chatreader.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of ready-made page views. MyPagerAdapter and FriendsPagerAdapter are
 * this adapter under the names their screens use.
 */
public class ViewPagerAdapter extends PagerAdapter {

	/**
	 * Becomes null only if setmPages is given null, and getCount reads that as zero pages.
	 */
	private List<View> mPages = new ArrayList<View>();

	public void setmPages(List<View> mPages) {
		this.mPages = mPages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPages == null ? 0 : mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mPages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view must be removed before it can be added again later, since an Android view can
		// have only one parent.
		container.removeView((View) object);
	}
}
