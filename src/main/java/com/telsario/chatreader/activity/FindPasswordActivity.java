/*
 * Resets a forgotten password in two steps: first an SMS verification code is requested for the
 * entered phone number, then the phone, code and new password are submitted. onClick checks the
 * inputs, copies them into the phone, vCode and pw fields, and calls the request method, which
 * reads those fields. The eye icon switches the password field between hidden and visible text.
 * When the reset succeeds, the server message is shown and the screen closes.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.http.request.ForgetPwdRequest;
import com.telsario.chatreader.http.request.GetVcodeRequest;
import com.telsario.chatreader.utils.CommonUtils;
import com.telsario.chatreader.utils.XorValue;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView ivHead;
	private EditText etPhone;
	private EditText etVcode;
	private EditText etPass;
	private Button btnVcode;
	private Button btnComplain;
	private ImageView ivSee;
	private TextView tvFind;
	
	private Activity mActivity;
	private Context mContext;
	
	/**
	 * True while the password text is visible; starts hidden.
	 */
	private Boolean isShow = false;
	private String phone;
	private String vCode;
	private String pw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		mContext = this;

		setContentView(R.layout.activity_findpass, false);
		
		initView();
	}
	
	private void initView(){
		ivHead = (ImageView) findViewById(R.id.ivHead);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etVcode = (EditText) findViewById(R.id.etVcode);
		etPass = (EditText) findViewById(R.id.etPass);
		btnComplain = (Button) findViewById(R.id.btnComplain);
		btnVcode = (Button) findViewById(R.id.btnVcode);
		ivSee = (ImageView) findViewById(R.id.ivSee);
		tvFind = (TextView) findViewById(R.id.tvFind);
		
		btnComplain.setOnClickListener(this);
		btnVcode.setOnClickListener(this);
		ivSee.setOnClickListener(this);
		tvFind.setOnClickListener(this);
	}
	
	public static void startActivity(Context ctx) {
		Intent intent = new Intent(ctx, FindPasswordActivity.class);
		ctx.startActivity(intent);
		
	}

	/**
	 * Sends the phone field with the code type stored in CommonUtils.VCODE_TYPES under
	 * "forgetpassword"; both outcomes only toast the server's message.
	 */
	private void getVcode(){
		GetVcodeRequest getVcodeRequest=GetVcodeRequest.getInstance();
		RequestParams params=new RequestParams();
		params.put("Type", CommonUtils.VCODE_TYPES.get("forgetpassword"));
		params.put("Phone", phone);
		getVcodeRequest.post(HttpComm.GET_VCODE_URL, params, new GetVcodeRequest.GetVcodeListener() {
			
			@Override
			public void success(int statusCode, String statusMsg) {
				ToolUtil.Toast(mContext, statusMsg);
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mContext, statusMsg);
			}
		});
	}
	private void findPassword(){
		ForgetPwdRequest forgetPwdRequest=ForgetPwdRequest.getInstance();
		RequestParams params=new RequestParams();
		
		params.put("ValidateCode", vCode);
		params.put("Phone", phone);
		// The password is sent as XorValue.getEncode output, not as typed.
		params.put("PWD", XorValue.getEncode(pw,"YOUR_PASSWORD_XOR_KEY"));
		
		forgetPwdRequest.post(HttpComm.FORGETPWD_URL, params, new ForgetPwdRequest.ForgetPwdListener() {
			
			@Override
			public void success(int statusCode, String statusMsg) {
				ToolUtil.Toast(mContext, statusMsg);
				// Closing only after success leaves the inputs in place for a retry after a
				// failure.
				finish();
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				// Failure shows a fixed message whatever the server returned.
				ToolUtil.Toast(mContext, "您输入的信息有误！");
			}
		});
	}
	
	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.btnVcode:
			// The phone is copied into the field only after the blank check passes, and getVcode
			// reads that field.
			if(StringUtil.isBlank(etPhone.getText().toString())){
				ToolUtil.Toast(mContext, "请输入手机号！");
				return;
			}
			phone = etPhone.getText().toString();
			getVcode();
			break;
		case R.id.ivSee:
			if(!isShow){
				// Visible-password variation shows the text; the flag flips after the type is set,
				// so each tap toggles.
				etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}else{
				etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			
			isShow = !isShow;
			break;
		case R.id.tvFind:
			// Fields are checked in order, and the first blank one stops with its own message.
			if(StringUtil.isBlank(etPhone.getText().toString())){
				ToolUtil.Toast(mContext, "请输入用户名！");
				return;
			}
			if(StringUtil.isBlank(etVcode.getText().toString())){
				ToolUtil.Toast(mContext, "请输入验证码！");
				return;
			}
			if(StringUtil.isBlank(etPass.getText().toString())){
				ToolUtil.Toast(mContext, "请输入密码！");
				return;
			}
			
			// Copied into fields because findPassword takes no arguments and reads them.
			phone = etPhone.getText().toString();
			vCode = etVcode.getText().toString();
			pw = etPass.getText().toString();
			
			findPassword();
			
			break;
		case R.id.btnComplain:
			// Only shows a toast; no other action is taken.
			ToolUtil.Toast(mContext, "账号申诉");
			break;
		}
	}
	
}
