/*
 * Opens every activity and checks that its content root received a layout, and tests
 * LoadingActivity's network retry. For each table row, launch() searches the activity's static
 * methods for one whose first parameter accepts an Activity and whose other parameters take the
 * row's arguments. It invokes that method with a blank host activity and keeps the intent it
 * started when that intent targets the same class. Rows without arguments fall back to a plain
 * intent. Failures are collected instead of thrown, so one run reports every broken screen
 * together.
 */
package com.telsario.chatreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.telsario.chatreader.activity.*;
import com.telsario.chatreader.bean.AuthorInfo;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.FileInfo;
import com.telsario.chatreader.bean.RedPacketInfo;
import com.telsario.chatreader.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every screen of the manifest opens by its own launcher method (or by an intent where it has
 * none) and shows its layout; LoadingActivity without network shows its error panel and retries.
 */
public class ScreensTest extends AppTest {

	@Test
	public void loadingRetriesWhenTheNetworkIsBack() {
		// The current network info is kept so it can be restored. A disconnected wifi info then
		// makes the app see no network.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		View panel = loading.findViewById(R.id.loadingError);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// While offline, the retry button only shows the toast and the error panel stays up.
		loading.findViewById(R.id.btnLoading).performClick();
		assertEquals("网络不给力啊，请检查网络设置然后猛戳重新加载按钮哦", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, panel.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		// With the saved info restored, the same button hides the panel at once, while the guide
		// pager appears later, hence the wait.
		loading.findViewById(R.id.btnLoading).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		final View guide = loading.findViewById(R.id.viewPager);
		waitFor(new Condition() {
			public boolean ok() {
				return guide.getVisibility() == View.VISIBLE;
			}
		});
		// The loading flow ends with userInfo naming an account the test server holds.
		assertTrue(server.account(ChatReaderApplication.userInfo.username) != null);
	}

	@Test
	public void everyScreenOpensWithItsLayout() throws Exception {
		// A signed-in account with 2000 lets screens that need a user open.
		signIn(2000);
		BookInfo book = new BookInfo();
		book.id = "101";
		book.title = "山河剑录";
		book.authorid = "1";
		book.chapter_count = book.chapter_total = "3";
		AuthorInfo author = new AuthorInfo();
		author.id = "1";
		author.username = "yunshan";
		author.nickname = "云山客";
		RedPacketInfo packet = new RedPacketInfo();
		packet.id = "1";
		FileInfo image = new FileInfo();
		// Built from the server's base address, so image loads go to the test server.
		image.fileurl = server.baseUrl() + "img/cover/101";
		// Each row is an activity class followed by its launcher's arguments after the leading
		// Activity, in order. {FansActivity.class, 1} needs a static method taking (Activity, one
		// value).
		Object[][] screens = {{AlipayActivity.class}, {BookDetailActivity.class, "101"}, {BookShellActivity.class},
				{CaptureActivity.class}, {ChapterListActivity.class, book}, {CommentDetailActivity.class, server.comments("101").get(0).id},
				{CommunityCenterActivity.class, "1", "101"}, {ContactUsActivity.class}, {CostRecordActivity.class},
				{DongtaiActivity.class}, {FansActivity.class, 1}, {FindPasswordActivity.class}, {FreeBackActivity.class},
				{HomeActivity.class}, {HonorActivity.class}, {HotCommunityActivity.class},
				{ImagePagerActivity.class, Arrays.asList(image), 0}, {LoadingActivity.class}, {LoginActivity.class, 1},
				{LookIconActivity.class, image.fileurl}, {MyRedPacketListActivity.class},
				{NovelReadOnlineActivity.class, "101", 0, book, "book_detail"}, {PayCenterActivity.class},
				{PayCenterActivity1.class}, {PegasusBookListActivity.class},
				{PersonalActivity.class, 1, ChatReaderApplication.userInfo.username}, {QrLoginActivity.class},
				{QrShowActivity.class}, {ReadRecentActivity.class, String.valueOf(ChatReaderApplication.userInfo.id)},
				{RecommendActivity.class, "101", "1", "山河剑录"}, {RedPacketListActivity.class, packet, false, false},
				{RegisterActivity.class, 1}, {RewardListActivity.class, "101"}, {SearchActivity.class, "剑"},
				{SearchResultActivity.class, "剑", "", ""}, {SetActivity.class}, {WordsActivity.class, 1},
				{WriterBookShellActivity.class, author}, {WriterDetailActivity.class, "1"},
				{WriterDongtaiActivity.class, author}, {WriterFansActivity.class, 1, author},
				{WriterHonorActivity.class}, {WriterProductActivity.class, "云山客", "1"}, {WxPayActivity.class},
				{WXPayEntryActivity.class}};
		List<String> failed = new ArrayList<String>();
		for (Object[] row : screens) {
			Class<? extends Activity> type = (Class<? extends Activity>) row[0];
			try {
				Activity screen = Robolectric.buildActivity(type, launch(type, Arrays.copyOfRange(row, 1, row.length))).setup().get();
				// Settling before the check lets work posted during setup run.
				settle();
				ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
				// WXPayEntryActivity is the one screen exempt from the layout check.
				if (content.getChildCount() == 0 && type != WXPayEntryActivity.class)
					failed.add(type.getSimpleName() + ": no layout");
			} catch (Throwable e) {
				e.printStackTrace();
				failed.add(type.getSimpleName() + ": " + e);
			}
		}
		// The table size is pinned, so adding or removing an activity requires updating this
		// count.
		assertEquals(45, screens.length);
		// Comparing against "[]" puts every collected failure into the assertion message.
		assertEquals("[]", failed.toString());
	}

	/** The intent the screen's own launcher method starts (a plain intent where it has none). */
	private static Intent launch(Class<?> type, Object[] args) throws Exception {
		// A fresh host for each call, so the intents it records come only from the method invoked
		// here.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		for (Method m : type.getDeclaredMethods()) {
			Class<?>[] params = m.getParameterTypes();
			// isAssignableFrom(Activity.class) accepts a first parameter of type Activity or a
			// supertype such as Context. The parameter count must be the argument count plus one.
			if (!Modifier.isStatic(m.getModifiers()) || params.length != args.length + 1 || !params[0].isAssignableFrom(Activity.class))
				continue;
			Object[] all = new Object[params.length];
			all[0] = host;
			System.arraycopy(args, 0, all, 1, args.length);
			try {
				// Reflection unboxes wrapper arguments into primitive parameters. A method whose
				// types do not fit throws IllegalArgumentException and is skipped.
				m.invoke(null, all);
			} catch (IllegalArgumentException e) {
				continue;
			} catch (InvocationTargetException e) {
				// An exception thrown inside the launcher is rethrown as itself, so the failure
				// list names the real cause.
				throw (Exception) e.getCause();
			}
			Intent next = shadowOf(host).getNextStartedActivity();
			// A static method that started nothing, or started another class, is not the launcher,
			// and the search continues.
			if (next != null && type.getName().equals(next.getComponent().getClassName()))
				return next;
		}
		// Reaching here with arguments means no launcher matched. The assertion fails, naming the
		// class, instead of silently dropping the arguments.
		assertEquals(type.getSimpleName() + " has a launcher", 0, args.length);
		return new Intent(host, type);
	}

}
