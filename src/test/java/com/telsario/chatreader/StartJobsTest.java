/*
 * Drives the loading screen through three start paths against the server kept by AppTest: a stored
 * user signed in again after the server dropped its sessions, the update dialog with its OK and
 * cancel buttons, and a launch intent that carries a book id. start builds LoadingActivity and
 * waits until it has started something or is finishing. startNext from StartTest then takes the
 * started intent, checks its class and builds that screen. The tests share the server,
 * ChatReaderApplication's static user and login flag, and preferences, so the update tests put the
 * server's version back in finally blocks.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.StartTest.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.activity.LoadingActivity;
import com.telsario.chatreader.activity.NovelReadOnlineActivity;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.dao.UserDao;
import com.telsario.chatreader.http.HttpComm;
import com.telsario.chatreader.http.request.ThirdAuthRegisterRequest;
import com.telsario.chatreader.server.ChatReaderServer;
import com.telsario.chatreader.widget.UpdateDialog;
import com.telsario.pzlibrary.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3: start with a stored user, the update prompt, the desktop shortcut start. */
public class StartJobsTest extends AppTest {

	/** Starts the app; returns it once it has gone on (home, reader) or finished. */
	static LoadingActivity start(Intent intent) {
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
		waitFor(new Condition() {
			public boolean ok() {
				// peekNextStartedActivity leaves the intent queued, so startNext can still take it
				// afterwards with getNextStartedActivity.
				return shadowOf(loading).peekNextStartedActivity() != null || loading.isFinishing();
			}
		});
		// The activity may have finished without starting anything, as with an unknown book id, so
		// callers check which of the two happened.
		return loading;
	}

