/*
 * Shows a login QR code for the current user and polls the server until the login is confirmed or
 * a minute passes. initView creates a random token, draws "openid:<username>,token:<token>" as a
 * 400x400 code with a rounded avatar, and registers the pair through ThirdAuthRegisterRequest.
 * initData starts a 60-second timer that updates the countdown text and, every fifth second while
 * no prompt is open, posts the pair to HttpComm.QRCODE_STATE_URL. A "wait" state opens
 * QrLoginActivity for a result, and a confirmed login ends this screen.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.http.request.GetQrcodeStateRequest;
import com.telsario.chatreader.http.request.ThirdAuthRegisterRequest;
import com.telsario.chatreader.utils.QRCodeUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * @Description: 账号二维码展示界面
 */
public class QrShowActivity extends BaseActivity {
	private ImageView iv_qrcode;
	private TextView tv_time;
	private CountDownTimer timeDown;
	private String openid;
	private String token;
	/**
	 * Set once QrLoginActivity is opened and never reset, so at most one confirmation prompt is
	 * launched for each showing of this screen.
	 */
	private boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qrshow, true);

		initView();

		initListeners();

		initData();

	}

	private void initView() {

		Bitmap bitmap = getIntent().getParcelableExtra("bitmap");
		openid = ChatReaderApplication.userInfo.username;
		// BigInteger(64, SecureRandom) is uniform over 0 to 2^64-1, so the decimal token is never
		// negative and has at most 20 digits.
		token = new BigInteger(64, new SecureRandom()).toString();
		
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		tv_time = (TextView) findViewById(R.id.tv_time);
		String msg = getResources().getString(R.string.timedown_qrcode);
		// Formats with 60 so the label is already correct before the first onTick.
		String result =  String.format(msg, 60);
		tv_time.setText(result);

		tvTitle.setText("账号二维码");
		
		// With no bitmap extra, R.drawable.head_defualt is decoded and rounded in its place before
		// being passed to createToBitmap.
		if (bitmap!=null) {
			Bitmap bp = QRCodeUtil.createToBitmap("openid:" + openid + ",token:" + token, 400, 400,ToolUtil.getRoundedCornerBitmap(bitmap, 2.0F));
			iv_qrcode.setImageBitmap(bp);
		}else {
			Bitmap bp = QRCodeUtil.createToBitmap("openid:" + openid + ",token:" + token, 400, 400,ToolUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.head_defualt), 2.0F));
			iv_qrcode.setImageBitmap(bp);
		}
		
		
		//调用接口，将openid和token发送给后台,已待登录时使用
		registerQrCode(openid, token);

	}

	private void initListeners() {

	}

	private void initData() {

		timeDown = new CountDownTimer(1000 * 60, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				Log.i("CountDownTimer", "TimeDownUtils....onTick....." + millisUntilFinished / 1000);

				String msg = getResources().getString(R.string.timedown_qrcode);
				String result =  String.format(msg, millisUntilFinished / 1000);
				tv_time.setText(Html.fromHtml(result));
				// Integer division truncates, so 55400 ms gives 55 and sends a poll, while 54600
				// ms gives 54 and does not.
				if (millisUntilFinished / 1000 % 5 == 0 &&!isShow) {
					// 定时发送验证二维码是否已经扫描
					GetQrcodeStateRequest getQrcodeStateRequest = GetQrcodeStateRequest.getInstance();
					RequestParams params = new RequestParams();
					params.add("Token", token);
					params.add("OpenId", openid);
					getQrcodeStateRequest.post(HttpComm.QRCODE_STATE_URL, params, new GetQrcodeStateRequest.GetQrcodeStateListener() {

						@Override
						public void success(int statusCode, String state, String shortua) {
							// Only "wait" acts; any other state leaves polling going on the next
							// fifth second.
							if ("wait".equals(state)) {
								Intent intent = new Intent(QrShowActivity.this, QrLoginActivity.class);
								intent.putExtra("token", token);
								intent.putExtra("openid", openid);
								intent.putExtra("shortua", shortua);
								startActivityForResult(intent, 1);
								// Set only once the response arrives, after which later ticks stop
								// polling.
								isShow=true;
							}

						}

						@Override
						public void fail(int statusCode, String statusMsg) {
							ToolUtil.Toast(getApplicationContext(), statusMsg);

						}
					});

				}
			}

			@Override
			public void onFinish() {
				Log.i("CountDownTimer", "TimeDownUtils....onFinish.....");
				ToolUtil.Toast(getApplicationContext(), "已过时，请重新生成二维码！");

				// finish also leads to onDestroy, which clears both values again and cancels the
				// already finished timer.
				openid = "";
				token = "";
				finish();

			}
		};
		timeDown.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks, so no poll or prompt starts after the activity is
		// destroyed.
		timeDown.cancel();
		openid = "";
		token = "";
	}

	/**
	 * Sends the user's icon, nickname, phone and username with platform "qrcode" and the given
	 * OpenId and Token, with UN empty; success is ignored and failure toasts the code and message.
	 */
	public void registerQrCode(String openId, String token) {

		RequestParams req = new RequestParams();

		req.put("Icon", ChatReaderApplication.userInfo.icon);

		req.put("NickName", ChatReaderApplication.userInfo.nickname);

		req.put("phone", ChatReaderApplication.userInfo.phone);

		req.put("UN", "");

		req.put("LDUN", ChatReaderApplication.userInfo.username);// uname

		req.put("Platform", "qrcode");

		req.put("OpenId", openId);

		req.put("Token", token);// 这个Token

		// 请求接口，注册二维码登录的数据到后台

		ThirdAuthRegisterRequest registerRequesr = ThirdAuthRegisterRequest.getInstance();

		registerRequesr.post(HttpComm.THIRD_AUTH_REGISTER_URL, req, new ThirdAuthRegisterRequest.ThirdAuthRegisterListener() {

			@Override
			public void success(int statusCode, String statusMsg) {

			}

			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(getApplicationContext(), "statusCode:" + statusCode + ";statusMsg:" + statusMsg);

			}
		});

	}


	/**
	 * initView reads the Parcelable back as a Bitmap under the same "bitmap" key.
	 */
	public static void LauncherActivity(Context ctx,Parcelable bitmap) {
		Intent intent = new Intent(ctx, QrShowActivity.class);
		intent.putExtra("bitmap", bitmap);
		ctx.startActivity(intent);
	}
	public static void LauncherActivity(Context ctx) {
		Intent intent = new Intent(ctx, QrShowActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {

			// The non-short-circuit & gives the same result as && here. On cancel, this screen and
			// its timer keep running, but isShow stays true, so no more polls are sent.
			if (requestCode == 1 & resultCode == 2) {
				boolean islogin = data.getBooleanExtra("islogin", false);
				if (islogin) {
					finish();
				} else {
					ToolUtil.Toast(getApplicationContext(), "您取消了登录，请重新生成二维码！");
				}

			}

		}

	}
}
