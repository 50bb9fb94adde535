/*
 * Drives the search tab: hot words, keyword search into a result list, a request failure, the
 * web-search fallback screen, and then the web-book records list and the message screen. started()
 * polls with peekNextStartedActivity so the intent is not consumed; startNext takes it afterwards.
 * search() types into the field and fires IME_ACTION_SEARCH through onEditorAction, as the
 * keyboard's search key does. The web screen's WebViewClient callbacks and json2Bean are called
 * directly, so no page is actually loaded. The record they produce is then read back through
 * BookShelfDao and shown by PegasusBookListActivity.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.StartTest.startNext;
import static com.telsario.chatreader.StartTest.textShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telsario.chatreader.activity.BookDetailActivity;
import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.activity.PegasusBookListActivity;
import com.telsario.chatreader.activity.SearchActivity;
import com.telsario.chatreader.activity.SearchResultActivity;
import com.telsario.chatreader.activity.WordsActivity;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.server.ChatReaderServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10: the 搜索 tab (SearchBookFragment, SearchActivity, SearchResultActivity); PegasusBookListActivity and WordsActivity. */
public class SearchJobsTest extends AppTest {

	/**
	 * Shared prefix of the web-search addresses expected below.
	 */
	static final String SM = "http://m.sm.cn/novel/";

	static void search(HomeActivity home, String text) {
		EditText edit = (EditText) home.findViewById(R.id.SearchEditText);
		edit.setText(text);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	static Condition started(final Activity from) {
		return new Condition() {
			public boolean ok() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		};
	}

	@Test
	public void hotWordsSearchListAndWebSearch() {
		final ChatReaderServer.Account me = signIn(0);
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioGroup) home.findViewById(R.id.rgBottom)).check(R.id.rbSearch);
		waitFor(new Condition() {
			public boolean ok() {
				ViewGroup flow = (ViewGroup) home.findViewById(R.id.SearchKey);
				// The null check covers the fragment's view not existing yet, and the tab is ready
				// only once six hot words are laid out.
				return flow != null && flow.getChildCount() == 6;
			}
		});
		ViewGroup flow = (ViewGroup) home.findViewById(R.id.SearchKey);
		StartTest.print("SearchBookFragment", home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.bt_change).getVisibility());
		home.findViewById(R.id.bt_change).performClick();
		// Changing the set of hot words still lays out six.
		assertEquals(6, flow.getChildCount());
		// a hot word fills the field and searches
		String word = ((TextView) flow.getChildAt(0)).getText().toString();
		flow.getChildAt(0).performClick();
		assertEquals(word, ((EditText) home.findViewById(R.id.SearchEditText)).getText().toString());
		waitFor(started(home));
		// Consumes the search that the hot-word tap started, so the following checks see only new
		// launches.
		shadowOf(home).getNextStartedActivity();

		// blank input is ignored; a keyword with spaces finds the book and lists it
		search(home, "   ");
		// Input that is only spaces starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
		// The spaces around the keyword must not stop the book whose title begins with 星海 from
		// being found.
		search(home, " 星海 ");
		waitFor(started(home));
		final SearchActivity list = startNext(home, SearchActivity.class);
		waitFor(textShown(list, "星海归途"));
		ListView lv = (ListView) list.findViewById(R.id.searchList);
		assertEquals(1, lv.getAdapter().getCount());
		// A null view is enough because the item listener works from the position.
		lv.performItemClick(null, 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		// the list's request fails on the network: the loading dialog closes and the failure shows
		networkDown(true);
		SearchActivity.LauncherActivity(home, "星海");
		SearchActivity failed = startNext(home, SearchActivity.class);
		waitFor(toast("请求失败"));
		// The loading dialog, read by reflection, must be closed once the failure toast shows.
		assertFalse(((Dialog) field(failed, "loading")).isShowing());
		networkDown(false);

		// no result: the web search screen; its pages are followed through the code, not loaded
		search(home, "无此书名");
		waitFor(started(home));
		SearchResultActivity web = startNext(home, SearchResultActivity.class);
		WebView view = (WebView) web.findViewById(R.id.webview);
		// With no result, the keyword is placed at the end of the web search address's fragment.
		assertEquals(SM + "index.php?uc_param_str=dnntnwvepffrgibijbprsv&#s/无此书名", shadowOf(view).getLastLoadedUrl());
		WebViewClient client = shadowOf(view).getWebViewClient();
		String detailUrl = SM + "reader.php?uc_param_str=dnntnwvepffrgibijbprsv&#index/42";
		String readUrl = SM + "reader.php?uc_param_str=dnntnwvepffrgibijbprsv&#text/content/42/7";
		// The order matters to the record: the detail page finishes, json2Bean supplies title and
		// author, then the reading page finishes. The record is stored for the signed-in user
		// under the id made of title, a bar and author.
		client.onPageFinished(view, detailUrl);
		web.json2Bean("{\"data\":{\"meta\":{\"title\":\"网文\",\"author\":\"某人\",\"cover\":\"\",\"status\":\"1\",\"desc\":\"简介\","
				+ "\"latest_chapter\":{\"cid\":\"88\",\"cname\":\"第八十八章\",\"time\":\"2024-01-01\"}},\"info\":{\"total\":\"88\"}}}");
		client.onPageFinished(view, readUrl);
		BookInfo record = BookShelfDao.getInstance(web).getBookRecordByBid(String.valueOf(me.id), "网文|某人");
		assertEquals(readUrl, record.readUrl);
		// The record carries the last reading address, has searchType 1, and the book is also on
		// the shelf.
		assertEquals("1", record.searchType);
		assertTrue(BookShelfDao.getInstance(web).isExistBook("网文|某人"));

		// job 10: the pegasus records list shows it; a tap and a long tap show its two addresses
		PegasusBookListActivity.LauncherActivity(web);
		PegasusBookListActivity pegasus = startNext(web, PegasusBookListActivity.class);
		StartTest.print("PegasusBookListActivity", pegasus);
		assertTrue(visibleTexts(pegasus).contains("第八十八章"));
		ListView rows = (ListView) pegasus.findViewById(R.id.list);
		int p = 0;
		// Finds the record's position by id because the list can hold other records; the loop
		// assumes the record is present.
		while (!"网文|某人".equals(pegasus.list.get(p).id))
			p++;
		rows.performItemClick(null, p, 0);
		// A tap toasts the detail address and a long tap toasts the reading address.
		assertEquals("详情地址：" + detailUrl, ShadowToast.getTextOfLatestToast());
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, p, 0);
		assertEquals("阅读地址：" + readUrl, ShadowToast.getTextOfLatestToast());
		WordsActivity.LauncherActivity(pegasus, 1);
		WordsActivity words = startNext(pegasus, WordsActivity.class);
		StartTest.print("WordsActivity", words);
		assertTrue(visibleTexts(words).contains("留言板"));
	}
}
