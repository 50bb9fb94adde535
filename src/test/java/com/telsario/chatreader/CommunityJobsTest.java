/*
 * Exercises the community tab, a writer's community centre, comment pictures and the comment
 * detail screen against the in-memory ChatReaderServer. Each test seeds accounts, books, comments
 * or spends, builds an activity with Robolectric, and acts through clicks or the list's stored
 * listeners. It then checks both views and the server's collections. Seed lists are changed in
 * place only inside try/finally, so later tests see the original data. The static helpers at the
 * end build writers, books and comments with fresh ids, open a centre by intent, reach an
 * XListView's wrapped rows and wrap counts in Condition objects.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.StartTest.startNext;
import static com.telsario.chatreader.StartTest.textShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telsario.chatreader.activity.CommentDetailActivity;
import com.telsario.chatreader.activity.CommunityCenterActivity;
import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.activity.ImagePagerActivity;
import com.telsario.chatreader.activity.RewardListActivity;
import com.telsario.chatreader.activity.WriterDetailActivity;
import com.telsario.chatreader.bean.Comment;
import com.telsario.chatreader.dialog.RechargeDialog;
import com.telsario.chatreader.fragment.CommunityFragment;
import com.telsario.chatreader.server.ChatReaderServer;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.pzlibrary.widget.MyViewPager;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The 社区 tab, the community centre, a comment's pictures and the comment detail screen. */
public class CommunityJobsTest extends AppTest {

