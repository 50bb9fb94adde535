/*
 * Registers a new account. The user enters a phone number, a verification code, a password and a
 * nickname, and can ask for a code to be sent for that phone. onClick checks the views and copies
 * their text into the phone, vCode, pw and nn fields. getVcode or register then builds
 * RequestParams from those fields, so the copy must come first. A successful registration
 * broadcasts a login-info change, returns RESULT_OK and finishes the screen; every other outcome
 * only shows a toast with the server's message.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.GetVcodeRequest;
import com.telsario.chatreader.http.request.RegisterRequest;
import com.telsario.chatreader.utils.CommonUtils;
import com.telsario.chatreader.utils.XorValue;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private Activity mActivity;

	private UserInfo uinfo;

	private ImageView ivHead, ivSee;
	private EditText etPhone, etVcode, etPass, etNickName;
	private CheckBox cbAgree;
	private Button btnRegister, btnVcode;

	/**
	 * Tracks whether the password is shown in plain text; every ivSee tap flips it.
	 */
	private Boolean isShow = false;

	private String phone, vCode, pw, nn;
	/**
	 * Static, so it is shared by every instance; LauncherActivity sets it and onActivityResult
	 * compares incoming request codes against it.
	 */
	private static int currRequstcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;
		setContentView(R.layout.activity_register, false);

		// Holds the application user as it was when the screen was created; register sends its
		// username.
		uinfo = ChatReaderApplication.userInfo;

		initView();
	}

	private void initView() {
		ivHead = (ImageView) findViewById(R.id.ivHead);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etVcode = (EditText) findViewById(R.id.etVcode);
		etPass = (EditText) findViewById(R.id.etPass);
		etNickName = (EditText) findViewById(R.id.etNickName);
		cbAgree = (CheckBox) findViewById(R.id.cbAgree);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnVcode = (Button) findViewById(R.id.btnVcode);
		ivSee = (ImageView) findViewById(R.id.ivSee);

		btnRegister.setOnClickListener(this);
		btnVcode.setOnClickListener(this);
		ivSee.setOnClickListener(this);
	}

	/**
	 * Starts the screen for a result so the caller gets RESULT_OK after a successful registration,
	 * and remembers the request code for onActivityResult.
	 */
	public static void LauncherActivity(Activity ctx, int requstcode) {
		currRequstcode = requstcode;
		Intent intent = new Intent(ctx, RegisterActivity.class);
		ctx.startActivityForResult(intent, requstcode);
	}

	private void getVcode() {
		RequestParams params = new RequestParams();
		// The type value is looked up under the "register" key; phone was filled in by onClick
		// just before this call.
		params.put("Type", CommonUtils.VCODE_TYPES.get("register"));
		params.put("Phone", phone);

		GetVcodeRequest.getInstance().post(HttpComm.GET_VCODE_URL, params, new GetVcodeRequest.GetVcodeListener() {

			@Override
			public void success(int statusCode, String statusMsg) {
				// A status code of 1 means the code was sent; any other code on the success path
				// shows the server's own message instead.
				if (statusCode == 1) {
					ToolUtil.Toast(mContext, "请查收验证码〜");
				} else {
					ToolUtil.Toast(mContext, statusMsg);
				}
			}

			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mContext, statusMsg);
			}
		});

	}

	private void register() {
		RequestParams params = new RequestParams();

		params.put("ValidateCode", vCode);
		// Username and password each go through XorValue.getEncode with their own key before
		// sending, while code, nickname and phone are sent as entered.
		params.put("UN", XorValue.getEncode(uinfo.username, "YOUR_USERNAME_XOR_KEY"));
		params.put("NickName", nn);
		params.put("Phone", phone);
		params.put("PWD", XorValue.getEncode(pw, "YOUR_PASSWORD_XOR_KEY"));

		RegisterRequest.getInstance().post(HttpComm.REGISTER_URL, params, new RegisterRequest.RegisterListener() {

			@Override
			public void success(int statusCode, String statusMsg) {
				if (statusCode == 1) {
					ToolUtil.Toast(mContext, "注册成功");
					// The broadcast goes out before finish so that MineFragment receivers can
					// refresh the login info while this screen closes.
					sendLoginBroad();
					setResult(RESULT_OK);
					finish();
				} else {
					ToolUtil.Toast(mContext, statusMsg);
				}

			}

			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mContext, statusMsg);
			}
		});
	}
	
	/** 发送登陆成功的广播 */
	public void sendLoginBroad() {
		Intent intent = new Intent();
		intent.setAction(MineFragment.LOGIN_INFOCHANGE_ACTION);
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnVcode:
			// Only a blank check is done, so any non-blank text is sent as the phone number.
			if (StringUtil.isBlank(etPhone.getText().toString())) {
				ToolUtil.Toast(mContext, "请输入手机号！");
			} else {
				phone = etPhone.getText().toString();
				getVcode();
			}
			break;
		case R.id.ivSee:
			if (!isShow) {
				// Switches between a visible and a masked input type; isShow flips afterwards, so
				// the next tap takes the other branch.
				etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			isShow = !isShow;
			break;
		case R.id.btnRegister:
			// The checks run in order and only the first missing item is reported, with the
			// agreement checkbox checked last.
			if (StringUtil.isBlank(etPhone.getText().toString())) {
				ToolUtil.Toast(mContext, "请输入用户名！");
			} else if (StringUtil.isBlank(etVcode.getText().toString())) {
				ToolUtil.Toast(mContext, "请输入验证码！");
			} else if (StringUtil.isBlank(etPass.getText().toString())) {
				ToolUtil.Toast(mContext, "请输入密码！");
			} else if (StringUtil.isBlank(etNickName.getText().toString())) {
				ToolUtil.Toast(mContext, "请输入昵称！");
			} else if (!cbAgree.isChecked()) {
				ToolUtil.Toast(mContext, "请选择同意服务协议！");
			} else {
				// The text is copied into fields because register reads these fields, not the
				// views.
				phone = etPhone.getText().toString();
				vCode = etVcode.getText().toString();
				pw = etPass.getText().toString();
				nn = etNickName.getText().toString();
				register();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The screen finishes for any result. RESULT_OK and the data are passed on only when the
		// request code matches the stored one.
		if (requestCode == currRequstcode && resultCode == RESULT_OK) {// 绑定成功
			Log.i("TAG", "--------------ok--------------");
			setResult(RESULT_OK, data);
		}
		finish();
	}

}
