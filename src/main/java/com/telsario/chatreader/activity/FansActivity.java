/*
 * Shows the current user's fans and followed users as two ViewPager pages, each an XListView with
 * pull-to-refresh and load-more, filled page by page (10 rows per page) through FansListRequest. A
 * tab bar of two clickable layouts and a sliding indicator image follow the selected page.
 * changeStates keeps the pager, tab selection and indicator in step, and records the tab in mFlag
 * for mHandler. The page counters fansPage and attentionsPage are shared by the list listeners and
 * the response callbacks: load-more raises a counter before its request, and a failed response
 * lowers it again. A FANS_ATTENTIONS broadcast or a new intent reloads both lists from page 1.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.AttentionsListAdapter;
import com.telsario.chatreader.adapter.FansListAdapter;
import com.telsario.chatreader.adapter.FriendsPagerAdapter;
import com.telsario.chatreader.bean.FriendInfo;
import com.telsario.chatreader.http.request.FansListRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 我的好友
 */
public class FansActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ViewPager friendsView;
	// ViewPager 的两个页面：粉丝列表和关注列表
	private List<View> listView = null;

	private LinearLayout ll_fansbar,ll_attentionsbar;
	private TextView fans,attentions,fans_counts,attentions_counts;
	
	private XListView fanslist=null;
	private XListView attentionslist=null;
	
	private FansListAdapter friendsFansListAdapter;
	private AttentionsListAdapter friendsAttListAdapter;
	
	private ImageView ivMoving;
	/**
	 * Indicator width, set to half the screen width; it is also the second tab's x offset, so the
	 * indicator sits at either 0 or ivMovingW.
	 */
	private int ivMovingW;
	
	/**
	 * Indicator x from the last animation; 0 means it is under the fans tab.
	 */
	private float lastX = 0;
	/**
	 * 1-based page counters; the request builders read these fields, not their arguments.
	 */
	private int fansPage =1;
	private int attentionsPage = 1;
	
	/**
	 * Any broadcast with this action makes the activity reload both lists from the first page.
	 */
	public static String FANS_ATTENTIONS="fans_attention";
	
	private FansAttentionReceiver fansAttentionReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fans, true);
		
		initView();
		initListeners();
		initData();
	}
	
	private void initView(){
		tvTitle.setText("我的好友");
		
		friendsView = (ViewPager) findViewById(R.id.friendsView);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		listView = new ArrayList<View>();
		friendsFansListAdapter = new FansListAdapter(this,
				ChatReaderApplication.userInfo);
		friendsAttListAdapter = new AttentionsListAdapter(this,
				ChatReaderApplication.userInfo);
		// Page order matters: index 0 is fans and index 1 is attentions, matching the indices used
		// by changeStates and onPageSelected.
		listView.add(layoutInflater.inflate(R.layout.fans_list, null));
		listView.add(layoutInflater.inflate(R.layout.attentions_list, null));
		friendsView = (ViewPager) findViewById(R.id.friendsView);
		friendsView
				.setAdapter(new FriendsPagerAdapter(listView));
		friendsView.setCurrentItem(0);
		
		ll_fansbar=(LinearLayout)findViewById(R.id.ll_fansbar);
		ll_attentionsbar=(LinearLayout)findViewById(R.id.ll_attentionsbar);
		fans = (TextView) ll_fansbar.findViewById(R.id.fans);
		attentions = (TextView) ll_attentionsbar.findViewById(R.id.attentions);
		fans_counts = (TextView) ll_fansbar.findViewById(R.id.fans_counts);
		attentions_counts = (TextView) ll_attentionsbar.findViewById(R.id.attentions_counts);
		// The lists are looked up inside the inflated page views rather than in the activity
		// layout.
		fanslist = (XListView) listView.get(0).findViewById(R.id.fanslist);
		fanslist.setAdapter(friendsFansListAdapter);
		attentionslist = (XListView) listView.get(1).findViewById(R.id.attentionslist);
		attentionslist.setAdapter(friendsAttListAdapter);
		
		ivMoving=(ImageView) findViewById(R.id.iv_moving);
		
		// Example: a 1080 px wide display gives a 540 px indicator, and the attentions tab starts
		// at x = 540.
		ivMovingW=getWindowManager().getDefaultDisplay().getWidth()/2;
		ivMoving.getLayoutParams().width=ivMovingW;
		
		// The type extra comes from LauncherActivity (1 fans, 2 attentions); any other value,
		// including the default -1, leaves page 0 showing with no tab marked selected.
		switch(getIntent().getIntExtra("type", -1)){
		case 1:
			changeStates(0);
			break;
		case 2:
			changeStates(1);
			break;
		}
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		fansAttentionReceiver=new FansAttentionReceiver();
		IntentFilter filter=new IntentFilter(FANS_ATTENTIONS);
		registerReceiver(fansAttentionReceiver, filter);
	}
	private void initListeners(){
		friendsView
				.setOnPageChangeListener(new PageChangeListener());
		
		ll_fansbar.setOnClickListener(this);
		ll_attentionsbar.setOnClickListener(this);

		fanslist.setOnItemClickListener(this);
		attentionslist.setOnItemClickListener(this);
		
		fanslist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1, and message 0 makes mHandler stop the current tab's
				// list animation and stamp the refresh time.
				fansPage = 1;
				initFansListData(fansPage);
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onLoadMore() {
				// The counter is raised before the request; the callbacks lower it on failure so
				// the next load-more asks for the same page again.
				fansPage++;
				initFansListData(fansPage);
			}
		});
		
		attentionslist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				attentionsPage = 1;
				initAttentionListData(attentionsPage);
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onLoadMore() {
				attentionsPage++;
				initAttentionListData(attentionsPage);
			}
		});
	}
	
	/**
	 * Resets both counters and requests the first page of both lists; runs at start, on a new
	 * intent and on every FANS_ATTENTIONS broadcast.
	 */
	private void initData(){
		fansPage = 1;
		attentionsPage = 1;
		initFansListData(fansPage);
		initAttentionListData(attentionsPage);
	}
	
	/**
	 * Holds only the rows of the most recent fans response.
	 */
	private List<FriendInfo> fansInfos;
	
	/**
	 * PageIndex decides whether rows are appended or replace the list and whether the counter is
	 * rolled back; the request itself sends the fansPage field, so callers set that field to the
	 * same value first.
	 */
	private void initFansListData(final int PageIndex){
		
		FansListRequest fansListRequest=new FansListRequest();
		RequestParams params=new RequestParams();
		params.put("pageindex", fansPage);
		params.put("pagesize", 10);
		params.put("UserId", ChatReaderApplication.userInfo.id);
		params.put("LDUN", ChatReaderApplication.userInfo.username);
		fansListRequest.getFans(HttpComm.GETFANS_URL, params, new FansListRequest.FanListListener() {
			
			@Override
			public void success(String code,String codemessge, int totalPage, int totalCount, Object data) {
				// Code "1" means success; totalCount fills the count label even when data is null.
				if ("1".equals(code)) {
					String msg = getResources().getString(
							R.string.attentions_counts);
					String result = String.format(msg, totalCount, 1);
					fans_counts.setText(result);
					if(data!=null){
						fansInfos = (List<FriendInfo>)data;
						// Page 1 replaces the adapter contents, later pages are appended.
						if(PageIndex>1){
							friendsFansListAdapter.addData(fansInfos);
						}else{
							friendsFansListAdapter.update(fansInfos);
						}
						// Load-more stays on only while pages remain: with totalPage 3, page 2
						// keeps it enabled and page 3 turns it off.
						if(PageIndex<totalPage){
							fanslist.setPullLoadEnable(true);
						}else{
							fanslist.setPullLoadEnable(false);
						}
					}
				}else{
					// A non-success code on a later page undoes the increment from onLoadMore; on
					// page 1 the current rows stay.
					if(PageIndex>1){
						fansPage--;
					}
				}
				// Both calls run so that whichever refresh or load-more animation is active ends.
				fanslist.stopLoadMore();
				fanslist.stopRefresh();
			}
			
			@Override
			public void fail(String code, String msg) {
				
				// On a later page only the counter rolls back; on page 1 the list is emptied and
				// the label shows 0.
				if(PageIndex>1){
					fansPage--;
				}else{
					String message = getResources().getString(
							R.string.attentions_counts);
					String result = String.format(message, 0, 1);
					fans_counts.setText(result);
					fansInfos = new ArrayList<FriendInfo>();
					friendsFansListAdapter.update(fansInfos);
				}
				fanslist.stopLoadMore();
				fanslist.stopRefresh();
				// Load-more stays off after any failure until a later successful response enables
				// it again.
				fanslist.setPullLoadEnable(false);
			}
		});
	}
	
	private List<FriendInfo> attentionsInfos;
	
	/**
	 * Same flow as initFansListData, using HttpComm.GETFOLLOWER_URL, attentionsPage and the
	 * attentions widgets.
	 */
	public void initAttentionListData(final int PageIndex) {
		FansListRequest fansListRequest=new FansListRequest();
		RequestParams params=new RequestParams();
		params.put("pageindex", attentionsPage);
		params.put("pagesize", 10);
		params.put("UserId", ChatReaderApplication.userInfo.id);
		params.put("LDUN", ChatReaderApplication.userInfo.username);
		fansListRequest.getFans(HttpComm.GETFOLLOWER_URL, params, new FansListRequest.FanListListener() {
			
			@Override
			public void success(String code,String codemessge, int totalPage, int totalCount, Object data) {
				if ("1".equals(code)) {
					String msg = getResources().getString(
							R.string.attentions_counts);
					String result = String.format(msg, totalCount,1);
					attentions_counts.setText(result);
					if(data!=null){
						attentionsInfos = (List<FriendInfo>)data;
						if(PageIndex>1){
							friendsAttListAdapter.addData(attentionsInfos);
						}else{
							friendsAttListAdapter.update(attentionsInfos);
						}
						if(PageIndex<totalPage){
							attentionslist.setPullLoadEnable(true);
						}else{
							attentionslist.setPullLoadEnable(false);
						}
					
					}
				}else{
					if(PageIndex>1){
						attentionsPage--;
					}
				}
				attentionslist.stopLoadMore();
				attentionslist.stopRefresh();
			}
			
			@Override
			public void fail(String code, String msg) {
				if(PageIndex>1){
					attentionsPage--;
				}else{
					String message = getResources().getString(
							R.string.attentions_counts);
					String result = String.format(message, 0, 1);
					attentions_counts.setText(result);
					attentionsInfos = new ArrayList<FriendInfo>();
					friendsAttListAdapter.update(attentionsInfos);
				}
				attentionslist.stopLoadMore();
				attentionslist.stopRefresh();
				attentionslist.setPullLoadEnable(false);
				
			}
		});
	}
	
	/**
	 * @Description 跳转到本页
	 * @param activity
	 * @param type 1 粉丝 2 关注
	 */
	public static void LauncherActivity(Activity activity,int type){
		Intent intent = new Intent(activity, FansActivity.class);
		intent.putExtra("type", type);
		activity.startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads both lists from the first page when the running activity gets a new intent.
		initData();
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Position 0 is the fans page; any other position is treated as attentions.
			if (position == 0) {
				changeStates(0);
			} else {
				changeStates(1);
			}
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The source list is told apart by reference; the position is shifted down by one before
		// indexing the adapter, so the first data row is expected at position 1.
		if ((XListView) parent == fanslist) {
			// An empty adapter ignores the click.
			if(friendsFansListAdapter.getCount()>0){
				WriterDetailActivity.LauncherActivity(this, 
						(friendsFansListAdapter.getItem(position - 1).getUserid()));
			}

		} else if ((XListView) parent == attentionslist) {
			if(friendsAttListAdapter.getCount()>0){
				WriterDetailActivity.LauncherActivity(this, 
						(friendsAttListAdapter.getItem(position - 1).getUserid()));
			}
		} 

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_fansbar:
			changeStates(0);
			break;
		case R.id.ll_attentionsbar:
			changeStates(1);		
			break;
		}
	}
	
	private int mFlag;
	/**
	 * The lastX check animates only when the target differs, so repeated calls for the same tab,
	 * including one that comes back through onPageSelected, do not replay it. Example: lastX = 540
	 * and flag 0 animates 540 to 0 in 150 ms.
	 */
	private void changeStates(int flag) {
		mFlag = flag;
		if (flag == 0) {
			friendsView.setCurrentItem(0);
			fans.setSelected(true);
			attentions.setSelected(false);
			
			if (lastX != 0) {
				itemMovingTo(lastX, 0);
				lastX = 0;
			}
		} else {
			friendsView.setCurrentItem(1);
			fans.setSelected(false);
			attentions.setSelected(true);
			
			if (lastX != ivMovingW) {
				itemMovingTo(lastX, ivMovingW);
				lastX = ivMovingW;
			}
		}
	}
	
	private void itemMovingTo(float x, float toX) {
		// Slides on the x axis only; fill-after keeps the image drawn at toX, because the
		// animation does not move the view's layout position.
		final TranslateAnimation anim = new TranslateAnimation(x, toX, 0, 0);
		anim.setDuration(150);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		ivMoving.startAnimation(anim);
	}
	
	/**
	 * Only message 0 is sent; it acts on the list of the tab in mFlag, not on the list that
	 * started the refresh.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mFlag==0){
				fanslist.stopLoadMore();
				fanslist.stopRefresh();
				if (msg.what == 0) {
					fanslist
							.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
				}
			}else{
				attentionslist.stopLoadMore();
				attentionslist.stopRefresh();
				if (msg.what == 0) {
					attentionslist
							.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
				}
			}
		};
	};
	
	private List<String> attUids=new ArrayList<String>();
	class FansAttentionReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Any matching broadcast reloads both lists; the intent's contents are not read.
			initData();
			
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(fansAttentionReceiver);
	}
}
