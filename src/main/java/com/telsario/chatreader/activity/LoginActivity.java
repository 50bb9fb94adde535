/*
 * Signs the user in with a username and password, or through QQ or Sina Weibo authorization via
 * ShareSDK, and opens the password recovery, registration and QR scanning screens. Password login
 * posts the encoded credentials. Third-party login first authorizes, then registers the open
 * account with the server, and only on that success logs it in. Both success paths store the
 * returned user in ChatReaderApplication's static userInfo, set isLogin, save the user through
 * UserDao, broadcast the change, bind the push alias and finish. A successful registration started
 * from here is passed back to this activity's own caller.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.dao.UserDao;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.LoginRequest;
import com.telsario.chatreader.http.request.ThirdAuthLoginRequest;
import com.telsario.chatreader.http.request.ThirdAuthRegisterRequest;
import com.telsario.chatreader.third.ThirdLogin;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.utils.IGetuiPushUtil;
import com.telsario.chatreader.utils.LoadingErrorUtils;
import com.telsario.chatreader.utils.UserUtil;
import com.telsario.chatreader.utils.XorValue;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvErWerMa;
	private EditText etUN, etPW;
	private TextView tvForget,tvFast;
	private TextView tvQQ, tvWeibo;
	private Button btnLogin;
	private ImageView ivSee;
	/**
	 * True while the password field shows plain text; each tap on ivSee flips it.
	 */
	private Boolean isShow = false;
	private ImageView ivHead;
	private Context mContext;
	private Activity mActivity;
	private UserInfo userInfo;
	/**
	 * Used both to start RegisterActivity and to recognise its result in onActivityResult.
	 */
	public static final int REQUESTCODE = 2000;
	/**
	 * Set by the QQ or Weibo click before authorizing, and read later by thirdRegister and
	 * thirdLogin. A second platform click before the first callback arrives changes the value
	 * those requests send.
	 */
	private String platform;
	public static LoginActivity loginActivity;
	
	private ThirdLogin thirdLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;
		loginActivity = this;
		
		setContentView(R.layout.activity_login,false);

		initView();

		// ShareSDK is initialized here so that the authorize calls in onClick can run.
		thirdLogin = ThirdLogin.getInstance();
		// 初始化第三方sdk
		ShareSDK.initSDK(this);
		ShareSDK.removeCookieOnAuthorize(true);
		// Read once at creation. thirdRegister sends its username as LDUN, or an empty string when
		// nobody was signed in.
		userInfo = ChatReaderApplication.userInfo;
		// When the network closes, the listener shows the loading-error view again.
		setmListener(new MNetworkChangeListener());
		loadingError();
	}
	
	private void loadingError(){
		// Both listener callbacks are empty, so a retry from the error view triggers nothing in
		// this activity.
		LoadingErrorUtils.loadingError(mContext, (LinearLayout) this.findViewById(R.id.loadingError), (Button) this.findViewById(R.id.btnLoading), new LoadingErrorUtils.LoadingErrorListener() {
			@Override
			public void loadingSuccess() {
			}

			@Override
			public void loading() {
			}
		});
	}

	private void initView() {
		ivHead = (ImageView) findViewById(R.id.ivHead);
		etUN = (EditText) findViewById(R.id.etLoginName);
		etPW = (EditText) findViewById(R.id.etPass);
		tvForget = (TextView) findViewById(R.id.tvForgetP);
		tvFast = (TextView) findViewById(R.id.tvFastL);
		tvQQ = (TextView) findViewById(R.id.tvQQ);
		tvWeibo = (TextView) findViewById(R.id.tvWeibo);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvErWerMa = (TextView) findViewById(R.id.tvErWerMa);
		ivSee = (ImageView) findViewById(R.id.ivSee);

		tvForget.setOnClickListener(this);
		tvFast.setOnClickListener(this);
		tvQQ.setOnClickListener(this);
		tvWeibo.setOnClickListener(this);
		tvErWerMa.setOnClickListener(this);
		ivSee.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvQQ:
			platform = "qq";
			thirdLogin.authorize(new QZone(this), new MThirdLoginListener());
			break;
		case R.id.tvWeibo:
			platform = "weibo";
			thirdLogin.authorize(new SinaWeibo(this), new MThirdLoginListener());
			break;
		case R.id.ivSee:
			// Each tap swaps between visible and masked password input, using the stored flag to
			// pick the variation and then inverting the flag.
			if (!isShow)
				etPW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			else
				etPW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			isShow = !isShow;
			break;
		case R.id.tvForgetP:
			FindPasswordActivity.startActivity(mContext);
			break;
		case R.id.tvFastL:
			RegisterActivity.LauncherActivity(mActivity,REQUESTCODE);
			break;
		case R.id.tvErWerMa:// 开启二维码
			CaptureActivity.LauncherActivity(mActivity);
			break;
		case R.id.btnLogin:
			// Both fields must be non-blank. The method returns after the toast without sending
			// any request, and the typed text stays in place.
			if(StringUtil.isBlank(etUN.getText().toString())){
				ToolUtil.Toast(mContext, "请输入用户名！");
				return;
			}

			if(StringUtil.isBlank(etPW.getText().toString())){
				ToolUtil.Toast(mContext, "请输入密码！");
				return;
			}

			String un = etUN.getText().toString();
			String pw = etPW.getText().toString();
			// 调用登录接口
			login(un,pw);
			break;
		}
	}

	/**
	 * 第三方账号注册接口
	 */
	private void thirdRegister(final String openId, final String token,final String name,final String headerUrl){
		// phone and UN are always sent empty. Icon and NickName come from the third-party profile
		// that the authorize callback supplies.
		RequestParams params = new RequestParams();
		params.put("Icon",headerUrl);
		params.put("NickName",name);
		params.put("phone","");
		params.put("UN","");
		params.put("LDUN",userInfo != null?userInfo.username : "");
		params.put("Platform",platform);
		params.put("OpenId",openId);
		params.put("Token",token);

		// Only a successful registration chains into thirdLogin, using the same openId and token.
		// On failure the server message is shown and the user stays on this screen.
		ThirdAuthRegisterRequest.getInstance().post(HttpComm.THIRD_AUTH_REGISTER_URL, params, new ThirdAuthRegisterRequest.ThirdAuthRegisterListener() {
			@Override
			public void success(int statusCode, String statusMsg) {
				//注册成功，再进行登陆
				thirdLogin(openId,token);
			}
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mContext,statusMsg);
			}
		});
	}

	public static void LauncherActivity(Activity ctx,int requstcode){
		Intent intent = new Intent(ctx,LoginActivity.class);
		// Started for a result, so the caller receives whatever result this activity forwards from
		// registration.
		ctx.startActivityForResult(intent, requstcode);
	}
	
	/**
	 * 第三方登录接口
	 */
	private void thirdLogin(final String openId, final String token){
		RequestParams params = new RequestParams();
		params.put("Platform",platform);
		params.put("OpenId",openId);
		params.put("Token",token);

		ThirdAuthLoginRequest.getInstance().post(HttpComm.THIRD_AUTH_LOGIN_URL, params, new ThirdAuthLoginRequest.ThirdAuthLoginListener() {
			@Override
			public void success(int statusCode, UserInfo user) {
				// Attaches the platform, openId and token to the returned user. lastLoginType "1"
				// marks a third-party login, and "0" marks a password login.
				user.platform = platform;
				user.openId = openId;
				user.token = token;
				user.lastLoginType = "1";
				// Global login state is set before the broadcasts, so their receivers see the new
				// user.
				ChatReaderApplication.userInfo = user;
				ChatReaderApplication.isLogin = true;
				UserDao.getInstance(mActivity).insertOrUpdateUser(user);
				ToolUtil.Toast(mContext,"登录成功");
				BroadcastComm.sendBroadCast(mContext, PersonalActivity.PERSONAL_INFO_CHANGE);
				sendLoginBroad();
				setIGetui();
				UserUtil.getLastLogintime(LoginActivity.this, user.username);
				finish();
			}

			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mContext, statusMsg);
			}
		});
	}
	public void sendLoginBroad(){
		// Clears the application's packets and times collections before broadcasting
		// LOGIN_INFOCHANGE_ACTION.
		ChatReaderApplication.packets.clear();
		ChatReaderApplication.times.clear();
		//发送登录广播
		Intent intent = new Intent();
		intent.setAction(MineFragment.LOGIN_INFOCHANGE_ACTION);
		sendBroadcast(intent);
	}

	
	/**
	 * 登录接口
	 */
	private void login(String un, final String pwd){

		RequestParams params = new RequestParams();
		// Username and password are each encoded with XorValue under separate keys. pwd is also
		// kept as typed for the success callback.
		params.put("un", XorValue.getEncode(un,"YOUR_USERNAME_XOR_KEY"));
		params.put("pwd",XorValue.getEncode(pwd,"YOUR_PASSWORD_XOR_KEY"));
		LoginRequest.getInstance().post(HttpComm.LOGIN_URL, params, new LoginRequest.LoginListener() {
			@Override
			public void success(int statusCode, UserInfo user) {
				// A password login blanks the third-party fields, sets lastLoginType "0" and
				// stores the password as typed on the user before saving it.
				user.platform = "";
				user.openId = "";
				user.token = "";
				user.lastLoginType = "0";
				user.pwd = pwd;
				ChatReaderApplication.userInfo = user;
				ChatReaderApplication.isLogin = true;
				UserDao.getInstance(mActivity).insertOrUpdateUser(user);
				sendLoginBroad();
				BroadcastComm.sendBroadCast(mContext, PersonalActivity.PERSONAL_INFO_CHANGE);
				setIGetui();
				UserUtil.getLastLogintime(mActivity, user.username);
				finish();
			}

			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mContext, statusMsg);
			}
		});
	}
	private void setIGetui() {
		// Does nothing when no user is set.
		if(ChatReaderApplication.userInfo==null)
			return;
		
		// The push setting is stored per username under "SYSTEM_NOTIFY_" plus the name and
		// defaults to true. It is passed together with the user id to bindAlias.
		boolean isSettingPush = PreferenceUtil.getBoolean(mContext,"SYSTEM_NOTIFY_"+ChatReaderApplication.userInfo.username, true);
		IGetuiPushUtil.bindAlias(isSettingPush,mContext,ChatReaderApplication.userInfo.id);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the registration request closes this screen and passes its data
		// on. Any other result leaves the login form open.
		if(requestCode == REQUESTCODE && resultCode == RESULT_OK){
			setResult(RESULT_OK,data);
			finish();
		}
	}

	private class MThirdLoginListener implements ThirdLogin.ThirdLoginListener{
		@Override
		public void thirdLogin(final String openId, final String token,final String name,final String headerUrl) {
			// Looper.prepare gives the calling thread a message queue for the request and the
			// toasts. Looper.loop then keeps processing that queue and does not return until the
			// looper quits.
			Looper.prepare();
			thirdRegister(openId,token,name,headerUrl);
			Looper.loop();
		}

		@Override
		public void thirdLoginFail(Throwable t,int action) {
			// The error and action are ignored, and a fixed failure message is shown.
			String errorMsg = "登录失败";
			ToolUtil.Toast(mContext,errorMsg);
		}
	}
	
	public class MNetworkChangeListener implements NetworkChangeListener {
		@Override
		public void open() {
		}

		@Override
		public void close() {
			loadingError();
		}
	}
}
