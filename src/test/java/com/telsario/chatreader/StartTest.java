/*
 * Takes a new install through the loading screen, the five guide pages and the 进入 button to
 * HomeActivity, then starts again with the stored data. It also holds the helpers the start tests
 * import: startNext takes the intent an activity started, checks its class and builds that screen;
 * textShown makes a wait condition on the visible texts; print writes those texts to standard
 * output.
 */
package com.telsario.chatreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.activity.LoadingActivity;
import com.telsario.chatreader.widget.MyViewPage;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: LoadingActivity as a new install, the guide pages, 进入, HomeActivity with the
 * 精选 tab from the server; then a second start with the same data goes straight home.
 */
public class StartTest extends AppTest {

	@Test
	public void newInstallThenSecondStart() {
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		final MyViewPage guide = (MyViewPage) loading.findViewById(R.id.viewPager);
		// The guide pages appear only later in the start, so the test waits until the pager is
		// visible and has an adapter.
		waitFor(new Condition() {
			public boolean ok() {
				return guide.getVisibility() == View.VISIBLE && guide.getAdapter() != null;
			}
		});
		// By this point the start has signed in an anonymous user, and the server must know that
		// account.
		String anonymous = ChatReaderApplication.userInfo.username;
		assertTrue(server.account(anonymous) != null);
		assertEquals(5, guide.getAdapter().getCount());
		print("LoadingActivity", loading);
		// Page 4 is the last of the five, the one that shows the 进入 button.
		guide.setCurrentItem(4);
		View comeIn = loading.findViewById(R.id.tvComeIn);
		assertEquals(View.VISIBLE, comeIn.getVisibility());
		comeIn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		HomeActivity home = startNext(loading, HomeActivity.class);
		waitFor(textShown(home, "山河剑录"));
		print("HomeActivity", home);

		final LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitFor(new Condition() {
			public boolean ok() {
				// Either outcome ends the wait; the asserts then require that this start finished
				// and kept the first run's anonymous user signed in.
				return shadowOf(second).getNextStartedActivity() != null || second.isFinishing();
			}
		});
		assertTrue(second.isFinishing());
		assertEquals(anonymous, ChatReaderApplication.userInfo.username);
		assertTrue(ChatReaderApplication.isLogin);
	}

	static <T extends Activity> T startNext(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue; if nothing was
		// started it returns null, and getComponent then throws a NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static Condition textShown(final Activity activity, final String text) {
		return new Condition() {
			public boolean ok() {
				return visibleTexts(activity).toString().contains(text);
			}
		};
	}

	static void print(String screen, Activity activity) {
		System.out.println("== " + screen + ": " + visibleTexts(activity));
	}
}
