/*
 * Asks the signed-in user to confirm or refuse a QR-code login that QrShowActivity found waiting.
 * The openid, token and shortua extras come from the launching intent, while the avatar and name
 * come from ChatReaderApplication.userInfo. Either button posts the choice to
 * HttpComm.QRCODE_LOGIN_URL and returns result code 2 with an islogin flag. The activity finishes
 * right after posting, and the server reply only shows a toast.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.QrcodeLoginRequest;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

/**
 * @Description: 登录二维码弹出界面
 */
public class QrLoginActivity extends BaseActivity implements View.OnClickListener
{
	private String openid;
	private String token;
	private String shortua;
	private ImageView  iv_icon;
	private TextView tv_name;
	private TextView tv_phonetype;
	private Button bt_login;
	private Button bt_cancel;

	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		 
		 setContentView(R.layout.activity_qrlogin, true);
		 
		 // initView must run first, because it binds the views and reads the extras that
		 // initListeners and initData then use.
		 initView();
		 
		 initListeners();
		 
		 initData();
		 
		 
	}
	private void initView() {
		tvTitle.setText("二维码登录");
		
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phonetype = (TextView) findViewById(R.id.tv_phonetype);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		
		openid = getIntent().getStringExtra("openid");
		token=getIntent().getStringExtra("token");
		shortua=getIntent().getStringExtra("shortua");
		
	}
	private void initListeners() {
		bt_login.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		 
	}
	private void initData() {
		ImageTools.setHeadImage(iv_icon, ChatReaderApplication.userInfo.icon);
		// Shows the nickname unless it is the empty string, in which case the username is shown; a
		// null nickname is not treated as empty.
		tv_name.setText(!"".equals(ChatReaderApplication.userInfo.nickname)? ChatReaderApplication.userInfo.nickname:ChatReaderApplication.userInfo.username);
		// String concatenation turns a missing shortua extra into the text null.
		tv_phonetype.setText(shortua+"确认登录");
		
	} 
	
	
	
	/**
	 * Starts the screen without the openid, token and shortua extras, so all three read as null.
	 */
	public static void LauncherActivity(Context ctx) {
		 Intent intent = new Intent(ctx, QrLoginActivity.class);
		 ctx.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.bt_login:
			//发送用户确认登录的请求
			qrCodeOkLogin("ok");
			//返回登录成功
			mIntent.putExtra("islogin", true);
			// Result code 2 and the islogin extra are what QrShowActivity.onActivityResult checks,
			// together with request code 1.
			setResult(2, mIntent);
			finish();
			break;
		case R.id.bt_cancel:
			//返回失败,取消
			qrCodeOkLogin("cancel");
			mIntent.putExtra("islogin", false);
			setResult(2, mIntent);
			finish();
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * 发送用户登出广播
	 */
	private void sendUserExitRecevicer() {
		Intent intent = new Intent(MineFragment.EXIT_LOGIN_ACTION);
		sendBroadcast(intent);
	}
	
	
	/**
	 * 请求二维码确认登录
	 */
	private void qrCodeOkLogin(String confirm) {
		QrcodeLoginRequest loginRequest = QrcodeLoginRequest.getInstance();
		RequestParams params = new RequestParams();
		params.add("Confirm", confirm);
		// Both branches yield the value of token itself, so a null token is passed on as null.
		params.add("Token", !"".equals(token)?token:"");
		params.add("OpenId", !"".equals(openid)?openid:"");
		loginRequest.post(HttpComm.QRCODE_LOGIN_URL, params, new QrcodeLoginRequest.QrcodeLoginListener() {

			@Override
			public void success(int statusCode, String statusMsg) {
				// Both callbacks only toast the server message and use the application context,
				// which stays valid after this activity has finished.
				ToolUtil.Toast(getApplicationContext(), statusMsg);
			}

			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(getApplicationContext(), statusMsg);
			}
		});
		
		
	}
	
	

}
