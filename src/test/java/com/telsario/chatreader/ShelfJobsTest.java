/*
 * Covers the bookshelf and recently read screens, both reached from the 我的 tab. Tests seed the
 * server's shelves and records maps inside synchronized(server), and the local BookShelfDao. They
 * then check how each screen merges the two sources, pages, edits and opens books. fromMine()
 * builds HomeActivity, switches tabs, waits for 我的 to show, clicks a row in MineFragment's view
 * and returns the screen that row started. mark() and local() build server bookmarks and local
 * book rows, tap() clicks a grid cell's item view, and shown() lists adapter ids in order.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.StartTest.startNext;
import static com.telsario.chatreader.StartTest.textShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import com.telsario.chatreader.activity.BookDetailActivity;
import com.telsario.chatreader.activity.BookShellActivity;
import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.activity.NovelReadOnlineActivity;
import com.telsario.chatreader.activity.ReadRecentActivity;
import com.telsario.chatreader.activity.SearchResultActivity;
import com.telsario.chatreader.adapter.MyGridViewAdapter;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.server.ChatReaderServer;
import com.telsario.chatreader.widget.pullgridview.PullToRefreshBase;
import com.telsario.chatreader.widget.pullgridview.PullToRefreshGridView;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Test;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Jobs 7 and 8: my bookshelf (BookShellActivity) and recently read (ReadRecentActivity), both from 我的. */
public class ShelfJobsTest extends AppTest {

