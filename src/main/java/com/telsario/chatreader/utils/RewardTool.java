/*
 * Runs a tipping flow for one book. It loads the reward props from the server, maps each prop name
 * to an icon and builds a ComposerLayout fan of buttons from those icons. A tap on a fan button
 * refreshes the user from the server and checks the balance against count × fee. It then either
 * opens a recharge dialog or posts the reward and plays a frame animation. Three Handler/Runnable
 * pairs take turns showing the two entry views. initView must run before showReward and before any
 * runnable fires, since they all use the stored views. setBookId supplies the novel id sent with
 * each reward.
 */
package com.telsario.chatreader.utils;

import com.telsario.chatreader.http.HttpComm;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.RewardPropsData;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.dao.UserDao;
import com.telsario.chatreader.dialog.RechargeDialog;
import com.telsario.chatreader.dialog.RewardAnimDialog;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.GetUserInfoRequest;
import com.telsario.chatreader.http.request.RewardPropsListRequest;
import com.telsario.chatreader.http.request.RewardRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.ComposerLayout;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class RewardTool {
	private Activity mActivity;
	public RewardTool(Activity activity){
		mActivity = activity;
	}
	
	private RewardAnimDialog rewardAnimDialog;
	private List<RewardPropsData> prosList;
	/**
	 * Parallel to prosList: index i of both describes the same prop, and a name with no known icon
	 * leaves 0 at that index.
	 */
	private int[] imgresList;
	private View coverView;
	private ComposerLayout clayout;
	private ImageView ivRewardFinish;
	private TextView tvRewardAdded;
	private String bid;
	private ImageView rewardView;
	private View rewardView1;
	private RewardBookListener rewardListener;
	
	public void setRewardListener(RewardBookListener rl){
		this.rewardListener = rl;
	}
	
	/**
	 * All three views share one click listener, and ivRewardFinish and tvRewardAdded are used only
	 * by the finish animation.
	 */
	public void initView(ImageView rewardView,View rewadView1,View coverView,ComposerLayout clayout,ImageView ivRewardFinish,TextView tvRewardAdded){
		this.rewardView1 = rewadView1;
		this.rewardView1.setOnClickListener(click);
		this.rewardView = rewardView;
		this.rewardView.setOnClickListener(click);
		this.coverView = coverView;
		this.coverView.setOnClickListener(click);
		this.ivRewardFinish = ivRewardFinish;
		this.tvRewardAdded = tvRewardAdded;
		this.clayout = clayout;
	}
	@SuppressLint("NewApi")
	public void showReward(){
		// Only triggers the first load of the prop list; once it is loaded, this call does nothing
		// more.
		if(prosList==null||prosList.size()==0){
			initRewardProsData();
			return;
		}
	}
	public void setBookId(String bookId){
		this.bid = bookId;
	}
	private void showRewardDialog(){
		// The dialog is built once and then reused; if icons are not loaded yet, the load's
		// success callback fills and shows it.
		if(rewardAnimDialog==null){
			rewardAnimDialog = new RewardAnimDialog(mActivity);
			rewardAnimDialog.setBookId(bid);
			rewardAnimDialog.setRewardListener(rewardListener);
			rewardAnimDialog.setOnComposerLayoutChangeListener(new ComposerLayout.OnComposerLayoutChangeListener() {
				
				@Override
				public void expandLayout() {
					handler.removeCallbacks(runnable);
					stophandler1.postDelayed(stopRunnable1, 0);
				}
				
				@Override
				public void collapseLayout() {
					handler.postDelayed(runnable, 2000);
					rewardView1.setVisibility(View.VISIBLE);
				}
			});
			if(imgresList==null){
				initRewardProsData();
			}else{
				rewardAnimDialog.setDataList(imgresList, prosList);
				rewardAnimDialog.show();
				rewardAnimDialog.CallOnClick();
			}
		}else{
			rewardAnimDialog.show();
			rewardAnimDialog.CallOnClick();
		}
	}
	
	View.OnClickListener click = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// Either reward view cancels its display round and toggles the fan by clicking its
			// centre button; a tap on the cover only toggles, which closes an open fan.
			switch(v.getId()){
				case R.id.ivReward:
				case R.id.ivReward1:
					stophandler.postDelayed(stopRunnable, 0);
					clayout.rlButton.callOnClick();
					break;
				case R.id.llCover1:
					clayout.rlButton.callOnClick();
					break;
			}
		}
	};
	
	Handler handler = new Handler();
	/**
	 * Period in milliseconds between display rounds of runnable.
	 */
	private Long rewardTime = 10000l;
	private Long rewardTime1 = 0l;
	/**
	 * Reposts itself every 10 s and swaps the views. Each round shows rewardView, hides
	 * rewardView1 and schedules the swap back 6880 ms later. Example: data loads at t=0, the first
	 * round runs at 4000, the swap back at 10880 and the next round at 14000.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// While the cover is up or the activity is closing, the loop is not reposted;
				// collapsing the fan restarts it after 2000 ms.
				if(coverView.getVisibility()==View.VISIBLE||mActivity.isFinishing()){
					handler.removeCallbacks(this);
				}else{
					handler.postDelayed(this, rewardTime);
					stophandler.postDelayed(stopRunnable, 6880);
					rewardView.setVisibility(View.VISIBLE);
					rewardView1.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};
	
	
	Handler stophandler = new Handler();
	Runnable stopRunnable = new Runnable() {
		public void run() {
			try {
				if(coverView.getVisibility()==View.VISIBLE){
					handler.removeCallbacks(this);
				}else{
					// Ends a display round, leaving rewardView1 as the visible entry.
					rewardView.setVisibility(View.GONE);
					rewardView1.setVisibility(View.VISIBLE);
					stophandler.removeCallbacks(stopRunnable);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};
	
	Handler stophandler1 = new Handler();
	Runnable stopRunnable1 = new Runnable() {
		public void run() {
			try {
				// Hides both entry views while the fan is open, posted with no delay so it runs on
				// the next looper pass.
				rewardView.setVisibility(View.GONE);
				rewardView1.setVisibility(View.GONE);
				stophandler1.removeCallbacks(stopRunnable1);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};
	
	
	/**
	 * An asynchronous GET fetches the props. An empty list or a failure leaves both lists
	 * unchanged, so a later showReward tries again.
	 */
	private void initRewardProsData(){
		String addresstr=HttpComm.REWARD_PROPS_LIST_URL;
		RewardPropsListRequest.getInstance().get(addresstr, null, new RewardPropsListRequest.RewardPropsListListener() {
			
			@Override
			public void success(int statusCode, List<RewardPropsData> mlist) {
				if(mlist!=null&&mlist.size()>0){
					int len = mlist.size();
					// The icon array is rebuilt to the new list's length before prosList is
					// replaced, keeping the two aligned.
					imgresList = new int[len];
					prosList = mlist;
					for(int i=0;i<len;i++){
						RewardPropsData data = mlist.get(i);
						if(data.getName().equals(RewardPropsData.FAN_TUAN)){
							imgresList[i]=R.drawable.icon_rice_balls;
						}else if(data.getName().equals(RewardPropsData.TANG_YUAN)){
							imgresList[i]=R.drawable.icon_glue_pudding;
						}else if(data.getName().equals(RewardPropsData.ZONG_ZI)){
							imgresList[i]=R.drawable.icon_dumplings;
						}else if(data.getName().equals(RewardPropsData.JIANG_SHAN)){
							imgresList[i]=R.drawable.icon_bucket;
						}else if(data.getName().equals(RewardPropsData.MI_XIAN)){
							imgresList[i]=R.drawable.icon_rice_noodle;
						}else if(data.getName().equals(RewardPropsData.MA_TUAN)){
							imgresList[i]=R.drawable.icon_sesame_balls;
						}
					}
					if(clayout!=null){
						// Fan radius is 120 dp converted to pixels for the screen density, with
						// the buttons anchored at centre bottom.
						clayout.init(imgresList, R.drawable.icon_composer_button, 0, 0, ComposerLayout.CENTERBOTTOM, ToolUtil.dpToPx(mActivity, 120), 300, new ComposerLayout.OnComposerLayoutChangeListener() {
							
							@Override
							public void expandLayout() {
								handler.removeCallbacks(runnable);
								stophandler1.postDelayed(stopRunnable1, 0);
								// The visible cover lets a tap outside the fan collapse it through
								// the llCover1 case.
								coverView.setVisibility(View.VISIBLE);
							}
							
							@Override
							public void collapseLayout() {
								coverView.setVisibility(View.GONE);
								handler.postDelayed(runnable, 2000);
								rewardView1.setVisibility(View.VISIBLE);
							}
						});
						// reward() matches each clicked button's view id against the icon ids in
						// imgresList.
						clayout.setButtonsOnClickListener(clickit);
						
						// The first display round starts 4 s after load, and rewardView1 is
						// enabled only once the fan exists.
						handler.postDelayed(runnable, 4000);
						rewardView1.setEnabled(true);
					}
					// The dialog is non-null here only if it was created before the data arrived.
					if(rewardAnimDialog!=null){
						rewardAnimDialog.setDataList(imgresList, mlist);
						rewardAnimDialog.show();
					}
				}
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
			}
		});
	}
	
	View.OnClickListener clickit = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			initReward(v.getId());
		}
	};
	
	
	/**
	 * Refreshes the user before rewarding so the balance check uses the server's current fee; a
	 * failed refresh sends no reward.
	 */
	private void initReward(final int resid){
		GetUserInfoRequest.getInstance().getUser(new GetUserInfoRequest.GetUserInfoListener() {
			@Override
			public void success(int statusCode, UserInfo data) {
				UserInfo uinfo = ChatReaderApplication.userInfo;
				// The server copy replaces the cached user, so login fields held only locally are
				// carried over before saving.
				data.platform = uinfo.platform;
				data.openId = uinfo.openId;
				data.token = uinfo.token;
				data.lastLoginType = uinfo.lastLoginType;
				data.pwd = uinfo.pwd;
				ChatReaderApplication.userInfo=data;
				UserDao.getInstance(mActivity).insertOrUpdateUser(data);
				reward(resid);
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
			}
		});
	}
	
	/**
	 * Cost is count × fee. Example: count 1 and fee 100 cost 100, so a balance of 80 opens a
	 * recharge dialog for 100 and posts nothing.
	 */
	private void reward(int resid){
		final UserInfo userInfo =ChatReaderApplication.userInfo; 
		if(userInfo!=null){
			for(int i=0;i<imgresList.length;i++){
				if(imgresList[i]==resid){
					final RewardPropsData item = prosList.get(i);
					if(item.getCount()*item.getFee()>userInfo.fee){
						RechargeDialog rechargeDialog = new RechargeDialog(mActivity, mActivity,item.getCount()*item.getFee());
						rechargeDialog.show();
						return;
					}
					String addresstr=HttpComm.REWARD_URL;
					RequestParams params = new RequestParams();
					params.put("Tag", "novel_reward_"+bid);
					params.put("PropsCount", 1);
					params.put("PropsId",item.getId());
					params.put("NovelId", bid);
					params.put("UN", userInfo.username);
					
					RewardRequest.getInstance().post(addresstr, params, new RewardRequest.RewardListener() {
						
						@Override
						public void success(int statusCode, String statusMsg) {
							// The local balance drops by the same cost without a refetch, for
							// example 500 − 100 = 400, and the broadcast tells the mine page to
							// refresh.
							int money = item.getCount()*item.getFee();
							userInfo.fee = userInfo.fee-money;
							ChatReaderApplication.userInfo=userInfo;
							showRewardFinishAnim(item.getName());
							MineFragment.sendMineInfoChangeReciver(mActivity);
							// The listener receives the HTTP status code whether the post
							// succeeded or failed.
							if(rewardListener!=null)rewardListener.reward(statusCode);
						}
						
						@Override
						public void fail(int statusCode, String statusMsg) {
							ToolUtil.Toast(mActivity, "打赏失败");
							if(rewardListener!=null)rewardListener.reward(statusCode);
						}
					});
					// Only the first button whose icon id matches is handled.
					break;
				}
			}
		}else{
			// Reached when no user is cached.
			ToolUtil.Toast(mActivity, "用户信息没有获取到，请重新登录！");
		}
	}
	
	private void getUserInfo() {
		
	}
	
	public void showRewardFinishAnim(String name){
		int animRes = 0;
		// A name with no animation leaves animRes at 0, so only the toast appears.
		int time = 1;//动画显示的次数
		if(RewardPropsData.FAN_TUAN.equals(name)){
			animRes = R.anim.ft_anim;
			time=2;
		}else if(RewardPropsData.JIANG_SHAN.equals(name)){
			animRes = R.anim.ytjs_anim;
			time=2;
		}else if(RewardPropsData.MI_XIAN.equals(name)){
			animRes = R.anim.mixian_anim;
			time=2;
		}else if(RewardPropsData.MA_TUAN.equals(name)){
			animRes = R.anim.zongzi_anim;
		}else if(RewardPropsData.ZONG_ZI.equals(name)){
			animRes = R.anim.zongzi_anim;
			time=2;
		}else if(RewardPropsData.TANG_YUAN.equals(name)){
			animRes = R.anim.tangyuan_anim;
			time=3;
		}else{
			//没有动画
			ToolUtil.Toast(mActivity, "作者收到打赏：“"+name+"” 一个");
		}
		if(animRes!=0){
			// Stops an animation still playing and cancels its pending hide, so a quick second
			// reward is not cut short by the first one's timer.
			if(ivRewardFinish.getDrawable()!=null){
				AnimationDrawable an = (AnimationDrawable) ivRewardFinish.getDrawable();
				an.stop();
				ivRewardFinish.setImageResource(0);
				handler.removeCallbacks(stopAnimrunable);
			}
			ivRewardFinish.setImageResource(animRes);
			ivRewardFinish.setVisibility(View.VISIBLE);
			AnimationDrawable an = (AnimationDrawable) ivRewardFinish.getDrawable();
			an.start();
			// Total run time is the sum of frame durations times the repeat count. Example: 10
			// frames of 100 ms with time=2 give 2000 ms, the text scales up over 666 ms, and both
			// views are hidden at 2000 ms.
			int durtion = 0;
			for(int i=0;i<an.getNumberOfFrames();i++){
				durtion +=an.getDuration(i);
			}
			durtion*=time;
			// Grows from nothing to full size around the view's centre.
			ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
			sa.setDuration(durtion/3);
			// Keeps the text at full size after scaling ends, until stopAnimrunable hides it.
			sa.setFillAfter(true);
			sa.setFillEnabled(true);
			tvRewardAdded.setText("+"+name);
			tvRewardAdded.setVisibility(View.VISIBLE);
			tvRewardAdded.clearAnimation();
			tvRewardAdded.startAnimation(sa);
			handler.postDelayed(stopAnimrunable, durtion);
		}
	}
	
	/**
	 * Callback fired after each reward post, with the response status code.
	 */
	public interface RewardBookListener{
		public void reward(int statusCode);
	}
	/**
	 * Posted on handler and removed at the start of a new animation, so only the latest
	 * animation's hide runs.
	 */
	Runnable stopAnimrunable = new Runnable() {
		public void run() {
			ivRewardFinish.setVisibility(View.GONE);
			tvRewardAdded.clearAnimation();
			tvRewardAdded.setVisibility(View.GONE);
		}
	};
	
}
