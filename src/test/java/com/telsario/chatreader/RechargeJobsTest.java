/*
 * Tests both recharge centres against the `server` fake, with static fields of PayTask and
 * WXAPIFactory deciding what the payment SDKs answer. Helpers count the signed-in account's orders
 * on the server under its monitor and wait for Robolectric's next started activity. A WeChat
 * result reaches the app only when the test builds WXPayEntryActivity from the intent the pay
 * screen started. Each test first drives unpaid answers and checks that the balance stays 0; only
 * the explicit paid path may credit anything.
 */
package com.telsario.chatreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.activity.AlipayActivity;
import com.telsario.chatreader.activity.PayCenterActivity;
import com.telsario.chatreader.activity.PayCenterActivity1;
import com.telsario.chatreader.activity.WxPayActivity;
import com.telsario.chatreader.server.ChatReaderServer;
import com.telsario.chatreader.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Recharge: PayCenterActivity from the 我的 tab, and PayCenterActivity1 with its two pay screens. */
public class RechargeJobsTest extends AppTest {

	/**
	 * Tests change these statics. Resetting them to unpaid and not installed keeps each test from
	 * inheriting the previous one's answers.
	 */
	@After
	public void unpaid() {
		PayTask.resultStatus = "6001";
		WXAPIFactory.wxAppInstalled = false;
		WXAPIFactory.payErrCode = -2;
	}

	static Condition filled(final GridView grid) {
		return new Condition() {
			public boolean ok() {
				return grid.getAdapter().getCount() > 0;
			}
		};
	}

	/**
	 * Iterates the server's orders under its monitor, the same lock the tests take elsewhere, and
	 * counts only those whose `userid` matches.
	 */
	int orders(ChatReaderServer.Account account) {
		int n = 0;
		synchronized (server) {
			for (ChatReaderServer.Order o : server.orders.values()) {
				n += o.userid == account.id ? 1 : 0;
			}
		}
		return n;
	}

	static void click(GridView grid, int position) {
		// Builds a real row view for the position so any click listener that reads the view
		// receives one.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
	}

	/**
	 * Keeps the last matching order the map's iteration yields, or null when the account has none.
	 */
	ChatReaderServer.Order lastOrder(ChatReaderServer.Account account) {
		ChatReaderServer.Order last = null;
		synchronized (server) {
			for (ChatReaderServer.Order o : server.orders.values()) {
				last = o.userid == account.id ? o : last;
			}
		}
		return last;
	}

