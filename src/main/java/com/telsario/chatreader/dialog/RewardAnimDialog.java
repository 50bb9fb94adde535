/*
 * Hosts a full-screen ComposerLayout of reward-prop buttons and plays a reward animation. Callers
 * set the listener, book id and composer listener, then call setDataList, which builds the buttons
 * from the image ids. When a button is clicked, its id is looked up in that array to pick the prop
 * at the same index in prosList. reward opens RechargeDialog when the balance falls short,
 * otherwise it posts the request. On success the balance is reduced, the animation plays, the Mine
 * screen is told to refresh and the listener gets the status code.
 */
package com.telsario.chatreader.dialog;

import com.telsario.chatreader.http.HttpComm;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.RewardPropsData;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.RewardRequest;
import com.telsario.chatreader.utils.RewardTool;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.ComposerLayout;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class RewardAnimDialog extends Dialog {

	/** 根View */
	private View rootView;
	private Context mContext;
	private Activity mAct;
	/**作品id*/
	private String bid;
	/**奖赏道具的图片资源*/
	private int[] imgresList;
	/**奖赏道具列表变量*/
	private List<RewardPropsData> prosList;
	/**打赏监听器*/
	private RewardTool.RewardBookListener rewardListener;
	
	/**动画播放的图片*/
	private ImageView ivRewardAnim;
	/**显示动画效果*/
	private TextView tvRewardResult;
	/**打赏道具按钮图层*/
	private ComposerLayout clayout;
	/**奖赏图层事件监听器*/
	private ComposerLayout.OnComposerLayoutChangeListener composerListener;
	
	/**
	 * Tapping the background container closes the dialog.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llRewarAnim:
				RewardAnimDialog.this.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Passes the clicked view's id to reward, so each button's id must equal an entry of
	 * imgresList.
	 */
	View.OnClickListener clickit =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//打赏
			reward(v.getId());
		}
	};

	/**
	 * Hides the frame image and the result text once the run time computed in showRewardFinishAnim
	 * has passed.
	 */
	Runnable stopAnimrunable = new Runnable() {
		@Override
		public void run() {
			ivRewardAnim.setVisibility(View.GONE);
			tvRewardResult.clearAnimation();
			tvRewardResult.setVisibility(View.GONE);
		}
	};

	/**
	 * Used only to post and cancel stopAnimrunable, on the looper of the thread that created the
	 * dialog.
	 */
	private Handler handler = new Handler() {

	};

	public RewardAnimDialog(Activity act) {
		super(act, R.style.fullScreenDialog);
		mContext = act;
		mAct=act;
		rootView = LayoutInflater.from(act).inflate(R.layout.reward_anim_dialog,
				null);
		ivRewardAnim = (ImageView) rootView.findViewById(R.id.ivRewardFinish);
		tvRewardResult=(TextView)rootView.findViewById(R.id.tvRewardValue);
		clayout=(ComposerLayout)rootView.findViewById(R.id.clRewaed);
		rootView.findViewById(R.id.llRewarAnim).setOnClickListener(onclick);
		@SuppressWarnings("deprecation")
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);
		this.setContentView(rootView, lp);
	   }
	
	/**
	 * 打赏结果接口回调	
	 * @param rewardListener
	 */
	public void setRewardListener(RewardTool.RewardBookListener rewardListener){
		this.rewardListener=rewardListener;
	}
	
	/**
     * 设置事件监听器
     * @param listener
     */
    public void setOnComposerLayoutChangeListener(ComposerLayout.OnComposerLayoutChangeListener listener){
    	// Only stored here. setDataList passes it to ComposerLayout.init, so it must be set before
    	// that call.
    	this.composerListener=listener;
    }
	
	/**
	 * 设置打赏作品的id
	 * @param bid
	 */
	public void setBookId(String bid){
		this.bid=bid;
	}
	
	/**
	 * 数据列表
	 */
	public void setDataList(int[] imgresList,List<RewardPropsData> prosList){
		// The two lists must be index-aligned, because reward takes the position of the clicked
		// image id and reads the prop at that index in prosList.
		this.imgresList=imgresList;
		this.prosList=prosList;
		//初始化composerLayout的按钮
		clayout.init( imgresList, R.drawable.icon_composer_button, 0, 0, 
				ComposerLayout.CENTERBOTTOM, ToolUtil.dpToPx(mAct, 120), 300, composerListener);
	}
	
	@SuppressLint("NewApi")
	public void CallOnClick(){
		// Fires the composer's own click, which dismiss relies on to fold the buttons back.
		if(clayout!=null){
			clayout.callOnClick();
		}
	}
	

	@SuppressLint("NewApi")
	@Override
	public void show() {
		super.show();
	}

	@SuppressLint("NewApi")
	@Override
	public void dismiss() {
		//收起打赏按钮
		CallOnClick();
		super.dismiss();
	}
	
	/**
	 * 打赏
	 */
	private void reward(int resid) {
		UserInfo userInfo = ChatReaderApplication.userInfo;
		if (userInfo != null) {
			// A resid that is not in imgresList falls through the loop, so nothing happens.
			for(int i=0;i<imgresList.length;i++){
				if(imgresList[i]==resid){
					// The cost is count times fee, checked against the cached balance. For
					// example, count 2 and fee 50 cost 100, so a balance of 80 opens
					// RechargeDialog with 100 and sends no request.
					final RewardPropsData item = prosList.get(i);
					//计算作者要收取的金额
					if (item.getCount()*item.getFee() > userInfo.fee) {
						// 用户金额不足
						RechargeDialog dialog = new RechargeDialog(mAct,
								mContext,item.getCount()*item.getFee());
						dialog.show();
						return;
					}
					RequestParams params = new RequestParams();
					params.put("Tag", "novel_reward_" + bid);
					// PropsCount is always sent as 1, while the local check and the deduction use
					// item.getCount().
					params.put("PropsCount", 1);
					params.put("PropsId", item.getId());
					params.put("NovelId", bid);
					params.put("UN", userInfo.username);
					RewardRequest.getInstance().post(HttpComm.REWARD_URL,
							params, new RewardRequest.RewardListener() {
								@Override
								public void success(int statusCode,
										String statusMsg) {
									// 扣除金额
									int money = item.getCount()*item.getFee();
									// The balance drops by the same count-times-fee product, so
									// 300 minus 100 leaves 200. The user object is then stored
									// back on the application.
									userInfo.fee = userInfo.fee - money;
									ChatReaderApplication.userInfo = userInfo;
									showRewardFinishAnim(item.getName());
									//发送一条广播让我的界面刷新数据
									MineFragment.sendMineInfoChangeReciver(mContext);
									if(rewardListener!=null)
										rewardListener.reward(statusCode);
								}

								@Override
								public void fail(int statusCode,
										String statusMsg) {
									// On failure the balance is left unchanged, but the listener
									// still receives the status code.
									ToolUtil.Toast(mContext, "打赏失败");
									if(rewardListener!=null)
										rewardListener.reward(statusCode);
								}
							});
					return;
				}
			}
			
		} else {
			// Without a user object no request is sent.
			ToolUtil.Toast(mContext, "用户信息没有获取到，请重新登录！");
		}

	}
	
	public void showRewardFinishAnim(String name) {
		  // animRes stays 0 for an unknown name, which skips the animation and shows only a toast.
		  int animRes = 0;
		  // time sets how many passes of the frames the run lasts: 2 for FAN_TUAN and JIANG_SHAN,
		  // 3 for MI_XIAN and 1 otherwise.
		  int time = 1;
		  if(RewardPropsData.FAN_TUAN.equals(name)){
			  animRes = R.anim.ft_anim;
			  time = 2;
			  }else if(RewardPropsData.JIANG_SHAN.equals(name)){
			    animRes = R.anim.ytjs_anim;
			    time = 2;
			    }else if(RewardPropsData.MI_XIAN.equals(name)){
			    animRes = R.anim.mixian_anim;
			    time = 3;
			    }else if(RewardPropsData.MA_TUAN.equals(name)){
			    animRes = R.anim.zongzi_anim;
			    }else{
			    	ToolUtil.Toast(mContext, "作者收到打赏：“"+name+"” 一个");
				  }
		  if(animRes!=0){
			  // An animation that is still loaded is stopped and its pending hide is cancelled, so
			  // an earlier timer cannot cut the new run short.
			  if(ivRewardAnim.getDrawable()!=null){
				  AnimationDrawable anim = (AnimationDrawable) ivRewardAnim
							.getDrawable();
					anim.stop();
					ivRewardAnim.setImageResource(0);
					handler.removeCallbacks(stopAnimrunable);
				}
			  ivRewardAnim.setImageResource(animRes);
			  ivRewardAnim.setVisibility(View.VISIBLE); 
			  AnimationDrawable anim = (AnimationDrawable) ivRewardAnim
						.getDrawable();
			  anim.start(); 
			  int durtion = 0; 
			  // The run time is the sum of the frame durations multiplied by time. For example,
			  // ten 100 ms frames with time 2 give 2000 ms.
			  for (int i = 0; i < anim.getNumberOfFrames(); i++) {
				  durtion = durtion + anim.getDuration(i);
			  }
			  durtion = durtion * time;
			  // The text grows from zero to 1.2 times its size around its centre over half the run
			  // time, and fill-after keeps that final size.
			  ScaleAnimation scaleAnim = new ScaleAnimation(0, 1.2f, 0,
					 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			  scaleAnim.setDuration(durtion / 2); 
			  scaleAnim.setFillAfter(true);
			  scaleAnim.setFillEnabled(true); 
			  tvRewardResult.setText("+"+name);
			  tvRewardResult.setVisibility(View.VISIBLE); 
			  tvRewardResult.clearAnimation();
			  tvRewardResult.startAnimation(scaleAnim);
			  // Everything is hidden after the full run time. At 2000 ms, the text stops growing
			  // at 1000 ms and disappears at 2000 ms.
			  handler.postDelayed(stopAnimrunable, durtion); 
		  	} 
	  }
}
