/*
 * Drives the home screen's first tab against the test server. It signs in, builds HomeActivity and
 * reads the first class page's XListView from the fragment's private vList field. It then toggles
 * a row's star, taps a row, switches page, and fires the list's refresh and load-more listener
 * directly. Two static helpers support it: one finds a row by the text in its tvBookName view, and
 * one builds a Condition on the number in that row's tvFav view. Each star change is checked on
 * screen, in server.shelves and in the local BookShelfDao.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.StartTest.textShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.fragment.ChoicenessFragment;
import com.telsario.chatreader.server.ChatReaderServer;
import com.telsario.chatreader.widget.MyViewPage;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The 精选 tab: class pages, the star on a row, a row opening detail, refresh and load more. */
public class ChoicenessJobsTest extends AppTest {

	/**
	 * Scans only the children the list has laid out, so a row scrolled out of view gives null. The
	 * first child whose tvBookName text equals title wins.
	 */
	static View row(XListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tvBookName);
			if (t != null && title.equals(t.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	/**
	 * Holds once the row is laid out and its tvFav text is exactly n in decimal, for example "12"
	 * for 12. A missing row counts as not yet, so the cast line never runs on null.
	 */
	static Condition favShows(final XListView list, final String title, final int n) {
		return new Condition() {
			public boolean ok() {
				View r = row(list, title);
				return r != null && String.valueOf(n).equals(((TextView) r.findViewById(R.id.tvFav)).getText().toString());
			}
		};
	}

	@Test
	public void classPagesStarRowRefreshAndMore() {
		ChatReaderServer.Account me = signIn(0);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(textShown(home, "山河剑录"));
		ChoicenessFragment f = (ChoicenessFragment) home.getSupportFragmentManager().findFragmentByTag("ChoicenessFragment");
		MyViewPage pager = (MyViewPage) f.getView().findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		final XListView list = (XListView) ((List<?>) ReaderJobsTest.field(f, "vList")).get(0);
		assertTrue(visibleTexts(home).toString(), visibleTexts(home).containsAll(java.util.Arrays.asList("星海归途", "武侠")));
		// Three book rows plus two extra positions that the XListView's wrapping adapter adds
		// around them.
		assertEquals(3 + 2, list.getAdapter().getCount());

		// The count is read before the first tap, so the checks below compare against favs + 1 and
		// then favs instead of fixed numbers. For example, 7 becomes 8 and then returns to 7.
		int favs = Integer.parseInt(((TextView) row(list, "山河剑录").findViewById(R.id.tvFav)).getText().toString());
		row(list, "山河剑录").findViewById(R.id.tvFav).performClick();
		waitFor(favShows(list, "山河剑录", favs + 1));
		// The on-screen count can change before the local shelf is written, so this waits
		// separately for book 101 to appear in BookShelfDao.
		waitFor(new Condition() {
			public boolean ok() {
				return BookShelfDao.getInstance(list.getContext()).isExistBook("101");
			}
		});
		assertTrue(server.shelves.get(me.id).containsKey("101"));
		row(list, "山河剑录").findViewById(R.id.tvFav).performClick();
		waitFor(favShows(list, "山河剑录", favs));
		assertFalse(server.shelves.get(me.id).containsKey("101"));
		assertFalse(BookShelfDao.getInstance(list.getContext()).isExistBook("101"));

		View r = row(list, "星海归途");
		// The position comes from getPositionForView, so it matches the list's own adapter,
		// including its extra leading positions.
		list.performItemClick(r, list.getPositionForView(r), 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals("103", detail.getStringExtra("bid"));

		pager.setCurrentItem(2);
		waitFor(textShown(home, "竹林茶话"));
		// The listener is read from the XListView's private mListViewListener, so refresh and
		// load-more start back to back without touch events while they race.
		XListView.IXListViewListener pull = (XListView.IXListViewListener) ReaderJobsTest.field(list, "mListViewListener");
		pull.onRefresh();
		pull.onLoadMore();
		shadowOf(Looper.getMainLooper()).idle();
		// Holds once mPullRefreshing is false and the rows are back at 3 + 2. The refresh must not
		// leave the load-more page stacked on top.
		waitFor(new Condition() {
			public boolean ok() {
				return !(Boolean) ReaderJobsTest.field(list, "mPullRefreshing") && list.getAdapter().getCount() == 3 + 2;
			}
		});
		// One more second of main-looper time lets any delayed post run, so the final count is
		// checked after it.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(3 + 2, list.getAdapter().getCount());
	}
}
