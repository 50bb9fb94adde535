/*
 * Exercises the settings screen, the reader and author profile pages, the contact screen, and the
 * shelf update check that runs after a login. home() and mine() are shared with other tests: they
 * open HomeActivity on the 我的 tab and reach MineFragment's root view. Each test arranges state on
 * the in-process ChatReaderServer (accounts, shelves, books) before building activities. startNext
 * then follows the intent a click started into a live activity. The novel cache and image cache
 * are emptied with delete() first, because the cache-size assertions depend on their exact
 * contents.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.AccountJobsTest.SIGNED_IN;
import static com.telsario.chatreader.AccountJobsTest.login;
import static com.telsario.chatreader.StartTest.startNext;
import static com.telsario.chatreader.StartTest.textShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telsario.chatreader.activity.ContactUsActivity;
import com.telsario.chatreader.activity.FreeBackActivity;
import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.activity.LoginActivity;
import com.telsario.chatreader.activity.LookIconActivity;
import com.telsario.chatreader.activity.PersonalActivity;
import com.telsario.chatreader.activity.SetActivity;
import com.telsario.chatreader.activity.WriterDetailActivity;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.server.ChatReaderServer;
import com.telsario.chatreader.utils.CommonUtils;
import com.telsario.chatreader.widget.SwitchButton;
import com.telsario.pzlibrary.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;

/**
 * Jobs 12, 14, 15, 16 of the "me" tab: settings, personal information, contact us, and the
 * book-update check after a login.
 */
public class MeJobsTest extends AppTest {

	/** HomeActivity on the "me" tab; the fragment's views are looked up through mine(home). */
	static HomeActivity home() {
		// Checking rbMe swaps in MineFragment through a queued transaction, so the main looper is
		// idled before returning. Without that, mine() could find no fragment yet.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioButton) home.findViewById(R.id.rbMe)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	static View mine(HomeActivity home) {
		// Precondition: the 我的 tab was selected, as home() does. Otherwise findFragmentByTag
		// returns null.
		return home.getSupportFragmentManager().findFragmentByTag("MineFragment").getView();
	}

