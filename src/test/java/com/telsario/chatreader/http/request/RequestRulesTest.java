/*
 * Sends login, register, verification code, reward, comment and comment-list requests to the test
 * server and checks the message each one returns. Every callback appends its message to got.
 * answer waits until got holds an entry and removes the oldest, so each request is awaited and
 * checked before the next is sent. login and register encode the user name and password with
 * XorValue before sending. loaded serves both comment requests; its paged onSuccess records the
 * text of the first listed comment.
 */
package com.telsario.chatreader.http.request;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.RequestParams;
import com.telsario.chatreader.AppTest;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.Comment;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.http.HttpComm;
import com.telsario.chatreader.server.ChatReaderServer;
import com.telsario.chatreader.utils.CommonUtils;
import com.telsario.chatreader.utils.XorValue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The request classes the account, reward and comment jobs send, against the server, with the
 * parameters their screens build.
 */
public class RequestRulesTest extends AppTest {

	private final List<String> got = new ArrayList<String>();

	private String answer() {
		waitFor(new Condition() {
			public boolean ok() {
				return !got.isEmpty();
			}
		});
		return got.remove(0);
	}

	private String login(String un, String pwd) {
		RequestParams params = new RequestParams();
		params.put("un", XorValue.getEncode(un, "YOUR_USERNAME_XOR_KEY"));
		params.put("pwd", XorValue.getEncode(pwd, "YOUR_PASSWORD_XOR_KEY"));
		LoginRequest.getInstance().post(HttpComm.LOGIN_URL, params, new LoginRequest.LoginListener() {
			public void success(int code, UserInfo userInfo) {
				got.add("ok " + userInfo.username);
			}

			public void fail(int code, String msg) {
				got.add(msg);
			}
		});
		return answer();
	}

	private String register(String un, String phone, String code) {
		RequestParams params = new RequestParams();
		params.put("ValidateCode", code);
		params.put("UN", XorValue.getEncode(un, "YOUR_USERNAME_XOR_KEY"));
		params.put("NickName", "新读者");
		params.put("Phone", phone);
		// The password is always secret9, so an account registered here can then log in with it.
		params.put("PWD", XorValue.getEncode("secret9", "YOUR_PASSWORD_XOR_KEY"));
		RegisterRequest.getInstance().post(HttpComm.REGISTER_URL, params, new RegisterRequest.RegisterListener() {
			public void success(int code, String message) {
				got.add(message);
			}

			public void fail(int code, String errorMessage) {
				got.add(errorMessage);
			}
		});
		return answer();
	}

	private final DataLoadedListener loaded = new DataLoadedListener() {
		public void onSuccess(String responseCode, String message, Object data) {
			got.add(message);
		}

		public void onFailure(String responseCode, String message) {
			got.add(message);
		}

		@SuppressWarnings("unchecked")
		public void onSuccess(String responseCode, String message, int pagecount, Object data) {
			// The data is cast to a comment list and its first item is read, so an empty list
			// would throw here.
			got.add(((List<Comment>) data).get(0).getMessage());
		}
	};

	@Test
	public void loginChecksPasswordAndRegisterBindsPhone() {
		ChatReaderServer.Account reader = server.newAccount();
		// The password is set directly on the server's account, so the login below checks it
		// without any registration.
		reader.password = "right1";
		assertEquals("ok " + reader.username, login(reader.username, "right1"));
		assertEquals("用户名或密码错误", login(reader.username, "wrong1"));

		ChatReaderServer.Account anonymous = server.newAccount();
		// The phone number is built from the account id (for example, id 5 gives 13900005), so
		// each new account gets its own number.
		String phone = "1390000" + anonymous.id;
		RequestParams params = new RequestParams();
		params.put("Type", CommonUtils.VCODE_TYPES.get("register"));
		params.put("Phone", phone);
		GetVcodeRequest.getInstance().post(HttpComm.GET_VCODE_URL, params, new GetVcodeRequest.GetVcodeListener() {
			public void success(int code, String msg) {
				got.add(msg);
			}

			public void fail(int code, String msg) {
				got.add(msg);
			}
		});
		assertEquals("验证码已发送", answer());
		assertEquals("验证码错误", register(anonymous.username, phone, "000000"));
		// lastCode reads the code the server issued for this phone; only that code registers,
		// after 000000 was refused.
		assertEquals("注册成功", register(anonymous.username, phone, server.lastCode(phone)));
		// Logging in by phone yields the anonymous account's user name, which shows that
		// registration tied the phone to that account.
		assertEquals("ok " + anonymous.username, login(phone, "secret9"));
	}

	@Test
	public void rewardNeedsBalanceAndCommentIsListed() {
		ChatReaderServer.Account reader = server.newAccount();
		// A balance of 5 is too low for one of prop 1, so the server refuses the reward and the
		// balance stays at 5.
		reader.fee = 5;
		RequestParams params = new RequestParams();
		params.put("Tag", "novel_reward_102");
		params.put("PropsCount", 1);
		params.put("PropsId", "1");
		params.put("NovelId", "102");
		params.put("UN", reader.username);
		RewardRequest.getInstance().post(HttpComm.REWARD_URL, params, new RewardRequest.RewardListener() {
			public void success(int code, String msg) {
				got.add(msg);
			}

			public void fail(int code, String msg) {
				got.add(msg);
			}
		});
		assertEquals("余额不足，请先充值", answer());
		assertEquals(5, server.balance(reader.username));

		// The comment requests below are sent with the application's user switched to this reader.
		ChatReaderApplication.userInfo.username = reader.username;
		new CommentRequest(loaded).comments("102", "");
		assertEquals("评论内容不能为空", answer());
		// The reader's id in the text tells this comment apart; it must come first in the list
		// requested below.
		new CommentRequest(loaded).comments("102", "灯火可亲" + reader.id);
		assertEquals("评论成功", answer());
		CommentListRequest.getInstance().getCommentData(1, "102", 10, loaded);
		assertEquals("灯火可亲" + reader.id, answer());
	}
}
