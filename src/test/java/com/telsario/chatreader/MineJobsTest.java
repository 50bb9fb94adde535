/*
 * Checks the signed-in 我的 tab of HomeActivity: account figures loaded from the in-process server,
 * the merged bookshelf count, the row links, and the quick-recharge buttons with the bind-phone
 * dialog that follows. It also checks password login through LoginActivity. meTab() opens home on
 * that tab, text() reads a TextView by id, and mark() adds a server-side shelf mark. Server state
 * is always arranged before the activity is built, and later results are awaited through
 * Conditions over views, toasts or server records. quickRechargeAndBind sets the static
 * PayTask.resultStatus to "9000" for one order and restores "6001" in finally.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.StartTest.startNext;
import static com.telsario.chatreader.StartTest.textShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.telsario.chatreader.alipay.AlipayTool;
import com.telsario.chatreader.activity.BookShellActivity;
import com.telsario.chatreader.activity.CostRecordActivity;
import com.telsario.chatreader.activity.DongtaiActivity;
import com.telsario.chatreader.activity.FansActivity;
import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.activity.LoginActivity;
import com.telsario.chatreader.activity.MyRedPacketListActivity;
import com.telsario.chatreader.activity.NovelReadOnlineActivity;
import com.telsario.chatreader.activity.PayCenterActivity;
import com.telsario.chatreader.activity.ReadRecentActivity;
import com.telsario.chatreader.activity.SetActivity;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.server.ChatReaderServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/** Jobs 6-8: the "me" tab, its quick bind dialog and quick recharge, password login. */
public class MineJobsTest extends AppTest {

