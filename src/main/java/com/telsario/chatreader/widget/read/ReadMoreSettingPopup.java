/*
 * Shows a small focusable popup of reading actions, sized to its content. Taps on detail, share
 * and add-to-desk are forwarded to the ReadMoreSettingInterface supplied through
 * setSettingInterface, so it must be set before those entries are tapped. The auto-subscribe row
 * and the push entry only show a toast with fixed text.
 */
package com.telsario.chatreader.widget.read;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.pzlibrary.utils.ToolUtil;

public class ReadMoreSettingPopup extends PopupWindow implements View.OnClickListener {

	private Activity mActivity;
	private Context mCxt;
	private View contentView;
	/**
	 * Receives the forwarded taps and stays null until setSettingInterface is called.
	 */
	private ReadMoreSettingInterface settingInterface = null;
	private TextView tvShare;
	private TextView tvAddToDesk;
	private TextView tvPush;
	private TextView tvDetail;
	private LinearLayout llAutoMoney;
	private boolean isShare = false;
	
	public ReadMoreSettingPopup(Activity activity, Context context) {
		super(activity);
		mActivity = activity;
		mCxt = context;
		contentView = LayoutInflater.from(activity).inflate(R.layout.layout_readmore_popup, null);
		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		
		tvShare = (TextView)contentView.findViewById(R.id.tvShare);
		tvAddToDesk = (TextView)contentView.findViewById(R.id.tvAddDesk);
		tvPush = (TextView)contentView.findViewById(R.id.tvPush);
		tvDetail = (TextView)contentView.findViewById(R.id.tvDetail);
		llAutoMoney = (LinearLayout)contentView.findViewById(R.id.llAutoMoney);
		
		tvShare.setOnClickListener(this);
		tvAddToDesk.setOnClickListener(this);
		llAutoMoney.setOnClickListener(this);
		tvPush.setOnClickListener(this);
		tvDetail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case matches a view id in the inflated layout; a click from any other view does
		// nothing.
		switch (v.getId()) {
		case R.id.tvDetail:
			settingInterface.gotoDetail();
			break;

		case R.id.tvShare:
			settingInterface.share();
			break;
		case R.id.tvAddDesk:
			settingInterface.addToDesk();
			break;
		// This entry and the push entry end in a toast here and never reach settingInterface.
		case R.id.llAutoMoney:
			ToolUtil.Toast(mCxt, "自动订阅");
			break;
		case R.id.tvPush:
			ToolUtil.Toast(mCxt, "自动推送");
			break;
		}
	}
	
	public ReadMoreSettingInterface getSettingInterface() {
		return settingInterface;
	}

	public void setSettingInterface(ReadMoreSettingInterface settingInterface) {
		this.settingInterface = settingInterface;
	}

	/**
	 * The host implements these callbacks; onClick calls share, gotoDetail and addToDesk.
	 */
	public interface ReadMoreSettingInterface{
		void share();
		void gotoDetail();
		void addToDesk();
		void autoMoeny();
	}

}
