/*
 * Shared base for the app's Robolectric tests. The static block starts the server, points both
 * host properties at it and gives the shared loopj client a thread pool that counts running
 * requests. Before each test, resetApp puts the app's static state back to a new install. The
 * helpers sign in, read private fields and wait on conditions by idling the main looper. settle
 * waits until no request or JSON parse is still running, so a test can assert on a quiet app.
 */
package com.telsario.chatreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telsario.chatreader.activity.LoadingActivity;
import com.telsario.chatreader.activity.LoginActivity;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.dao.PegasusBookRecordDao;
import com.telsario.chatreader.dao.UserDao;
import com.telsario.chatreader.server.ChatReaderServer;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the app's tests: the server of stubs/server runs in this JVM, started once before
 * HttpComm is first loaded, and chatreader.host points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Set in the static block; tests reach the server's accounts, books and codes through it.
	 */
	protected static ChatReaderServer server;

	/** The requests of the shared client from their sending to their end (their answer is then on its way to the main looper). */
	private static final AtomicInteger requests = new AtomicInteger();

	static {
		try {
			server = ChatReaderServer.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("chatreader.host", server.baseUrl());
		System.setProperty("chatreader.rdo.host", server.baseUrl());
		// Swaps in a counting pool: execute adds one per request and afterExecute subtracts one
		// when it ends, so requests > 0 means one is still running. With no core threads, an
		// unbounded maximum and a SynchronousQueue, each request gets a thread at once instead of
		// waiting in a queue.
		PZAsynnClientJson.getClient().setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>()) {
			@Override
			public void execute(Runnable request) {
				requests.incrementAndGet();
				super.execute(request);
			}

			@Override
			protected void afterExecute(Runnable request, Throwable t) {
				// ThreadPoolExecutor calls this even when the task threw, so the count still comes
				// back down.
				requests.decrementAndGet();
			}
		});
	}

	/** Statics outlive a test in Robolectric's sandbox: each test starts as a new install. */
	@Before
	public void resetApp() throws Exception {
		ChatReaderApplication.userInfo = new UserInfo();
		ChatReaderApplication.isLogin = false;
		ChatReaderApplication.updateNovelids = null;
		ChatReaderApplication.times.clear();
		ChatReaderApplication.packets.clear();
		ChatReaderApplication.difTime = 0;
		ChatReaderApplication.httpClient.removeHeader("ClientId");
		// LoadingActivity keeps a client id and a user name in statics; left as they are, a test
		// would start as the previous test's user.
		setStatic(LoadingActivity.class, "cId", "0");
		setStatic(LoadingActivity.class, "userName", "");
		// Nulling these singletons makes each one rebuilt for the new test instead of reused.
		setStatic(UserDao.class, "instance", null);
		setStatic(BookShelfDao.class, "instance", null);
		setStatic(PegasusBookRecordDao.class, "instance", null);
		// Every test starts online, even if the previous one left the network down.
		networkDown(false);
	}

	/** The network fails (the server drops each request) or comes back; loopj reports a failure at once. */
	protected static void networkDown(boolean down) {
		server.down = down;
		// With 0 retries a dropped request fails at once; online, the client gets 5 retries and a
		// 1500 ms timeout.
		ChatReaderApplication.httpClient.setMaxRetriesAndTimeout(down ? 0 : 5, 1500);
	}

	/**
	 * Writes a static field by name whatever its access; only the given class is searched, and a
	 * missing name throws.
	 */
	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** A new reader with this balance, signed in through LoginActivity as a person would. */
	protected static ChatReaderServer.Account signIn(int fee) {
		// Password and nickname are derived from the id, e.g. id 7 gives pw7 and 读者7.
		ChatReaderServer.Account account = server.newAccount();
		account.password = "pw" + account.id;
		account.nickname = "读者" + account.id;
		account.fee = fee;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etLoginName)).setText(account.username);
		((EditText) login.findViewById(R.id.etPass)).setText(account.password);
		login.findViewById(R.id.btnLogin).performClick();
		final ChatReaderServer.Account expected = account;
		// Login finishes later, so the wait ends only when the app's user name matches this
		// account.
		waitFor(new Condition() {
			public boolean ok() {
				return expected.username.equals(ChatReaderApplication.userInfo.username);
			}
		});
		return account;
	}

	public interface Condition {
		boolean ok();
	}

	/** A private field of the app's code, as the screen holds it. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		// Walks up from the runtime class, so fields declared in a superclass of the screen are
		// found too; the first class that declares the name wins.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new IllegalArgumentException(name);
	}

	protected static Condition toast(final String text) {
		return new Condition() {
			public boolean ok() {
				// Only the latest toast counts, so a matching toast followed by a different one
				// does not satisfy the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** Runs the main looper until the condition holds (the server answers on loopj's threads). */
	protected static void waitFor(Condition condition) {
		// Fails after 15 s; each pass drains the main looper, then sleeps 10 ms so the client's
		// threads can post their answers.
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.ok()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Waits until no request is on its way and every answer has been handled: loopj sends on its
	 * pool, then parses each JSON answer on a thread of its own before the listener runs.
	 */
	protected static void settle() {
		Condition quiet = new Condition() {
			public boolean ok() {
				if (requests.get() > 0) {
					return false;
				}
				for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
					// A thread with a default Thread- name and an empty stack also counts as busy.
					if (t.getValue().length == 0 && t.getKey().getName().startsWith("Thread-")) {
						return false;
					}
					for (StackTraceElement e : t.getValue()) {
						// A thread inside loopj's JSON handler is still parsing an answer whose
						// listener has not run yet.
						if (e.getClassName().startsWith("com.loopj.android.http.JsonHttpResponseHandler")) {
							return false;
						}
					}
				}
				return true;
			}
		};
		// Idling after the wait can send new requests from the answers just handled, so the check
		// repeats until it still holds after the looper is drained.
		do {
			waitFor(quiet);
			shadowOf(Looper.getMainLooper()).idle();
		} while (!quiet.ok());
	}

	/** The texts a person sees on the screen. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and other TextView subclasses count as well; texts that are blank after trimming
		// are dropped.
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