	@Test
	public void communityTabHotBooksPagesAndRankRows() {
		// A fresh account with a spend of 999999 is the one that rank row position 1 must lead to,
		// as the last assertion checks. The finally block removes this spend again.
		ChatReaderServer.Account rich = server.newAccount();
		ChatReaderServer.Spend spend = new ChatReaderServer.Spend();
		spend.userid = rich.id;
		spend.fee = 999999;
		server.spends.add(spend);
		List<String> hot = null;
		// Reaches the server's private seed by reflection to find class 28's novel list. If no
		// class has that id, hot stays null and the copy below throws.
		for (Object c : (List<?>) field(field(server, "seed"), "classes"))
			if ("28".equals(field(c, "id")))
				hot = (List<String>) field(c, "novels");
		// The copy is taken before appending, so the loop adds exactly five copies and the finally
		// block can refill the list. With the counts asserted below, four seeded ids become 24: a
		// first page of 20 and then 4 more.
		List<String> seeded = new ArrayList<String>(hot);
		for (int i = 0; i < 5; i++)
			hot.addAll(seeded);
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			((RadioButton) home.findViewById(R.id.rbCommunity)).setChecked(true);
			waitFor(textShown(home, "山河剑录"));
			Object tab = home.getSupportFragmentManager().findFragmentByTag("CommunityFragment1");
			XListView hotList = (XListView) field(tab, "lvHot");
			final ListAdapter rows = inner(hotList);
			// The wrapped adapter holds only book rows, so 20 is the first page size and 24 is the
			// whole list.
			assertEquals(20, rows.getCount());
			more(hotList);
			waitFor(count(rows, 24));
			// Position 2 leads to hot.get(1). The XListView's positions run one ahead of its
			// wrapped rows.
			hotList.performItemClick(null, 2, 0);
			Intent centre = shadowOf(home).getNextStartedActivity();
			assertEquals(CommunityCenterActivity.class.getName(), centre.getComponent().getClassName());
			assertEquals(hot.get(1), centre.getStringExtra("novelId"));

			XListView rank = (XListView) field(tab, "lvReward");
			final ListAdapter ranked = inner(rank);
			waitFor(new Condition() {
				public boolean ok() {
					return ranked.getCount() > 0;
				}
			});
			rank.performItemClick(null, 1, 0);
			assertEquals(rich.id + "", shadowOf(home).getNextStartedActivity().getStringExtra("authorId"));
		} finally {
			hot.clear();
			hot.addAll(seeded);
			server.spends.remove(spend);
		}
	}

	/** The 社群 page's hot grid: a failed request shows the retry message, and a tap loads the books. */
	@Test
	public void communityHotFailsAndRetries() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The network is down before the fragment is added, so its first hot-books request fails.
		networkDown(true);
		CommunityFragment page = new CommunityFragment();
		home.getSupportFragmentManager().beginTransaction().add(page, "hot").commit();
		// Runs the add at once, so the fragment's view and its first request exist before the
		// condition below is checked.
		home.getSupportFragmentManager().executePendingTransactions();
		final LinearLayout loading = field(page, "hotLoadingView");
		waitFor(new Condition() {
			public boolean ok() {
				return "数据加载失败,请重试!".equals(((TextView) loading.findViewById(R.id.tvTitle)).getText().toString());
			}
		});
		networkDown(false);
		// The loading view's first child is the retry target. The condition after it needs both
		// four books in gdHot and that child set to GONE.
		loading.getChildAt(0).performClick();
		waitFor(new Condition() {
			public boolean ok() {
				return ((GridView) field(page, "gdHot")).getAdapter().getCount() == 4 && loading.getChildAt(0).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void communityCentreFollowBooksCommentsPagingPostAndLike() {
		final ChatReaderServer.Account me = signIn(100), writer = writer("作家甲");
		// Two books by one writer, with 21 comments on a and one on b. Book a's list therefore
		// pages as 20 and then 21, and b's shows one row.
		String a = book(writer, 1), b = book(writer, 2);
		for (int i = 0; i < 21; i++)
			comment(a, writer.id, "评论" + i);
		comment(b, writer.id, "第二本的评论");
		final CommunityCenterActivity centre = centre(writer, a);
		waitFor(textShown(centre, "评论20"));
		assertTrue(visibleTexts(centre).containsAll(Arrays.asList("作家甲的社区", "粉丝：0", "关注", "测试书" + a, "第一章", "暂无")));
		// The first tap follows and the second unfollows. The fan count and the server's follow
		// set are both checked after each tap.
		centre.findViewById(R.id.tvAttention).performClick();
		waitFor(textShown(centre, "取消关注"));
		assertTrue(server.follows.get(me.id).contains(writer.id));
		centre.findViewById(R.id.tvAttention).performClick();
		waitFor(textShown(centre, "粉丝：0"));
		assertTrue(server.follows.get(me.id).isEmpty());

		XListView list = (XListView) centre.findViewById(R.id.lvComment);
		ListAdapter rows = inner(list);
		// The sequence is more to 21, refresh back to the first page of 20, and more to 21 again.
		// The last step shows that the refresh reset the paging.
		assertEquals(20, rows.getCount());
		more(list);
		waitFor(count(rows, 21));
		refresh(list);
		waitFor(count(rows, 20));
		more(list);
		waitFor(count(rows, 21));

		((MyViewPager) centre.findViewById(R.id.viewPager)).setCurrentItem(1);
		// Swiping the pager reuses the same list and adapter, so rows now hold book b's single
		// comment.
		waitFor(count(rows, 1));
		assertEquals("第二本的评论", ((Comment) rows.getItem(0)).getMessage());
		centre.findViewById(R.id.tvSendComment).performClick();
		// An empty send only shows a toast, and the row count stays at 1.
		assertEquals("评论不能为空!", ShadowToast.getTextOfLatestToast());
		type(centre, "好看，催更！");
		centre.findViewById(R.id.tvSendComment).performClick();
		waitFor(count(rows, 2));
		// The server appends the new comment at index 1, while the list shows it at row 0.
		assertEquals("好看，催更！", server.comments(b).get(1).message);
		assertEquals("好看，催更！", ((Comment) rows.getItem(0)).getMessage());

		// Keeps the Comment object itself, because the adapter's rows are replaced by book a's
		// once the pager swipes back.
		final Comment liked = (Comment) rows.getItem(1);
		// getView with a null convertView builds a fresh row bound to position 1, and tapping its
		// tvPraiseNum likes that row's comment.
		rows.getView(1, null, list).findViewById(R.id.tvPraiseNum).performClick();
		// the like's answer comes after a swipe back to the first book: it counts for the liked comment only
		((MyViewPager) centre.findViewById(R.id.viewPager)).setCurrentItem(0);
		waitFor(new Condition() {
			public boolean ok() {
				return liked.getGoodCount() == 1;
			}
		});
		// Back on book a, row 1 of a's 21 comments must stay at 0 likes, so the late answer was
		// not applied by position.
		assertEquals(21, rows.getCount());
		assertEquals(0, ((Comment) rows.getItem(1)).getGoodCount());
		// Index 0 on the server is the seeded comment, which was row 1 in the list.
		assertTrue(server.comments(b).get(0).likes.contains(me.id));
		rows.getView(1, null, list).findViewById(R.id.ivHead).performClick();
		assertEquals(writer.id + "", startNext(centre, WriterDetailActivity.class).getIntent().getStringExtra("authorId"));
	}

	/** Author info that failed to load: a follow tap or a follow made elsewhere changes nothing until a pull loads it. */
	@Test
	public void followWaitsForAuthorInfo() {
		final ChatReaderServer.Account me = signIn(0), writer = writer("作家丁");
		// The server already records the follow, so once author info loads the button should read
		// as followed.
		server.follows.put(me.id, new LinkedHashSet<Integer>(Arrays.asList(writer.id)));
		networkDown(true);
		CommunityCenterActivity centre = centre(writer, book(writer, 1));
		// A follow broadcast sent while the author info is missing; per the test's claim it must
		// change nothing.
		BroadcastComm.sendAttentionBroadCast(centre, writer.id + "", "single");
		// Waits on the app's HTTP thread pool. Once no task is active, the requests made while the
		// network was down have ended, so turning it back on cannot make them succeed late.
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) ChatReaderApplication.httpClient.getThreadPool();
		waitFor(new Condition() {
			public boolean ok() {
				return requests.getActiveCount() == 0;
			}
		});
		networkDown(false);
		// This tap comes before any author info has loaded. If it toggled the follow, the server
		// set would lose writer.id and the final assertion would fail.
		centre.findViewById(R.id.tvAttention).performClick();
		refresh((XListView) centre.findViewById(R.id.lvComment));
		waitFor(textShown(centre, "取消关注"));
		assertTrue(server.follows.get(me.id).contains(writer.id));
	}

	@Test
	public void communityCentreRewardBalanceRewardListAndNickname() {
		final ChatReaderServer.Account me = signIn(100), writer = writer("作家乙");
		String a = book(writer, 1);
		final CommunityCenterActivity centre = centre(writer, a);
		waitFor(new Condition() {
			public boolean ok() {
				// The reward buttons are found by R.drawable ids used as view ids, so the screen
				// must give them those ids.
				return centre.findViewById(R.drawable.icon_rice_balls) != null;
			}
		});
		// This reward costs more than the balance of 100. A RechargeDialog appears and the balance
		// stays at 100.
		centre.findViewById(R.drawable.icon_bucket).performClick();
		waitFor(new Condition() {
			public boolean ok() {
				return ShadowDialog.getLatestDialog() instanceof RechargeDialog;
			}
		});
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("本次打赏：10000米粒"));
		assertEquals(100, server.balance(me.username));
		centre.findViewById(R.drawable.icon_rice_balls).performClick();
		waitFor(textShown(centre, "打赏了1个饭团"));
		// Balance falls from 100 to 90, so one rice-ball reward costs 10.
		assertEquals(90, server.balance(me.username));
		centre.findViewById(R.id.ivRight1).performClick();
		Activity rewards = startNext(centre, RewardListActivity.class);
		waitFor(textShown(rewards, me.nickname));

		// Blanks the nickname on both the server account and the app's userInfo. The dialog opened
		// by firstView then carries an EditText under tvHintMessage for the new name.
		me.nickname = "";
		ChatReaderApplication.userInfo.nickname = "";
		centre.findViewById(R.id.firstView).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.tvHintMessage)).setText("新昵称");
		dialog.findViewById(R.id.btOK).performClick();
		// Holds once the server account has the new name.
		waitFor(new Condition() {
			public boolean ok() {
				return "新昵称".equals(me.nickname);
			}
		});
	}

	@Test
	public void commentPictureOpensImagePagerAtThatPicture() {
		signIn(0);
		// Uses the seeded account "yunshan" and seeded book 101, whose comment carries two
		// pictures.
		CommunityCenterActivity centre = centre(server.account("yunshan"), "101");
		waitFor(textShown(centre, "开篇就很有味道"));
		XListView list = (XListView) centre.findViewById(R.id.lvComment);
		ListAdapter rows = inner(list);
		int p = 0;
		// Has no bound, so it throws from getItem once p runs past the rows if the message is
		// absent.
		while (!"开篇就很有味道，追了！".equals(((Comment) rows.getItem(p)).getMessage()))
			p++;
		GridView pics = (GridView) rows.getView(p, null, list).findViewById(R.id.gdPic);
		assertEquals(2, pics.getAdapter().getCount());
		// Tapping picture index 1 must open the pager on item 1 of the 2 images.
		pics.performItemClick(pics.getAdapter().getView(1, null, pics), 1, 0);
		ImagePagerActivity pager = startNext(centre, ImagePagerActivity.class);
		ViewPager images = (ViewPager) pager.findViewById(R.id.vp_images);
		assertEquals(2, images.getAdapter().getCount());
		assertEquals(1, images.getCurrentItem());
		images.getChildAt(0).performClick();
		assertTrue(pager.isFinishing());
	}

	@Test
	public void closedCentreStopsItsRewardButtonTimer() {
		final CommunityCenterActivity centre = centre(server.account("yunshan"), "101");
		waitFor(new Condition() {
			public boolean ok() {
				return centre.findViewById(R.drawable.icon_rice_balls) != null;
			}
		});
		centre.finish();
		// Fifteen seconds of main-looper time pass after finish. The reward tool's handler must
		// then hold no pending post of its runnable, so its repeating timer stopped with the
		// screen.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
		Object tool = field(centre, "rewardTool");
		assertFalse(((android.os.Handler) field(tool, "handler")).hasCallbacks((Runnable) field(tool, "runnable")));
	}

	@Test
	public void commentDetailLikeRepliesNestedRepliesAndRowUpdate() {
		final ChatReaderServer.Account me = signIn(0), writer = writer("作家丙");
		String a = book(writer, 1);
		final ChatReaderServer.Comment comment = comment(a, writer.id, "楼主的话");
		CommunityCenterActivity centre = centre(writer, a);
		waitFor(textShown(centre, "楼主的话"));
		XListView list = (XListView) centre.findViewById(R.id.lvComment);
		ListAdapter rows = inner(list);
		rows.getView(0, null, list).findViewById(R.id.llItem).performClick();
		// Builds the detail screen from the intent the row tap started, so it gets the same
		// extras.
		ActivityController<CommentDetailActivity> controller = Robolectric.buildActivity(CommentDetailActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup();
		final CommentDetailActivity detail = controller.get();
		settle();
		XListView replies = (XListView) detail.findViewById(R.id.lvComment);
		replies.findViewById(R.id.tvGood).performClick();
		waitFor(textShown(detail, "1个人点赞"));
		assertTrue(comment.likes.contains(me.id));

		detail.findViewById(R.id.tvSendComment).performClick();
		assertEquals("请填写回复内容!", ShadowToast.getTextOfLatestToast());
		type(detail, "第一条回复");
		detail.findViewById(R.id.tvSendComment).performClick();
		final ListAdapter replyRows = inner(replies);
		waitFor(count(replyRows, 1));
		replyRows.getView(0, null, replies).findViewById(R.id.tvReply).performClick();
		// Tapping reply on the first reply aims the input at its author, which is me, so the next
		// send is a nested reply.
		assertEquals("回复" + me.nickname + ":", ((EditText) detail.findViewById(R.id.editComment)).getHint().toString());
		type(detail, "楼中楼");
		detail.findViewById(R.id.tvSendComment).performClick();
		waitFor(nested(replyRows, replies, 1));
		// Tapping nested row 0 replies to that nested reply, and the condition then waits for two
		// nested rows.
		nestedRows(replyRows, replies).getChildAt(0).performClick();
		type(detail, "再回一句");
		detail.findViewById(R.id.tvSendComment).performClick();
		waitFor(nested(replyRows, replies, 2));
		assertTrue(texts(nestedRows(replyRows, replies)).toString().contains("回复@" + me.nickname + "：再回一句"));
		// Three replies in all: one top-level and two nested.
		waitFor(textShown(detail, "用户评论(3)"));

		// Destroying the detail screen and idling lets its result reach the centre's row. The same
		// Comment shows 1 like, 3 replies and good status "yes".
		controller.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Comment row = (Comment) rows.getItem(0);
		assertEquals(1, row.getGoodCount());
		assertEquals(3, row.getReplyCount());
		assertEquals("yes", row.getGood_status());

		// opened by id (as from a reminder) while the network fails: it says so and closes
		networkDown(true);
		CommentDetailActivity.launchActivity(centre, comment.id);
		CommentDetailActivity byId = startNext(centre, CommentDetailActivity.class);
		waitFor(toast("评论数据加载失败"));
		assertTrue(byId.isFinishing());
	}

	// ---- helpers shared with FriendsJobsTest ----

	static ChatReaderServer.Account writer(String nickname) {
		// A new server account renamed and marked with usertype "author".
		ChatReaderServer.Account writer = server.newAccount();
		writer.nickname = nickname;
		writer.usertype = "author";
		return writer;
	}

	/** A book of its own for the writer, so the seed books keep their counts. */
	static String book(ChatReaderServer.Account writer, int n) {
		ChatReaderServer.Book book = new ChatReaderServer.Book();
		// The id is the writer id, a literal "0" and n joined as text. For example, writer 42 with
		// n = 1 gives "4201".
		book.id = writer.id + "0" + n;
		book.title = "测试书" + book.id;
		book.authorid = writer.id + "";
		// All text fields are set to empty strings, and the book gets one chapter.
		book.classname = book.tags = book.shortdesc = book.longdesc = "";
		book.updatestatus = "连载";
		ChatReaderServer.Chapter chapter = new ChatReaderServer.Chapter();
		chapter.title = "第一章";
		chapter.text = "正文";
		chapter.addtime = "2016-01-01 10:00:00";
		book.chapters = Arrays.asList(chapter);
		server.books.put(book.id, book);
		return book.id;
	}

	/**
	 * Comment ids start at 7000000 and rise by one per call across all tests in the run, so each
	 * seeded comment has its own id.
	 */
	static int ids = 7000000;

	/**
	 * Synchronized because ids++ on the shared static is not atomic.
	 */
	static synchronized ChatReaderServer.Comment comment(String novel, int user, String message) {
		ChatReaderServer.Comment comment = new ChatReaderServer.Comment();
		comment.id = "" + ids++;
		comment.novelid = novel;
		comment.userid = user;
		comment.message = message;
		comment.addtime = "2016-05-01 10:00:00";
		server.comments.add(comment);
		return comment;
	}

	static CommunityCenterActivity centre(ChatReaderServer.Account writer, String novel) {
		// Both extras are strings, and the writer id is converted with + "".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityCenterActivity.class);
		intent.putExtra("authorId", writer.id + "");
		intent.putExtra("novelId", novel);
		return Robolectric.buildActivity(CommunityCenterActivity.class, intent).setup().get();
	}

	/** Types into the screen's input as a person would: the field has the focus. */
	static void type(Activity activity, String text) {
		EditText input = (EditText) activity.findViewById(R.id.editComment);
		shadowOf(activity).setCurrentFocus(input);
		input.setText(text);
	}

	/**
	 * Casts to HeaderViewListAdapter, so it works only once the XListView has wrapped its adapter.
	 * The result holds the data rows alone, without header or footer.
	 */
	static ListAdapter inner(XListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The footer a person taps (or pulls) to load the next page. */
	static void more(XListView list) {
		// The last position of the outer adapter is the footer. getView builds it afresh, and
		// performClick fires its click listener.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/**
	 * Calls the listener stored in XListView's private mListViewListener, with the same effect as
	 * a pull-down.
	 */
	static void refresh(XListView list) {
		((XListView.IXListViewListener) field(list, "mListViewListener")).onRefresh();
	}

	/**
	 * Holds when the adapter reports exactly n rows, read fresh at each check.
	 */
	static Condition count(final ListAdapter adapter, final int n) {
		return new Condition() {
			public boolean ok() {
				return adapter.getCount() == n;
			}
		};
	}

	static LinearLayout nestedRows(ListAdapter rows, XListView list) {
		// Builds row 0 afresh on each call, so every check reads the first reply's current nested
		// rows from llChilds.
		return (LinearLayout) rows.getView(0, null, list).findViewById(R.id.llChilds);
	}

	static Condition nested(final ListAdapter rows, final XListView list, final int n) {
		return new Condition() {
			public boolean ok() {
				return nestedRows(rows, list).getChildCount() == n;
			}
		};
	}

	/**
	 * Depth-first walk that collects every TextView's text, including subclasses such as buttons
	 * and EditTexts. A parent's text comes before its children's, and other leaves add nothing.
	 */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