	static HomeActivity meTab() {
		// Same steps as MeJobsTest.home(). The idle lets the queued transaction add MineFragment
		// before any of its views are looked up.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioButton) home.findViewById(R.id.rbMe)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	static String text(HomeActivity home, int id) {
		// Looks ids up through the activity, so views inside MineFragment are found while its tab
		// is showing.
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	static void mark(Map<String, ChatReaderServer.Mark> shelf, String novelid) {
		ChatReaderServer.Mark m = new ChatReaderServer.Mark();
		m.novelid = novelid;
		// All three id fields share "0" and the time is fixed, so marks differ only in novelid.
		// novelid is also the map key, so a repeated id replaces the earlier mark.
		m.chapterid = m.chaptercode = m.position = "0";
		m.time = "2016-03-01 08:00:00";
		shelf.put(novelid, m);
	}

	/** Job 6: account, balance, counts, level, unread reminders, the merged shelf (no duplicates), each row's screen. */
	@Test
	public void meTabShowsAccount() {
		ChatReaderServer.Account me = signIn(250);
		// Two new accounts each follow me, and two reminds are addressed to me. That gives the 2
		// fans and 2 unread reminders asserted below, while me follows account 1 alone, the single
		// attention.
		for (int i = 0; i < 2; i++) {
			server.follows.put(server.newAccount().id, new LinkedHashSet<Integer>(Arrays.asList(me.id)));
			ChatReaderServer.Remind remind = new ChatReaderServer.Remind();
			remind.touserid = me.id;
			server.reminds.add(remind);
		}
		server.follows.put(me.id, new LinkedHashSet<Integer>(Arrays.asList(1)));
		// The server shelf holds 101 and 102, and the local DAO gets 101 and 103 for the same
		// user. Merged without duplicates that is 101, 102 and 103, hence 共3本.
		Map<String, ChatReaderServer.Mark> shelf = new LinkedHashMap<String, ChatReaderServer.Mark>();
		mark(shelf, "101");
		mark(shelf, "102");
		server.shelves.put(me.id, shelf);
		for (String id : new String[] {"101", "103"}) {
			BookInfo local = new BookInfo();
			local.id = id;
			local.userId = String.valueOf(me.id);
			BookShelfDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateBook(local);
		}

		final HomeActivity home = meTab();
		// Waits for the three parts that fill in later: the reminder count, the shelf size and the
		// level icon.
		waitFor(new Condition() {
			public boolean ok() {
				return "2".equals(text(home, R.id.tv_remindcount)) && text(home, R.id.bookshellSize).startsWith("共")
						&& ((ImageView) home.findViewById(R.id.iv_level)).getDrawable() != null;
			}
		});
		StartTest.print("MineFragment", home);
		assertEquals(me.nickname, text(home, R.id.PersonalLoginName));
		assertEquals("250米粒", text(home, R.id.tv_yuebingcount));
		assertEquals("2", text(home, R.id.tv_fanscount));
		assertEquals("1", text(home, R.id.tv_attention));
		assertEquals("共3本", text(home, R.id.bookshellSize));
		// A bookshelf_change broadcast makes the tab reload the shelf. The count must stay at 3,
		// so reloading must not add the same books twice.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("bookshelf_change"));
		waitFor(textShown(home, "共3本"));

		// rows[i] must start screens[i]. The fans and attentions rows both open FansActivity.
		int[] rows = {R.id.rl_costRecord, R.id.rl_myredpacket, R.id.rl_readRecord, R.id.rl_myBookshell, R.id.ll_fans, R.id.ll_attentions,
				R.id.ll_dongtai, R.id.imb_addmoney, R.id.LeftButton, R.id.tv_bind};
		Class<?>[] screens = {CostRecordActivity.class, MyRedPacketListActivity.class, ReadRecentActivity.class, BookShellActivity.class,
				FansActivity.class, FansActivity.class, DongtaiActivity.class, PayCenterActivity.class, SetActivity.class, LoginActivity.class};
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		GridView grid = (GridView) home.findViewById(R.id.bookshellgrid);
		// The first cell is built straight from the adapter rather than taken from the grid's
		// children. Its rlBookItem must open the reader.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.rlBookItem).performClick();
		assertEquals(NovelReadOnlineActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 7: quick recharge answered unpaid credits nothing; once paid, the bind dialog binds a phone and signs in with the new password. */
	@Test
	public void quickRechargeAndBind() {
		final ChatReaderServer.Account me = signIn(100);
		final HomeActivity home = meTab();
		waitFor(textShown(home, "100米粒"));
		// The order count before the click; a rise shows the 10元 button placed an order with the
		// server.
		final int orders = server.orders.size();
		home.findViewById(R.id.bt_ten).performClick();
		waitFor(new Condition() {
			public boolean ok() {
				return server.orders.size() > orders;
			}
		});
		// The 10元 order is answered unpaid before the next one may pay.
		settle();
		// Waits until no thread has AlipayTool frames on its stack, so the unpaid flow has fully
		// returned before the static status changes. Otherwise that flow could still read the paid
		// value.
		waitFor(new Condition() {
			public boolean ok() {
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement e : stack) {
						if (e.getClassName().startsWith(AlipayTool.class.getName())) {
							return false;
						}
					}
				}
				return true;
			}
		});
		// The changed status covers only the 20元 click and the wait for its dialog. The finally
		// block runs even if the wait throws.
		PayTask.resultStatus = "9000";
		try {
			home.findViewById(R.id.bt_twenty).performClick();
			waitFor(new Condition() {
				public boolean ok() {
					return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
				}
			});
		} finally {
			PayTask.resultStatus = "6001";
		}
		// The toast reports 2000米粒, but the server balance and the label must both still read 100
		// at this point.
		assertEquals("充值成功，获得2000米粒", ShadowToast.getTextOfLatestToast());
		assertEquals(100, server.balance(me.username));
		assertEquals("100米粒", text(home, R.id.tv_yuebingcount));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText phone = (EditText) dialog.findViewById(R.id.etPhone), code = (EditText) dialog.findViewById(R.id.etVcode),
				pass = (EditText) dialog.findViewById(R.id.etPass);
		AccountJobsTest.passwordShown(dialog.getWindow().getDecorView());
		// Each click with the next field still empty must give that field's refusal. The field is
		// filled only after its check, so the order is phone, code, then password.
		String[] refusals = {"请输入用户名！", "请输入验证码！", "请输入密码！"};
		EditText[] fields = {phone, code, pass};
		// For example, id 7 gives "139" + 10000007, which is "13910000007".
		final String number = "139" + (10000000 + me.id);
		String[] values = {number, "000000", "newpw" + me.id};
		for (int i = 0; i < 3; i++) {
			dialog.findViewById(R.id.btnRegister).performClick();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			fields[i].setText(values[i]);
		}
		dialog.findViewById(R.id.btnRegister).performClick();
		// "000000" was never issued, so the full form is refused with 验证码错误 until the real code is
		// fetched.
		waitFor(new Condition() {
			public boolean ok() {
				return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// btnVcode asks the server for a code for this number, and lastCode reads it back once it
		// exists.
		dialog.findViewById(R.id.btnVcode).performClick();
		waitFor(new Condition() {
			public boolean ok() {
				return server.lastCode(number) != null;
			}
		});
		code.setText(server.lastCode(number));
		dialog.findViewById(R.id.btnRegister).performClick();
		final Dialog bind = dialog;
		// On success the dialog closes. The server account then holds the phone and the new
		// password, and the app's userInfo holds that password while staying signed in.
		waitFor(new Condition() {
			public boolean ok() {
				return !bind.isShowing();
			}
		});
		assertEquals(number, server.account(me.username).phone);
		assertEquals("newpw" + me.id, server.account(me.username).password);
		assertEquals("newpw" + me.id, ChatReaderApplication.userInfo.pwd);
		assertTrue(ChatReaderApplication.isLogin);
	}

	/** Job 8: from the "me" tab: blank name or password refused, a wrong password gets the server's message, the right one shows the account. */
	@Test
	public void passwordLogin() {
		// The account exists only on the server, and the app is not signed in.
		ChatReaderServer.Account account = server.newAccount();
		account.password = "secret";
		account.nickname = "登录者" + account.id;
		account.fee = 70;
		final HomeActivity home = meTab();
		home.findViewById(R.id.tv_bind).performClick();
		LoginActivity login = startNext(home, LoginActivity.class);
		EditText name = (EditText) login.findViewById(R.id.etLoginName), pass = (EditText) login.findViewById(R.id.etPass);
		// Blank fields are refused at once, with no wait needed. The name is checked before the
		// password.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		name.setText(account.username);
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		pass.setText("wrong");
		login.findViewById(R.id.btnLogin).performClick();
		// A wrong password needs a server reply, hence the wait, and login stays off.
		waitFor(new Condition() {
			public boolean ok() {
				return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(ChatReaderApplication.isLogin);
		pass.setText("secret");
		login.findViewById(R.id.btnLogin).performClick();
		// Success finishes LoginActivity, and the home tab refreshes to the account's nickname,
		// its balance of 70 and the visible rl_login panel.
		waitFor(textShown(home, account.nickname));
		assertTrue(login.isFinishing() && ChatReaderApplication.isLogin);
		assertEquals("70米粒", text(home, R.id.tv_yuebingcount));
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_login).getVisibility());
	}
}
