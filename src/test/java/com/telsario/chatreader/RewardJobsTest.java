/*
 * Rewarding from the book detail page, the reader and the recommend page, checking that each
 * reward moves the balance on both the test server and the app's cached user info. reward() waits
 * for the composer's rice-ball view to exist, clicks the page's own reward button, drains the main
 * looper and then taps that view. balance() builds a polled condition over both balances. The
 * first test begins with an account holding 5, too little for a 10 reward, then signs in one
 * holding 100 and pays three times. The second test checks that destroyed pages leave nothing
 * queued on the main looper.
 */
package com.telsario.chatreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.telsario.chatreader.activity.BookDetailActivity;
import com.telsario.chatreader.activity.NovelReadOnlineActivity;
import com.telsario.chatreader.activity.RecommendActivity;
import com.telsario.chatreader.dialog.RechargeDialog;
import com.telsario.chatreader.server.ChatReaderServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Rewards through the composer on book detail, in the reader and on the recommend page. */
public class RewardJobsTest extends AppTest {

	/** Opens the composer with its button and taps the 饭团 (10 米粒). */
	static void reward(final Activity a, int button) {
		// Polling until the view exists means the lookup at the end of this method cannot return
		// null on a page that is still loading.
		waitFor(new Condition() {
			public boolean ok() {
				return a.findViewById(R.drawable.icon_rice_balls) != null;
			}
		});
		a.findViewById(button).performClick();
		// Runs whatever the button click posted, so the composer is in place before its rice-ball
		// view is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.drawable.icon_rice_balls).performClick();
	}

	static Condition balance(final ChatReaderServer.Account a, final int fee) {
		return new Condition() {
			public boolean ok() {
				// Both values must match, because one can change before the other; with 100 and a
				// charge of 10, the server and userInfo.fee must both read 90.
				return server.balance(a.username) == fee && ChatReaderApplication.userInfo.fee == fee;
			}
		};
	}

	@Test
	public void tooLittleOpensRechargeEnoughIsPostedAndRanked() {
		ChatReaderServer.Account poor = signIn(5);
		// The spend count is taken before the attempt, so the later equality shows the refused
		// reward added no spend record.
		int spends = server.spends.size();
		final BookDetailActivity d = BookDetailJobsTest.detail("102");
		reward(d, R.id.ivReward1);
		waitFor(new Condition() {
			public boolean ok() {
				return ShadowDialog.getLatestDialog() instanceof RechargeDialog;
			}
		});
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(spends, server.spends.size());
		// The refusal leaves the server balance untouched at the starting 5.
		assertEquals(5, server.balance(poor.username));

		// From here on every successful reward costs 10, so the balance steps 100, 90, 80, 70
		// across the three pages.
		final ChatReaderServer.Account rich = signIn(100);
		final BookDetailActivity d2 = BookDetailJobsTest.detail("102");
		reward(d2, R.id.ivReward1);
		waitFor(balance(rich, 90));
		// After paying, the rewarder's nickname has to appear on the detail page.
		waitFor(StartTest.textShown(d2, rich.nickname));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelReadOnlineActivity.class)
				.putExtra("Novelid", "102").putExtra("tag", "chapter").putExtra("currentIndex", 0);
		// The reader opens book 102 at chapter index 0, and its reward button has a different id
		// (ivReward) from the other two pages.
		NovelReadOnlineActivity reader = Robolectric.buildActivity(NovelReadOnlineActivity.class, intent).setup().get();
		reward(reader, R.id.ivReward);
		waitFor(balance(rich, 80));

		intent = new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class)
				.putExtra("bid", "104").putExtra("aid", "1").putExtra("title", "竹林茶话");
		final RecommendActivity rec = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
		reward(rec, R.id.ivReward1);
		waitFor(balance(rich, 70));
		final LinearLayout ranks = (LinearLayout) rec.findViewById(R.id.ll);
		// The ranking shows at most three rows, so the expected count is capped; with only one
		// distinct rewarder on 104 it is 1.
		final int ranked = Math.min(3, countRewarders("104"));
		waitFor(new Condition() {
			public boolean ok() {
				return ranks.getChildCount() == ranked;
			}
		});
		// Advancing the clock two seconds and checking again shows the row count stays at the
		// capped value, rather than matching only for a moment.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(ranked, ranks.getChildCount());
	}

	/** Left, book detail and the recommend page stop the reward button's shake that they repeat every 20 s. */
	@Test
	public void leftPagesStopShakingTheRewardButton() {
		signIn(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class)
				.putExtra("bid", "104").putExtra("aid", "1").putExtra("title", "竹林茶话");
		ActivityController<RecommendActivity> rec = Robolectric.buildActivity(RecommendActivity.class, intent).setup();
		ActivityController<BookDetailActivity> d = Robolectric.buildActivity(BookDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", "102")).setup();
		// Both pages must finish loading before teardown, so the teardown runs on fully built
		// pages.
		for (final Activity a : new Activity[] {rec.get(), d.get()})
			waitFor(new Condition() {
				public boolean ok() {
					return a.findViewById(R.drawable.icon_rice_balls) != null;
				}
			});
		rec.pause().stop().destroy();
		d.pause().stop().destroy();
		// Thirty seconds covers more than one 20-second repeat. A next scheduled time of zero
		// means the main looper has nothing left queued, so any repeating task that outlived
		// destroy would fail the assertion.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
		assertEquals(java.time.Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/**
	 * Counts distinct user ids among all server spends on this novel id; spends by users 7, 7 and
	 * 9 give 2.
	 */
	static int countRewarders(String bid) {
		java.util.Set<Integer> s = new java.util.HashSet<Integer>();
		for (ChatReaderServer.Spend x : server.spends)
			if (x.novelid.equals(bid))
				s.add(x.userid);
		return s.size();
	}
}
