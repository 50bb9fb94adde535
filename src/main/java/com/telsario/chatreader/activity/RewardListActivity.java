/*
 * Shows a paged ranking of reward givers in an XListView, either for one novel, for one author, or
 * overall, depending on which intent extra was passed. Startup goes through loadingError, whose
 * callbacks call load to fetch the current page. Pull-to-refresh resets to page 1 and load-more
 * advances the page. getRewardData chooses the URL and parameters. Its callback replaces or
 * appends adapter data, keeps load-more enabled while pages remain, and rolls the page back when a
 * later page fails. The network listener hides the error view on reconnect and re-runs
 * loadingError on disconnect.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.RewardAdapter;
import com.telsario.chatreader.bean.RewardData;
import com.telsario.chatreader.http.request.RewardListRequest;
import com.telsario.chatreader.utils.LoadingErrorUtils;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 打赏勇士榜单
 */
@SuppressLint("HandlerLeak")
public class RewardListActivity extends BaseActivity {

	private XListView xlist;
	private RewardAdapter rewardAdapter;

	private String novelId = null;
	/**
	 * The page most recently requested; it starts at 1 and is decremented again if a later page
	 * fails.
	 */
	private int pageIndex = 1;
	private String authorId = null;

	public class MNetworkChangeListener implements NetworkChangeListener {

		@Override
		public void open() {
			findViewById(R.id.loadingError).setVisibility(View.GONE);
		}

		@Override
		public void close() {
			loadingError();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlist_layout, true);
		setActivityTitle("赏金勇士");
		xlist = (XListView) findViewById(R.id.xlist);
		novelId = getIntent().getStringExtra("ID");
		authorId = getIntent().getStringExtra("Author_ID");
		// The adapter starts with no data, and load-more stays off until a response reports
		// further pages.
		rewardAdapter = new RewardAdapter(this, null);
		xlist.setAdapter(rewardAdapter);
		xlist.setPullLoadEnable(false);
		xlist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				getRewardData(pageIndex);
			}

			@Override
			public void onLoadMore() {
				pageIndex++;
				getRewardData(pageIndex);
			}
		});

		xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// The list position is one ahead of the adapter index, so pos - 1 selects the
				// tapped entry.
				RewardData rewardData = rewardAdapter.getItem(pos - 1);
				WriterDetailActivity.LauncherActivity(RewardListActivity.this, rewardData.getUserid());
			}
		});

		setmListener(new MNetworkChangeListener());

		// The first fetch is not made directly; it happens through the loadingError callbacks.
		loadingError();
	}

	/** 断网处理 */
	private void loadingError() {
		LoadingErrorUtils.loadingError(this, (LinearLayout) findViewById(R.id.loadingError), (Button) findViewById(R.id.btnLoading), new LoadingErrorUtils.LoadingErrorListener() {
			@Override
			public void loadingSuccess() {
				load();
			}

			@Override
			public void loading() {
				load();
			}
		});
	}

	/** load */
	private void load() {
		// The request is sent before the spinner is shown; both request callbacks dismiss it.
		getRewardData(pageIndex);
		showLoading("正在加载数据");
	}

	/**
	 * 进入赏金勇士榜
	 */
	public static void LaunchActivity(Context ctx) {
		Intent it = new Intent(ctx, RewardListActivity.class);
		ctx.startActivity(it);
	}

	/**
	 * Each launcher sets at most one extra, so LaunchActivity with neither extra gives the overall
	 * ranking.
	 */
	public static void LaunchActivityByNovel(Context ctx, String novelId) {
		Intent it = new Intent(ctx, RewardListActivity.class);
		it.putExtra("ID", novelId);
		ctx.startActivity(it);
	}

	public static void LaunchActivityByAuthor(Context ctx, String authorId) {
		Intent it = new Intent(ctx, RewardListActivity.class);
		it.putExtra("Author_ID", authorId);
		ctx.startActivity(it);
	}

	private void getRewardData(final int page) {
		RewardListRequest request = new RewardListRequest();
		RequestParams params = new RequestParams();

		String url = HttpComm.USER_REWARD_RANK_URL;
		// A novel id takes precedence over an author id; if both were set, only NovelId and the
		// novel URL are used. The per-novel and per-author lists turn off the adapter's rank
		// numbers.
		if (!StringUtil.isEmpty(novelId)) {
			params.put("NovelId", novelId);
			url = HttpComm.NOVEL_REWARD_RANK_URL;
			rewardAdapter.setIsShowNo(false);
		} else if (!StringUtil.isEmpty(authorId)) {
			params.put("AuthorId", authorId);
			url = HttpComm.AUTHOR_REWARD_RANK_URL;
			rewardAdapter.setIsShowNo(false);
		}

		// Every request carries the current username and a fixed page size of 20.
		params.put("UN", ChatReaderApplication.userInfo.username);
		params.put("pageIndex", page);
		params.put("pagesize", 20);
		request.get(url, params, new RewardListRequest.RewardListListener() {

			@Override
			public void success(int stateCode, List<RewardData> list, int totalPage) {

				dismissLoading();
				if (stateCode == 1) {// 获取成功
					// Later pages are appended, while page 1 replaces whatever the adapter held.
					if (page > 1) {
						rewardAdapter.addData(list);
					} else {
						rewardAdapter.setData(list);
					}

					// For example, page 2 of 3 keeps load-more on, and page 3 of 3 turns it off.
					if (page < totalPage) {
						xlist.setPullLoadEnable(true);
					} else {
						xlist.setPullLoadEnable(false);
					}
				} else {
					// For example, if page 3 fails, pageIndex returns to 2, so the next load-more
					// asks for page 3 again.
					if (page > 1) {
						pageIndex--;
					}
				}

				xlist.stopLoadMore();
				xlist.stopRefresh();
			}

			@Override
			public void fail(int stateCode, String msg) {
				dismissLoading();
				if (page > 1) {
					pageIndex--;
				}
				// A failure with no message only stops the loading animations and shows no toast.
				if (msg != null) {
					ToolUtil.Toast(RewardListActivity.this, msg);
				}
				xlist.stopLoadMore();
				xlist.stopRefresh();
			}
		});
	}

	/**
	 * Stops both loading animations; a message with what equal to 0 also stamps the current time
	 * as the refresh time.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			xlist.stopLoadMore();
			xlist.stopRefresh();
			if (msg.what == 0) {
				xlist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
			}
		};
	};

}
