/*
 * Exercises the book detail screen and the chapter list it opens, as a signed-in reader against
 * the in-process server. It covers comment validation and posting, a favourite switched on and
 * off, the share buttons, the intent each link and list row starts, and the chapter list's jump
 * button. Server state is read back to confirm that each change reached it.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.StartTest.startNext;
import static com.telsario.chatreader.StartTest.textShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.chatreader.activity.BookDetailActivity;
import com.telsario.chatreader.activity.ChapterListActivity;
import com.telsario.chatreader.server.ChatReaderServer;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Book detail (comment, favourite, share, links) and the chapter list it opens. */
public class BookDetailJobsTest extends AppTest {

	/**
	 * Opens the detail of a book id and returns once the title from the server's record shows.
	 */
	static BookDetailActivity detail(String bid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", bid);
		BookDetailActivity d = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		waitFor(textShown(d, server.books.get(bid).title));
		return d;
	}

	static String next(Activity a) {
		// Takes the next started intent and keeps the class name after its last dot, e.g.
		// .activity.CommentDetailActivity gives CommentDetailActivity.
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	static Condition favShows(final Activity a, final int n) {
		return new Condition() {
			public boolean ok() {
				// The label must match exactly, e.g. n = 3 needs "收藏 3".
				return ("收藏 " + n).equals(((TextView) a.findViewById(R.id.tvFav)).getText().toString());
			}
		};
	}

	@Test
	public void detailCommentFavouriteShareAndLinks() {
		final ChatReaderServer.Account me = signIn(0);
		final ChatReaderServer.Book book = server.books.get("102");
		final BookDetailActivity d = detail("102");
		// The wait is on chapter 2's title; chapter 1's is then checked as already shown.
		waitFor(textShown(d, book.chapters.get(2).title));
		assertTrue(visibleTexts(d).contains(book.chapters.get(1).title));
		assertTrue(visibleTexts(d).contains("暂无"));
		// The count is read from the server before posting, so the +1 below is relative to it.
		int comments = server.comments("102").size();
		d.findViewById(R.id.tvSendComment).performClick();
		assertEquals("请输入评论信息！", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.editComment)).setText("灯下读书" + me.id + "！");
		d.findViewById(R.id.tvSendComment).performClick();
		waitFor(textShown(d, "灯下读书" + me.id + "！"));
		assertEquals(comments + 1, server.comments("102").size());
		assertTrue(visibleTexts(d).contains("评论(" + (comments + 1) + ")"));

		// Strips every non-digit from the label to read the current count.
		int favs = Integer.parseInt(((TextView) d.findViewById(R.id.tvFav)).getText().toString().replaceAll("\\D", ""));
		d.findViewById(R.id.tvFav).performClick();
		waitFor(favShows(d, favs + 1));
		assertTrue(server.shelves.get(me.id).containsKey("102"));
		d.findViewById(R.id.tvFav).performClick();
		waitFor(favShows(d, favs));
		assertTrue(!server.shelves.get(me.id).containsKey("102"));

		d.findViewById(R.id.ivShare).performClick();
		d.findViewById(R.id.tvShareQQ).performClick();
		d.findViewById(R.id.tvShareWeibo).performClick();
		// An always-true condition, so this wait only drains the main looper once.
		waitFor(new Condition() {
			public boolean ok() {
				return true;
			}
		});
		// Passes unless the latest toast reports a share failure; no toast at all also passes.
		assertTrue(ShadowToast.getTextOfLatestToast() == null || !ShadowToast.getTextOfLatestToast().contains("分享失败"));

		d.findViewById(R.id.btnRead).performClick();
		assertEquals("NovelReadOnlineActivity", next(d));
		d.findViewById(R.id.tvChapterName1).performClick();
		Intent read = shadowOf(d).getNextStartedActivity();
		// tvChapterName1 must open the reader at index 2.
		assertEquals(2, read.getIntExtra("currentIndex", -1));
		d.findViewById(R.id.llMore).performClick();
		assertEquals("CommunityCenterActivity", next(d));
		ListView lv = (ListView) d.findViewById(R.id.lvComment);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("CommentDetailActivity", next(d));

		d.findViewById(R.id.btnChapter).performClick();
		ChapterListActivity chapters = startNext(d, ChapterListActivity.class);
		waitFor(textShown(chapters, book.chapters.get(2).title));
		assertTrue(visibleTexts(chapters).containsAll(java.util.Arrays.asList(book.chapters.get(0).title, book.chapters.get(1).title)));
		XListView list = (XListView) chapters.findViewById(R.id.lvChapters);
		// Position 2 counts XListView's header as row 0, so this is the second chapter and must
		// open index 1.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent row = shadowOf(chapters).getNextStartedActivity();
		assertEquals(1, row.getIntExtra("currentIndex", -1));
		assertEquals("chapter", row.getStringExtra("tag"));
		TextView go = (TextView) chapters.findViewById(R.id.tvGo);
		go.performClick();
		// The jump button switches its tag between top and bottom on each click.
		assertEquals("top", go.getTag());
		go.performClick();
		assertEquals("bottom", go.getTag());
	}
}
