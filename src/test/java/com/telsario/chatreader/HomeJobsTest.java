/*
 * Drives HomeActivity under Robolectric to check tab switching, the Back-key exit dialog,
 * recreation, push broadcasts and connectivity broadcasts. Each test builds a fresh HomeActivity
 * and acts through its views or through broadcasts. It then drains the main looper with idle(), so
 * queued fragment transactions, clicks and receivers have run before anything is asserted. The
 * push helper sends a broadcast whose int "action" extra selects either a byte[] payload or a
 * String client id. pushTargets checks the outcome both in the intents home starts and in static
 * CommonUtils fields.
 */
package com.telsario.chatreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.telsario.chatreader.activity.BookDetailActivity;
import com.telsario.chatreader.activity.CommunityCenterActivity;
import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.activity.LoginActivity;
import com.telsario.chatreader.activity.NovelReadOnlineActivity;
import com.telsario.chatreader.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 4-5: the home screen, push targets and the push and network receivers. */
public class HomeJobsTest extends AppTest {

	/**
	 * Runs everything already queued on the main looper. Fragment transactions and broadcast
	 * deliveries wait there, so an assertion made before this call would still see the old state.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Job 4: tabs switch and keep their fragment; Back shows the exit dialog, 确定 finishes every screen. */
	@Test
	public void tabsAndExit() {
		// setup() carries the activity through create, start and resume. The first tab fills in
		// later, so the test waits for a book title before touching fragments.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(StartTest.textShown(home, "山河剑录"));
		// Kept so the test can prove later that returning to the first tab reuses this same
		// instance.
		Fragment choiceness = home.getSupportFragmentManager().findFragmentByTag("ChoicenessFragment");
		// tags[i] is the fragment that tab tabs[i] must show. The two arrays are index-paired, so
		// reordering one without the other breaks the loop.
		String[] tags = {"SearchBookFragment", "CommunityFragment1", "MineFragment"};
		int[] tabs = {R.id.rbSearch, R.id.rbCommunity, R.id.rbMe};
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) home.findViewById(tabs[i])).setChecked(true);
			idle();
			assertTrue(home.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
			// The first tab's fragment stays attached but hidden while another tab shows.
			assertTrue(choiceness.isHidden());
		}
		((RadioButton) home.findViewById(R.id.rbChoiceness)).setChecked(true);
		idle();
		// Getting the same instance after the round trip shows that tabs hide and show fragments
		// rather than replacing them.
		assertSame(choiceness, home.getSupportFragmentManager().findFragmentByTag("ChoicenessFragment"));
		assertTrue(choiceness.isVisible());
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("MineFragment").isHidden());

		// A second screen is opened so the test can show that 确定 finishes every open screen, not
		// only home.
		LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// dialog is a field of HomeActivity, read directly. It is the exit dialog that the Back
		// key opened.
		Dialog exit = home.dialog;
		assertTrue(exit.isShowing());
		// Cancel must close the dialog and leave home running.
		exit.findViewById(R.id.btCancel).performClick();
		idle();
		assertFalse(exit.isShowing() || home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second Back shows the same Dialog object again, so the dialog is reused rather than
		// rebuilt.
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.btOK).performClick();
		idle();
		// btOK finishes both home and the unrelated LoginActivity.
		assertTrue(home.isFinishing() && other.isFinishing());
	}

	/** Job 4: home made again (rotation, or back after the process died) shows only the chosen tab. */
	@Test
	public void recreatedHomeShowsOneTab() {
		// The controller is kept because recreate() swaps in a new activity. Afterwards only
		// controller.get() returns the live instance.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		((RadioButton) controller.get().findViewById(R.id.rbMe)).setChecked(true);
		idle();
		// Saves state, destroys and rebuilds the activity, the same path that rotation takes.
		controller.recreate();
		idle();
		ViewGroup content = (ViewGroup) controller.get().findViewById(R.id.rContent);
		// Counts the visible children of the content container. If the MineFragment view is
		// VISIBLE and the rest are not, shown ends at 1; a second visible child would make it 2
		// and fail.
		int shown = 0;
		for (int i = 0; i < content.getChildCount(); i++)
			shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		assertEquals(1, shown);
		assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("MineFragment").isVisible());
	}

	/**
	 * The tests pair action 10001 with a byte[] "payload" extra and action 10002 with a String
	 * "clientid" extra. value's runtime type picks the putExtra overload, so anything that is not
	 * a String is cast to byte[].
	 */
	private static void push(int action, String key, Object value) {
		Intent intent = new Intent("com.igexin.sdk.action.chatreader");
		intent.putExtra("action", action);
		if (value instanceof String) {
			intent.putExtra(key, (String) value);
		} else {
			intent.putExtra(key, (byte[]) value);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Lets the receiver run before the caller asserts.
		idle();
	}

	/** Jobs 4-5: a pushed "type,code[,codeid]" opens its screen on the next resume of home, once; props and clientid pushes. */
	@Test
	public void pushTargets() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// screens[i] is the screen that payloads[i] must open. The first field picks the screen
		// and the remaining fields are ids.
		String[] payloads = {"2,101", "3,102", "4,1,101"};
		Class<?>[] screens = {BookDetailActivity.class, NovelReadOnlineActivity.class, CommunityCenterActivity.class};
		for (int i = 0; i < payloads.length; i++) {
			push(10001, "payload", payloads[i].getBytes());
			// The push alone starts nothing. Only the next resume of home launches the target, so
			// a pause and resume are forced.
			controller.pause().resume();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// For "2,101", substring(2) is "101", and for "3,102" it is "102". For the three-field
			// "4,1,101", substring(2) would be "1,101", so the trailing "101" is checked instead.
			assertTrue(next.getExtras().toString().contains(i == 2 ? "101" : payloads[i].substring(2)));
			// A second resume must start nothing, because the pending target is used only once.
			controller.pause().resume();
			assertNull(shadowOf(home).getNextStartedActivity());
		}
		push(10001, "payload", "x,101".getBytes());
		// An unknown type field leaves MLAUNCHTYPE at 0.
		assertEquals(0, CommonUtils.MLAUNCHTYPE);

		Application app = RuntimeEnvironment.getApplication();
		// A key=value payload with type=props is not a screen target. It is relayed as a
		// READ_REWARD_ACTION broadcast that carries the raw text.
		push(10001, "payload", "type=props&novelid=101&count=1".getBytes());
		Intent reward = null;
		// The loop keeps the last matching broadcast, so the one from this push wins over any
		// earlier one.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (NovelReadOnlineActivity.READ_REWARD_ACTION.equals(sent.getAction())) {
				reward = sent;
			}
		}
		assertEquals("type=props&novelid=101&count=1", reward.getStringExtra("payloadData"));
		push(10002, "clientid", "cid-42");
		// A clientid push stores the id in the static CommonUtils.CLIENTID.
		assertEquals("cid-42", CommonUtils.CLIENTID);
	}

	/** Job 5: a connectivity change reaches the open screens: home shows its error panel offline and drops it online. */
	@Test
	public void networkChangeRelayed() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View error = home.findViewById(R.id.loadingError);
		// The panel starts hidden while the shadow manager reports the default active network.
		assertEquals(View.GONE, error.getVisibility());
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network info is saved so the online case can restore it.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network is the offline case. The CONNECTIVITY_ACTION broadcast only
		// prompts the open screens to check again.
		shadowOf(cm).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(View.VISIBLE, error.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(online);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(View.GONE, error.getVisibility());
	}
}
