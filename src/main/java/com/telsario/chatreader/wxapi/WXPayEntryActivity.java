/*
 * Receives WeChat payment results and reports them to the app. WeChat delivers each result in an
 * intent; onCreate and onNewIntent pass it to handleIntent, which calls onResp. On success it
 * shows a progress dialog and refreshes the global user info, toasts the fee gain and broadcasts
 * "9000". On failure it shows a blocking alert that broadcasts "0". Each path ends by finishing
 * the activity.
 */
package com.telsario.chatreader.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.http.request.GetUserInfoRequest;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;

    
    private String reqMoney;
    /**
     * Shared by onResp, the refresh callbacks and onDestroy, so that the progress dialog is
     * dismissed whichever of them runs first.
     */
    ProgressDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 创建微信接口并处理回调
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() returning the latest delivery when the running activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog!=null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		Log.d(TAG, "onPayFinish, openId = " + resp.openId);
		Log.d(TAG, "onPayFinish, errCode = ");
		
		// 5: 微信支付回调
		if (resp.getType() == 5) {
			// Only errCode 0 counts as success; any other code goes to the failure alert.
			if(resp.errCode == 0) {
				dialog = ProgressDialog.show(WXPayEntryActivity.this, "提示", "充值成功,正在刷新支付金额....");
				
				GetUserInfoRequest.getInstance().getUser(new GetUserInfoRequest.GetUserInfoListener() {
					
					@Override
					public void success(int result, UserInfo userInfo) {
						if (dialog != null) {
							dialog.dismiss();
						}
						
						if (result==1) {
							// The fee gain is taken before the global user info is replaced: an
							// old fee of 100 and a new fee of 150 show "50".
							int oldF = ChatReaderApplication.userInfo.fee;
							ChatReaderApplication.userInfo = userInfo;
							int newF = ChatReaderApplication.userInfo.fee;
							ToolUtil.Toast(WXPayEntryActivity.this, "你的米仓共增加" + (newF-oldF) + "米粒");
							BroadcastComm.sendPayResultBroadCast(WXPayEntryActivity.this,"9000");
						}else {
							ToolUtil.Toast(WXPayEntryActivity.this, "充值成功,由于网络延迟问题,请您稍后刷新您的用户信息确认是否到账");
							BroadcastComm.sendPayResultBroadCast(WXPayEntryActivity.this,"9000");
						}
						
						finish();
					}
					
					@Override
					public void fail(int statusCode, String statusMsg) {
						
						// "9000" is broadcast on every path after a successful payment, even when
						// the refresh fails, since the charge itself went through.
						BroadcastComm.sendPayResultBroadCast(WXPayEntryActivity.this,"9000");
						
						if (dialog != null) {
							dialog.dismiss();
						}
						finish();
					}
				});
				
			}  else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("微信支付");
				builder.setMessage("微信充值失败!");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BroadcastComm.sendPayResultBroadCast(WXPayEntryActivity.this,"0");
						finish();
					}
				});
				// Not cancelable, so the button is the only way out, and it always sends "0" and
				// finishes.
				builder.setCancelable(false);
				builder.show();
			}
		}
	}
}
