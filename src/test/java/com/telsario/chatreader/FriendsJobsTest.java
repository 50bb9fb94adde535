/*
 * Covers the reminders, fans and follows on the 我 tab, a writer's home page with its subpages, the
 * honour lists and the hot community list. Tests seed ChatReaderServer with accounts, follows,
 * comments, replies, reminders and shelf marks. They open screens from a click plus startNext or
 * from an explicit intent, then check the views and the server's maps. Several tests turn the
 * network off for one request, to show that a failed page keeps the rows already loaded and can be
 * asked for again. Shared helpers come from CommunityJobsTest, and this file adds footer, reply,
 * shows and quoted.
 */
package com.telsario.chatreader;

import static com.telsario.chatreader.CommunityJobsTest.book;
import static com.telsario.chatreader.CommunityJobsTest.comment;
import static com.telsario.chatreader.CommunityJobsTest.count;
import static com.telsario.chatreader.CommunityJobsTest.inner;
import static com.telsario.chatreader.CommunityJobsTest.more;
import static com.telsario.chatreader.CommunityJobsTest.texts;
import static com.telsario.chatreader.CommunityJobsTest.writer;
import static com.telsario.chatreader.StartTest.startNext;
import static com.telsario.chatreader.StartTest.textShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telsario.chatreader.activity.CommentDetailActivity;
import com.telsario.chatreader.activity.DongtaiActivity;
import com.telsario.chatreader.activity.FansActivity;
import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.activity.HonorActivity;
import com.telsario.chatreader.activity.HotCommunityActivity;
import com.telsario.chatreader.activity.LookIconActivity;
import com.telsario.chatreader.activity.PersonalActivity;
import com.telsario.chatreader.activity.WriterBookShellActivity;
import com.telsario.chatreader.activity.WriterDetailActivity;
import com.telsario.chatreader.activity.WriterDongtaiActivity;
import com.telsario.chatreader.activity.WriterFansActivity;
import com.telsario.chatreader.activity.WriterHonorActivity;
import com.telsario.chatreader.activity.WriterProductActivity;
import com.telsario.chatreader.bean.AuthorInfo;
import com.telsario.chatreader.server.ChatReaderServer;
import com.telsario.chatreader.widget.pullgridview.PullToRefreshBase;
import com.telsario.chatreader.widget.pullgridview.PullToRefreshGridView;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/** My reminders, my fans and follows, a writer's home with its subpages, and the list screens. */
public class FriendsJobsTest extends AppTest {

	@Test
	public void remindersMarkedUnreadOpenTheCommentAndTheCountFollows() {
		ChatReaderServer.Account me = signIn(0), other = server.newAccount();
		other.nickname = "路人甲";
		ChatReaderServer.Comment mine = comment("102", me.id, "我的评论");
		for (int i = 0; i < 12; i++) {
			ChatReaderServer.Remind remind = new ChatReaderServer.Remind();
			remind.touserid = me.id;
			remind.fromuserid = other.id;
			remind.commentid = mine.id;
			// Only the twelfth remind, i == 11, is a reply. The first row shows the reply text, so
			// rows come newest-added first.
			remind.type = i == 11 ? "reply" : "good";
			remind.message = "说得好";
			remind.addtime = "2016-05-02 10:00:00";
			server.reminds.add(remind);
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioButton) home.findViewById(R.id.rbMe)).setChecked(true);
		waitFor(shows(home, R.id.tv_remindcount, "12"));
		home.findViewById(R.id.ll_dongtai).performClick();
		ActivityController<DongtaiActivity> reminders = Robolectric.buildActivity(DongtaiActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		XListView list = (XListView) reminders.get().findViewById(R.id.myDongtaiList);
		ListAdapter rows = inner(list);
		// The first page holds 10 rows, and the other 2 come from one load-more.
		waitFor(count(rows, 10));
		// a load-more that fails can be asked again
		networkDown(true);
		more(list);
		// Holds once the failed load-more has ended and its footer again offers another load.
		waitFor(footer(list, "查看更多"));
		networkDown(false);
		more(list);
		waitFor(count(rows, 12));
		View first = rows.getView(0, null, list), second = rows.getView(1, null, list);
		assertEquals("回复了你：说得好", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("给你点赞啦！", ((TextView) second.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_unread).getVisibility());
		// Position 1 is the first data row, the reply. It points at mine, so the opened detail
		// shows that comment.
		list.performItemClick(null, 1, 0);
		waitFor(textShown(startNext(reminders.get(), CommentDetailActivity.class), "我的评论"));
		reminders.pause().stop().destroy();
		// After the reminders screen is destroyed, the home badge must read 0.
		waitFor(shows(home, R.id.tv_remindcount, "0"));
	}

	@Test
	public void fansAndFollowsFollowUnfollowAndBothListsFollow() {
		final ChatReaderServer.Account me = signIn(0);
		ChatReaderServer.Account followed = null;
		for (int i = 0; i < 11; i++) {
			ChatReaderServer.Account fan = server.newAccount();
			fan.nickname = "粉丝" + i;
			// Each of the 11 new accounts follows me. Only fan 0 is followed back, on the next
			// statement after the loop.
			server.follows.put(fan.id, new LinkedHashSet<Integer>(Arrays.asList(me.id)));
			if (i == 0)
				followed = fan;
		}
		server.follows.put(me.id, new LinkedHashSet<Integer>(Arrays.asList(followed.id)));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioButton) home.findViewById(R.id.rbMe)).setChecked(true);
		waitFor(shows(home, R.id.tv_fanscount, "11"));
		home.findViewById(R.id.ll_fans).performClick();
		FansActivity friends = startNext(home, FansActivity.class);
		XListView fans = (XListView) friends.findViewById(R.id.fanslist), follows = (XListView) friends.findViewById(R.id.attentionslist);
		ListAdapter fanRows = inner(fans), followRows = inner(follows);
		waitFor(count(fanRows, 10));
		waitFor(count(followRows, 1));
		assertEquals("11", ((TextView) friends.findViewById(R.id.fans_counts)).getText().toString());
		assertEquals("1", ((TextView) friends.findViewById(R.id.attentions_counts)).getText().toString());
		more(fans);
		waitFor(count(fanRows, 11));

