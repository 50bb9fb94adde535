/*
 * Shows a full-size popup with three actions: cancel closes it, exit sends a broadcast through
 * BroadcastComm with the given action string, and change user opens LoginActivity and then closes
 * the popup.
 */
package com.telsario.chatreader.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.LoginActivity;
import com.telsario.chatreader.utils.BroadcastComm;

public class ExitDialog extends PopupWindow implements View.OnClickListener {
	/**
	 * Kept from the constructor so the click handler can send the broadcast and start
	 * LoginActivity.
	 */
	private Context mContext;
	
	public ExitDialog(Activity act) {
		mContext = act;
		View view = LayoutInflater.from(act).inflate(
				R.layout.set_exit_popowindow, null);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.exitApp).setOnClickListener(this);
		view.findViewById(R.id.changeUser).setOnClickListener(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.exitApp:
			// This branch does not call dismiss, so the popup stays open after the broadcast is
			// sent.
			BroadcastComm.sendBroadCast(mContext, "exit_activity_broascast");
			break;
		case R.id.changeUser:
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			dismiss();
			break;
		default:
			break;

		} 
	}
}
