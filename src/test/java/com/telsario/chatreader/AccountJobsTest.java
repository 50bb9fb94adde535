/*
 * Drives the account screens end to end on top of AppTest's in-process server. Each test builds
 * the real activities, types into their fields and clicks their buttons. It then uses waitFor to
 * idle the main looper until a toast, a finishing screen or ChatReaderApplication.isLogin shows
 * that the server's answer was handled. Assertions compare the app's static user with the server's
 * account records.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.StartTest.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telsario.chatreader.activity.FindPasswordActivity;
import com.telsario.chatreader.activity.LoadingActivity;
import com.telsario.chatreader.activity.LoginActivity;
import com.telsario.chatreader.activity.RegisterActivity;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.server.ChatReaderServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;

/**
 * Jobs 9-11 of the account: QQ sign-in through ShareSDK and the next start, binding a phone
 * (RegisterActivity), resetting a forgotten password (FindPasswordActivity).
 */
public class AccountJobsTest extends AppTest {

	/**
	 * Signs in through the given third-party button with the account last set in ShareSDK, and
	 * waits until LoginActivity finishes before checking the success toast.
	 */
	static void thirdLogin(int button) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		waitFor(new Condition() {
			public boolean ok() {
				return login.isFinishing();
			}
		});
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qqLoginThenNextStartSignsInByOpenId() throws Exception {
		// The nanoTime in the id makes a new third-party user on every run; the server account
		// made for it must carry the given nickname.
		ShareSDK.setAccount("SinaWeibo", "wb" + System.nanoTime(), "wbtoken", "微博读者", "");
		thirdLogin(R.id.tvWeibo);
		assertEquals("微博读者", server.account(ChatReaderApplication.userInfo.username).nickname);

		// The reader signs in by password first; the assertion below expects the QZone sign-in
		// with an id derived from reader.id to resolve to this same username.
		ChatReaderServer.Account reader = signIn(0);
		ShareSDK.setAccount("QZone", "qq" + reader.id, "qqtoken" + reader.id, "QQ读者", "");
		thirdLogin(R.id.tvQQ);
		assertEquals(reader.username, ChatReaderApplication.userInfo.username);

		// the next start: a new process with the stored user
		ChatReaderApplication.userInfo = new UserInfo();
		// Clearing the flag and the ClientId header mimics a new start, so LoadingActivity must
		// sign in from what the app stored; the platform check shows it used the qq identity.
		ChatReaderApplication.isLogin = false;
		ChatReaderApplication.httpClient.removeHeader("ClientId");
		Robolectric.buildActivity(LoadingActivity.class).setup();
		waitFor(SIGNED_IN);
		assertEquals(reader.username, ChatReaderApplication.userInfo.username);
		assertEquals("qq", ChatReaderApplication.userInfo.platform);
	}

	/** The eye shows the password as text that can still be edited. */
	static void passwordShown(View screen) {
		screen.findViewById(R.id.ivSee).performClick();
		// Both flags together make the visible-password input type that the eye must set.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) screen.findViewById(R.id.etPass)).getInputType());
	}

	@Test
	public void registerBindsPhoneThenPasswordLogin() {
		// An anonymous account is made the current user, and the final check on anonymous.phone
		// expects registering to bind the phone to it.
		ChatReaderServer.Account anonymous = server.newAccount();
		ChatReaderApplication.userInfo.username = anonymous.username;
		// Derived from the id so that each account gets its own 11-digit number, e.g. id 5 gives
		// 13910000005.
		String phone = "139" + (10000000 + anonymous.id);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		passwordShown(login.getWindow().getDecorView());
		login.findViewById(R.id.tvFastL).performClick();
		RegisterActivity register = startNext(login, RegisterActivity.class);
		// This first click has an empty phone field and only checks the validation toast.
		register.findViewById(R.id.btnVcode).performClick();
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		type(register, R.id.etPhone, phone);
		register.findViewById(R.id.btnVcode).performClick();
		waitFor(toast("请查收验证码〜"));
		// The code is read from the server, so the test types exactly what was issued for this
		// phone.
		type(register, R.id.etVcode, server.lastCode(phone));
		type(register, R.id.etPass, "newpass1");
		passwordShown(register.getWindow().getDecorView());
		type(register, R.id.etNickName, "新读者");
		register.findViewById(R.id.btnRegister).performClick();
		// Register is tried once without the agreement box, to check that validation before the
		// box is ticked.
		assertEquals("请选择同意服务协议！", ShadowToast.getTextOfLatestToast());
		((CheckBox) register.findViewById(R.id.cbAgree)).setChecked(true);
		register.findViewById(R.id.btnRegister).performClick();
		waitFor(toast("注册成功"));
		assertTrue(register.isFinishing());
		// The server-side account now holds the phone, which shows the phone was bound to the
		// existing account.
		assertEquals(phone, anonymous.phone);

		login(phone, "newpass1");
		waitFor(SIGNED_IN);
		assertEquals(anonymous.username, ChatReaderApplication.userInfo.username);
		assertEquals("新读者", ChatReaderApplication.userInfo.nickname);
	}

	@Test
	public void findPasswordThenOnlyTheNewOneWorks() {
		ChatReaderServer.Account reader = server.newAccount();
		reader.password = "oldpass";
		// The phone is set directly on the server account, so the reset flow can find this reader
		// by number.
		reader.phone = "137" + (10000000 + reader.id);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tvForgetP).performClick();
		FindPasswordActivity find = startNext(login, FindPasswordActivity.class);
		type(find, R.id.etPhone, reader.phone);
		type(find, R.id.etPass, "newpass2");
		find.findViewById(R.id.tvFind).performClick();
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		// A wrong code goes first and must be rejected before a real code is requested.
		type(find, R.id.etVcode, "000000");
		find.findViewById(R.id.tvFind).performClick();
		waitFor(toast("您输入的信息有误！"));
		find.findViewById(R.id.btnVcode).performClick();
		waitFor(toast("验证码已发送"));
		type(find, R.id.etVcode, server.lastCode(reader.phone));
		passwordShown(find.getWindow().getDecorView());
		find.findViewById(R.id.tvFind).performClick();
		waitFor(toast("密码重置成功"));
		assertTrue(find.isFinishing());

		// The old password must now fail and leave the login screen open.
		LoginActivity old = login(reader.username, "oldpass");
		waitFor(toast("用户名或密码错误"));
		assertTrue(!old.isFinishing());
		login(reader.username, "newpass2");
		waitFor(SIGNED_IN);
		assertEquals(reader.username, ChatReaderApplication.userInfo.username);
	}

	/**
	 * Holds once the app reports a signed-in user; used wherever the login answer arrives later.
	 */
	static final Condition SIGNED_IN = new Condition() {
		public boolean ok() {
			return ChatReaderApplication.isLogin;
		}
	};

	/**
	 * Only types and clicks; the caller waits for the outcome.
	 */
	static LoginActivity login(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etLoginName, name);
		type(login, R.id.etPass, password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/**
	 * Sets the text directly; any TextWatcher on the field still runs.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
