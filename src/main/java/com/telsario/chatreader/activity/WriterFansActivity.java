/*
 * Shows two paged user lists for the author passed in the intent: the author's fans on page 0 of a
 * ViewPager and the users the author follows on page 1, with a tab bar and a sliding indicator
 * above them. Tab clicks, page swipes and the launch "type" all go through changeStates. That
 * method moves the pager, marks the selected tab, slides the indicator and records the current tab
 * in mFlag. Each list has its own page counter, which pull-to-refresh resets and load-more
 * advances before the matching request runs. The response callbacks then fill or extend that
 * list's adapter, update its count label and decide whether more pages may be pulled.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.telsario.chatreader.bean.AuthorInfo;
import com.telsario.chatreader.bean.FriendInfo;
import com.telsario.chatreader.http.request.FansListRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class WriterFansActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener{
	/**
	 * The two inflated page views handed to the pager adapter; index 0 holds the fans list and
	 * index 1 the followed-users list, and the findViewById lookups in initView rely on that
	 * order.
	 */
	private List<View> listView=null;
	private LinearLayout ll_fansbar;
	private LinearLayout ll_attentionsbar;
	private TextView fans;
	private TextView attentions;
	private TextView fans_counts;
	private TextView attentions_counts;
	private ImageView ivMoving;
	/**
	 * Width of the sliding indicator, half the display width so it covers one of the two tabs;
	 * also the x offset the indicator sits at when tab 1 is selected.
	 */
	private int ivMovingW;
	private ViewPager friendsView;
	private XListView fanslist=null;
	private XListView attentionslist=null;
	/**
	 * Currently selected tab, 0 or 1, written by changeStates and read by mHandler to pick which
	 * list to stop.
	 */
	private int mFlag;
	private FansListAdapter friendsFansListAdapter;
	private AttentionsListAdapter friendsAttListAdapter;
	/**
	 * Horizontal offset the indicator was last animated to, either 0 or ivMovingW; the animation
	 * only moves the drawing, so this value is the start point of the next slide.
	 */
	private float lastX = 0;
	private AuthorInfo authorInfo;
	/**
	 * Next fans page to request, starting at 1; it is raised before a load-more request and
	 * lowered again if that request does not succeed.
	 */
	private int fansPage=1;
	private int attentionsPage=1;
	
	/**
	 * Holds only the most recent page of fans received, not everything the adapter shows.
	 */
	private List<FriendInfo> friendInfos;
	private List<FriendInfo> attentionsInfos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views, and the listeners are
		// attached before initData starts the first requests.
		setContentView(R.layout.activity_fans, true);
		initView();
		initListeners();
		initData();
	}
	
	private void initView(){
		tvTitle.setText("他的好友");
		authorInfo = (AuthorInfo) getIntent().getSerializableExtra("authorInfo");
		friendsView=(ViewPager) findViewById(R.id.friendsView);
		LayoutInflater inflater=LayoutInflater.from(this);
		listView=new ArrayList<View>();
		
		// Each adapter is given a reference to the other, so both are created and linked before
		// either is attached to its list.
		friendsFansListAdapter = new FansListAdapter(this,authorInfo);
		friendsAttListAdapter = new AttentionsListAdapter(this, authorInfo);
		friendsFansListAdapter.setAttentionAdapter(friendsAttListAdapter);
		friendsAttListAdapter.setFansAdapter(friendsFansListAdapter);
		
		listView.add(inflater.inflate(R.layout.fans_list, null));
		listView.add(inflater.inflate(R.layout.attentions_list, null));
		friendsView=(ViewPager) findViewById(R.id.friendsView);
		friendsView.setAdapter(new FriendsPagerAdapter(listView));
		friendsView.setCurrentItem(0);

		ll_fansbar = (LinearLayout) findViewById(R.id.ll_fansbar);
		ll_attentionsbar = (LinearLayout) findViewById(R.id.ll_attentionsbar);
		fans = (TextView) ll_fansbar.findViewById(R.id.fans);
		attentions = (TextView) ll_attentionsbar.findViewById(R.id.attentions);
		fans_counts = (TextView) ll_fansbar.findViewById(R.id.fans_counts);
		attentions_counts = (TextView) ll_attentionsbar.findViewById(R.id.attentions_counts);
		
		fanslist = (XListView) listView.get(0).findViewById(R.id.fanslist);
		fanslist.setAdapter(friendsFansListAdapter);
		attentionslist = (XListView) listView.get(1).findViewById(R.id.attentionslist);
		attentionslist.setAdapter(friendsAttListAdapter);
		
	    //获取ivMoving宽度
		ivMoving = (ImageView) findViewById(R.id.iv_moving);
	    // On a display 1080 pixels wide this gives 540, so the indicator spans the left half under
	    // the fans tab.
	    ivMovingW=getWindowManager().getDefaultDisplay().getWidth()/2;
		LayoutParams para=ivMoving.getLayoutParams();
		para.width=ivMovingW;
		
		// Launch type 1 opens on the fans tab and 2 on the followed tab; any other value,
		// including the -1 default, leaves the pager on page 0 without calling changeStates.
		int type = getIntent().getIntExtra("type", -1);
		switch (type) {
		case 1:
			changeStates(0);
			break;
		case 2:
			changeStates(1);
			break;	
		default:
			break;
		}
		
	}

	private void initListeners(){
		friendsView.setOnPageChangeListener(new PageChangeListener());

		ll_fansbar.setOnClickListener(this);
		ll_attentionsbar.setOnClickListener(this);
		
		fanslist.setOnItemClickListener(this);
		attentionslist.setOnItemClickListener(this);
		
		// Refresh first has mHandler stop the loading state of whichever list mFlag marks as
		// current and stamp its refresh time, then reloads page 1; load-more advances the counter
		// before requesting, e.g. from 2 to 3.
		fanslist.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				mHandler.sendEmptyMessage(0);
				fansPage=1;
				initFansListData(fansPage);
			}
			
			@Override
			public void onLoadMore() {
				fansPage=fansPage+1;
				initFansListData(fansPage);
			}
		});
		
		// Same paging pattern as the fans list, kept on the separate attentionsPage counter so the
		// two lists page independently.
		attentionslist.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				mHandler.sendEmptyMessage(0);
				attentionsPage=1;
				initAttentionListData(attentionsPage);
			}
			
			@Override
			public void onLoadMore() {
				attentionsPage=attentionsPage+1;
				initAttentionListData(attentionsPage);
			}
		});
	}
	
	/**
	 * Both lists load page 1 at once, so each tab's count label fills in before the user visits
	 * it.
	 */
	private void initData() {
		initFansListData(fansPage);
		initAttentionListData(attentionsPage);
	}
	
	/**
	 * Requests one page of ten fans for the author, sending the signed-in user's name with it;
	 * PageIndex decides in the callbacks whether data replaces or extends the adapter and whether
	 * a failed load-more rolls the counter back.
	 */
	private void initFansListData(final int PageIndex){
    	FansListRequest fansListRequest= new FansListRequest();
    	RequestParams params= new RequestParams();
		params.put("pageindex",this.fansPage);
		params.put("pagesize", 10);
		params.add("LDUN",ChatReaderApplication.userInfo.username);
		params.add("UserId", !"".equals(authorInfo.id)?authorInfo.id:"");
    	fansListRequest.getFans(HttpComm.GETFANS_URL,params,new FansListRequest.FanListListener() {
    		
			@Override
			public void success(String code, String codemessge,int totalPage,int totalcount,Object datas) {
				// A code other than "1" means the page was refused; for a load-more the counter
				// steps back, e.g. 3 to 2, so the next pull asks for the same page again.
				if(!"1".equals(code)){
					if(PageIndex>1){
						fansPage = fansPage-1;
					}
				}else{
					String fans_Text = getResources().getString(R.string.attentions_counts);
					// The count label is formatted from the attentions_counts string with the
					// total count and the constant 1.
					String result=String.format(fans_Text, totalcount,1);
					fans_counts.setText(result);
					if(datas!=null){
						friendInfos = (List<FriendInfo>) datas;
						// Page 1 replaces the adapter contents, as after a refresh, while later
						// pages are appended.
						if(PageIndex>1){
							friendsFansListAdapter.addData(friendInfos);
						}else{
							friendsFansListAdapter.update(friendInfos);
						}
						// Load-more stays on only while pages remain: page 2 of 3 keeps it
						// enabled, page 3 of 3 turns it off.
						if(PageIndex<totalPage){
							fanslist.setPullLoadEnable(true);
						}else{
							fanslist.setPullLoadEnable(false);
						}
					}
					
				}
				// Stopping both animations covers whichever of refresh or load-more started this
				// request.
				fanslist.stopLoadMore();
				fanslist.stopRefresh();
			}
			
			@Override
			public void fail(String code, String codemessge) {
				// On a failed request the count shows 0 and load-more is turned off, but fans rows
				// already shown stay in the list.
				String fans_Text=getResources().getString(R.string.attentions_counts);
				String result=String.format(fans_Text, 0 ,1);
				fans_counts.setText(result);
				if(PageIndex>1){
					fansPage = fansPage-1;
				}
				
				fanslist.stopLoadMore();
				fanslist.stopRefresh();
				fanslist.setPullLoadEnable(false);
			}
		});
	}


	/**
	 * Works like initFansListData but against the followers URL, using attentionsPage, the
	 * attentions adapter and the attentions count label.
	 */
	private void initAttentionListData(final int PageIndex){
    	FansListRequest fansListRequest= new FansListRequest();
    	RequestParams params= new RequestParams();
		params.put("pageindex", attentionsPage);
		params.put("pagesize", 10);
		params.add("LDUN",ChatReaderApplication.userInfo.username);
		params.add("UserId", !"".equals(authorInfo.id)?authorInfo.id:"");
    	fansListRequest.getFans(HttpComm.GETFOLLOWER_URL,params,new FansListRequest.FanListListener() {

    		
			@Override
			public void success(String code, String codemessge,int totalPage,int totalcount,Object datas) {
                if(!"1".equals(code)){
                	if(PageIndex>1){
                		attentionsPage = attentionsPage-1;
                	}
				}else{
					String attentions_Text = getResources().getString(R.string.attentions_counts);
					String result=String.format(attentions_Text, totalcount,1);
					attentions_counts.setText(result);
					if(datas!=null){
						attentionsInfos= (List<FriendInfo>) datas;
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
					
				}
                attentionslist.stopLoadMore();
                attentionslist.stopRefresh();
			}
			
			@Override
			public void fail(String code, String codemessge) {
				String attentions_Text=getResources().getString(R.string.attentions_counts);
				String result=String.format(attentions_Text, 0 ,1);
				attentions_counts.setText(result);
				if(PageIndex>1){
            		attentionsPage = attentionsPage-1;
            	}
				// Unlike the fans list, a failure here empties the followed list by loading an
				// empty list into its adapter.
				attentionsInfos = new ArrayList<FriendInfo>();
				friendsAttListAdapter.update(attentionsInfos);
				attentionslist.stopLoadMore();
                attentionslist.stopRefresh();
				attentionslist.setPullLoadEnable(false);
			}
		});
    	
	}
	

	/**
	 * Starts this screen; type selects the opening tab as handled in initView, and authorInfo is
	 * read back there as a serializable extra.
	 */
	public static void LauncherActivity(Context ctx, int type ,AuthorInfo authorInfo) {
		Intent intent = new Intent(ctx, WriterFansActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("authorInfo", authorInfo);
		ctx.startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// The clicked list is told apart by identity; an item is looked up only when that adapter
		// has rows, and its user id opens the writer detail screen.
		if((XListView)l==fanslist){
			

		  if(friendsFansListAdapter.getCount()>0)	{
			 WriterDetailActivity.LauncherActivity(this,friendsFansListAdapter.getItem(position-1).getUserid());
			  
		  }
		}else if((XListView)l==attentionslist){
           if(friendsAttListAdapter.getCount()>0){
        	   WriterDetailActivity.LauncherActivity(this, friendsAttListAdapter.getItem(position-1).getUserid());
           }
		}
		
	}
	
	/**
	 * Keeps the tab bar in step with swipes; only onPageSelected acts, and any page other than 0
	 * is treated as tab 1.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
         
			if(position==0){
				changeStates(position);
			}else{
				changeStates(1);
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
		default:
			break;
		}
	}
	
	
	//改变图标状态
	private void changeStates(int flag){
		// mFlag is updated here so that a later refresh message stops the list of the tab now
		// shown.
		mFlag = flag;
		if(flag == 0){
			friendsView.setCurrentItem(0);
			fans.setSelected(true);
			attentions.setSelected(false);
			ll_fansbar.setBackgroundColor(getResources().getColor(R.color.white));
			// The indicator slides only when it is not already at the target: going to tab 1 from
			// tab 0 with a 540-pixel half width animates 0 to 540 and stores 540 in lastX.
			if(lastX != 0){
				itemMovingTo(lastX,0);
				lastX = 0;
			}
		}else{
			friendsView.setCurrentItem(1);
			fans.setSelected(false);
			attentions.setSelected(true);
			ll_attentionsbar.setBackgroundColor(getResources().getColor(R.color.white));
			if(lastX != ivMovingW){
				itemMovingTo(lastX,ivMovingW);
				lastX = ivMovingW;
			}
		} 
	}
	
	private void itemMovingTo(float from, float to){
		// Only the x offset changes, and both ends are measured from the indicator's laid-out
		// position.
		TranslateAnimation anim= new TranslateAnimation(from, to, 0,0);
		anim.setDuration(150);//设置动画持续时间
		anim.setFillEnabled(true);//如果不添加setFillAfter(true)方法，控件实际上还是处于原先位置。
		anim.setFillAfter(true);//设置动画结束后，保持结束状态
		ivMoving.startAnimation(anim);
		
	}
	
	/**
	 * Created as a field, so it binds to the looper of the thread constructing the activity, the
	 * main thread, and handleMessage runs there; message 0 also stamps the refresh time on the
	 * current list.
	 */
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
    		if(mFlag == 0){
    			fanslist.stopLoadMore();
    	    	fanslist.stopRefresh();
                if (msg.what == 0) {
                	fanslist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
                }
    		}else{
    			attentionslist.stopLoadMore();
    			attentionslist.stopRefresh();
                if (msg.what == 0) {
                	attentionslist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
                }
    		}
        }
    };
}
