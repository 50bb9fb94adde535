/*
 * Shows the user's reminder feed as a paged, pull-to-refresh list of 10 items per page. Page 1
 * replaces the adapter contents, later pages append, and the page counter steps back when a later
 * page fails. initData only sets up the list. Requests start from the LoadingErrorUtils callbacks,
 * which also show a loading dialog, and from the list's refresh and load-more. Tapping an item
 * opens its comment detail, and destroying the screen sends the unread-reminder broadcast.
 */
package com.telsario.chatreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.DongtaiListAdapter;
import com.telsario.chatreader.bean.RemindInfo;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.GetRemindListRequest;
import com.telsario.chatreader.utils.LoadingErrorUtils;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 动态
 */
public class DongtaiActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private XListView myDongtaiList;
	private DongtaiListAdapter mAdapter;
	private List<RemindInfo> infos;
	private Activity mActivity;
	private int page = 1; 
	/**
	 * Only what 0 is sent, from onRefresh. It stops both list indicators and stamps the refresh
	 * time.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
				myDongtaiList.stopLoadMore();
				myDongtaiList.stopRefresh();
				if (msg.what == 0) {
					myDongtaiList.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
				}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dongtai, true);
		initView();
		initListeners();
		initData();
		// Hands BaseActivity a network listener. Its close callback sets up the loading-error
		// panel again, and its open callback hides that panel.
		setmListener(new MNetworkChangeListener());
		loadingError();
	}

	private void loadingError(){
		LoadingErrorUtils.loadingError(this, (LinearLayout)findViewById(R.id.loadingError), (Button) findViewById(R.id.btnLoading), new LoadingErrorUtils.LoadingErrorListener() {

			// Both callbacks request the current value of page, not always page 1.
			@Override
			public void loadingSuccess() {
				getRemind(page);
				showLoading("正在加载数据");
			}

			@Override
			public void loading() {
				getRemind(page);
				showLoading("正在加载数据");
			}
		});
	}

	private void initView() {
		mActivity = this;
		tvTitle.setText("我的动态");
		myDongtaiList = (XListView) findViewById(R.id.myDongtaiList);
		mAdapter = new DongtaiListAdapter(this);
		myDongtaiList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void initListeners() {
		myDongtaiList.setOnItemClickListener(this);
	}

	private void initData() {
		myDongtaiList.setDivider(getResources().getDrawable(R.drawable.line_gray));
		// Load-more stays off until a response reports more pages than the one just loaded.
		myDongtaiList.setPullLoadEnable(false);
		myDongtaiList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				getRemind(page);
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onLoadMore() {
				page++;
				getRemind(page);
			}
		});
	}

	private void getRemind(final int PageIndex) {
		GetRemindListRequest remindListRequest=GetRemindListRequest.getInstance();
		RequestParams params = new RequestParams();
        // This request uses the keys PageSize and PageIndex with a page size of 10.
        params.put("PageSize", 10);
        params.put("PageIndex", PageIndex);		
        remindListRequest.getRemind(params, new GetRemindListRequest.GetRemindListener() {

			@Override
			public void success(int statusCode, int totalPage,int totalCount, List<RemindInfo> remindInfos) {
				dismissLoading();
				if (remindInfos != null) {
					if(statusCode==1){
						infos = remindInfos;
						if (PageIndex > 1) {
							mAdapter.addData(infos);
						} else {
							mAdapter.update(infos);
						}
					
						if (PageIndex < totalPage) {
							myDongtaiList.setPullLoadEnable(true);
						} else {
							myDongtaiList.setPullLoadEnable(false);
						}
					}else{
						// A later page that returns a non-success status steps page back, so the
						// next load-more asks for it again.
						if (PageIndex>1) {
							page--;
						}
					}	
					myDongtaiList.stopLoadMore();
					myDongtaiList.stopRefresh();
				}	
			}

			// The list response without a total count is not used here.
			@Override
			public void success(int statusCode, int totalPage,
					List<RemindInfo> remindInfos) {

			}

			@Override
			public void fail(int statusCode, String statusMsg) {
				// Steps back a failed later page. Only the load-more indicator is stopped here.
				dismissLoading();
				if (PageIndex>1) {
					page--;
				}
				myDongtaiList.stopLoadMore();
			}
		});
	}

	public static void LauncherActivity(Context ctx) {
		Intent intent = new Intent(ctx, DongtaiActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position - 1 skips the list header
		String commentid = mAdapter.getItem(position -1).getCommentid();
		CommentDetailActivity.launchActivity(mActivity, commentid);
	}
	
	/**
	 * Sends the UNREAD_REMIND_ACTION broadcast that MineFragment defines, so receivers can refresh
	 * unread-reminder state after the feed has been viewed.
	 */
	private void sendUnRemindChangeReceiver() {
		Intent intent = new Intent(MineFragment.UNREAD_REMIND_ACTION);
		mActivity.sendBroadcast(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, using the activity as the Context for the broadcast.
		sendUnRemindChangeReceiver();
	}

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

}
