/*
 * Base screen for the app's activities. It wraps a subclass layout under a shared title bar,
 * manages one loading dialog, reports resume and pause to Umeng analytics, and relays app
 * broadcasts. onCreate registers four receivers and onDestroy unregisters the same four, so
 * subclasses must call super in both. The title-bar fields are assigned only inside
 * setContentView(int, boolean), so subclasses must call it before using them. A tap on the right
 * icon or right text calls onRight, which subclasses override.
 */
package com.telsario.chatreader.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.widget.DataLoadingProgress;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity
{
    /**
     * These title-bar views stay null until setContentView(int, boolean) runs.
     */
    protected ImageView ivBack;
    protected ImageView ivRight;
    protected TextView tvTitle;
    protected TextView tvRight;
    protected TextView tvLeft;
    private RelativeLayout mBaseLayout;
    private ExitReceive exitReceiver;
    private DataLoadingProgress loading;
    private NetworkChangeReceiver networkChangeReceiver;
    private WaitGrabRedEnvelopeReceiver waitGrabRedEnvelopeReceiver;
    private GrabRedEnvelopeReceiver mGrabRedEnvelopeReceiver;
    /**
     * Only one listener of each kind is held; each setter replaces the previous one.
     */
    private GrabRedEnvelopeListener mGrabRedEnvelopeListener;
    private NetworkChangeListener mListener;
    private View titlebar;
    

	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        exitReceiver = new ExitReceive();
        // Each receiver is registered under its own action name. An "exit_activity_broascast"
        // broadcast finishes every live activity built on this class.
        BroadcastComm.rigisterReceiver(this, "exit_activity_broascast", exitReceiver);
        networkChangeReceiver = new NetworkChangeReceiver();
        BroadcastComm.rigisterReceiver(this, "nerwork_change_broadcast", networkChangeReceiver);
        waitGrabRedEnvelopeReceiver = new WaitGrabRedEnvelopeReceiver();
        BroadcastComm.rigisterReceiver(this, "wait_grab_redenvelope_broadcast", waitGrabRedEnvelopeReceiver);
        mGrabRedEnvelopeReceiver  =new GrabRedEnvelopeReceiver();
        BroadcastComm.rigisterReceiver(this, "grab_redenvelope_broadcast", mGrabRedEnvelopeReceiver);
    }

    public void setContentView(int layoutResID, boolean isTitleBar)
    {
        mBaseLayout = new RelativeLayout(this);
        mBaseLayout.setBackgroundColor(getResources().getColor(R.color.translucent));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titlebar = inflater.inflate(R.layout.titlebar, null);
        // The title bar is pinned to the top at a fixed 48dp height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ToolUtil.dpToPx(this,48));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mBaseLayout.addView(titlebar,params);
        ivBack = (ImageView) titlebar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(clicklistener);
        ivRight = (ImageView) titlebar.findViewById(R.id.ivRight);
        ivRight.setOnClickListener(clicklistener);
        tvRight = (TextView) titlebar.findViewById(R.id.tvRight);
        tvRight.setOnClickListener(clicklistener);
        tvTitle = (TextView) titlebar.findViewById(R.id.tvTitle);
        titlebar.setVisibility(isTitleBar ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        View contentView = inflater.inflate(layoutResID,null);
        // The content is positioned below the view whose id is lyTitleBar and fills the rest of
        // the root.
        params1.addRule(RelativeLayout.BELOW,R.id.lyTitleBar);
        mBaseLayout.addView(contentView,params1);
        // The root layout, not the subclass layout, becomes the window content, so the subclass
        // layout always sits inside it.
        super.setContentView(mBaseLayout);
    }

	protected void setActivityTitle(String title)
    {
        tvTitle.setText(title);
    }
	
	protected void onRight()
    {

    }
	
    private View.OnClickListener clicklistener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvRight:
            case R.id.ivRight:
                onRight();
                break;

            default:
                break;
            }
        }
    };

	/**
	 * The dialog is created once and then reused. Each call updates the message, and the dialog is
	 * shown only when not already showing and the activity is not finishing.
	 */
	protected void showLoading(String massege) {
		if(loading == null){
			loading = new DataLoadingProgress(this);
		}
		loading.setMessage(massege);
		if(!loading.isShowing() && !isFinishing()){
			loading.show();
		}
	}

	protected void dismissLoading(){
		// This is a no-op if showLoading was never called.
		if(loading != null && !isFinishing()){
			loading.dismiss();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Hiding the dialog on stop keeps it from staying up while the activity is in the
		// background.
		dismissLoading();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// These must match the registrations in onCreate. unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered.
		unregisterReceiver(exitReceiver);
		unregisterReceiver(networkChangeReceiver);
		unregisterReceiver(mGrabRedEnvelopeReceiver);
		unregisterReceiver(waitGrabRedEnvelopeReceiver);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void setGrabRedEnvelopeListener(GrabRedEnvelopeListener listener)
	{
		this.mGrabRedEnvelopeListener = listener;
	}
	
	public void setmListener(NetworkChangeListener listener)
	{
		this.mListener = listener;
	}
	public interface GrabRedEnvelopeListener
	{
		public void start(String time);
		public void grab();
	}
	public interface NetworkChangeListener
	{
		public void open();
		public void close();
	}
	class NetworkChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context cxt, Intent intent)
		{
			// Every network-change broadcast is passed on as close(), whatever the intent carries.
			// open() is never called from this class.
			if(mListener != null){
				 mListener.close();
			}

		}
	}
	
	class WaitGrabRedEnvelopeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context cxt, Intent intent)
		{
			if(mGrabRedEnvelopeListener != null){
				// The "time" extra is passed through as-is and is null when the broadcast omits
				// it.
				mGrabRedEnvelopeListener.start(intent.getStringExtra("time"));
			}
		}

	}

	class GrabRedEnvelopeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context cxt, Intent intent)
		{
			if(mGrabRedEnvelopeListener != null){
			    mGrabRedEnvelopeListener.grab();
			}
		}

	}

	class ExitReceive extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
		}
	}
}
