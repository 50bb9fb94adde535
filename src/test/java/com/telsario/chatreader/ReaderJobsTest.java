/*
 * Drives the online reader under Robolectric against the shared `server` fake from AppTest. The
 * helpers open NovelReadOnlineActivity with its intent extras, read the current page's drawn lines
 * by reflection, and build Conditions that `waitFor` polls. `key` and `tap` feed volume keys and
 * screen taps, then drain the main looper. The tests share the server's online, record and shelf
 * maps, the chapter cache under `CommonUtils.NOVEL_CACHEPATH`, and the OnlineRequest singleton.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.StartTest.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telsario.chatreader.activity.BookDetailActivity;
import com.telsario.chatreader.activity.NovelReadOnlineActivity;
import com.telsario.chatreader.bean.ReadPageData;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.http.request.OnlineRequest;
import com.telsario.chatreader.server.ChatReaderServer;
import com.telsario.chatreader.utils.CommonUtils;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** The online reader: paging, chapter changes, saved position, the two mends, the menu. */
public class ReaderJobsTest extends AppTest {

	/**
	 * Returns the activity after `setup()` has carried it through create, start and resume, so its
	 * first loads are already under way.
	 */
	static NovelReadOnlineActivity open(String bid, int chapter, String tag) {
		return opened(bid, chapter, tag).get();
	}

