/*
 * Plays a QR login between two simulated phones. Before each phone acts, the test swaps the static
 * ChatReaderApplication user, the login flag and the ClientId header. showAndScan sets up the
 * shared scenario. A's QrShowActivity renders a code bitmap, and B's CaptureActivity is fed
 * through CameraStandIn first a blank frame and then that bitmap. Once A's polling starts
 * QrLoginActivity, that intent is used to build the confirm screen. answer() clicks a button there
 * and hands the result back to QrShowActivity by hand. Each test then lets B's polling see the
 * confirmed or cancelled state.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.MeJobsTest.home;
import static com.telsario.chatreader.MeJobsTest.mine;
import static com.telsario.chatreader.StartTest.startNext;
import static com.telsario.chatreader.StartTest.textShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.telsario.camera.CameraStandIn;
import com.telsario.chatreader.activity.CaptureActivity;
import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.activity.LoginActivity;
import com.telsario.chatreader.activity.QrLoginActivity;
import com.telsario.chatreader.activity.QrShowActivity;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.http.request.GetQrcodeStateRequest;
import com.telsario.chatreader.server.ChatReaderServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Job 13, QR login across two phones played by one JVM: phone A (signed in) shows its code,
 * phone B scans it in CaptureActivity, A confirms or cancels in QrLoginActivity. Each phone has
 * its own user and ClientId; the clock moves a second at a time and every request is answered
 * before the next, as the two phones' own request objects would be.
 */
public class QrLoginTest extends AppTest {

	/**
	 * Shared between the helpers and the tests. JUnit makes a new instance per test, so each test
	 * starts with them null.
	 */
	UserInfo userA, userB;
	QrShowActivity show;
	CaptureActivity scan;
	Intent ask;
	QrLoginActivity confirm;

	/**
	 * Switches the process to one phone: its user, signed in only for userA, and its ClientId
	 * header. Call it before each phone's requests so the server sees the right caller.
	 */
	void phone(UserInfo user, String clientId) {
		ChatReaderApplication.userInfo = user;
		ChatReaderApplication.isLogin = user == userA;
		ChatReaderApplication.httpClient.addHeader("ClientId", clientId);
	}

	/**
	 * Moves the clock on; each task due meanwhile runs alone, with a state request object of its
	 * own (both phones poll through it), and its requests are answered before the next.
	 */
	static void seconds(int n) throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// end is measured on the shadow clock. For example, n = 5 at uptime 1000 ms gives end
		// 6000.
		long end = SystemClock.uptimeMillis() + n * 1000L;
		// A zero next-task time means nothing is queued, which ends the loop. Otherwise only tasks
		// due by end are run, one at a time.
		while (!main.getNextScheduledTaskTime().isZero() && main.getNextScheduledTaskTime().toMillis() <= end) {
			setStatic(GetQrcodeStateRequest.class, "request", null);
			main.runToNextTask();
			settle();
		}
		// Idles out the rest of the n seconds. max keeps the duration non-negative if the tasks
		// already reached end.
		main.idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
		settle();
	}

	/** A shows its code from the "me" tab; B scans a blank frame, then the code. */
	void showAndScan() throws Exception {
		ChatReaderServer.Account a = signIn(0);
		userA = ChatReaderApplication.userInfo;
		phone(userA, "phoneA");
		HomeActivity home = home();
		settle();
		mine(home).findViewById(R.id.iv_2dcode).performClick();
		show = startNext(home, QrShowActivity.class);
		settle();
		// A's code is read back as a bitmap so B's camera can be fed this exact image.
		Bitmap code = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();

		// userB has only a username, taken from a new server account, and phone() marks it as not
		// signed in.
		userB = new UserInfo();
		userB.username = server.newAccount().username;
		phone(userB, "phoneB");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A blank 200x200 frame holds no code, so capture must toast and finish.
		CameraStandIn.setFrame(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		login.findViewById(R.id.tvErWerMa).performClick();
		Activity blank = startNext(login, CaptureActivity.class);
		assertEquals("未识别到登录二维码！", ShadowToast.getTextOfLatestToast());
		assertTrue(blank.isFinishing());
		CameraStandIn.setFrame(code);
		login.findViewById(R.id.tvErWerMa).performClick();
		scan = startNext(login, CaptureActivity.class);
		waitFor(textShown(scan, "请在手机上确认登录"));

		phone(userA, "phoneA");
		// Back on A, five seconds of polling let QrShowActivity learn of the scan and start
		// QrLoginActivity.
		seconds(5);
		ask = shadowOf(show).getNextStartedActivity();
		assertEquals(QrLoginActivity.class.getName(), ask.getComponent().getClassName());
		confirm = Robolectric.buildActivity(QrLoginActivity.class, ask).setup().get();
		// The confirm screen shows A's nickname and the device model followed by 确认登录.
		assertTrue(visibleTexts(confirm).containsAll(java.util.Arrays.asList(a.nickname, android.os.Build.MODEL + "确认登录")));
	}

	/** A taps a button of QrLoginActivity; its answer reaches QrShowActivity. */
	void answer(int button, String message) {
		confirm.findViewById(button).performClick();
		waitFor(toast(message));
		assertTrue(confirm.isFinishing());
		// Passes confirm's result code and intent to show as the answer to the ask intent.
		shadowOf(show).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
	}

	@Test
	public void scanAndConfirm() throws Exception {
		showAndScan();
		answer(R.id.bt_login, "已确认登录");
		// Confirming closes A's code screen. B then polls for three seconds, gets 登录成功 and takes
		// over userA's account.
		assertTrue(show.isFinishing());
		phone(userB, "phoneB");
		seconds(3);
		waitFor(toast("登录成功"));
		assertTrue(scan.isFinishing());
		assertEquals(userA.username, ChatReaderApplication.userInfo.username);
		assertTrue(ChatReaderApplication.isLogin);
	}

	@Test
	public void scanAndCancel() throws Exception {
		showAndScan();
		answer(R.id.bt_cancel, "已取消登录");
		assertEquals("您取消了登录，请重新生成二维码！", ShadowToast.getTextOfLatestToast());
		// Cancelling keeps A's screen open with a prompt to make a new code. B's poll sees the
		// cancel, finishes capture and stays as userB.
		assertFalse(show.isFinishing());
		phone(userB, "phoneB");
		seconds(3);
		waitFor(toast("对方取消了登录！"));
		assertTrue(scan.isFinishing());
		assertEquals(userB.username, ChatReaderApplication.userInfo.username);
	}
}