	/** The 我的 tab, then the row with this id: the screen it opens. */
	static <T extends android.app.Activity> T fromMine(int row, Class<T> type) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioGroup) home.findViewById(R.id.rgBottom)).check(R.id.rbMe);
		waitFor(textShown(home, "我的"));
		// The fragment is looked up by tag only after 我的 is shown, so its view already exists.
		home.getSupportFragmentManager().findFragmentByTag("MineFragment").getView().findViewById(row).performClick();
		return startNext(home, type);
	}

	static ChatReaderServer.Mark mark(String bid, String code) {
		ChatReaderServer.Mark m = new ChatReaderServer.Mark();
		m.novelid = bid;
		m.chapterid = "0";
		m.chaptercode = code;
		m.position = "0";
		// The code becomes the last digit of the seconds, so marks with different codes get
		// different times while the string keeps its format.
		m.time = "2024-01-01 10:00:0" + code;
		return m;
	}

	static BookInfo local(ChatReaderServer.Account me, String id, String title, String searchType) {
		BookInfo b = new BookInfo();
		b.id = id;
		b.title = title;
		b.author = "作者";
		b.updatestatus = "连载中";
		b.chapter_total = "3";
		b.chapterCode = "0";
		b.searchType = searchType;
		// Every local book shares this reading address, which the recent records test looks for
		// when the web row is opened.
		b.readUrl = "http://m.sm.cn/novel/reader.php?uc_param_str=dnntnwvepffrgibijbprsv&#text/content/1";
		b.userId = String.valueOf(me.id);
		b.userName = me.username;
		return b;
	}

	static void tap(GridView grid, int position) {
		// Uses the on-screen cell when the position is visible, otherwise a freshly built view,
		// whose item listener comes from getView.
		View row = grid.getChildAt(position - grid.getFirstVisiblePosition());
		if (row == null)
			row = grid.getAdapter().getView(position, null, grid);
		row.findViewById(R.id.rlBookItem).performClick();
	}

	static List<String> shown(ListAdapter adapter) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			ids.add(((BookInfo) adapter.getItem(i)).id);
		return ids;
	}

	/** The screen's loading dialog has closed. */
	static Condition loaded(final BookShellActivity shelf) {
		return new Condition() {
			public boolean ok() {
				// The loading dialog is read by reflection, and the screen counts as loaded once
				// it is no longer showing.
				return !((android.app.Dialog) field(shelf, "loading")).isShowing();
			}
		};
	}

	@Test
	public void shelfPagesEditDeleteTopAndShare() throws Exception {
		final ChatReaderServer.Account me = signIn(0);
		Map<String, ChatReaderServer.Mark> shelf = new LinkedHashMap<String, ChatReaderServer.Mark>();
		// Twelve ids. Those starting with 91 are missing on the server, so each is cloned from
		// book 102 through a Gson round trip, which gives a separate object, then renamed.
		String[] ids = {"9101", "9102", "9103", "9104", "9105", "9106", "9107", "9108", "101", "102", "103", "104"};
		synchronized (server) {
			for (String id : ids) {
				if (!server.books.containsKey(id)) {
					ChatReaderServer.Book copy = new Gson().fromJson(new Gson().toJson(server.books.get("102")), ChatReaderServer.Book.class);
					copy.id = id;
					copy.title = "书架样书" + id;
					server.books.put(id, copy);
				}
				shelf.put(id, mark(id, "0"));
			}
			server.shelves.put(me.id, shelf);
		}
		// Book 101 is also kept locally, so page one mixes local and server books.
		BookShelfDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateBook(local(me, "101", "山河剑录", null));
		try {
			final BookShellActivity a = fromMine(R.id.rl_myBookshell, BookShellActivity.class);
			PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid);
			final GridView grid = pull.getRefreshableView();
			final ListAdapter adapter = grid.getAdapter();
			// page 1: the local book plus nine more from the server's first ten
			waitFor(new Condition() {
				public boolean ok() {
					// Ten, not eleven: 101 is both local and in the server's first ten, and it is
					// shown only once.
					return adapter.getCount() == 10;
				}
			});
			StartTest.print("BookShellActivity", a);
			assertTrue(shown(adapter).contains("101"));
			// The listener is taken from PullToRefreshBase's private mListener, so pulls can be
			// fired without touch gestures.
			Field listener = PullToRefreshBase.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2<GridView> pulls = (PullToRefreshBase.OnRefreshListener2<GridView>) listener.get(pull);
			// a pull up that fails shows six kept books, closes the loading dialog and keeps the page
			networkDown(true);
			pulls.onPullUpToRefresh(pull);
			waitFor(loaded(a));
			assertEquals(6, adapter.getCount());
			networkDown(false);
			// pull up: page 2 adds the last two; pull down shows all twelve
			pulls.onPullUpToRefresh(pull);
			waitFor(new Condition() {
				public boolean ok() {
					return adapter.getCount() == 8;
				}
			});
			pulls.onPullDownToRefresh(pull);
			waitFor(new Condition() {
				public boolean ok() {
					return adapter.getCount() == 12;
				}
			});
			// With a count of 12 already reached, set equality also rules out duplicates; the
			// order may differ from ids.
			assertEquals(new HashSet<String>(Arrays.asList(ids)), new HashSet<String>(shown(adapter)));
			// the grid draws the books page 2 added
			adapter.getView(11, null, grid);
			// a long press opens the book's detail page and takes the touch, so no click (the reader) follows
			assertTrue(grid.getChildAt(0).findViewById(R.id.rlBookItem).performLongClick());
			assertEquals(BookDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

			// edit: nothing selected, then delete one (server and local)
			a.findViewById(R.id.tvRight).performClick();
			// tvRight toggles edit mode, and its label becomes 完成 while editing.
			assertEquals("完成", ((android.widget.TextView) a.findViewById(R.id.tvRight)).getText().toString());
			a.findViewById(R.id.tv_delete).performClick();
			assertEquals("您还没有选中一本书！", ShadowToast.getTextOfLatestToast());
			// In edit mode a tap selects the book instead of opening it.
			tap(grid, shown(adapter).indexOf("101"));
			a.findViewById(R.id.tv_delete).performClick();
			waitFor(new Condition() {
				public boolean ok() {
					return "删除成功".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// Deleting removes the book from the server shelf, the grid (12 to 11) and the local
			// database.
			assertFalse(server.shelves.get(me.id).containsKey("101"));
			assertEquals(11, adapter.getCount());
			assertFalse(BookShelfDao.getInstance(a).isExistBook("101"));
			// to top
			String last = ((BookInfo) adapter.getItem(10)).id;
			tap(grid, 10);
			a.findViewById(R.id.tv_totop).performClick();
			assertEquals(last, ((BookInfo) adapter.getItem(0)).id);
			// share: two books refused, one book opens the share panel
			tap(grid, 1);
			tap(grid, 2);
			a.findViewById(R.id.tv_share).performClick();
			assertEquals("一次只能分享一本书，请重新选择！", ShadowToast.getTextOfLatestToast());
			// Tapping cell 2 again deselects it, leaving one book selected, so sharing is allowed.
			tap(grid, 2);
			a.findViewById(R.id.tv_share).performClick();
			assertEquals(View.VISIBLE, a.findViewById(R.id.llShare).getVisibility());
			String chosen = ((MyGridViewAdapter) adapter).getIds().get(0);
			// The share parameter's title, read by reflection through sparam, must match the
			// selected book's title.
			assertEquals(((BookInfo) adapter.getItem(shown(adapter).indexOf(chosen))).title, field(field(adapter, "sparam"), "title"));
			a.findViewById(R.id.tvShareQQ).performClick();
		} finally {
			synchronized (server) {
				for (String id : ids)
					if (id.startsWith("91"))
						server.books.remove(id);
			}
		}
	}

	@Test
	public void aClosedShelfNoLongerHearsShelfChanges() {
		ActivityController<BookShellActivity> shelf = Robolectric.buildActivity(BookShellActivity.class).setup();
		waitFor(loaded(shelf.get()));
		shelf.pause().stop().destroy();
		// After destroy, no receiver still registered on the application may be the shelf's
		// BookShelfChangeRecevicer.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			assertFalse(receiver.getBroadcastReceiver() instanceof BookShellActivity.BookShelfChangeRecevicer);
	}

	@Test
	public void recentServerAndLocalRecordsOpenTheReader() {
		final ChatReaderServer.Account me = signIn(0);
		Map<String, ChatReaderServer.Mark> records = new LinkedHashMap<String, ChatReaderServer.Mark>();
		// Server records for 102 and 103 carry chapter codes 1 and 2. The local records are 102
		// and a web book, so 102 exists in both sources.
		records.put("102", mark("102", "1"));
		records.put("103", mark("103", "2"));
		synchronized (server) {
			server.records.put(me.id, records);
		}
		BookShelfDao dao = BookShelfDao.getInstance(RuntimeEnvironment.getApplication());
		dao.insertOrUpdateBookRecord(local(me, "102", "长街灯火", null));
		dao.insertOrUpdateBookRecord(local(me, "某书|某人", "网上的书", "1"));
		final ReadRecentActivity a = fromMine(R.id.rl_readRecord, ReadRecentActivity.class);
		// The summary text counts three books, the merged total.
		waitFor(textShown(a, "共记录3本书"));
		StartTest.print("ReadRecentActivity", a);
		XListView list = (XListView) a.findViewById(R.id.readrecentList);
		// two local rows and the one server record not kept locally (102 is not listed twice)
		assertEquals(3, list.getAdapter().getCount() - 2);
		int web = -1, server103 = -1;
		// Data rows sit at positions 1 to 3, after the header at 0.
		for (int p = 1; p <= 3; p++) {
			String id = ((BookInfo) list.getAdapter().getItem(p)).id;
			if (id.equals("103"))
				server103 = p;
			if (id.equals("某书|某人"))
				web = p;
		}
		list.performItemClick(null, server103, 0);
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(NovelReadOnlineActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("103", read.getStringExtra("Novelid"));
		// The BookInfo passed to the reader carries the server's chapter code 2.
		assertEquals("2", ((BookInfo) read.getSerializableExtra("bInfo")).chapterCode);
		// the reader starts from the local record, now kept with the server's chapter
		assertEquals("2", dao.getBookRecordByBid(String.valueOf(me.id), "103").chapterCode);
		list.performItemClick(null, web, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), open.getComponent().getClassName());
		// The web row opens SearchResultActivity with its stored reading address instead of the
		// reader.
		assertTrue(open.getStringExtra("url").contains("#text/content/1"));
	}

	@Test
	public void recentLoadMoreFailureStopsTheFooter() {
		ChatReaderServer.Account me = signIn(0), writer = CommunityJobsTest.writer("作家戊");
		Map<String, ChatReaderServer.Mark> records = new LinkedHashMap<String, ChatReaderServer.Mark>();
		// Six server records from the writer's books give the list enough rows to offer a next
		// page.
		for (int i = 1; i <= 6; i++) {
			String bid = CommunityJobsTest.book(writer, i);
			records.put(bid, mark(bid, "0"));
		}
		synchronized (server) {
			server.records.put(me.id, records);
		}
		ReadRecentActivity a = fromMine(R.id.rl_readRecord, ReadRecentActivity.class);
		waitFor(textShown(a, "共记录6本书"));
		final XListView list = (XListView) a.findViewById(R.id.readrecentList);
		// With network down, the load-more attempt fails, and the footer's mPullLoading, read by
		// reflection, must return to false.
		networkDown(true);
		CommunityJobsTest.more(list);
		waitFor(new Condition() {
			public boolean ok() {
				return !(Boolean) field(list, "mPullLoading");
			}
		});
	}
}