	/**
	 * Returns the controller rather than the activity so a test can drive the rest of the
	 * lifecycle itself, as the menu test does when it destroys the reader.
	 */
	static ActivityController<NovelReadOnlineActivity> opened(String bid, int chapter, String tag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelReadOnlineActivity.class);
		intent.putExtra("Novelid", bid).putExtra("tag", tag).putExtra("currentIndex", chapter);
		return Robolectric.buildActivity(NovelReadOnlineActivity.class, intent).setup();
	}

	@SuppressWarnings("unchecked")
	static View pageView(NovelReadOnlineActivity reader) {
		// Yields null before the pager has an adapter or while `mPages` is still empty; otherwise
		// it picks the page at the pager's current item.
		ViewPager vp = (ViewPager) reader.findViewById(R.id.vp);
		List<View> pages = (List<View>) field(reader, "mPages");
		return vp.getAdapter() == null || pages.isEmpty() ? null : pages.get(vp.getCurrentItem());
	}

	/** The lines drawn on the page on screen. */
	static String page(NovelReadOnlineActivity reader) {
		View v = pageView(reader);
		// The cast selects `String.valueOf(Object)`, so the field prints through its `toString`.
		// For a list of lines that gives "[first line, ...]", which is why `shows` matches on "["
		// plus the text.
		return v == null ? "" : String.valueOf((Object) field(v, "mTexts"));
	}

	static Condition shows(final NovelReadOnlineActivity reader, String bid, final int chapter) {
		// The chapter's text must be at least eight characters long, or `substring` throws while
		// the Condition is being built.
		final ChatReaderServer.Chapter c = server.books.get(bid).chapters.get(chapter);
		return new Condition() {
			public boolean ok() {
				// The page matches only when both hold: the first drawn line starts with the
				// chapter's opening eight characters, and the title label shows that chapter's
				// title.
				return page(reader).startsWith("[" + c.text.substring(0, 8))
						&& c.title.equals(((TextView) reader.findViewById(R.id.tvChapterName)).getText().toString());
			}
		};
	}

	static void key(NovelReadOnlineActivity reader, int code) {
		// Calls `onKeyDown` directly rather than dispatching the event, then idles the main looper
		// so any work the key posted has run before the caller checks.
		reader.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(NovelReadOnlineActivity reader, int x) {
		// `performClick` carries no coordinates, so the x position is written into `mX` first. In
		// these tests the right edge turns forward, x = 1 turns back, and the middle opens the
		// menu.
		reader.mX = x;
		pageView(reader).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readFromDetailTurnPagesAndReopenWhereLeft() {
		final ChatReaderServer.Account me = signIn(0);
		BookDetailActivity detail = BookDetailJobsTest.detail("104");
		detail.findViewById(R.id.btnRead).performClick();
		NovelReadOnlineActivity reader = startNext(detail, NovelReadOnlineActivity.class);
		waitFor(shows(reader, "104", 0));
		// On chapter 0 the progress reads 33.3%, and on chapter 2 it reads 100.0%. Both fit (index
		// + 1) / 3 for this three-chapter book: 1/3 = 33.3%, 3/3 = 100.0%.
		assertEquals("33.3%", ((TextView) reader.findViewById(R.id.tvProgress)).getText().toString());
		assertTrue(((TextView) reader.findViewById(R.id.tvTime)).getText().toString().matches("\\d\\d:\\d\\d"));
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		waitFor(shows(reader, "104", 1));
		// the first turn reports the reader online; the next turns within ten minutes do not
		waitFor(new Condition() {
			public boolean ok() {
				return "104".equals(server.online.get(me.id));
			}
		});
		// The listener is captured after the first report. Finding the same object after the next
		// turn is how the test sees that no second report replaced it.
		Object reported = field(OnlineRequest.getInstance(), "mListener");
		tap(reader, BaseData.ScreenWidth - 1);
		waitFor(shows(reader, "104", 2));
		assertSame(reported, field(OnlineRequest.getInstance(), "mListener"));
		assertEquals("100.0%", ((TextView) reader.findViewById(R.id.tvProgress)).getText().toString());
		// A forward tap on the last page of the last chapter starts RecommendActivity instead of
		// turning.
		tap(reader, BaseData.ScreenWidth - 1);
		assertEquals("com.telsario.chatreader.activity.RecommendActivity",
				shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		tap(reader, 1);
		waitFor(shows(reader, "104", 1));
		key(reader, KeyEvent.KEYCODE_VOLUME_UP);
		waitFor(shows(reader, "104", 0));
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		waitFor(shows(reader, "104", 1));
		// the page turns' own records reach the server first; Back's is the last
		settle();
		key(reader, KeyEvent.KEYCODE_BACK);
		// The server's reading marks are kept per account and keyed by book id. The test waits
		// until the mark Back sends lands on chapter 1.
		final Map<String, ChatReaderServer.Mark> marks = server.records.get(me.id);
		waitFor(new Condition() {
			public boolean ok() {
				return "1".equals(marks.get("104").chaptercode);
			}
		});
		// The local shelf database is keyed by the user id as a string plus the book id, and holds
		// the same chapter.
		assertEquals("1", BookShelfDao.getInstance(reader).getBookRecordByBid(String.valueOf(me.id), "104").chapterCode);
		// Reopened with chapter 0 and the "book_detail" tag, the reader still shows chapter 1, so
		// the saved record wins over the intent's index for this tag.
		NovelReadOnlineActivity again = open("104", 0, "book_detail");
		waitFor(shows(again, "104", 1));
	}

	/**
	 * Mends: a chapter whose text is still downloading when it is reached is shown once it arrives
	 * (no chapter skipped); offline, a cached chapter opens and an uncached one is refused.
	 */
	@Test
	public void downloadingChapterShownAndCachedChapterOpensOffline() {
		signIn(0);
		final NovelReadOnlineActivity first = open("103", 0, "chapter");
		final String dir = CommonUtils.NOVEL_CACHEPATH + "103/";
		// The first open caches each chapter as "<index>.dat" in the book's folder. The test waits
		// until all three are written.
		waitFor(new Condition() {
			public boolean ok() {
				return new File(dir + "2.dat").length() > 0 && new File(dir + "1.dat").length() > 0 && first.isFileExist(dir + "0.dat");
			}
		});
		// Removing chapters 1 and 2 makes the second open download them again.
		new File(dir + "1.dat").delete();
		new File(dir + "2.dat").delete();
		final NovelReadOnlineActivity reader;
		// The open runs while this thread holds the server's monitor. Any server work that
		// synchronizes on it waits until the reader has been set up.
		synchronized (server) {
			reader = open("103", 0, "chapter");
		}
		@SuppressWarnings("unchecked")
		Map<String, ReadPageData> datas = (Map<String, ReadPageData>) field(reader, "readPageDatas");
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Instead of `waitFor`, the loop runs one main-looper task at a time and sleeps 5 ms when
		// the looper is idle. It stops as soon as chapter 1 has an entry, or after 15 s, so the
		// entry is read before later tasks can change it.
		long deadline = System.currentTimeMillis() + 15000;
		while (datas.get("1") == null && System.currentTimeMillis() < deadline) {
			if (looper.isIdle()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			} else {
				looper.runOneTask();
			}
		}
		assertEquals(1, datas.get("1").loadMode);
		// Chapter 0 is still on screen at that moment: the reader did not skip ahead while chapter
		// 1 was downloading.
		assertTrue(shows(reader, "103", 0).ok());
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		waitFor(shows(reader, "103", 1));
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		waitFor(shows(reader, "103", 2));

		ConnectivityManager cm = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the device counts as offline for the rest of the test.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Chapter 1 was downloaded again earlier, so going back to it works offline from the
		// cache.
		key(reader, KeyEvent.KEYCODE_VOLUME_UP);
		waitFor(shows(reader, "103", 1));
		// Once chapter 0's cache file is gone, the backward turn is refused with a toast and the
		// page stays on chapter 1.
		new File(dir + "0.dat").delete();
		key(reader, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("请链接网络后再查看", ShadowToast.getTextOfLatestToast());
		assertTrue(shows(reader, "103", 1).ok());
	}

	@Test
	public void menuSettingsChapterPopupTickerAndBattery() {
		final ChatReaderServer.Account me = signIn(0);
		ActivityController<NovelReadOnlineActivity> opened = opened("101", 0, "chapter");
		final NovelReadOnlineActivity reader = opened.get();
		waitFor(shows(reader, "101", 0));
		final TextView ticker = (TextView) reader.findViewById(R.id.tvRreward);
		// Each poll advances the main looper's clock by 200 ms so the ticker's delayed runnables
		// get to run.
		waitFor(new Condition() {
			public boolean ok() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return ticker.getText().length() > 0;
			}
		});
		boolean known = false;
		// The ticker text must equal the message of one of this book's comments on the server.
		for (ChatReaderServer.Comment c : server.comments("101"))
			known |= c.message.equals(ticker.getText().toString());
		assertTrue(known);
		// A 50/100 level must set the battery bar to half its 17 dp width in pixels, truncated to
		// an int.
		reader.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals((int) (ToolUtil.dpToPx(reader, 17) * 0.5), reader.findViewById(R.id.viewBattery).getLayoutParams().width);

		tap(reader, BaseData.ScreenWidth / 2);
		PopupWindow menu = (PopupWindow) field(reader, "readPopup");
		assertTrue(menu.isShowing());
		View m = menu.getContentView();
		SeekBar light = (SeekBar) m.findViewById(R.id.sbLight);
		// `setProgress` alone does not call `onStopTrackingTouch`, so the listener is fetched by
		// reflection and invoked. Progress 40 becomes a window brightness of 0.4.
		light.setProgress(40);
		((SeekBar.OnSeekBarChangeListener) field(light, "mOnSeekBarChangeListener")).onStopTrackingTouch(light);
		assertEquals(0.4f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		SeekBar font = (SeekBar) m.findViewById(R.id.sbFont);
		// Progress 18 is saved as font size 30, which fits progress plus 12. The page view then
		// holds 30 sp converted to pixels with the device's display metrics.
		font.setProgress(18);
		((SeekBar.OnSeekBarChangeListener) field(font, "mOnSeekBarChangeListener")).onStopTrackingTouch(font);
		assertEquals(30, CommonUtils.getReadRecord(reader).getFontSize());
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, reader.getResources().getDisplayMetrics());
		assertEquals(Integer.valueOf(px), field(pageView(reader), "m_fontSize"));
		// Each menu control writes straight to the saved read record, and the test checks the
		// exact stored values after each click.
		m.findViewById(R.id.ibReadSpaceH).performClick();
		assertEquals(17, CommonUtils.getReadRecord(reader).getvSpace());
		m.findViewById(R.id.llGreen).performClick();
		assertEquals(5, CommonUtils.getReadRecord(reader).getNovelReadBgType());
		m.findViewById(R.id.tvNight).performClick();
		assertEquals(1, CommonUtils.getReadRecord(reader).getNovelReadBgType());
		assertEquals("白天", ((TextView) m.findViewById(R.id.tvNight)).getText().toString());
		// The first click adds the book to both the local shelf and the server's shelf; the second
		// click removes it from both.
		m.findViewById(R.id.ivCollect).performClick();
		waitFor(new Condition() {
			public boolean ok() {
				return BookShelfDao.getInstance(reader).isExistBook("101");
			}
		});
		assertTrue(server.shelves.get(me.id).containsKey("101"));
		m.findViewById(R.id.ivCollect).performClick();
		waitFor(new Condition() {
			public boolean ok() {
				return !BookShelfDao.getInstance(reader).isExistBook("101");
			}
		});
		assertFalse(server.shelves.get(me.id).containsKey("101"));

		m.findViewById(R.id.tvComment).performClick();
		assertEquals("com.telsario.chatreader.activity.CommunityCenterActivity",
				shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		m.findViewById(R.id.ivMore).performClick();
		PopupWindow more = (PopupWindow) field(reader, "morePopop");
		assertTrue(more.isShowing());

		m.findViewById(R.id.tvMenu).performClick();
		PopupWindow chapters = (PopupWindow) field(reader, "chapterPopup");
		final XListView list = (XListView) chapters.getContentView().findViewById(R.id.lvChapters);
		waitFor(new Condition() {
			public boolean ok() {
				// The list counts two rows beyond the three chapters. After sorting, position 1
				// holds the last chapter, so the chapters start at position 1.
				return list.getAdapter().getCount() == 3 + 2;
			}
		});
		chapters.getContentView().findViewById(R.id.tvSort).performClick();
		final String last = server.books.get("101").chapters.get(2).title;
		waitFor(new Condition() {
			public boolean ok() {
				return last.equals(((com.telsario.chatreader.bean.TChapterListData) list.getItemAtPosition(1)).chapter_name);
			}
		});
		// Clicking that row jumps the reader to chapter 2.
		list.performItemClick(null, 1, 0);
		waitFor(shows(reader, "101", 2));

		tap(reader, BaseData.ScreenWidth / 2);
		((PopupWindow) field(reader, "readPopup")).getContentView().findViewById(R.id.ivMore).performClick();
		more.getContentView().findViewById(R.id.tvShare).performClick();
		((PopupWindow) field(reader, "sharePopup")).getContentView().findViewById(R.id.tvShareMore).performClick();
		waitFor(toast("分享成功"));

		// leaving the reader stops the clock, the comment ticker and the reward hint
		opened.pause().stop().destroy();
		// After destroy, neither handler may still hold the clock, ticker or reward-hint
		// runnables.
		Handler handler = field(reader, "handler");
		assertFalse(handler.hasCallbacks((Runnable) field(reader, "runnable")) || handler.hasCallbacks((Runnable) field(reader, "rewardAnimrunnable")));
		assertFalse(((Handler) field(reader, "timeHandler")).hasCallbacks((Runnable) field(reader, "timeRunnable")));
	}
}
