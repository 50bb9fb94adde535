/*
 * Shows a novel's author page: author profile with follow or unfollow, the top three reward givers
 * for the novel, three random recommended books, and a pop-out menu of reward props. onCreate
 * fires four independent requests, and each callback fills its own section and enables that
 * section's buttons. A set of Handler runnables loops a shaking reward icon every rewardTime ms
 * and pauses it while the prop menu is open. A reward first reloads the user from the server,
 * checks the balance, then posts the reward and plays a finish animation.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.AuthorInfo;
import com.telsario.chatreader.bean.Recomment;
import com.telsario.chatreader.bean.RecommentDatas;
import com.telsario.chatreader.bean.RewardData;
import com.telsario.chatreader.bean.RewardPropsData;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.dao.UserDao;
import com.telsario.chatreader.dialog.RechargeDialog;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.AttentionOrCancelRequest;
import com.telsario.chatreader.http.request.AuthorInfoRequest;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.GetUserInfoRequest;
import com.telsario.chatreader.http.request.RecommentRquest;
import com.telsario.chatreader.http.request.RewardListRequest;
import com.telsario.chatreader.http.request.RewardPropsListRequest;
import com.telsario.chatreader.http.request.RewardRequest;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.ComposerLayout;
import com.telsario.pzlibrary.widget.MyGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint("NewApi")
public class RecommendActivity extends BaseActivity implements View.OnClickListener{

	private Context cxt;
	private ImageView ivChange,ivHead,ivReward,ivReward1,ivRewardFinish;
	private MyGridView gvRecommend;
	private TextView tvName,tvFans,tvRewardAdded;
	private Button btnComment,btnCancel,btnSee;
	private LinearLayout ll,llCover11;
	private List<Recomment> list = new ArrayList<Recomment>();
	/**
	 * Only cid has a starting value; aid, bid and title stay null until onCreate reads them from
	 * the launching intent.
	 */
	private String aid,bid,title,cid = "36";
	private AuthorInfo author;
	private ComposerLayout clayout;
	/**
	 * prosList and imgresList are filled together and are index-parallel: imgresList[i] is the
	 * icon drawn for prosList.get(i).
	 */
	private List<RewardPropsData> prosList;
	private int []imgresList;
	private ImageView rewardIV;
	//long 表示间隔多久触发一次
	private Long rewardTime = 20000L;
	/**
	 * Set from the application-wide user at start, then replaced in reward with the freshly
	 * reloaded user before the balance check.
	 */
	private UserInfo uinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend, true);
		cxt = this;
		Intent intent = getIntent() ;
		// The extra keys must match the ones written in lancherActivity.
		bid = intent.getStringExtra("bid");
		aid = intent.getStringExtra("aid");
		title = intent.getStringExtra("title");
		setActivityTitle(title);
		uinfo = ChatReaderApplication.userInfo;
		
		initView();
		mAdapter = new MyAdapter();
		gvRecommend.setAdapter(mAdapter);
		// The four loads run in parallel with no ordering between their callbacks, so each one
		// touches only its own views.
		getNovelRankList();
		getAuthorInfo();
		getRecommentList();
		initRewardProsData();

	}
	private void initView() {
		
		ivHead = (ImageView) findViewById(R.id.ivHead);
		tvName = (TextView) findViewById(R.id.tvName);
		tvFans = (TextView) findViewById(R.id.tvFans);
		btnComment = (Button) findViewById(R.id.btnComment);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSee = (Button) findViewById(R.id.btnSee);
		ivReward = (ImageView) findViewById(R.id.ivReward);
		ivReward1 = (ImageView) findViewById(R.id.ivReward1);
		rewardIV = (ImageView) findViewById(R.id.rewardIV);
		ivRewardFinish = (ImageView) findViewById(R.id.ivRewardFinish);
		tvRewardAdded = (TextView) findViewById(R.id.tvRewardValue);
		gvRecommend = (MyGridView) findViewById(R.id.gvRecommend);
		ivChange = (ImageView) findViewById(R.id.ivChange);
		ll = (LinearLayout) findViewById(R.id.ll);
		llCover11 = (LinearLayout) findViewById(R.id.llCover1);
		clayout = (ComposerLayout) findViewById(R.id.clRewaed);
		
		ivChange.setOnClickListener(this);
		btnSee.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		rewardIV.setOnClickListener(this);
		ivReward1.setOnClickListener(this);
		ivReward.setOnClickListener(this);
		llCover11.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		
		gvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mAdapter is assigned in onCreate before any item can be clicked, so the inner
				// class can read it here.
				Recomment item = mAdapter.getItem(position);
				NovelReadOnlineActivity.LauncherActivity(cxt, item.novelid, 0,null,"book_detail");
			}
			
		});
		
		gvRecommend.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Recomment item = mAdapter.getItem(position);
				BookDetailActivity.LauncherActivity(cxt, item.novelid);
				return true;
			}
		});
		
		// The follow, unfollow and comment buttons stay disabled until initAuthor has an author to
		// act on, and the reward icons until the prop list has built the composer menu.
		setBtnEnabled(false);
		setRewardBtnEnabled(false);
	}
	private void setBtnEnabled(boolean isEnabled){
		btnComment.setEnabled(isEnabled);
		btnCancel.setEnabled(isEnabled);
		btnSee.setEnabled(isEnabled);
	}
	private void setRewardBtnEnabled(boolean isEnabled){
		 rewardIV.setEnabled(isEnabled);
	     ivReward1.setEnabled(isEnabled);
	     ivReward.setEnabled(isEnabled);
	}
	private void getNovelRankList(){
		RewardListRequest request = new RewardListRequest();
		RequestParams params = new RequestParams();
		params.put("NovelId", bid);//系统的小说id
		params.put("UN", ChatReaderApplication.userInfo.username);
	    // Only page 1 with 3 entries is asked for, matching the three rank badges below.
	    params.put("pageIndex", 1);
	    params.put("pagesize", 3);
		request.get(HttpComm.NOVEL_REWARD_RANK_URL, params, new RewardListRequest.RewardListListener() {
			
			@Override
			public void success(int statusCode, List<RewardData> list, int totalPage) {
				// Cleared first because this runs again after every successful reward, and the new
				// ranking must replace the old rows instead of being added to them.
				ll.removeAllViews();
				for (int i = 0; i < list.size(); i++) {
					View view = LayoutInflater.from(cxt).inflate(R.layout.layout_reward, null);
					ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
					ImageView ivLevel = (ImageView) view.findViewById(R.id.ivLevel);
					RewardData data = list.get(i);
					ImageTools.setHeadImage(ivIcon, data.getIcon());
					// The list index is the rank: index 0 gets the first-place badge, and any row
					// past index 2 would get no badge.
					if(i==0){
						ivLevel.setImageResource(R.drawable.icon_rongyu_rank_1);
					}else if(i==1){
						ivLevel.setImageResource(R.drawable.icon_rongyu_rank_2);
					}else if(i==2){
						ivLevel.setImageResource(R.drawable.icon_rongyu_rank_3);
					}
					ll.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// Every row opens the same full reward list for this novel, not a page
							// for the clicked giver.
							RewardListActivity.LaunchActivityByNovel(cxt, bid);
						}
					});
				}
				
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				
			}
		});
	}
	
	/**
	 * 获取作者信息
	 */
	private void getAuthorInfo() {
		AuthorInfoRequest request = new AuthorInfoRequest();
		request.getAuthorInfo(aid,new DataLoadedListener() {
			
			@Override
			public void onSuccess(String code, String codemessge, int totalPage,
					Object datas) {
			}
			
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				// The generic payload is cast here because the request hands back an Object.
				author = (AuthorInfo) datas;
				initAuthor();
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
			}
		});
	}
	/**
	 * 获取推荐列表
	 */
	private void getRecommentList() {
		RecommentRquest crequst = new RecommentRquest(new DataLoadedListener() {
			
			@Override
			public void onSuccess(String code, String codemessge, int totalPage,
					Object datas) {
			}
			
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				if(datas!=null){
					RecommentDatas data = (RecommentDatas) datas;
					// Replaces the field's list with the server's items; initRecommendBook returns
					// early if that is null or empty.
					list = data.items;
					initRecommendBook();
				}
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
			}
		});
		
		crequst.getRecomments(cid, 1, 20);
	}
		
	
	/**
	 * 初始化推荐的书籍信息
	 */
	private void initRecommendBook() {
		if(list == null || list.isEmpty()){
			return;
		}
		// The change button only appears when a reshuffle can show different books, so with three
		// books or fewer it is hidden.
		if(list.size()>3){
			ivChange.setVisibility(View.VISIBLE);
		}else{
			ivChange.setVisibility(View.GONE);
		}
		List<Recomment> newList = new ArrayList<Recomment>();
		// 随机选取最多3本不重复的书
		int count = Math.min(3, list.size());
		for (int i = 0; i < count;) {
			// Draws indices with repetition allowed and retries until count distinct items are
			// collected. For example, draws 5, 5, 12, 0 keep items 5, 12 and 0, and the second 5
			// is skipped by the contains check.
			int index = new Random().nextInt(list.size());
			Recomment item = list.get(index);
			if(!newList.contains(item)){
				newList.add(item);
				i++;
			}
			if(i==count){
				break;
			}
		}
		// Each call builds a fresh list, so pressing ivChange gives a new random set.
		mAdapter.update(newList); 
	}
	
	/**
	 * 获取打赏道具列表信息
	 */
	private void initRewardProsData(){
			
			
			   RewardPropsListRequest.getInstance().get(HttpComm.REWARD_PROPS_LIST_URL, null, new RewardPropsListRequest.RewardPropsListListener() {
				@Override
				public void success(int statusCode, List<RewardPropsData> list) {
					if(list!=null&&list.size()>0){
						int size = list.size();
						imgresList = new int[size];
						prosList = list;
                        for (int i = 0; i < size; i++) {
                        	RewardPropsData item = list.get(i);
                        	// Maps each known prop name to its icon. A name matching none of these
                        	// leaves 0 at that index, and reward's lookup then cannot match it to
                        	// a real button.
                        	if(item.getName().equals(RewardPropsData.FAN_TUAN)){
                        		imgresList[i] = R.drawable.icon_rice_balls ;
                        	}else if (item.getName().equals(RewardPropsData.TANG_YUAN)) {
                        		imgresList[i] = R.drawable.icon_glue_pudding ;
							}else if (item.getName().equals(RewardPropsData.ZONG_ZI)) {
								imgresList[i] = R.drawable.icon_dumplings ;
							}else if (item.getName().equals(RewardPropsData.JIANG_SHAN)) {
								imgresList[i] = R.drawable.icon_bucket ;
							}else if (item.getName().equals(RewardPropsData.MI_XIAN)) {
								imgresList[i] = R.drawable.icon_rice_noodle ;
							}else if (item.getName().equals(RewardPropsData.MA_TUAN)) {
								imgresList[i] = R.drawable.icon_sesame_balls ;
							}

                        }
						// Builds the pop-out menu from the icon array. Whichever composer button
						// is clicked is routed through clickit, whose view id is matched against
						// imgresList in reward.
						clayout.init(imgresList, R.drawable.icon_composer_button, 0, 0, ComposerLayout.CENTERBOTTOM,ToolUtil.dpToPx(cxt, 120), 300, new ComposerLayout.OnComposerLayoutChangeListener() {
	                		@Override
	                		public void expandLayout() {
	                			// Opening the menu stops the periodic shake and at once hides both
	                			// reward icons through stopRunnable1, while llCover11 covers the
	                			// page so a tap outside closes the menu.
	                			handler.removeCallbacks(runnable); 
	                			stophandler1.postDelayed(stopRunnable1,0); 
	                		    llCover11.setVisibility(View.VISIBLE);
	                		}
	                		@Override
	                		   public void collapseLayout() {
	                			llCover11.setVisibility(View.GONE);
	                			// Closing the menu shows the still icon again and restarts the
	                			// shake loop after 2 seconds.
	                			handler.postDelayed(runnable, 2000);
	                			ivReward1.setVisibility(View.VISIBLE);
	                		}
	                	});
	                	clayout.setButtonsOnClickListener(clickit);
	                	// The first shake starts 4 seconds after the props arrive, and the reward
	                	// icons become clickable only now that prosList and imgresList exist.
	                	handler.postDelayed(runnable, 4000);
	            		setRewardBtnEnabled(true);
						return;
					}
				}
				
				@Override
				public void fail(int statusCode, String statusMsg) {
					
				}
			});

	}
	private void initReward(final int resid){
		GetUserInfoRequest.getInstance().getUser(new GetUserInfoRequest.GetUserInfoListener() {
			
			@Override
			public void success(int statusCode, UserInfo data) {
				// The fresh server copy overwrites the cached user, but the login fields come from
				// the old cached object, so they carry over rather than being taken from the
				// server.
				UserInfo uinfo = ChatReaderApplication.userInfo ;
				data.platform = uinfo.platform ;
				data.openId = uinfo.openId ;
				data.token = uinfo.token ;
				data.lastLoginType = uinfo.lastLoginType  ;
				data.pwd = uinfo.pwd ;
				ChatReaderApplication.userInfo = data ;
				// Saved locally as well before reward runs, so the balance check uses the reloaded
				// fee.
				UserDao.getInstance(cxt).insertOrUpdateUser(data);
				reward(resid); 
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(cxt, "打赏失败") ;
			}
		}) ;
	}
	private void reward(int resid) {
		uinfo = ChatReaderApplication.userInfo ;
		if(uinfo!=null){
			// resid is the clicked button's id. The first index whose icon equals it picks the
			// prop, and the break after the request stops the search.
			for (int i = 0; i < imgresList.length; i++) {
				
				if(imgresList[i]==resid){
					

					final RewardPropsData item = prosList.get(i);
					// Price is count times fee per unit. For example, count 10 and fee 2 cost 20;
					// with a balance of 15 the recharge dialog opens with 20 and no request is
					// sent.
					if(item.getCount()*item.getFee()>uinfo.fee){
						RechargeDialog dialog = new RechargeDialog(this, cxt, item.getCount()*item.getFee());
						dialog.show();
						return;
					}
					
					RequestParams params = new RequestParams() ;
					params.put("Tag", "novel_reward_"+bid); 
					// One prop unit is always sent, tagged with this novel's bid.
					params.put("PropsCount",1); 
					params.put("PropsId",item.getId()); 
					params.put("NovelId", bid); 
					params.put("UN", uinfo.username);
					RewardRequest.getInstance().post(HttpComm.REWARD_URL, params, new RewardRequest.RewardListener() {
						
						@Override
						public void success(int statusCode, String statusMsg) {
							
							int money = item.getCount()*item.getFee() ;
							// The balance is lowered locally by the same price checked above
							// instead of being reloaded, and the cached application user is
							// updated to match.
							uinfo.fee = uinfo.fee - money ;
							ChatReaderApplication.userInfo = uinfo ;
							showRewardFinishAnim(item.getName()); 
							MineFragment.sendMineInfoChangeReciver(cxt);
							// Reloading the rank list lets the new reward show up in the top-three
							// row.
							getNovelRankList();
							
						} 
						
						@Override
						public void fail(int statusCode, String statusMsg) {
							ToolUtil.Toast(cxt, "打赏失败") ;
						}
					});
				break;
				}
				
			}	
		}else{
			ToolUtil.Toast(cxt, "用户信息没有获取到，请重新登录！");
		}
	}
	public void showRewardFinishAnim(String name){
		int animRes = 0 ;
		// time is how many playthroughs of the frame animation the overlay stays up for; it is 1
		// when a branch leaves it unset, as for MA_TUAN.
		int time = 1 ;
		if(RewardPropsData.FAN_TUAN.equals(name)){
			animRes = R.anim.ft_anim ;  

			time = 2 ;
		}else if(RewardPropsData.JIANG_SHAN.equals(name)){
			animRes = R.anim.ytjs_anim ;  

			time = 2 ;
		}else if(RewardPropsData.MI_XIAN.equals(name)){
			time = 3 ;
			animRes = R.anim.mixian_anim ;
		}else if(RewardPropsData.MA_TUAN.equals(name)){
			animRes = R.anim.maituan_anim ;
		}else if(RewardPropsData.ZONG_ZI.equals(name)){
			animRes = R.anim.zongzi_anim ;

			time = 2 ;
		}else if(RewardPropsData.TANG_YUAN.equals(name)){
			time = 3 ;
			animRes = R.anim.tangyuan_anim ;
		}else{
			// An unknown prop name gets only a toast. animRes stays 0, so the check below returns
			// before any animation.
			ToolUtil.Toast(cxt, "作者收到打赏：“"+name+"” 一个") ;
		}
		if(animRes==0){
			return ;
		}
		
		// If an earlier finish animation is still showing, it is stopped and its pending hide is
		// cancelled, so the old timer cannot hide the new animation early.
		if(ivRewardFinish.getDrawable()!=null){
			AnimationDrawable anim = (AnimationDrawable) ivRewardFinish.getDrawable();  
			anim.stop();
			ivRewardFinish.setImageResource(0);
			handler.removeCallbacks(stopAnimrunable) ;
		}
		
		ivRewardFinish.setImageResource(animRes);
		ivRewardFinish.setVisibility(View.VISIBLE); 
		AnimationDrawable anim = (AnimationDrawable) ivRewardFinish.getDrawable();  
		anim.start();
		int durtion = 0 ;
		
		// Sums the frame durations to get one pass. For example, 10 frames of 100 ms with time 2
		// give 2000 ms: the text scales for 1000 ms and everything hides at 2000 ms.
		for (int i = 0; i < anim.getNumberOfFrames(); i++) {
			durtion = durtion + anim.getDuration(i);
		}
		durtion = durtion * time;
		// Grows from nothing to 120% around the view's centre, and the fill settings keep it at
		// 120% until stopAnimrunable clears the animation.
		ScaleAnimation scaleAnim = new ScaleAnimation(0f, 1.2f, 0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(durtion/2); 
		scaleAnim.setFillAfter(true);
		scaleAnim.setFillEnabled(true);
		
		tvRewardAdded.setText("+"+name);
		tvRewardAdded.setVisibility(View.VISIBLE); 
		tvRewardAdded.clearAnimation();
		tvRewardAdded.startAnimation(scaleAnim);
		handler.postDelayed(stopAnimrunable, durtion); 
	}

	private void initAuthor() {
		if(author != null){
			ImageTools.setHeadImage(ivHead, author.icon);
			tvName.setText(author.nickname);
			String fans = getResources().getString(R.string.recommend_fans);
			fans = String.format(fans, author.fans_count);
			tvFans.setText(fans);
			// Only the literal status "none" counts as not following. Any other value, including
			// null, shows the unfollow button.
			if("none".equals(author.follower_status)){
				btnSee.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.GONE);
			}else{
				btnSee.setVisibility(View.GONE);
				btnCancel.setVisibility(View.VISIBLE);
			}
			setBtnEnabled(true);
		}
	}

	private MyAdapter mAdapter;
	private class MyAdapter extends BaseAdapter{
		private List<Recomment> mList = new ArrayList<Recomment>();
		/**
		 * A null list is ignored, so the grid keeps showing the previous books.
		 */
		public void update(List<Recomment> list){
			if(list!=null){
				mList = list;
				notifyDataSetChanged();
			}
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Recomment getItem(int index) {
			return mList.get(index);
		}

		@Override
		public long getItemId(int position) {
			// Always 0, since clicks are resolved by position through getItem and not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Recomment item = getItem(position);
			ViewHolder holder;
			// View-holder pattern: a new row inflates once and stores its child views in the tag,
			// and a recycled row reuses them.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(cxt).inflate(R.layout.bookshell_item, null);
				holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
				holder.ivNew = (ImageView) convertView.findViewById(R.id.ivNew);
				holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.progress = (TextView) convertView.findViewById(R.id.progress);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.ivCheck.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(item.large_cover, holder.ivCover, ImageTools.getFadeOptions(R.drawable.book_default,R.drawable.book_default,R.drawable.book_default));
			holder.tvName.setText(item.title);
			// Checked in order, so a status containing more than one keyword gets the first
			// matching tag. A status with none gets a transparent image, so a recycled row does
			// not keep an old tag.
			if(item.updatestatus.contains("连载")){
				holder.ivNew.setImageResource(R.drawable.lianzai_tag);
			}else if(item.updatestatus.contains("完结")){
				holder.ivNew.setImageResource(R.drawable.cmplete_tag);
			}else if(item.updatestatus.contains("更新")){
				holder.ivNew.setImageResource(R.drawable.update_tag);
			}else{
				holder.ivNew.setImageResource(R.color.trans);
			}
			holder.progress.setVisibility(View.GONE);
			return convertView;
		}
		class ViewHolder{
			ImageView ivCover,ivNew,ivCheck;
			TextView tvName,progress;
		}
		
	}
	/**
	 * 关注或者取消关注请求
	 * @param type
	 */
	private void attention(final int type) {
		AttentionOrCancelRequest re = new AttentionOrCancelRequest();
		RequestParams params = new RequestParams();
		params.put("followerid",aid);  //作者的id
		params.put("UN", ChatReaderApplication.userInfo.username);
		String url = HttpComm.ADDFOLLOWER_URL;
		// type 0 picks the unfollow URL; any other value, such as 1 from btnSee, picks the follow
		// URL.
		if(type==0){
			 url = HttpComm.CANCELFOLLOWER_URL;
		}
		re.post(url, params, new AttentionOrCancelRequest.AttentionOrCancelListener() {
			
			@Override
			public void success(int statusCode, String statusMsg) {
				if(type==0){
					// A transport success still counts only when statusCode is 1. The button swap
					// and the local fan count change follow the server result, and any other code
					// shows a toast.
					if(statusCode==1){
						btnSee.setVisibility(View.VISIBLE);
						btnCancel.setVisibility(View.GONE);
						author.fans_count--;
						String msg = getResources().getString(R.string.recommend_fans);
						msg = String.format(msg, author.fans_count);
						tvFans.setText(msg);
					}else{
						ToolUtil.Toast(cxt, "取消关注失败");
					}
				}else{
					if(statusCode==1){
						btnSee.setVisibility(View.GONE);
						btnCancel.setVisibility(View.VISIBLE);
						author.fans_count++;
						String msg = getResources().getString(R.string.recommend_fans);
						msg = String.format(msg, author.fans_count);
						tvFans.setText(msg);
					}else{
						ToolUtil.Toast(cxt, "关注失败");
					}
				}
				// Sent after every successful response, even when statusCode showed the action
				// failed.
				MineFragment.sendMineInfoChangeReciver(cxt);
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(cxt, type==0 ? "取消关注失败" : "关注失败");
			}
		});
	}
	
	/**
	 * Writes the three extras under the keys onCreate reads back.
	 */
	public static void lancherActivity(Context cxt,String bid,String aid,String title){
		Intent intent = new Intent(cxt,RecommendActivity.class);
		intent.putExtra("bid", bid);
		intent.putExtra("aid", aid);
		intent.putExtra("title",title);
		cxt.startActivity(intent);
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivReward1:
		case R.id.ivReward:
		case R.id.rewardIV:
			// Tapping any reward icon first stops the shake at once (delay 0), then toggles the
			// composer menu by clicking its main button.
			stophandler.postDelayed(stopRunnable, 0);
			clayout.rlButton.callOnClick();
			break;
		case R.id.llCover1:
			// Tapping the cover, which is visible only while the menu is open, toggles the menu
			// shut.
			clayout.rlButton.callOnClick();
			break;
		case R.id.btnComment:
			CommunityCenterActivity.luanchActivity(cxt,aid,bid);
			break;
		case R.id.btnCancel:
			attention(0);
			break;
		case R.id.btnSee:
			attention(1);
			break;
		case R.id.ivChange:
			// Picks a fresh random set from the list already loaded, with no new request.
			initRecommendBook();
			break;
		default:
			break;
		}
	}
	
	Handler handler = new Handler();
	// 周期性播放打赏按钮的抖动动画
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// Schedules the next shake before doing any view work, so an exception caught
				// below does not end the loop.
				handler.postDelayed(this, rewardTime);
				ivReward.setVisibility(View.VISIBLE);
				ivReward.setImageResource(R.drawable.animal_reward);
				//运行需要被抖动的动画
				AnimationDrawable anim = (AnimationDrawable) ivReward.getDrawable();  
				if(anim != null){
					anim.start();
				}
				ivReward1.setVisibility(View.GONE);
				// Ends this shake after 6880 ms, well before the next one rewardTime (20000 ms)
				// later.
				stophandler.postDelayed(stopRunnable, 6880);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");  
			}

	 }
	};
	Handler stophandler=new Handler();
	Runnable stopRunnable = new Runnable(){
		@Override
		public void run() {
	        try {
	        	ivReward.setVisibility(View.GONE);
	        	ivReward.setImageResource(0);
	        	ivReward1.setVisibility(View.VISIBLE);
	        	// Also drops any other pending copy of this runnable, for example one queued by a
	        	// click before a scheduled stop fired.
	        	stophandler.removeCallbacks(stopRunnable);  
	        	} catch (Exception e) {
					e.printStackTrace();
					System.out.println("exception...");  
				}
		}
	};
	Handler stophandler1=new Handler();
	//抖动结束
	Runnable stopRunnable1 = new Runnable(){
		@Override
		public void run() {
	        try {
		    	//停止播放
	        	ivReward.setVisibility(View.GONE);
	        	ivReward.setImageResource(0);
	        	// Unlike stopRunnable, this hides the still icon too, so neither icon shows while
	        	// the prop menu is open.
	        	ivReward1.setVisibility(View.GONE);
	        	stophandler1.removeCallbacks(stopRunnable1);  
	        	} catch (Exception e) {
					e.printStackTrace();
					System.out.println("exception...");  
				}
		}
	};
	//打赏按钮的点击事件
	View.OnClickListener clickit=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The clicked button's id is passed on as the icon resource to look up in reward,
			// after the user is reloaded.
			initReward(v.getId());
		}
		
	};
	
	//用来隐藏打赏完成的动画
	Runnable stopAnimrunable =  new Runnable(){
		@Override
		public void run() {
			// Runs when the finish animation's computed duration ends, or is removed by
			// showRewardFinishAnim when a new reward starts first.
			ivRewardFinish.setVisibility(View.GONE);
			tvRewardAdded.clearAnimation();
			tvRewardAdded.setVisibility(View.GONE);
		}
	} ;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending runs of the shake loop from handler so it does not keep rescheduling
		// itself after the activity is destroyed.
		handler.removeCallbacks(runnable);
	}
	
	
}
