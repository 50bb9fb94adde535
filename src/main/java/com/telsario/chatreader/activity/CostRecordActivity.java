/*
 * Shows two paged, pull-to-refresh record lists, costs and money added, as the two pages of a
 * ViewPager. Both tab clicks and page swipes go through changeStates. It moves the pager, marks
 * the selected tab and slides an indicator that is half a screen wide. Each list keeps its own
 * page counter: refresh resets it to 1, load-more increments it, and the request callbacks replace
 * or append the adapter data. The callbacks also step the counter back when a later page fails.
 * mFlag holds the active tab so the shared Handler stops the indicators of the right list.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.AddMoneyListAdapter;
import com.telsario.chatreader.adapter.CostListAdapter;
import com.telsario.chatreader.adapter.FriendsPagerAdapter;
import com.telsario.chatreader.bean.AddMoneyInfo;
import com.telsario.chatreader.bean.CostInfo;
import com.telsario.chatreader.http.request.AddMoneyInfoRequest;
import com.telsario.chatreader.http.request.CostInfoRequest;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 消費記錄
 */

public class CostRecordActivity extends BaseActivity implements View.OnClickListener {
	private List<View> listView = null;
	private XListView myCostlist = null;
	private XListView myAddMoneylist = null;
	private CostListAdapter costListAdapter;
	private AddMoneyListAdapter addMoneyListAdapter;
	private ViewPager costView;
	private TextView tv_cost, tv_add;
	private ImageView ivMoving;
	/**
	 * Half the display width. It is both the indicator's width and its x offset under the second
	 * tab.
	 */
	private int ivMovingW;
	/**
	 * The indicator's current x offset. changeStates keeps it at either 0 or ivMovingW.
	 */
	private float lastX = 0;
	/**
	 * 0 while the cost tab is active, 1 while the money-added tab is active.
	 */
	private int mFlag;
	private int costPage=1;
	private int addMoneyPage=1;
	private List<CostInfo> costInfos;
	private List<AddMoneyInfo> addMoneyInfos;
	/**
	 * Only what 0 is sent, from the refresh listeners. It stops whichever list mFlag selects and
	 * stamps its refresh time.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(mFlag==0){
				myCostlist.stopLoadMore();
				myCostlist.stopRefresh();
				if (msg.what == 0) {
					myCostlist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
				}
			}else{
				myAddMoneylist.stopLoadMore();
				myAddMoneylist.stopRefresh();
				if (msg.what == 0) {
					myAddMoneylist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
				}
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_costrecord, true);
		initView();
		initListeners();
		initData();
	}

	private void initView() {
		tvTitle.setText("消费记录");
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		listView = new ArrayList<View>();
		// Page 0 holds the cost list and page 1 the money-added list. The list ids looked up below
		// must exist in these two layouts.
		listView.add(layoutInflater.inflate(R.layout.fans_list, null));
		listView.add(layoutInflater.inflate(R.layout.attentions_list, null));
		costView = (ViewPager) findViewById(R.id.costView);
		costView.setAdapter(new FriendsPagerAdapter(listView));
		costView.setCurrentItem(0);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		tv_add = (TextView) findViewById(R.id.tv_addmoney);
		// Runs with lastX still 0, so tab 0 is marked selected with no slide animation.
		changeStates(0);
		myCostlist = (XListView) listView.get(0).findViewById(R.id.fanslist);
		costListAdapter = new CostListAdapter(this);
		myCostlist.setAdapter(costListAdapter);
		myAddMoneylist = (XListView) listView.get(1).findViewById(R.id.attentionslist);
		addMoneyListAdapter = new AddMoneyListAdapter(this);
		myAddMoneylist.setAdapter(addMoneyListAdapter);
		ivMoving = (ImageView) findViewById(R.id.iv_moving);
		// For example, a 1080-pixel-wide display gives a 540-pixel indicator. The second tab's
		// offset is then also 540.
		ivMovingW = getWindowManager().getDefaultDisplay().getWidth() / 2;
		ivMoving.getLayoutParams().width = ivMovingW;
	}

	private void initListeners() {
		costView.setOnPageChangeListener(new PageChangeListener());
		tv_cost.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		myCostlist.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				costPage=1;
				initCostListData(costPage);
				// The Handler message is sent right after the request is issued, so the refresh
				// indicator stops without waiting for the response.
				mHandler.sendEmptyMessage(0);
			}
			
			@Override
			public void onLoadMore() {
				costPage++;
				initCostListData(costPage);
			}
		});
		myAddMoneylist.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				addMoneyPage=1;
				initAddmoneyListData(addMoneyPage);
				mHandler.sendEmptyMessage(0);
			}
			
			@Override
			public void onLoadMore() {
				addMoneyPage++;
				initAddmoneyListData(addMoneyPage);
			}
		});
	}

	private void initData() {
		initCostListData(costPage);
		initAddmoneyListData(addMoneyPage);
	}
	
	/**
	 * The request reads the costPage field, while the callbacks compare the captured PageIndex.
	 * Every caller passes costPage, so the two agree when the request starts.
	 */
	private void initCostListData(final int PageIndex){
		CostInfoRequest costInfoRequest = new CostInfoRequest();
		RequestParams params=new RequestParams();
		params.put("page", costPage);
		params.put("pagesize", 10);
		costInfoRequest.getCostList(params,new DataLoadedListener() {
			
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				if (datas == null) {
					ToolUtil.Toast(CostRecordActivity.this, "记录为空！");
				} else {
					costInfos=(List<CostInfo>) datas;
					costListAdapter.update(costInfos);
				}
			}
			
			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
				if ("1".equals(code)) {
					if (datas!=null) {
						costInfos=(List<CostInfo>) datas;
						if (PageIndex > 1) {
							costListAdapter.addData(costInfos);
						} else {
							costListAdapter.update(costInfos);
						}
						if (PageIndex < totalPage) {
							myCostlist.setPullLoadEnable(true);
						} else {
							myCostlist.setPullLoadEnable(false);
						}
					}
				}else{
					// The counter steps back so the next load-more asks for the same page again.
					// For example, a failed page 3 leaves costPage at 2, and the next load-more
					// requests 3 again.
					if (PageIndex>1) {
						costPage--;
					}
				}
				myCostlist.stopLoadMore();
				myCostlist.stopRefresh();
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
				if (PageIndex>1) {
					costPage--;
				}
				myCostlist.stopLoadMore();
				myCostlist.stopRefresh();
				// After a failure, load-more stays off until a successful response turns it back
				// on.
				myCostlist.setPullLoadEnable(false);
			}
		});
	}
	
	/**
	 * Same flow as initCostListData, using the addMoneyPage counter and the money-added list and
	 * adapter.
	 */
	private void initAddmoneyListData(final int PageIndex){
		AddMoneyInfoRequest addMoneyInfoRequest = new AddMoneyInfoRequest();
		RequestParams params=new RequestParams();
		params.put("page", addMoneyPage);
		params.put("pagesize", 10);
		addMoneyInfoRequest.getAddMoneyInfos(params, new DataLoadedListener() {
			
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				if (datas == null) {
					ToolUtil.Toast(CostRecordActivity.this, "记录为空！");
				} else {
					addMoneyInfos=(List<AddMoneyInfo>) datas;
					addMoneyListAdapter.update(addMoneyInfos);
				}
			}
			
			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
				if ("1".equals(code)) {
					if (datas!=null) {
						addMoneyInfos=(List<AddMoneyInfo>) datas;
						if (PageIndex > 1) {
							addMoneyListAdapter.addData(addMoneyInfos);
						} else {
							addMoneyListAdapter.update(addMoneyInfos);
						}
						if (PageIndex < totalPage) {
							myAddMoneylist.setPullLoadEnable(true);
						} else {
							myAddMoneylist.setPullLoadEnable(false);
						}
					}
				}else{
					// The counter steps back so the failed page is requested again on the next
					// load-more.
					if (PageIndex>1) {
						addMoneyPage--;
					}
				}
				myAddMoneylist.stopLoadMore();
				myAddMoneylist.stopRefresh();
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
				if (PageIndex>1) {
					addMoneyPage--;
				}
				myAddMoneylist.stopLoadMore();
				myAddMoneylist.stopRefresh();
				myAddMoneylist.setPullLoadEnable(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cost:
			changeStates(0);
			break;
		case R.id.tv_addmoney:
			changeStates(1);
			break;
		default:
			break;
		}
	}

	/**
	 * The lastX checks stop a repeated call for the tab already shown from replaying the slide.
	 * That happens, for example, when a tab click is followed by the pager's own page-selected
	 * callback.
	 */
	private void changeStates(int flag) {
		mFlag = flag;
		if (flag == 0) {
			costView.setCurrentItem(0);
			tv_cost.setSelected(true);
			tv_add.setSelected(false);
			if (lastX != 0) {
				itemMovingTo(lastX, 0);
				lastX = 0;
			}
		} else {
			costView.setCurrentItem(1);
			tv_cost.setSelected(false);
			tv_add.setSelected(true);
			if (lastX != ivMovingW) {
				itemMovingTo(lastX, ivMovingW);
				lastX = ivMovingW;
			}
		}
	}

	private void itemMovingTo(float from, float to) {
		// Moves the indicator horizontally in pixels from from to to over 500 ms, for example 0 to
		// 540. Fill-after keeps it drawn at the end position, because an animation does not change
		// the view's layout position.
		TranslateAnimation anim = new TranslateAnimation(from, to, 0, 0);
		anim.setDuration(500);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		ivMoving.startAnimation(anim);
	}

	public static void LauncherActivity(Context ctx) {
		Intent intent = new Intent(ctx, CostRecordActivity.class);
		ctx.startActivity(intent);
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Page 0 maps to the cost tab, and any other page maps to the money-added tab.
			if (position == 0) {
				changeStates(0);
			} else {
				changeStates(1);
			}
		}

	}
}
