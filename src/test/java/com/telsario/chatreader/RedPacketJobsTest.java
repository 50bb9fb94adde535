/*
 * Tests red packets against the `server` fake. `packet` and `opened` seed the server's packets and
 * their openers directly, and every id starts with "q7" so the `@After` hook can remove them. The
 * reader starts TimedPollingSerice, which the test builds by hand from that intent, and each
 * `startCommand` polls once for the next packet. `shows` advances the main looper's clock on every
 * poll so countdowns and status changes run.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.RewardRecordJobsTest.loadMore;
import static com.telsario.chatreader.RewardRecordJobsTest.rowCount;
import static com.telsario.chatreader.RewardRecordJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.activity.MyRedPacketListActivity;
import com.telsario.chatreader.activity.NovelReadOnlineActivity;
import com.telsario.chatreader.activity.RedPacketListActivity;
import com.telsario.chatreader.bean.RedPacketInfo;
import com.telsario.chatreader.server.ChatReaderServer;
import com.telsario.chatreader.service.TimedPollingSerice;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Red packets: the reader's countdown and grab, a packet's openers, my red packets. */
public class RedPacketJobsTest extends AppTest {

	/**
	 * Removes through the iterator, which avoids a ConcurrentModificationException while scanning
	 * the key set.
	 */
	@After
	public void dropPackets() {
		for (java.util.Iterator<String> ids = server.redpackets.keySet().iterator(); ids.hasNext(); ) {
			if (ids.next().startsWith("q7")) {
				ids.remove();
			}
		}
	}

	static ChatReaderServer.RedPacket packet(String id, String novel, int author, int total, int shares, long startsIn) {
		ChatReaderServer.RedPacket p = new ChatReaderServer.RedPacket();
		p.id = id;
		p.novelid = novel;
		p.authorid = author;
		p.name = "红包" + id;
		p.description = "书友福利" + id;
		p.total = total;
		p.shares = shares;
		// `begin` is relative to now: 5000 starts five seconds after creation, and -1000 has
		// already started.
		p.begin = System.currentTimeMillis() + startsIn;
		server.redpackets.put(id, p);
		return p;
	}

	static void opened(ChatReaderServer.RedPacket p, ChatReaderServer.Account by, int fee) {
		ChatReaderServer.Open o = new ChatReaderServer.Open();
		o.userid = by.id;
		o.fee = fee;
		o.time = "2026-01-01 10:00:00";
		p.opens.add(o);
	}

	static Condition shows(final TextView view, final String text) {
		return new Condition() {
			public boolean ok() {
				// Each check moves the looper clock on 500 ms. `startsWith` is used because the
				// status text may continue past the fixed prefix.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return view.isShown() && view.getText().toString().startsWith(text);
			}
		};
	}