	/** Job 1: after the server forgot its sessions, a stored password user (twice) and a stored QQ user are signed in again. */
	@Test
	public void storedUsersSignedInAgain() throws Exception {
		ChatReaderServer.Account reader = signIn(30);
		// With this preference false, the start goes on to HomeActivity instead of the guide pages
		// that a new install gets in StartTest.
		PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "app_first_come_in", false);
		for (int i = 0; i < 2; i++) {
			// The server's sessions are cleared on every round, so each start has to sign the
			// stored user in again rather than reuse the previous round's session.
			server.sessions.clear();
			startNext(start(null), HomeActivity.class);
			assertEquals(reader.username, ChatReaderApplication.userInfo.username);
			assertTrue(ChatReaderApplication.isLogin);
		}
		// the same reader authorised by QQ and stored as a QQ login stores it (no password)
		RequestParams params = new RequestParams();
		params.put("Platform", "qq");
		params.put("OpenId", "qq_" + reader.id);
		params.put("Token", "tk_" + reader.id);
		params.put("LDUN", reader.username);
		// A one-element array lets the anonymous listener flag success; fail leaves it false, so
		// the wait below ends only once the registration has succeeded.
		final boolean[] done = {false};
		ThirdAuthRegisterRequest.getInstance().post(HttpComm.THIRD_AUTH_REGISTER_URL, params, new ThirdAuthRegisterRequest.ThirdAuthRegisterListener() {
			public void success(int code, String msg) {
				done[0] = true;
			}

			public void fail(int code, String msg) {
			}
		});
		waitFor(new Condition() {
			public boolean ok() {
				return done[0];
			}
		});
		// The stored user is rewritten as a QQ login: the password is emptied, the platform, open
		// id and token match the authorisation just registered, and the last login type is third
		// party, so the next start must take that path.
		UserDao dao = UserDao.getInstance(RuntimeEnvironment.getApplication());
		UserInfo qq = dao.getUser();
		qq.pwd = "";
		qq.platform = "qq";
		qq.openId = "qq_" + reader.id;
		qq.token = "tk_" + reader.id;
		qq.lastLoginType = UserInfo.THIRDLOGIN_TYPE;
		dao.insertOrUpdateUser(qq);
		server.sessions.clear();
		startNext(start(null), HomeActivity.class);
		assertEquals(reader.username, ChatReaderApplication.userInfo.username);
		assertTrue(dao.getUser().lastIsThirdLogin);
	}

	/** Job 2: optional update: the comment, OK downloads and goes home, the finished download opens the installer. */
	@Test
	public void optionalUpdateDownloadsAndInstalls() {
		// In the comment, § marks a line break: the dialog shows a newline there, as the assertion
		// below checks.
		server.setVersion("2", "新版本§修复若干问题", server.baseUrl() + "img/loading.png");
		try {
			LoadingActivity loading = startToUpdateDialog();
			UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
			assertEquals("新版本\n修复若干问题", ((TextView) dialog.findViewById(R.id.UpdateContent)).getText().toString());
			dialog.findViewById(R.id.UpdateOK).performClick();
			// Idling the main looper runs the work the click posted, so the DownloadManager shadow
			// already holds the request when it is counted.
			shadowOf(Looper.getMainLooper()).idle();
			DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
			assertEquals(1, shadowOf(dm).getRequestCount());
			startNext(loading, HomeActivity.class);

			// The download id that the app kept under the "plato" preference is sent back as the
			// id of the completed download.
			long id = PreferenceUtil.getLong(RuntimeEnvironment.getApplication(), "plato", 0);
			Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
			RuntimeEnvironment.getApplication().sendBroadcast(done);
			shadowOf(Looper.getMainLooper()).idle();
			// The installer is started from the application context, so it is read from the
			// application's shadow rather than an activity's.
			Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			server.setVersion("0", "当前已是最新版本", "");
		}
	}

	/** Job 2: cancel on a forced update ends the app; on an optional one, here on mobile data, it closes and goes home. */
	@Test
	public void updateCancel() {
		try {
			server.setVersion("1", "必须升级", server.baseUrl() + "img/loading.png");
			LoadingActivity forced = startToUpdateDialog();
			// With version "1", cancel is final: the shadow records a kill of the app's own
			// process, and the loading activity is finishing.
			ShadowDialog.getLatestDialog().findViewById(R.id.UpdateCancel).performClick();
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
			assertTrue(forced.isFinishing());
			server.setVersion("2", "可以升级", "");
			LoadingActivity optional = startToUpdateDialog();
			ShadowDialog.getLatestDialog().findViewById(R.id.UpdateCancel).performClick();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Idling the main looper runs the remaining posted work, so the HomeActivity start is
			// queued before startNext looks for it.
			shadowOf(Looper.getMainLooper()).idle();
			startNext(optional, HomeActivity.class);
		} finally {
			server.setVersion("0", "当前已是最新版本", "");
		}
	}

	private static LoadingActivity startToUpdateDialog() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// getLatestDialog may return a dialog shown earlier, so the wait checks both that it is an
		// UpdateDialog and that it is showing.
		waitFor(new Condition() {
			public boolean ok() {
				return ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return loading;
	}

	/** Job 3: the desktop shortcut opens the reader on its book; an unknown book shows the server's message. */
	@Test
	public void shortcutOpensReader() {
		// The book travels as its id string under "bInfo". The reader then receives, under the
		// same key, a BookInfo whose title is that of the server's book 103.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("bInfo", "103");
		NovelReadOnlineActivity reader = startNext(start(intent), NovelReadOnlineActivity.class);
		assertEquals("星海归途", ((BookInfo) reader.getIntent().getSerializableExtra("bInfo")).title);
		waitFor(StartTest.textShown(reader, "星海归途"));
		StartTest.print("NovelReadOnlineActivity", reader);

		// For an id the server does not know, the loading screen finishes and shows the server's
		// message as a toast.
		Activity none = start(new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("bInfo", "999"));
		assertTrue(none.isFinishing());
		assertEquals("作品不存在", ShadowToast.getTextOfLatestToast());
	}
}
