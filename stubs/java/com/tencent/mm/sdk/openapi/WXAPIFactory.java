// Stand-in for WeChat pay (com.tencent.mm.sdk.openapi.WXAPIFactory and the IWXAPI it makes), a
// billing service. WeChat counts as not installed and a pay request is answered unpaid
// (errCode -2) by starting the app's .wxapi.WXPayEntryActivity, as WeChat does; only a test may
// set wxAppInstalled or payErrCode (0 = paid).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	public static boolean wxAppInstalled = false;
	public static int payErrCode = -2;

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERRSTR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_PREPAYID = "_wxapi_payresp_prepayid";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return wxAppInstalled;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Only a PayReq is answered; the WeChat SDK also passes sharing and sign-in
				// requests to WeChat.
				if (!wxAppInstalled || !(req instanceof PayReq)) {
					return false;
				}
				int code = payErrCode;
				String pkg = context.getPackageName();
				// No WeChat screen opens: the answer goes straight to the app's pay entry
				// activity.
				Intent intent = new Intent();
				intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
				intent.putExtra(EXTRA_TYPE, req.getType());
				intent.putExtra(EXTRA_ERRCODE, code);
				intent.putExtra(EXTRA_ERRSTR, code == 0 ? "" : "用户取消");
				intent.putExtra(EXTRA_PREPAYID, ((PayReq) req).prepayId);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
				resp.errStr = intent.getStringExtra(EXTRA_ERRSTR);
				resp.prepayId = intent.getStringExtra(EXTRA_PREPAYID);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