	@Test
	public void settings() throws Exception {
		// Clearing the cache and saving files need mounted external storage in the shadow
		// environment.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatReaderServer.Account reader = server.newAccount();
		reader.password = "pw";
		// The phone number is derived from the account id, so it differs per account. For example,
		// id 7 gives "136" + 10000007, which is "13610000007".
		reader.phone = "136" + (10000000 + reader.id);
		login(reader.username, reader.password);
		waitFor(SIGNED_IN);
		HomeActivity home = home();
		mine(home).findViewById(R.id.LeftButton).performClick();
		final SetActivity set = startNext(home, SetActivity.class);
		assertTrue(visibleTexts(set).contains(reader.username));
		assertTrue(visibleTexts(set).contains(reader.phone));

		File imageCache = ((ChatReaderApplication) set.getApplication()).imageDiskCache();
		// Both caches are emptied so the size shown depends only on the files written below.
		delete(new File(CommonUtils.NOVEL_CACHEPATH));
		delete(imageCache);
		File chapter = new File(CommonUtils.NOVEL_CACHEPATH + "101/0.chapt");
		chapter.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(chapter);
		// A 2048-byte chapter plus an empty image file total 2048 bytes. The screen shows that as
		// "2.00K" (2048 / 1024 = 2.00).
		out.write(new byte[2048]);
		out.close();
		File image = new File(imageCache, "cover");
		image.getParentFile().mkdirs();
		image.createNewFile();
		set.finish();
		// A fresh SetActivity is built so the size it shows covers the files just written.
		final SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
		final TextView size = (TextView) again.findViewById(R.id.tvCacheSize);
		assertEquals("2.00K", size.getText().toString());
		again.findViewById(R.id.cleanCache).performClick();
		// The confirm dialog's OK button starts the clearing. The success toast marks the end of
		// it, after which the label reads "0M" and both files are gone.
		ShadowDialog.getLatestDialog().findViewById(R.id.btCleanOK).performClick();
		waitFor(toast("清除缓存成功"));
		assertEquals("0M", size.getText().toString());
		assertFalse(chapter.exists() || image.exists());
		// With nothing cached, a click gives only the 暂无缓存数据! toast.
		again.findViewById(R.id.cleanCache).performClick();
		assertEquals("暂无缓存数据!", ShadowToast.getTextOfLatestToast());

		((SwitchButton) again.findViewById(R.id.sbSystemifice)).setChecked(false);
		((SwitchButton) again.findViewById(R.id.sbSaveChapterInLocal)).setChecked(true);
		// These switches are stored per user, with the username appended to the key. The notify
		// switch is read with default true, so reading false proves the change was written.
		assertFalse(PreferenceUtil.getBoolean(again, SetActivity.SYSTEM_NOTIFY + reader.username, true));
		assertTrue(PreferenceUtil.getBoolean(again, SetActivity.WIFI_LOAD + reader.username));

		again.findViewById(R.id.tvAdvice).performClick();
		assertEquals(FreeBackActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		again.findViewById(R.id.rlUserInfo).performClick();
		// rlUserInfo reveals the rlExit panel that holds the change-user and exit options.
		assertEquals(View.VISIBLE, again.findViewById(R.id.rlExit).getVisibility());
		again.findViewById(R.id.changeUser).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		again.findViewById(R.id.rlUserInfo).performClick();
		again.findViewById(R.id.exitApp).performClick();
		// Confirming exit must finish both SetActivity and the home screen behind it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing() && home.isFinishing());
	}

	/** Settings, book detail and the reader open after the 我的 tab signs the reader out; settings keep their switches. */
	@Test
	public void settingsAfterSignOut() {
		HomeActivity home = home();
		// MineFragment's sign-out broadcast leaves the app with no user before settings open.
		home.sendBroadcast(new Intent(MineFragment.EXIT_LOGIN_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		mine(home).findViewById(R.id.LeftButton).performClick();
		SetActivity set = startNext(home, SetActivity.class);
		((SwitchButton) set.findViewById(R.id.sbSaveChapterInLocal)).setChecked(true);
		// With no user, the switch is read under the bare WIFI_LOAD key, with no username suffix.
		assertTrue(PreferenceUtil.getBoolean(set, SetActivity.WIFI_LOAD));
		// Book detail and the reader must still open when nobody is signed in. The helpers come
		// from their own tests.
		BookDetailJobsTest.detail("102");
		waitFor(ReaderJobsTest.shows(ReaderJobsTest.open("101", 0, "chapter"), "101", 0));
	}

	@Test
	public void personalInformation() {
		ChatReaderServer.Account reader = signIn(0);
		// City and introduction are set on the server record after sign-in. The page is expected
		// to show these server values once it loads, which is why the test waits on the
		// introduction text.
		reader.city = "广州";
		reader.introduce = "爱读武侠";
		HomeActivity home = home();
		mine(home).findViewById(R.id.PersonalLoginLayout).performClick();
		PersonalActivity me = startNext(home, PersonalActivity.class);
		waitFor(textShown(me, "爱读武侠"));
		assertTrue(visibleTexts(me).containsAll(java.util.Arrays.asList(reader.nickname, reader.username, "广州", "书童")));

		// authorId "2" must match the server's author whose name, username, city and introduction
		// are asserted below.
		WriterDetailActivity writer = Robolectric.buildActivity(WriterDetailActivity.class,
				new Intent().putExtra("authorId", "2")).setup().get();
		waitFor(textShown(writer, "林夏"));
		writer.findViewById(R.id.ic_writer_more).performClick();
		PersonalActivity author = startNext(writer, PersonalActivity.class);
		waitFor(textShown(author, "喜欢把城市的夜晚写进故事里。"));
		assertTrue(visibleTexts(author).containsAll(java.util.Arrays.asList("林夏", "linxia", "上海", "女")));
		// Tapping the head opens LookIconActivity with the author's icon URL. Tapping the image
		// there closes it.
		writer.findViewById(R.id.PersonalHead).performClick();
		LookIconActivity icon = startNext(writer, LookIconActivity.class);
		assertEquals(server.account("linxia").icon, icon.getIntent().getStringExtra("url"));
		icon.findViewById(R.id.icon).performClick();
		assertTrue(icon.isFinishing());

		// The static launcher is given a username the server does not know, and the page must
		// answer with the 用户不存在 toast.
		PersonalActivity.LauncherActivity(writer, 0, "nosuchreader");
		startNext(writer, PersonalActivity.class);
		waitFor(toast("用户不存在"));
	}

	@Test
	public void contactUs() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		assertTrue(visibleTexts(contact).containsAll(java.util.Arrays.asList("0000-00000000", "100000000")));
		contact.findViewById(R.id.tvPhone).performClick();
		Intent dial = shadowOf(contact).getNextStartedActivity();
		// Action and data are joined into one string so a single assertion checks both.
		assertEquals(Intent.ACTION_DIAL + " tel:0000-00000000", dial.getAction() + " " + dial.getDataString());
		contact.findViewById(R.id.tvQQ).performClick();
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000000", shadowOf(contact).getNextStartedActivity().getDataString());
		// A long press saves the image under reader/downloadimg on external storage and toasts the
		// path. The file must then be non-empty.
		contact.findViewById(R.id.iv).performLongClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "reader/downloadimg/wechat.jpg");
		assertEquals("图片保存路径" + saved.getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.length() > 0);
		// With storage unmounted, the same long press saves nothing and toasts that there is no SD
		// card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		contact.findViewById(R.id.iv).performLongClick();
		assertEquals("没有SD卡，无法保存图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookUpdateAfterLogin() {
		ChatReaderServer.Account reader = signIn(0);
		// The server shelf holds book 103 with a reading mark dated before any new chapter.
		ChatReaderServer.Mark mark = new ChatReaderServer.Mark();
		mark.novelid = "103";
		mark.chapterid = "103_0";
		mark.chaptercode = mark.position = "0";
		mark.time = "2016-03-06 10:00:00";
		LinkedHashMap<String, ChatReaderServer.Mark> shelf = new LinkedHashMap<String, ChatReaderServer.Mark>();
		shelf.put("103", mark);
		server.shelves.put(reader.id, shelf);
		final HomeActivity home = home();
		waitFor(textShown(home, "星海归途"));
		// Not yet selected: the tab has not been switched before the login below.
		assertFalse(home.findViewById(R.id.rbMe).isSelected());

		ChatReaderServer.Book book = server.books.get("103");
		ChatReaderServer.Chapter added = new ChatReaderServer.Chapter();
		added.title = "第四章";
		added.text = "新的一章。";
		// The chapter's addtime is one minute ahead, which is later than the mark's time. This is
		// the case the update check must treat as a new chapter.
		added.addtime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 60000));
		book.chapters.add(added);
		// finally removes the added chapter so it does not outlive this test.
		try {
			login(reader.username, reader.password);
			// After login the app moves to the 我的 tab by itself, and the test waits for that
			// before checking the results.
			waitFor(new Condition() {
				public boolean ok() {
					return home.findViewById(R.id.rbMe).isSelected();
				}
			});
			// 103 must be listed as updated, and the local shelf row's chapter_count is refreshed
			// to "4": the three earlier chapters plus the added 第四章.
			assertTrue(ChatReaderApplication.updateNovelids.contains("103"));
			assertEquals("4", BookShelfDao.getInstance(home).getBookByBid(String.valueOf(reader.id), "103").chapter_count);
		} finally {
			book.chapters.remove(added);
		}
	}

	/** Earlier tests in this JVM may have cached chapters and images. */
	static void delete(File file) {
		// Depth-first: children go before their directory, because File.delete() fails on a
		// non-empty directory. listFiles() returns null for plain files and for missing paths,
		// which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
