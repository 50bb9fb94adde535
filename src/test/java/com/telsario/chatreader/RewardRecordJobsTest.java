/*
 * Exercises the book detail reward dialog, the spending and top-up record lists, and the reward
 * ranking screens against the test server. The helpers read lists the way a user sees them. rows()
 * renders every data position and gathers visible, non-empty texts depth-first, rowCount() polls
 * the wrapped adapter so that header and footer rows are not counted, and loadMore() clicks the
 * last position. spend() appends records straight into the server's spend list, so a test can
 * build a history without paying through the UI. Each test signs in or creates its own accounts
 * and reads balances back from the server.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.RechargeJobsTest.click;
import static com.telsario.chatreader.RechargeJobsTest.filled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.telsario.chatreader.activity.BookDetailActivity;
import com.telsario.chatreader.activity.CostRecordActivity;
import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.activity.PayCenterActivity;
import com.telsario.chatreader.activity.RewardListActivity;
import com.telsario.chatreader.activity.WriterDetailActivity;
import com.telsario.chatreader.server.ChatReaderServer;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Rewards: the reward dialog of book detail, the spending and top-up records, the rankings. */
public class RewardRecordJobsTest extends AppTest {

	/** The texts of a list's rows (header and footer left out). */
	static List<String> rows(ListView list) {
		// Each position's view is built fresh without a convertView, so the texts do not depend on
		// what is on screen.
		java.util.ArrayList<String> texts = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// HeaderViewListAdapter reports header and footer positions with the negative
			// ITEM_VIEW_TYPE_HEADER_OR_FOOTER, so this skips them.
			if (list.getAdapter().getItemViewType(i) >= 0) {
				collectTexts(row, texts);
			}
		}
		return texts;
	}

	static void collectTexts(View view, List<String> texts) {
		// Stopping at any non-visible view means text inside a GONE or INVISIBLE parent is never
		// collected, even if the child itself is visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so their non-empty texts are gathered as well;
		// empty ones are skipped.
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).length() > 0) {
			texts.add(((android.widget.TextView) view).getText().toString());
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Taps the list's footer, as a reader asks for the next page. */
	static void loadMore(ListView list) {
		// Relies on the footer being the adapter's last position; its freshly built view is
		// clicked as if it were on screen.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	static Condition rowCount(final ListView list, final int n) {
		return new Condition() {
			public boolean ok() {
				// The cast requires the list to have a header or footer added. The wrapped
				// adapter's count then holds only data rows.
				return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == n;
			}
		};
	}

	Dialog openRewardDialog(BookDetailActivity detail) {
		// Takes the latest dialog right after the click, then waits for the grid to fill, so the
		// props list has arrived before any cell is clicked.
		detail.findViewById(R.id.tvReward).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(filled((GridView) dialog.findViewById(R.id.gv)));
		return dialog;
	}

	@Test
	public void rewardDialog() {
		// A balance of 30 pays for 3 饭团 at 10 米粒 each but not for 5, so the test covers both sides
		// of that line.
		ChatReaderServer.Account poor = signIn(30);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", "102");
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, open).setup().get();
		Dialog dialog = openRewardDialog(detail);
		GridView grid = (GridView) dialog.findViewById(R.id.gv);
		List<String> shown = new java.util.ArrayList<String>();
		collectTexts(dialog.getWindow().getDecorView(), shown);
		System.out.println("== RewardDialog: " + shown);
		// The pre-checked first cell tapped again: nothing chosen.
		click(grid, 0);
		dialog.findViewById(R.id.btnGift).performClick();
		// With no amount chosen, nothing is sent and only this toast shows.
		assertEquals("请选择金额！", ShadowToast.getTextOfLatestToast());
		// Stepped up to 2, back down to 0, then a grid cell after a typed amount.
		dialog.findViewById(R.id.ivAdd).performClick();
		dialog.findViewById(R.id.ivAdd).performClick();
		dialog.findViewById(R.id.ivMinus).performClick();
		dialog.findViewById(R.id.ivMinus).performClick();
		// Two steps up and two steps down leave the amount field empty, not showing 0.
		assertEquals("", ((EditText) dialog.findViewById(R.id.tvDasMoney)).getText().toString());
		dialog.findViewById(R.id.btnGift).performClick();
		assertEquals("请选择金额！", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.tvDasMoney)).setText("2");
		// Tapping a cell after typing replaces the typed 2, so the next attempt is priced by the
		// cell, not by the field.
		click(grid, 1);
		dialog.findViewById(R.id.btnGift).performClick();
		// 5 饭团 need 50 米粒: the recharge prompt, whose 充值 opens the recharge centre.
		Dialog recharge = ShadowDialog.getLatestDialog();
		// The recharge prompt is a separate dialog from the reward dialog.
		assertTrue(recharge != dialog && recharge.isShowing());
		recharge.findViewById(R.id.btnRecharge).performClick();
		assertEquals(PayCenterActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Tapping 充值 only starts PayCenterActivity, and the balance still being 30 shows the
		// refused reward charged nothing.
		assertEquals(30, server.balance(poor.username));
		// Enough 米粒: 3 typed in a new dialog before its props list arrives.
		detail.findViewById(R.id.tvReward).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.tvDasMoney)).setText("3");
		// Waiting for the grid only after typing shows that the arriving props list does not
		// overwrite the typed amount, because 3 is what gets paid.
		waitFor(filled((GridView) dialog.findViewById(R.id.gv)));
		dialog.findViewById(R.id.btnGift).performClick();
		waitFor(toast("共打赏3个饭团"));
		// 3 饭团 × 10 = 30, which empties the balance.
		assertEquals(0, server.balance(poor.username));
		ChatReaderServer.Spend paid = server.spends.get(server.spends.size() - 1);
		// The newest spend must name the payer, the count and the fee.
		assertEquals(Arrays.asList(poor.id, 3, 30), Arrays.asList(paid.userid, paid.propscount, paid.fee));
	}

	/**
	 * Adds to server.spends without touching any balance. The day digit is count % 9 + 1, always 1
	 * to 9, so the timestamp keeps a single digit; count 11 gives 3.
	 */
	static ChatReaderServer.Spend spend(ChatReaderServer.Account by, String novel, String author, int count, int fee) {
		ChatReaderServer.Spend s = new ChatReaderServer.Spend();
		s.userid = by.id;
		s.novelid = novel;
		s.authorid = author;
		s.propsname = "饭团";
		s.propscount = count;
		s.fee = fee;
		s.addtime = "2026-01-0" + (count % 9 + 1) + " 12:00:00";
		server.spends.add(s);
		return s;
	}

	@Test
	public void spendingAndTopUpRecords() {
		ChatReaderServer.Account me = signIn(0);
		// Eleven spends with count i and fee 10·i fill one page of ten and leave one row, count 1,
		// for the load-more page.
		for (int i = 1; i <= 11; i++) {
			spend(me, "101", "1", i, i * 10);
		}
		ChatReaderServer.Order order = new ChatReaderServer.Order();
		// Built from the user id, so the key in server.orders is unique to this account. The order
		// is stored before payOrder is called with that id.
		order.orderid = "q7" + me.id;
		order.paytype = "wechat";
		order.userid = me.id;
		order.fee = 600;
		order.addtime = "2026-01-02 08:00:00";
		server.orders.put(order.orderid, order);
		server.payOrder(order.orderid);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioButton) home.findViewById(R.id.rbMe)).setChecked(true);
		// Draining the looper lets the 我的 tab build its fragment before its cost-record row is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.rl_costRecord).performClick();
		CostRecordActivity records = StartTest.startNext(home, CostRecordActivity.class);
		ListView costs = (ListView) records.findViewById(R.id.fanslist);
		waitFor(rowCount(costs, 10));
		assertTrue(rows(costs).containsAll(Arrays.asList("打赏：《山河剑录》", "11饭团", "2饭团")));
		loadMore(costs);
		waitFor(rowCount(costs, 11));
		assertTrue(rows(costs).contains("1饭团"));
		// This switches to the top-up list. Its one row shows the amount, time and payment type,
		// with wechat shown as 微信.
		records.findViewById(R.id.tv_addmoney).performClick();
		ListView topUps = (ListView) records.findViewById(R.id.attentionslist);
		waitFor(rowCount(topUps, 1));
		assertEquals(Arrays.asList("充值600阅饼", "2026-01-02 08:00:00", "微信"), rows(topUps));
	}

	@Test
	public void rewardRankings() {
		// A plain HomeActivity is the launching host for all three ranking screens.
		Activity from = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The big account has 9000 on novel 103 (author 3) plus 10 on novel 101. The novel and
		// author rankings therefore show 9000, while the overall ranking sums to 9010.
		ChatReaderServer.Account small = server.newAccount(), big = server.newAccount();
		spend(small, "103", "3", 7, 7000);
		spend(big, "103", "3", 9, 9000);
		spend(big, "101", "1", 1, 10);
		// Drains intents started during HomeActivity setup, so each later getNextStartedActivity
		// returns the ranking launch.
		while (shadowOf(from).getNextStartedActivity() != null) {
			continue;
		}
		// The three passes open the ranking by novel, by author, and overall through a plain
		// intent.
		for (int i = 0; i < 3; i++) {
			if (i == 0) {
				RewardListActivity.LaunchActivityByNovel(from, "103");
			} else if (i == 1) {
				RewardListActivity.LaunchActivityByAuthor(from, "3");
			} else {
				from.startActivity(new Intent(from, RewardListActivity.class));
			}
			RewardListActivity ranks = Robolectric.buildActivity(RewardListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
			ListView list = (ListView) ranks.findViewById(R.id.xlist);
			waitFor(StartTest.textShown(ranks, big.username));
			List<String> shown = rows(list);
			assertEquals(Arrays.asList(big.username, i < 2 ? "9000米粒" : "9010米粒"), shown.subList(0, 2));
			assertTrue(shown.containsAll(Arrays.asList(small.username, "7000米粒")));
			// Position 1 is the first data row after the header and belongs to big. Clicking it
			// opens WriterDetailActivity with big's id as authorId.
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
			Intent writer = shadowOf(ranks).getNextStartedActivity();
			assertEquals(WriterDetailActivity.class.getName(), writer.getComponent().getClassName());
			assertEquals(String.valueOf(big.id), writer.getStringExtra("authorId"));
		}

		// pulled down while the network fails: the header stops loading
		RewardListActivity ranks = Robolectric.buildActivity(RewardListActivity.class).setup().get();
		final XListView list = (XListView) ranks.findViewById(R.id.xlist);
		waitFor(StartTest.textShown(ranks, big.username));
		networkDown(true);
		// A synthetic 500-pixel drag down and release, made with network down, puts the header
		// into refreshing. mPullRefreshing, read by reflection, must be true at once and turn
		// false after the failed request returns.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 500, 0));
		assertTrue((Boolean) field(list, "mPullRefreshing"));
		waitFor(new Condition() {
			public boolean ok() {
				return !(Boolean) field(list, "mPullRefreshing");
			}
		});
	}
}
