/*
 * Shows a paged grid of books bookmarked by the author passed in the intent, titled with that
 * author's nickname. Each load requests a page of 10 with the author's username. Page 1 replaces
 * the adapter's data, and later pages are appended to it. The page counter advances on pull-up and
 * resets to 1 on pull-down. It is rolled back when a later page fails, so the next pull-up retries
 * the same page. Pull-up stays enabled only while the loaded page is below the server's total page
 * count.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.MyGridViewAdapter;
import com.telsario.chatreader.bean.AuthorInfo;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.http.request.BookMarkListRequest;
import com.telsario.chatreader.widget.pullgridview.ILoadingLayout;
import com.telsario.chatreader.widget.pullgridview.PullToRefreshBase;
import com.telsario.chatreader.widget.pullgridview.PullToRefreshGridView;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 *
 */
public class WriterBookShellActivity extends BaseActivity{

	private PullToRefreshGridView mPullRefreshListView;
	private MyGridViewAdapter mAdapter;
	private List<BookInfo> collectInfos = new ArrayList<BookInfo>();
	private int page = 1;
	private AuthorInfo authorInfo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writerbookshell, true);
		initView();
		initListeners();
		initData(page);
		initIndicator();
	}

	
	private void initView(){
		authorInfo = (AuthorInfo)getIntent().getSerializableExtra("authorInfo");
		if (authorInfo!=null) {
			String nickName = authorInfo.nickname;
			// An empty nickname is shown as "TA", which gives a title like "TA的收藏".
			if (!nickName.equals("")) {
				nickName =authorInfo.nickname;
			}else {
				nickName = "TA";
			}
			tvTitle.setText(nickName+"的收藏");
		}
		mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mAdapter = new MyGridViewAdapter(this,"other");
		mPullRefreshListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	
	private void initListeners(){
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = ToolUtil.getCurrentTimeTransToYMDHM();
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				page=1;
				initData(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				page++;
				initData(page);
			}
		});
	}

	
	/**
	 * The callbacks capture PageIndex, so they act on the page this request asked for rather than
	 * on the page field, which a later pull may have changed.
	 */
	private void initData(final int PageIndex) {
		showLoading("正在加载...");
		BookMarkListRequest bookMarkListRequest=new BookMarkListRequest();
		RequestParams params = new RequestParams();
		// With no author, no UN parameter is sent; a null or empty username is sent as an empty
		// string.
		if (authorInfo!=null) {
			String UN = authorInfo.username;
			if (UN==null||"".equals(UN)) {
				UN ="";
			}else {
				UN = authorInfo.username;
			}
			params.add("UN", UN);
		}
		params.put("PageSize", 10);
		params.put("PageIndex", PageIndex);
		bookMarkListRequest.getBookMarkList(params, new BookMarkListRequest.BookMarkListener() {
			
			@Override
			public void success(String statusCode,int totalPage,int totalCount,List<BookInfo> bookInfos) {
				dismissLoading();
				if (bookInfos!=null) {
					if (statusCode.equals("1")) {
						// collectInfos ends up holding only the most recent page's books.
						collectInfos=bookInfos;
						if (PageIndex > 1) {
							mAdapter.addData(collectInfos);
						}else {
							mAdapter.update(collectInfos);
						}
						// With totalPage 3, for example, pages 1 and 2 keep both pulls enabled,
						// while page 3 allows only pull-down.
						if (PageIndex<totalPage) {
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}else {
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}else {
						// A status other than "1" undoes the increment from onPullUpToRefresh, so
						// the next pull-up asks for the same page again; page 1 has no increment
						// to undo.
						if (PageIndex > 1) {
							page--;
						}
					}
					mPullRefreshListView.onRefreshComplete();
				}
				
			}
			
			@Override
			public void fail(String statusCode,String statusMsg) {
				dismissLoading();
				// This is the same rollback as for a non-"1" status, so a failed later page is
				// retried on the next pull-up.
				if (PageIndex > 1) {
					page--;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	

	/**
	 * Sets the pull, refreshing and release labels separately for the top (pull-down) and bottom
	 * (pull-up) indicators.
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels
				.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在加载...");
		startLabels.setReleaseLabel("松开刷新数据");

		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels
				.setPullLabel("上拉加载.");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载数据");
	}
	
	public static void LauncherActivity( Context ctx,AuthorInfo authorInfox) {
		Intent intent = new Intent(ctx, WriterBookShellActivity.class);
		intent.putExtra("authorInfo", authorInfox);
				ctx.startActivity(intent);
	}
}