	@Test
	public void grabInTheReaderAndItsDetail() {
		ChatReaderServer.Account other = server.newAccount();
		ChatReaderServer.Account me = signIn(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelReadOnlineActivity.class);
		intent.putExtra("Novelid", "104").putExtra("tag", "book_detail").putExtra("currentIndex", 0);
		final NovelReadOnlineActivity reader = Robolectric.buildActivity(NovelReadOnlineActivity.class, intent).setup().get();
		// The reader starts other services too, so the loop skips them until it reaches the
		// polling service. If that service were never started, `poll` would become null and the
		// loop would throw.
		Intent poll = shadowOf(reader).getNextStartedService();
		while (!TimedPollingSerice.class.getName().equals(poll.getComponent().getClassName())) {
			poll = shadowOf(reader).getNextStartedService();
		}
		ChatReaderServer.RedPacket first = packet("q7a", "104", 1, 100, 3, 5000);
		opened(first, other, 33);
		ServiceController<TimedPollingSerice> service = Robolectric.buildService(TimedPollingSerice.class, poll).create().startCommand(0, 1);
		// The countdown of the last ten minutes; the panel folds to its arrow and back.
		TextView status = (TextView) reader.findViewById(R.id.tvStatus);
		waitFor(shows(status, "距离下一个红包还有"));
		// The packet starts five seconds out, so the remaining time reads 00:0 followed by one
		// digit.
		assertTrue(((TextView) reader.findViewById(R.id.tvRestTime)).getText().toString().matches("00:0\\d"));
		View panel = reader.findViewById(R.id.llRedPacket), arrow = reader.findViewById(R.id.ivGrab);
		panel.performClick();
		assertTrue(!panel.isShown() && arrow.isShown());
		arrow.performClick();
		assertTrue(panel.isShown() && !arrow.isShown());
		// At the start time: the grab gives a share.
		waitFor(shows(status, "您有可以抢的红包"));
		final long begin = first.begin;
		// Waits on the real clock until 200 ms past the start, so the server treats the packet as
		// open when the grab arrives.
		waitFor(new Condition() {
			public boolean ok() {
				return System.currentTimeMillis() > begin + 200;
			}
		});
		panel.performClick();
		waitFor(toast("您抢到红包啦"));
		assertEquals("来自“云山客”的红包", ((TextView) reader.findViewById(R.id.tvName)).getText().toString());
		// The grab credits 33, matching the share the other reader took from this packet.
		assertEquals(33, server.balance(me.username));
		// Its detail: the openers with their shares, my share; 用来打赏 opens the reader's composer.
		ChatReaderServer.RedPacket second = packet("q7b", "104", 2, 50, 1, -1000);
		reader.findViewById(R.id.llGrabed).performClick();
		RedPacketListActivity detail = StartTest.startNext(reader, RedPacketListActivity.class);
		final ListView openers = (ListView) detail.findViewById(R.id.lvRedPacket);
		// Two rows: the other reader and this account.
		waitFor(rowCount(openers, 2));
		StartTest.print("RedPacketListActivity", detail);
		assertTrue(rows(openers).containsAll(Arrays.asList(other.username, "读者" + me.id, "33米粒")));
		assertEquals("33", ((TextView) detail.findViewById(R.id.tvFee)).getText().toString());
		detail.findViewById(R.id.llUse).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(detail.isFinishing());
		// `mShowing` on the reader's `clayout` turning true shows that 用来打赏 brought up the
		// composer.
		waitFor(new Condition() {
			public boolean ok() {
				return (Boolean) field(field(reader, "clayout"), "mShowing");
			}
		});
		// The next packet: another reader is quicker, mine comes too late.
		service.startCommand(0, 2);
		waitFor(shows(status, "您有可以抢的红包"));
		opened(second, other, 50);
		panel.performClick();
		waitFor(toast("您来晚了一步，红包已经被抢完啦"));
		assertTrue(reader.findViewById(R.id.llNoGrabed).isShown());
		assertEquals(33, server.balance(me.username));
		reader.findViewById(R.id.rlCover).performClick();
		assertTrue(!reader.findViewById(R.id.rlCover).isShown() && !reader.findViewById(R.id.redPacket).isShown());
	}

	@Test
	public void openersOfThreePages() {
		// 25 opens listed ten per page: 10 rows, then 20, then 25.
		ChatReaderServer.RedPacket p = packet("q7p", "103", 3, 100, 30, -60000);
		ChatReaderServer.Account by = server.newAccount();
		for (int i = 0; i < 25; i++) {
			opened(p, by, 1);
		}
		RedPacketInfo info = new RedPacketInfo();
		info.id = p.id;
		RedPacketListActivity detail = Robolectric.buildActivity(RedPacketListActivity.class, new Intent().putExtra("info", info)).setup().get();
		ListView openers = (ListView) detail.findViewById(R.id.lvRedPacket);
		waitFor(rowCount(openers, 10));
		loadMore(openers);
		waitFor(rowCount(openers, 20));
		loadMore(openers);
		waitFor(rowCount(openers, 25));
	}

	@Test
	public void myRedPackets() {
		ChatReaderServer.Account me = signIn(0);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioButton) home.findViewById(R.id.rbMe)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		// Eleven packets, each opened by this account with fee i, give a first page of ten and a
		// second page holding the eleventh.
		for (int i = 1; i <= 11; i++) {
			opened(packet("q7m" + i, "103", 3, 100, 5, -60000), me, i);
		}
		home.findViewById(R.id.rl_myredpacket).performClick();
		MyRedPacketListActivity mine = StartTest.startNext(home, MyRedPacketListActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lvRedPacket);
		waitFor(rowCount(list, 10));
		assertTrue(rows(list).contains("1米粒红包"));
		loadMore(list);
		waitFor(rowCount(list, 11));
		assertTrue(rows(list).contains("11米粒红包"));
		// Position 11 opens packet q7m11, as its description in the detail confirms.
		list.performItemClick(list.getAdapter().getView(11, null, list), 11, 0);
		final Activity from = mine;
		// The click starts the detail only after some later work, so the test waits until a
		// started activity is recorded.
		waitFor(new Condition() {
			public boolean ok() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		RedPacketListActivity detail = StartTest.startNext(mine, RedPacketListActivity.class);
		waitFor(StartTest.textShown(detail, "11"));
		StartTest.print("RedPacketListActivity", detail);
		assertTrue(visibleTexts(detail).contains("书友福利q7m11"));
	}
}
