/*
 * Tests RecommendActivity against the `server` fake. `open` builds the intent through the
 * activity's own launcher and then starts it, so the extras match what the app itself sends. The
 * first test seeds a spend so the rewarders row fills, follows and unfollows the author, swaps the
 * recommended books, and checks where each tap leads. The second shows that following oneself is
 * refused.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.StartTest.textShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.telsario.chatreader.activity.BookDetailActivity;
import com.telsario.chatreader.activity.CommunityCenterActivity;
import com.telsario.chatreader.activity.NovelReadOnlineActivity;
import com.telsario.chatreader.activity.RecommendActivity;
import com.telsario.chatreader.activity.RewardListActivity;
import com.telsario.chatreader.server.ChatReaderServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** Job 6: the recommend page at the end of a book (RecommendActivity). */
public class RecommendJobTest extends AppTest {

	/**
	 * The launcher starts the activity from a plain host activity; its recorded intent is then
	 * used to build the real RecommendActivity.
	 */
	static RecommendActivity open(String bid, String aid) {
		Activity from = Robolectric.setupActivity(Activity.class);
		RecommendActivity.lancherActivity(from, bid, aid, "竹林茶话");
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(RecommendActivity.class, next).setup().get();
	}

	static String started(RecommendActivity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void rewardersAuthorFollowBooksAndComment() {
		final ChatReaderServer.Account me = signIn(0);
		// One spend by this account on book 104 for author 1 gives the rewarders row an entry to
		// show.
		ChatReaderServer.Spend s = new ChatReaderServer.Spend();
		s.userid = me.id;
		s.novelid = "104";
		s.authorid = "1";
		s.propsname = "饭团";
		s.fee = 10;
		synchronized (server) {
			server.spends.add(s);
		}
		final RecommendActivity a = open("104", "1");
		waitFor(textShown(a, "云山客"));
		final View see = a.findViewById(R.id.btnSee), cancel = a.findViewById(R.id.btnCancel);
		final LinearLayout ll = (LinearLayout) a.findViewById(R.id.ll);
		final GridView grid = (GridView) a.findViewById(R.id.gvRecommend);
		// Waits for both loads, the rewarders row and the three recommended books, since they
		// arrive separately.
		waitFor(new Condition() {
			public boolean ok() {
				return ll.getChildCount() > 0 && grid.getAdapter().getCount() == 3;
			}
		});
		StartTest.print("RecommendActivity", a);
		assertTrue(ll.getChildCount() <= 3);
		ll.getChildAt(0).performClick();
		assertEquals(RewardListActivity.class.getName(), started(a));
		assertEquals(View.VISIBLE, see.getVisibility());
		String fans = visibleTexts(a).toString();
		// `(?s)` lets `.` span line breaks in the joined texts, so the number after "粉丝 " is
		// pulled out wherever it sits. For example, "[..., 粉丝 12, ...]" yields 12.
		int before = Integer.parseInt(fans.replaceAll("(?s).*粉丝 (\\d+).*", "$1"));

		see.performClick();
		waitFor(new Condition() {
			public boolean ok() {
				return cancel.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(server.follows.get(me.id).contains(1));
		// Following raises the shown fan count by one, and unfollowing brings it back to the
		// parsed value.
		assertTrue(visibleTexts(a).contains("粉丝 " + (before + 1)));
		cancel.performClick();
		waitFor(new Condition() {
			public boolean ok() {
				return see.getVisibility() == View.VISIBLE;
			}
		});
		assertFalse(server.follows.get(me.id).contains(1));
		assertTrue(visibleTexts(a).contains("粉丝 " + before));

		// three distinct books of class 36; 换一换 picks three again
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivChange).getVisibility());
		a.findViewById(R.id.ivChange).performClick();
		// Putting the three adapter items in a set checks they are distinct. This relies on how
		// the items define equality.
		Set<Object> books = new HashSet<Object>();
		for (int i = 0; i < 3; i++)
			books.add(grid.getAdapter().getItem(i));
		assertEquals(3, books.size());
		// A tap on a recommended book opens the reader, and a long press opens its detail page.
		grid.performItemClick(null, 0, 0);
		assertEquals(NovelReadOnlineActivity.class.getName(), started(a));
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
		assertEquals(BookDetailActivity.class.getName(), started(a));
		a.findViewById(R.id.btnComment).performClick();
		Intent comment = shadowOf(a).getNextStartedActivity();
		assertEquals(CommunityCenterActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("104", comment.getStringExtra("novelId"));
	}

	/** A reader who is the author himself cannot follow himself: the server refuses and the page says so. */
	@Test
	public void followingOneselfIsRefused() {
		final ChatReaderServer.Account me = signIn(0);
		// The author id passed in is the signed-in account's own id.
		final RecommendActivity a = open("104", String.valueOf(me.id));
		waitFor(textShown(a, me.nickname));
		a.findViewById(R.id.btnSee).performClick();
		waitFor(new Condition() {
			public boolean ok() {
				return "关注失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnSee).getVisibility());
		// The account may have no follow set at all, or an empty one.
		assertTrue(server.follows.get(me.id) == null || server.follows.get(me.id).isEmpty());
	}
}
