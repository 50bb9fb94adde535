/*
 * Logs the user in from a login QR code read out of a camera frame, in three server steps. scanned
 * reports the scan, poll asks every three seconds for the other phone's answer, and login
 * exchanges the code's openid and token for a user. Any failure shows a toast and closes the
 * screen. A success stores the user, notifies other screens and returns RESULT_OK. openid and
 * token are parsed once in scan and reused by every later request, and handler carries the poll
 * schedule until onDestroy clears it.
 */
package com.telsario.chatreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telsario.camera.CameraStandIn;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.dao.UserDao;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.HttpComm;
import com.telsario.chatreader.http.request.GetQrcodeStateRequest;
import com.telsario.chatreader.http.request.QrcodeLoginRequest;
import com.telsario.chatreader.http.request.ThirdAuthLoginRequest;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.utils.IGetuiPushUtil;
import com.telsario.chatreader.utils.UserUtil;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.Hashtable;

/**
 * @Description: 扫描二维码登录界面
 */
public class CaptureActivity extends BaseActivity {
	/**
	 * Sent as Platform to the login call and stored on the user, so the account is recorded as a
	 * QR-code login.
	 */
	private static final String PLATFORM = "qrcode";
	private ImageView iv_frame;
	private TextView tv_state;
	private String openid;
	private String token;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture, true);
		tvTitle.setText("扫描二维码");
		iv_frame = (ImageView) findViewById(R.id.iv_frame);
		tv_state = (TextView) findViewById(R.id.tv_state);
		scan();
	}

	/**
	 * Started for a result under LoginActivity.REQUESTCODE; the caller gets RESULT_OK only after a
	 * completed login.
	 */
	public static void LauncherActivity(Activity ctx) {
		Intent intent = new Intent(ctx, CaptureActivity.class);
		ctx.startActivityForResult(intent, LoginActivity.REQUESTCODE);
	}

	/**
	 * Expects text of the form openid:<id>,token:<token>. For "openid:abc,token:xyz" the marker
	 * index is 10, giving openid "abc" (from index 7) and token "xyz" (from index 17). lastIndexOf
	 * makes an openid that itself contains ",token:" still split at the final marker. A missing
	 * frame, an unreadable code or any other text closes the screen with a toast.
	 */
	private void scan() {
		Bitmap frame = CameraStandIn.takeFrame();
		String text = frame != null ? decode(frame) : null;
		int i = text != null ? text.lastIndexOf(",token:") : -1;
		if (i < 0 || !text.startsWith("openid:")) {
			ToolUtil.Toast(getApplicationContext(), "未识别到登录二维码！");
			finish();
			return;
		}
		iv_frame.setImageBitmap(frame);
		openid = text.substring("openid:".length(), i);
		token = text.substring(i + ",token:".length());
		scanned();
	}

	/**
	 * Copies the bitmap into a w*h ARGB int array for ZXing and decodes it as a QR code, reading
	 * the text as UTF-8 with the slower, more thorough search. Any ReaderException becomes null,
	 * which scan treats like a missing frame.
	 */
	private String decode(Bitmap bm) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		int[] pixels = new int[w * h];
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * 告诉后台二维码已扫描，等待对方手机确认
	 */
	private void scanned() {
		RequestParams params = new RequestParams();
		params.put("OpenId", openid);
		params.put("Token", token);
		params.put("ShortUA", Build.MODEL);
		QrcodeLoginRequest.getInstance().post(HttpComm.QRCODE_SCANNER_URL, params, new QrcodeLoginRequest.QrcodeLoginListener() {
			@Override
			public void success(int code, String msg) {
				tv_state.setText("请在手机上确认登录");
				// Polling starts three seconds after the server accepts the scan.
				handler.postDelayed(poll, 3000);
			}

			@Override
			public void fail(int code, String msg) {
				ToolUtil.Toast(getApplicationContext(), msg);
				finish();
			}
		});
	}

	/**
	 * Asks for the login state. "ok" logs in and "cancel" closes the screen. Any other state
	 * reposts this same runnable three seconds later, so polling goes on until an answer arrives,
	 * a request fails, or onDestroy removes the pending callback.
	 */
	private Runnable poll = new Runnable() {
		@Override
		public void run() {
			RequestParams params = new RequestParams();
			params.put("Token", token);
			params.put("OpenId", openid);
			GetQrcodeStateRequest.getInstance().post(HttpComm.QRCODE_STATE_URL, params, new GetQrcodeStateRequest.GetQrcodeStateListener() {
				@Override
				public void success(int retCode, String state, String shortua) {
					if ("ok".equals(state)) {
						login();
					} else if ("cancel".equals(state)) {
						ToolUtil.Toast(getApplicationContext(), "对方取消了登录！");
						finish();
					} else {
						handler.postDelayed(poll, 3000);
					}
				}

				@Override
				public void fail(int retCode, String msg) {
					ToolUtil.Toast(getApplicationContext(), msg);
					finish();
				}
			});
		}
	};

	private void login() {
		RequestParams params = new RequestParams();
		params.put("Platform", PLATFORM);
		params.put("OpenId", openid);
		params.put("Token", token);
		ThirdAuthLoginRequest.getInstance().post(HttpComm.THIRD_AUTH_LOGIN_URL, params, new ThirdAuthLoginRequest.ThirdAuthLoginListener() {
			@Override
			public void success(int statusCode, UserInfo user) {
				// The login response is completed with the QR platform, openid and token before it
				// becomes the shared current user and is saved through UserDao.
				user.platform = PLATFORM;
				user.openId = openid;
				user.token = token;
				user.lastLoginType = "1";
				ChatReaderApplication.userInfo = user;
				ChatReaderApplication.isLogin = true;
				UserDao.getInstance(CaptureActivity.this).insertOrUpdateUser(user);
				ToolUtil.Toast(getApplicationContext(), "登录成功");
				BroadcastComm.sendBroadCast(CaptureActivity.this, PersonalActivity.PERSONAL_INFO_CHANGE);
				ChatReaderApplication.packets.clear();
				ChatReaderApplication.times.clear();
				sendBroadcast(new Intent(MineFragment.LOGIN_INFOCHANGE_ACTION));
				// The push preference is stored per username and defaults to on when never set;
				// the alias is bound to the user id.
				boolean isSettingPush = PreferenceUtil.getBoolean(CaptureActivity.this, "SYSTEM_NOTIFY_" + user.username, true);
				IGetuiPushUtil.bindAlias(isSettingPush, CaptureActivity.this, user.id);
				UserUtil.getLastLogintime(CaptureActivity.this, user.username);
				// RESULT_OK is set before finish so the activity that started this screen sees the
				// login.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(getApplicationContext(), statusMsg);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a poll still waiting in the handler, so no state request is scheduled after the
		// screen is gone.
		handler.removeCallbacks(poll);
	}
}
