/*
 * Tells the user their balance is too small for a reward and offers to top up or cancel. The
 * caller passes in the reward amount, and the user object is taken from
 * ChatReaderApplication.userInfo in the constructor. Its fee is read when the views are built in
 * onCreate. Cancel, close and Back only dismiss the dialog, while recharge dismisses it and opens
 * PayCenterActivity.
 */
package com.telsario.chatreader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.PayCenterActivity;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.ToolUtil;

/**
 * <p>
 * Description: 打赏右活币余额不足时，弹出此窗口，提示去充值，或者取消
 * </p>
 */

public class RechargeDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	/** 打赏所需用户信息 */
	private UserInfo uinfo;
	/**打赏的活币*/
	private int mPraiseMoney=0;
	/**奖赏活币的数量*/
	private TextView tvPraiseMoney;
	/**剩下的余额*/
	private TextView tvMyMoney;
	private Button btnRecharge, btnURecharge;
	private ImageView ivClose;
	private Activity mActivity;

	public RechargeDialog(Activity act, Context cxt,int praiseMoney) {
		super(cxt, R.style.MyDialog);
		this.mContext = cxt;
		this.mActivity=act;
		this.mPraiseMoney=praiseMoney;
		// 初始化屏幕宽高
		ToolUtil.initDisplayMetrics(mActivity);
		this.uinfo = ChatReaderApplication.userInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The height is 30% of BaseData.ScreenHeight, truncated to an int, and the width wraps its
		// content. For example, a height of 1920 gives 576 px.
		lp.height = (int) (BaseData.ScreenHeight * 0.3);
		this.setContentView(LayoutInflater.from(mContext).inflate(
				R.layout.dialog_recharge, null), lp);
		initView();
	}

	private void initView() {
		ivClose=(ImageView)this.findViewById(R.id.ivClose);
		tvPraiseMoney= (TextView)this.findViewById(R.id.tvPraiseMoney);
		tvMyMoney = (TextView) this.findViewById(R.id.tvBalance);
		btnRecharge = (Button) this.findViewById(R.id.btnRecharge);
		btnURecharge = (Button) this.findViewById(R.id.btnUrecharge);
		//设置奖赏活币和余额
		String formatMoney=mContext.getResources().getString(R.string.praise_money);
		String result=String.format(formatMoney, mPraiseMoney);
		tvPraiseMoney.setText(result);
		String formatMyMoney=mContext.getResources().getString(R.string.my_money);
		// The balance text goes through Html.fromHtml, so its format string may carry markup. The
		// reward amount above is set as plain text.
		result=String.format(formatMyMoney, uinfo.fee);
		tvMyMoney.setText(Html.fromHtml(result));
		ivClose.setOnClickListener(this);
		btnURecharge.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg) {
		switch (arg.getId()) {
		case R.id.ivClose:
		// The close icon and the decline button share this branch and both only dismiss.
		case R.id.btnUrecharge:
			this.dismiss();
			break;
		case R.id.btnRecharge:
			// The dialog is dismissed first, and the pay center is then started with the dialog's
			// context.
			this.dismiss();
			//转到充值页面
			PayCenterActivity.launchActivity(mContext); 
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back always closes the dialog and reports the key as handled. Every other key goes to
		// Dialog's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

}