	/** WeChat answers through the app's WXPayEntryActivity. */
	static WXPayEntryActivity wxAnswer(final Activity from) {
		// A one-element array lets the anonymous Condition hand the started intent back out, since
		// it cannot assign a local.
		final Intent[] next = new Intent[1];
		waitFor(new Condition() {
			public boolean ok() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// Setting up the entry activity from that intent is what delivers WeChat's answer to the
		// app.
		return Robolectric.buildActivity(WXPayEntryActivity.class, next[0]).setup().get();
	}

	@Test
	public void rechargeCentreUnpaid() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("46001");
		final ChatReaderServer.Account me = signIn(0);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioButton) home.findViewById(R.id.rbMe)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.imb_addmoney).performClick();
		final PayCenterActivity pay = StartTest.startNext(home, PayCenterActivity.class);
		final GridView alipay = field(pay, "myAlipayGridView"), wechat = field(pay, "myWeChatGridView"), rdo = field(pay, "mRdoGridView");
		waitFor(filled(alipay));
		waitFor(filled(wechat));
		waitFor(filled(rdo));
		assertTrue(visibleTexts(pay).containsAll(java.util.Arrays.asList("话费", "6元", "600米粒", "30元", "送100米粒")));
		// Alipay answers unpaid: nothing credited, and the grid takes the next tap.
		click(alipay, 0);
		waitFor(new Condition() {
			public boolean ok() {
				return orders(me) == 1 && (Boolean) field(pay, "isPayAble");
			}
		});
		click(alipay, 2);
		waitFor(new Condition() {
			public boolean ok() {
				return orders(me) == 2 && (Boolean) field(pay, "isPayAble");
			}
		});
		assertEquals(0, server.balance(me.username));
		// WeChat: not installed, then installed and answering unpaid.
		((RadioButton) pay.findViewById(R.id.rbReward)).setChecked(true);
		click(wechat, 0);
		// With WeChat not installed, the tap only shows a toast. The count of 5 below shows it
		// created no order.
		assertEquals("请安转6.0.2及以上版本微信客户端!", ShadowToast.getTextOfLatestToast());
		PackageInfo mm = new PackageInfo();
		mm.packageName = "com.tencent.mm";
		// Both the package manager entry and the SDK's static flag are set, so either check the
		// app makes finds WeChat present.
		shadowOf(pay.getPackageManager()).installPackage(mm);
		WXAPIFactory.wxAppInstalled = true;
		click(wechat, 1);
		WXPayEntryActivity entry = wxAnswer(pay);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("微信充值失败!", shadowOf(failed).getMessage().toString());
		// Confirming the failure dialog closes only the entry activity; the pay centre stays open.
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(entry.isFinishing());
		assertFalse(pay.isFinishing());
		assertEquals(0, server.balance(me.username));
		// Phone bill: order, SMS code, confirm; the server's refusal is shown.
		((RadioButton) pay.findViewById(R.id.rbHf)).setChecked(true);
		// The phone-bill order opens the code popup. The SMS code is refused without a phone
		// number, and confirming is refused without a code.
		click(rdo, 0);
		waitFor(new Condition() {
			public boolean ok() {
				PopupWindow popup = field(pay, "mCodePopupWindow");
				return popup != null && popup.isShowing();
			}
		});
		View popup = field(pay, "popCodeCheckView");
		popup.findViewById(R.id.tvWoGetVercode).performClick();
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.etWoPhoneNum)).setText("18600001111");
		popup.findViewById(R.id.tvWoGetVercode).performClick();
		waitFor(toast("验证码下发成功"));
		popup.findViewById(R.id.btWoCodeOK).performClick();
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.etWoCheckCode)).setText(lastOrder(me).rdocode);
		popup.findViewById(R.id.btWoCodeOK).performClick();
		waitFor(toast("错误码：1005,错误信息：话费支付未开通，扣费失败"));
		assertEquals(0, server.balance(me.username));
		// A test's own paid answer: WeChat says paid and the server holds the order paid.
		WXAPIFactory.payErrCode = 0;
		((RadioButton) pay.findViewById(R.id.rbReward)).setChecked(true);
		click(wechat, 0);
		waitFor(new Condition() {
			public boolean ok() {
				// Orders so far are two Alipay, one installed WeChat and one phone bill; this tap
				// makes the fifth.
				return orders(me) == 5;
			}
		});
		// The order is marked paid on the server before WeChat's answer is delivered, so the app's
		// follow-up finds it paid. The app then credits 600, updates `userInfo.fee` and finishes.
		server.payOrder(lastOrder(me).orderid);
		wxAnswer(pay);
		waitFor(toast("你的米仓共增加600米粒"));
		assertEquals(600, ChatReaderApplication.userInfo.fee);
		assertTrue(pay.isFinishing());
		StartTest.print("PayCenterActivity", pay);
	}

	@Test
	public void payCentreOneWithItsPayScreens() {
		final ChatReaderServer.Account me = signIn(0);
		PayCenterActivity1 centre = Robolectric.buildActivity(PayCenterActivity1.class).setup().get();
		GridView ways = (GridView) centre.findViewById(R.id.gdView);
		assertTrue(visibleTexts(centre).containsAll(java.util.Arrays.asList("支付宝", "微信")));
		// Position 0 of the ways grid opens the Alipay screen and position 1 the WeChat screen.
		click(ways, 0);
		AlipayActivity alipay = StartTest.startNext(centre, AlipayActivity.class);
		GridView fees = (GridView) alipay.findViewById(R.id.gridview);
		waitFor(filled(fees));
		assertTrue(visibleTexts(alipay).containsAll(java.util.Arrays.asList("支付宝充值", "6元", "200元", "送2000米粒")));
		click(fees, 1);
		waitFor(new Condition() {
			public boolean ok() {
				return orders(me) == 1;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// After the unpaid Alipay answer, the Alipay screen stays open.
		assertFalse(alipay.isFinishing());
		click(ways, 1);
		assertEquals("请安转6.0.2及以上版本微信客户端!", ShadowToast.getTextOfLatestToast());
		PackageInfo mm = new PackageInfo();
		mm.packageName = "com.tencent.mm";
		shadowOf(centre.getPackageManager()).installPackage(mm);
		WXAPIFactory.wxAppInstalled = true;
		click(ways, 1);
		WxPayActivity wx = StartTest.startNext(centre, WxPayActivity.class);
		fees = (GridView) wx.findViewById(R.id.gridview);
		waitFor(filled(fees));
		assertTrue(visibleTexts(wx).containsAll(java.util.Arrays.asList("微信充值", "6元", "100元", "送800米粒")));
		click(fees, 4);
		wxAnswer(wx);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("微信充值失败!", shadowOf(failed).getMessage().toString());
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wx.isFinishing() || centre.isFinishing());
		// One Alipay order and one WeChat order: the uninstalled tap again created none.
		assertEquals(2, orders(me));
		assertEquals(0, server.balance(me.username));
	}
}