		TextView follow = (TextView) fanRows.getView(1, null, fans).findViewById(R.id.tv_attentions);
		assertEquals("加关注", follow.getText().toString());
		follow.performClick();
		waitFor(count(followRows, 2));
		// After the follow, the fan list drops back to 10 rows, which is its first page reloaded,
		// while the fan total stays at 11.
		waitFor(count(fanRows, 10));
		assertEquals(2, server.follows.get(me.id).size());
		assertEquals("2", ((TextView) friends.findViewById(R.id.attentions_counts)).getText().toString());

		followRows.getView(0, null, follows).findViewById(R.id.tv_attentions).performClick();
		// Unfollowing asks first, and only the dialog's btOK sends it.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("您确认取消关注？"));
		confirm.findViewById(R.id.btOK).performClick();
		waitFor(count(followRows, 1));
		assertEquals(1, server.follows.get(me.id).size());
		fans.performItemClick(null, 1, 0);
		// Position 1 opens the adapter's item 0, which is one behind because of the header.
		assertEquals(((com.telsario.chatreader.bean.FriendInfo) fanRows.getItem(0)).getUserid(),
				startNext(friends, WriterDetailActivity.class).getIntent().getStringExtra("authorId"));
		// page 2 fails: page 1 stays
		networkDown(true);
		more(fans);
		waitFor(new Condition() {
			public boolean ok() {
				// Holds once load-more has been switched off after the failed second page. The
				// rows and total below must still be page 1's.
				return !(Boolean) field(fans, "mEnablePullLoad");
			}
		});
		assertEquals(10, fanRows.getCount());
		assertEquals("11", ((TextView) friends.findViewById(R.id.fans_counts)).getText().toString());
	}

	@Test
	public void writerHomeFollowAndSubpagesWithPaging() {
		final ChatReaderServer.Account me = signIn(0), writer = writer("写手");
		// An ordinary user type, so the home shows the follow button instead of author-only
		// content.
		writer.usertype = "user";
		for (int i = 0; i < 12; i++) {
			ChatReaderServer.Account fan = server.newAccount();
			server.follows.put(fan.id, new LinkedHashSet<Integer>(Arrays.asList(writer.id)));
			comment("101", writer.id, "话题" + i);
		}
		ChatReaderServer.Comment first = comment("102", me.id, "被回复一"), second = comment("103", me.id, "被回复二");
		// The last argument is the addressee, and "0" marks a reply to the comment itself. The
		// third reply answers mine by its id, so the writer's two replies quote a comment and a
		// reply.
		reply(first, "0", writer, me, "写手回复一");
		ChatReaderServer.Reply mine = reply(second, "0", me, me, "我的楼中楼");
		reply(second, mine.id, writer, me, "写手回复楼中楼");
		ChatReaderServer.Mark mark = new ChatReaderServer.Mark();
		mark.novelid = "102";
		mark.chapterid = mark.chaptercode = mark.position = "0";
		mark.time = "2016-06-01 10:00:00";
		server.shelves.put(writer.id, new LinkedHashMap<String, ChatReaderServer.Mark>());
		// Book 102 is the only entry on the writer's shelf, so it is the book both the home and
		// the shelf screen must show.
		server.shelves.get(writer.id).put("102", mark);

		final WriterDetailActivity home = Robolectric.buildActivity(WriterDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WriterDetailActivity.class).putExtra("authorId", writer.id + "")).setup().get();
		waitFor(textShown(home, "长街灯火"));
		waitFor(textShown(home, "话题11"));
		// "12" is the fan total and "12条" the topic count, one for each comment added in the loop.
		assertTrue(visibleTexts(home).containsAll(Arrays.asList("写手", "12", "12条", "关注他")));
		home.findViewById(R.id.bt_attention).performClick();
		waitFor(textShown(home, "已关注"));
		assertTrue(server.follows.get(me.id).contains(writer.id));
		home.findViewById(R.id.bt_attention).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
		waitFor(textShown(home, "关注他"));
		assertTrue(!server.follows.get(me.id).contains(writer.id));

		home.findViewById(R.id.rl_dongtai).performClick();
		Activity dongtai = startNext(home, WriterDongtaiActivity.class);
		XListView topics = (XListView) dongtai.findViewById(R.id.fanslist), replies = (XListView) dongtai.findViewById(R.id.attentionslist);
		waitFor(count(inner(topics), 10));
		// Scrolls to position 5 before loading more. The first visible position must still be 5
		// after the new page is appended.
		topics.setSelection(5);
		more(topics);
		waitFor(count(inner(topics), 12));
		assertEquals(5, topics.getFirstVisiblePosition());
		waitFor(count(inner(replies), 2));
		View quoted1 = inner(replies).getView(0, null, replies), quoted2 = inner(replies).getView(1, null, replies);
		waitFor(quoted(quoted1, "被回复一"));
		waitFor(quoted(quoted2, "我的楼中楼"));

		home.findViewById(R.id.ll_fans).performClick();
		Activity fans = startNext(home, WriterFansActivity.class);
		XListView fanList = (XListView) fans.findViewById(R.id.fanslist);
		waitFor(count(inner(fanList), 10));
		more(fanList);
		waitFor(count(inner(fanList), 12));
		home.findViewById(R.id.rl_collect).performClick();
		waitFor(textShown(startNext(home, WriterBookShellActivity.class), "长街灯火"));
		home.findViewById(R.id.PersonalHead).performClick();
		assertEquals(writer.icon, startNext(home, LookIconActivity.class).getIntent().getStringExtra("url"));
		home.findViewById(R.id.ic_writer_more).performClick();
		waitFor(textShown(startNext(home, PersonalActivity.class), writer.username));

		WriterDetailActivity author = Robolectric.buildActivity(WriterDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WriterDetailActivity.class).putExtra("authorId", "1")).setup().get();
		waitFor(textShown(author, "共2本"));
		author.findViewById(R.id.rl_product).performClick();
		Activity products = startNext(author, WriterProductActivity.class);
		waitFor(textShown(products, "竹林茶话"));
		assertTrue(visibleTexts(products).containsAll(Arrays.asList("云山客的作品", "山河剑录")));
	}

	/** 动态 opened before the writer's details came says so instead of closing the app. */
	@Test
	public void writerDongtaiBeforeTheWriterCame() {
		// The network is down before the screen is built, so the writer's details never load.
		networkDown(true);
		WriterDetailActivity home = Robolectric.buildActivity(WriterDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WriterDetailActivity.class).putExtra("authorId", "1")).setup().get();
		settle();
		home.findViewById(R.id.rl_dongtai).performClick();
		startNext(home, WriterDongtaiActivity.class);
		assertEquals("作者为空！", ShadowToast.getTextOfLatestToast());
	}

	/** A writer's shelf: after a pull-up that failed, the next one brings that page. */
	@Test
	public void writerShelfPullUpAfterAFailedOne() {
		ChatReaderServer.Account writer = writer("藏书人");
		LinkedHashMap<String, ChatReaderServer.Mark> shelf = new LinkedHashMap<String, ChatReaderServer.Mark>();
		// Eleven books on the shelf: the first page shows 10, and the eleventh needs a pull-up.
		for (int i = 0; i < 11; i++) {
			String id = book(writer, i);
			shelf.put(id, ShelfJobsTest.mark(id, "0"));
		}
		server.shelves.put(writer.id, shelf);
		AuthorInfo author = new AuthorInfo();
		author.username = writer.username;
		author.nickname = writer.nickname;
		WriterBookShellActivity a = Robolectric.buildActivity(WriterBookShellActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WriterBookShellActivity.class).putExtra("authorInfo", author)).setup().get();
		PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid);
		ListAdapter books = pull.getRefreshableView().getAdapter();
		waitFor(count(books, 10));
		networkDown(true);
		((PullToRefreshBase.OnRefreshListener2<GridView>) field(pull, "mListener")).onPullUpToRefresh(pull);
		waitFor(new Condition() {
			public boolean ok() {
				// Holds once the latest dialog is closed, meaning the failed pull-up has ended.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		networkDown(false);
		((PullToRefreshBase.OnRefreshListener2<GridView>) field(pull, "mListener")).onPullUpToRefresh(pull);
		// The next pull-up after the failure must fetch the same second page, giving 11.
		waitFor(count(books, 11));
	}

	@Test
	public void honorListsAndHotCommunityOpenByIntent() {
		assertTrue(visibleTexts(Robolectric.buildActivity(HonorActivity.class).setup().get()).containsAll(Arrays.asList("赏金荣誉", "盟主", "宗师")));
		assertTrue(visibleTexts(Robolectric.buildActivity(WriterHonorActivity.class).setup().get()).containsAll(Arrays.asList("盟主", "执事")));
		HotCommunityActivity hot = Robolectric.buildActivity(HotCommunityActivity.class).setup().get();
		waitFor(textShown(hot, "星海归途"));
		assertTrue(visibleTexts(hot).containsAll(Arrays.asList("热门社区", "山河剑录")));
	}

	@Test
	public void hotCommunityLoadsAgainWhatFailed() {
		networkDown(true);
		HotCommunityActivity off = Robolectric.buildActivity(HotCommunityActivity.class).setup().get();
		waitFor(toast("请求失败"));
		// After a failed first load, the loading dialog must be closed, not left open.
		assertFalse(((Dialog) field(off, "loading")).isShowing());
		networkDown(false);
		List<String> novels = null;
		for (Object c : (List<?>) field(field(server, "seed"), "classes"))
			if ("6".equals(field(c, "id")))
				novels = field(c, "novels");
		// Adds 20 copies of book 101 to class 6's list. The count of 24 below shows the seed holds
		// 4, which is why the finally block trims from index 4.
		novels.addAll(Collections.nCopies(20, "101"));
		try {
			XListView list = (XListView) Robolectric.buildActivity(HotCommunityActivity.class).setup().get().findViewById(R.id.xlist);
			waitFor(count(inner(list), 20));
			networkDown(true);
			more(list);
			waitFor(footer(list, "查看更多"));
			networkDown(false);
			more(list);
			waitFor(count(inner(list), 24));
		} finally {
			novels.subList(4, novels.size()).clear();
		}
	}

	/** The list's footer reads this: 查看更多 once a load-more has ended. */
	static Condition footer(final XListView list, final String text) {
		return new Condition() {
			public boolean ok() {
				// Builds the outer adapter's last view afresh on each check and reads the footer's
				// hint text.
				View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
				return text.equals(((TextView) footer.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());
			}
		};
	}

	/**
	 * Reply ids start at 8000000 and rise by one per call.
	 */
	static int replyIds = 8000000;

	static ChatReaderServer.Reply reply(ChatReaderServer.Comment comment, String to, ChatReaderServer.Account from,
			ChatReaderServer.Account toUser, String message) {
		ChatReaderServer.Reply reply = new ChatReaderServer.Reply();
		reply.id = "" + replyIds++;
		reply.commentid = comment.id;
		// Names the reply being answered, with "0" for a reply to the comment itself.
		reply.toreplyid = to;
		reply.userid = from.id;
		reply.touserid = toUser.id;
		reply.message = message;
		reply.addtime = "2016-06-01 10:00:00";
		server.replies.add(reply);
		return reply;
	}

	static Condition shows(final Activity activity, final int id, final String text) {
		return new Condition() {
			public boolean ok() {
				return text.equals(((TextView) activity.findViewById(id)).getText().toString());
			}
		};
	}

	/** The reply row quotes what it answers. */
	static Condition quoted(final View row, final String text) {
		return new Condition() {
			public boolean ok() {
				// Idles the main looper before each read, so posted view updates land before the
				// quoted text is compared.
				shadowOf(Looper.getMainLooper()).idle();
				return text.equals(((TextView) row.findViewById(R.id.tv_replycontent)).getText().toString());
			}
		};
	}
}
