/*
 * Builds the "me" tab. It inflates the profile layout, fills it from the app-wide user object,
 * refreshes it from the server, and keeps it current through seven broadcast receivers that are
 * registered in initView and unregistered in onDestroy. ShowUserInfo is the hub: it copies the
 * given user into the userInfo field, which every later request and click handler reads, and when
 * its flag is 1 it reloads the shelf preview by merging local books with the server bookmark list.
 * Tapping a recharge amount starts a payment. A success for a user with no phone opens a
 * quick-register dialog, and its phone or third-party flows end in a login that stores the user
 * globally and broadcasts LOGIN_INFOCHANGE_ACTION, so this screen redraws itself.
 */
package com.telsario.chatreader.fragment;

import com.telsario.chatreader.http.HttpComm;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.BookShellActivity;
import com.telsario.chatreader.activity.CostRecordActivity;
import com.telsario.chatreader.activity.DongtaiActivity;
import com.telsario.chatreader.activity.FansActivity;
import com.telsario.chatreader.activity.LoginActivity;
import com.telsario.chatreader.activity.MyRedPacketListActivity;
import com.telsario.chatreader.activity.PayCenterActivity;
import com.telsario.chatreader.activity.PersonalActivity;
import com.telsario.chatreader.activity.QrShowActivity;
import com.telsario.chatreader.activity.ReadRecentActivity;
import com.telsario.chatreader.activity.SetActivity;
import com.telsario.chatreader.adapter.MyGridViewAdapter;
import com.telsario.chatreader.alipay.AlipayListener;
import com.telsario.chatreader.alipay.AlipayTool;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.dao.UserDao;
import com.telsario.chatreader.http.request.BookMarkListRequest;
import com.telsario.chatreader.http.request.GetUserInfoRequest;
import com.telsario.chatreader.http.request.GetVcodeRequest;
import com.telsario.chatreader.http.request.LoginRequest;
import com.telsario.chatreader.http.request.RegisterRequest;
import com.telsario.chatreader.http.request.ThirdAuthLoginRequest;
import com.telsario.chatreader.http.request.ThirdAuthRegisterRequest;
import com.telsario.chatreader.http.request.UnReadRemindCountRequest;
import com.telsario.chatreader.third.ThirdLogin;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.utils.CommonUtils;
import com.telsario.chatreader.utils.IGetuiPushUtil;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.chatreader.utils.UserUtil;
import com.telsario.chatreader.utils.XorValue;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Serves as the click listener for both the page views and the register dialog views, so onClick
 * dispatches on view id across both sets.
 */
public class MineFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = "MineFragment";
	public Activity mActivity;
	/**
	 * Sent by sendLoginBroad after either login path. UserLoginBroad answers it by redrawing from
	 * the global user with flag 1.
	 */
	public static String LOGIN_INFOCHANGE_ACTION = "login_infochange_action";
	/**
	 * Handled by UserExitBroad, which resets the page only when the sender has already cleared the
	 * login state.
	 */
	public static String EXIT_LOGIN_ACTION = "exit_login_action";
	/**
	 * Sent by both sendMineInfoChangeReciver overloads. The receiver reloads the shelf only when
	 * the intent carries no money extra.
	 */
	public static String INFOCHANGE_ACTION 		= "mine_infochange_action";
	public static String BOOKSHELF_CHANGE 		= "bookshelf_change";
	public static String UNREAD_REMIND_ACTION = "unread_remind_action";
	private ImageView ic_left;
	private TextView ic_title,bookshellSize;
	private TextView tv_bookcount,tv_yuebingcount,tv_remindcount,tv_attention,PersonalLoginName,RightTextView,tv_bind;
	private TextView tvIntroduce,tv_fanscount,bt_ten,bt_twenty,bt_fifty,noLoginName;
	private RelativeLayout rl_costRecord,rl_myredpacket,rl_readRecord,rl_myBookshell,rl_nologin,rl_login;
	private RelativeLayout PersonalLoginLayout;
	private LinearLayout ll_fans,ll_attentions,ll_reply;
	private ImageView  iv_2dcode,PersonalHead,ivTopBg,iv_qq,iv_weibo,iv_weixin,ivSee;
	private Button imb_addmoney,btnRegister,btnVcode,btnTime;
	private ImageView iv_level;
	private MyGridView  gvGridView;
	private MyGridViewAdapter mAdapter;
	public BookShelfChangeRecevicer shelfChangeRecevicer;
	private BookFavDeteleReceiver bookFavDeteleReceiver;
	private MineInfoChangeReceiver infoChange;
	private View rootView;
	private UserLoginBroad loginBroad;
	private UserExitBroad exitBroad;
	private PayResultReceiver payResultReceiver;
	private UnReadRemindCountChangeReceiver unReadRemindCountChangeReceiver;
	private UserInfo userInfo;
	private List<BookInfo> bookInfos;
	private Dialog dialog;
	private EditText etPhone,etVcode,etPass;
	private List<BookInfo> list;
	private ThirdLogin thirdLogin;
	/**
	 * phone, vCode and pw are copied from the dialog fields in onClick before getVcode or register
	 * read them. platform is set by the dialog's QQ and Weibo icons and read later by
	 * thirdRegister and thirdLogin.
	 */
	private String vCode, phone,pw,platform;
	private int flag = 1;
	/**
	 * Whether the password field currently shows plain text; it is flipped on every ivSee tap.
	 */
	private Boolean isShow = false;
	
	/**
	 * Id of the last tapped recharge amount, written by changeBackgroud.
	 */
	private int clickId = 0;
	private PopupWindow payPopview;

	/**
	 * Order matters. initView finds the views and sets userInfo before ShowUserInfo writes to
	 * them. ShowUserInfo with flag 0 draws the cached global user without touching the shelf, and
	 * initData's server refresh with flag 1 then loads the shelf.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mine, container, false);
		thirdLogin = ThirdLogin.getInstance();
		initView();
		gvGridView.setFocusable(false);
		ShowUserInfo(ChatReaderApplication.userInfo, 0);
		setListeners();
		initData();
		return rootView;
	}

	private void initView() {
		// Seeds the field from the app-wide object. It is dereferenced just below whenever the
		// not-logged-in label is visible.
		userInfo = ChatReaderApplication.userInfo;
		mActivity = getActivity();
		noLoginName = (TextView) rootView.findViewById(R.id.tv_nologinid);
		if(noLoginName.getVisibility() == View.VISIBLE){
		noLoginName.setText(userInfo.nickname);
		}
		ic_left = (ImageView) rootView.findViewById(R.id.LeftButton);
		ic_left.setImageResource(R.drawable.icon_setting);
		ic_title = (TextView) rootView.findViewById(R.id.Title);
		ic_title.setText("我");

		PersonalHead = (ImageView) rootView.findViewById(R.id.PersonalHead);
		ivTopBg = (ImageView) rootView.findViewById(R.id.ivTopBg);
		iv_2dcode = (ImageView) rootView.findViewById(R.id.iv_2dcode);

		PersonalLoginName = (TextView) rootView.findViewById(R.id.PersonalLoginName);
		tvIntroduce = (TextView) rootView.findViewById(R.id.tvIntroduce);
		tv_fanscount = (TextView) rootView.findViewById(R.id.tv_fanscount);
		tv_attention = (TextView) rootView.findViewById(R.id.tv_attention);

		tv_yuebingcount = (TextView) rootView.findViewById(R.id.tv_yuebingcount);
		tv_remindcount = (TextView) rootView.findViewById(R.id.tv_remindcount);
		tv_bookcount = (TextView) rootView.findViewById(R.id.tv_bookcount);
		bookshellSize = (TextView) rootView.findViewById(R.id.bookshellSize);
		bt_ten = (TextView) rootView.findViewById(R.id.bt_ten);
		// Each tag holds a recharge amount. showPayDetail reads it back as an Integer and
		// multiplies it by 100, so every amount button needs an Integer tag.
		bt_ten.setTag(10);
		bt_twenty = (TextView) rootView.findViewById(R.id.bt_twenty);
		bt_twenty.setTag(20);
		bt_fifty = (TextView) rootView.findViewById(R.id.bt_fifty);
		bt_fifty.setTag(50);
		
		tv_bind = (TextView) rootView.findViewById(R.id.tv_bind);

		rl_costRecord = (RelativeLayout) rootView.findViewById(R.id.rl_costRecord);
		rl_myredpacket =  (RelativeLayout) rootView.findViewById(R.id.rl_myredpacket);
		rl_readRecord = (RelativeLayout) rootView.findViewById(R.id.rl_readRecord);
		rl_myBookshell = (RelativeLayout) rootView.findViewById(R.id.rl_myBookshell);
		PersonalLoginLayout = (RelativeLayout) rootView.findViewById(R.id.PersonalLoginLayout);
		rl_nologin = (RelativeLayout) rootView.findViewById(R.id.rl_nologin);
		rl_login = (RelativeLayout) rootView.findViewById(R.id.rl_login);
		ll_fans = (LinearLayout) rootView.findViewById(R.id.ll_fans);
		ll_attentions = (LinearLayout) rootView.findViewById(R.id.ll_attentions);
		ll_reply = (LinearLayout) rootView.findViewById(R.id.ll_dongtai);

		gvGridView = (MyGridView) rootView.findViewById(R.id.bookshellgrid);
		imb_addmoney = (Button) rootView.findViewById(R.id.imb_addmoney);
		iv_level = (ImageView) rootView.findViewById(R.id.iv_level);
		// The grid never shows more than six books; initBookShellData trims the list before
		// calling update.
		mAdapter = new MyGridViewAdapter(mActivity,"mine");
		gvGridView.setAdapter(mAdapter);

		// 注册一个Reciver,重新登录时得到新的用户信息.
		loginBroad = new UserLoginBroad();
		// Each receiver is registered on the host activity, so onDestroy must unregister the same
		// instance on the same activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction(MineFragment.LOGIN_INFOCHANGE_ACTION);
		mActivity.registerReceiver(loginBroad, filter);

		// 注册一个Reciver,用户信息变化时刷新.
		infoChange = new MineInfoChangeReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(MineFragment.INFOCHANGE_ACTION);
		mActivity.registerReceiver(infoChange, filter1);
		
		//注册书架变化的Receiver
		shelfChangeRecevicer = new BookShelfChangeRecevicer();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(MineFragment.BOOKSHELF_CHANGE);
		mActivity.registerReceiver(shelfChangeRecevicer, filter2);
		
		//注册一个未读取提醒数量变化的广播
		unReadRemindCountChangeReceiver = new UnReadRemindCountChangeReceiver();
		IntentFilter filter3 = new IntentFilter(MineFragment.UNREAD_REMIND_ACTION);
		mActivity.registerReceiver(unReadRemindCountChangeReceiver, filter3);
		
		exitBroad = new UserExitBroad();
		IntentFilter exitfilter = new IntentFilter(MineFragment.EXIT_LOGIN_ACTION);
		mActivity.registerReceiver(exitBroad, exitfilter);
		
		payResultReceiver = new PayResultReceiver();
		// Pay results and shelf deletions are registered through BroadcastComm helpers but
		// unregistered directly on the activity in onDestroy.
		BroadcastComm.rigisterPayResultReceiver(mActivity,payResultReceiver);
		
		bookFavDeteleReceiver = new BookFavDeteleReceiver();
		BroadcastComm.rigisterReceiver(mActivity, "bookshelf_delete", bookFavDeteleReceiver);

	}
	
	/**
	 * The dialog views are wired separately in showlnDialog, because they do not exist until that
	 * method inflates them.
	 */
	private void setListeners() {
		ic_left.setOnClickListener(this);
		PersonalLoginName.setOnClickListener(this);
		iv_2dcode.setOnClickListener(this);
		imb_addmoney.setOnClickListener(this);
		bt_ten.setOnClickListener(this);
		bt_twenty.setOnClickListener(this);
		bt_fifty.setOnClickListener(this);

		rl_costRecord.setOnClickListener(this);
		rl_myredpacket.setOnClickListener(this);
		rl_readRecord.setOnClickListener(this);
		rl_myBookshell.setOnClickListener(this);
		tv_bind.setOnClickListener(this);

		ll_fans.setOnClickListener(this);
		ll_attentions.setOnClickListener(this);
		ll_reply.setOnClickListener(this);

		tv_yuebingcount.setOnClickListener(this);

		PersonalLoginLayout.setOnClickListener(this);
	}
	
	/**
	 * Refreshes from the server with flag 1, so the shelf reloads too. Also called from
	 * onHiddenChanged when no user is held.
	 */
	public void initData() {
		initUserData(1);
	}
	
	/**
	 * Posts the username, or an empty string if there is none. An empty or blank answer shows "0".
	 * On failure the label keeps whatever it already showed.
	 */
	private void initUnReadRemindCount() {
		UnReadRemindCountRequest request = new  UnReadRemindCountRequest();
		RequestParams params = new RequestParams();
		params.add("UN",userInfo.username!=null?userInfo.username:"");
		request.post(HttpComm.UNREAD_REMIND_COUNTS_URL, params,
				new UnReadRemindCountRequest.GetUnReadRemindCountListener() {
			
			@Override
			public void success(int statusCode, String unreadcount) {
				if(!"".equals(unreadcount)&&!StringUtil.isBlank(unreadcount)) {
					tv_remindcount.setText(unreadcount);
				} else
					tv_remindcount.setText("0");
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				
			}
		});
	}

	/**
	 * Fetches the user from the server and passes the flag through to ShowUserInfo: 1 also reloads
	 * the shelf, 0 only redraws the profile and the remind count. A failure shows the server
	 * message as a toast and leaves the page as it was.
	 */
	private void initUserData(final int flag) {

		GetUserInfoRequest infoRequest = new GetUserInfoRequest();

		infoRequest.getUser(new GetUserInfoRequest.GetUserInfoListener() {

			@Override
			public void success(int statusCode, UserInfo data) {
				ShowUserInfo(data, flag);
			}

			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mActivity, statusMsg);
			}
		});
	}
	
	/**
	 * 页面UI显示用户信息
	 * @param userInfo
	 * @param flag
	 */
	private void ShowUserInfo(final UserInfo userInfo,final int flag) {
		// Replaces the shared field so that later requests, click handlers and setUserImage all
		// use the newest user.
		if (userInfo != null) {
			this.userInfo = null;
			this.userInfo = userInfo;
		}
		// setUserImage reads the field rather than the argument, so it has to run after the
		// assignment above.
		if (userInfo.icon != null) {
			setUserImage();
		}
		if (userInfo.levelInfo!=null) {
			// The loader is initialised with the default configuration right before the level icon
			// is displayed into iv_level.
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
			imageLoader.displayImage(userInfo.levelInfo.getLevelicon(), iv_level);
		}
		// fee gets the unit suffix, so a fee of 120 shows as "120米粒". The next line shows the
		// nickname when it is not blank and the username otherwise.
		tv_yuebingcount.setText(userInfo.fee + "米粒");
		PersonalLoginName.setText(StringUtil.isNotBlank(userInfo.nickname)?userInfo.nickname:userInfo.username);
		tvIntroduce.setText(userInfo.introduce);
		tv_fanscount.setText(userInfo.fans_count);
		tv_attention.setText(userInfo.follower_count);
		
		// This only switches to the logged-in panel. Switching back to the not-logged-in panel is
		// left to UserExitBroad.
		if(ChatReaderApplication.isLogin) {
			rl_nologin.setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_login).setVisibility(View.VISIBLE);
		}
		
		// Flag 1 reloads the shelf. The remind count is refreshed on every call, whatever the
		// flag.
		if(flag == 1 ) {
			initBookShellData();
		}
		initUnReadRemindCount();
	}
	
	/**
	 * 弹出快速登录/注册
	 */
	private void showlnDialog() {
		// Shown after a successful recharge by a user with an empty phone. The phone, code,
		// password and eye views route to onClick.
		View dialogView = mActivity.getLayoutInflater().inflate(R.layout.fast_regersiter_dialog, null);
        TextView tv_tips = (TextView) dialogView.findViewById(R.id.tv_tips);
        
        String msg = this.getResources().getString(R.string.register_tips);
        // The register_tips template gets the text in its placeholder and is rendered as HTML.
        String result = String.format(msg,"账号和米粒");
        tv_tips.setText(Html.fromHtml(result));
        
        etPhone = (EditText) dialogView.findViewById(R.id.etPhone);
        etVcode	= (EditText) dialogView.findViewById(R.id.etVcode);
        etPass	= (EditText) dialogView.findViewById(R.id.etPass);
        btnRegister		= (Button) dialogView.findViewById(R.id.btnRegister);
        btnVcode		= (Button) dialogView.findViewById(R.id.btnVcode);
        btnTime			= (Button) dialogView.findViewById(R.id.btnTime);
        ivSee	= (ImageView) dialogView.findViewById(R.id.ivSee);
        iv_qq	= (ImageView) dialogView.findViewById(R.id.iv_qq);
        iv_weibo	= (ImageView) dialogView.findViewById(R.id.iv_weibo);
        
        // For iv_qq and iv_weibo, the listeners set just below replace these, so taps on those two
        // icons go to the anonymous handlers and not to onClick.
        btnRegister.setOnClickListener(this);
        btnVcode.setOnClickListener(this);
        ivSee.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_weibo.setOnClickListener(this);
        
        ((ImageView)dialogView.findViewById(R.id.iv_qq)).setOnClickListener(
        		new android.view.View.OnClickListener() {
			    	@Override
					public void onClick(View v) {
	    				// Ignores taps once the dialog is gone or hidden. platform is set before
	    				// authorize, because thirdRegister and thirdLogin read it when the
	    				// callback arrives.
	    				if (dialog == null || !dialog.isShowing()) {
	    					return;
	    				}
	    				platform = "qq";
	    				thirdLogin.authorize(new QZone(mActivity), new MThirdLoginListener());
					}
    			});
        
        ((ImageView)dialogView.findViewById(R.id.iv_weibo)).setOnClickListener(
        		new android.view.View.OnClickListener() {
			    	@Override
					public void onClick(View v) {
	    				if (dialog == null || !dialog.isShowing()) {
	    					return;
	    				}
	    				platform = "weibo";
	    				thirdLogin.authorize(new SinaWeibo(mActivity), new MThirdLoginListener());
					}
    			});

        // The dialog field is assigned only here, after the icon listeners exist. Their isShowing
        // check and login's dismiss both go through it.
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setContentView(dialogView);
        dialog.show();
	}
	
	/**
	 * 获取验证码
	 */
	private void getVcode() {
		// Disables the code button for 60 seconds and shows the remaining whole seconds in
		// btnTime; a tick with 45,300 ms left shows "45" because integer division drops the
		// fraction. onFinish hides the counter and re-enables the button.
		btnTime.setVisibility(View.VISIBLE);
		btnVcode.setSelected(false);
		btnVcode.setClickable(false);
		CountDownTimer time = new CountDownTimer(60000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnTime.setText(millisUntilFinished / 1000 + "");
			}
			@Override
			public void onFinish() {
				btnTime.setVisibility(View.GONE);
				btnVcode.setSelected(true);
				btnVcode.setClickable(true);
			}
		};
		time.start();
		// The countdown starts before the request is sent, so it runs whether or not the request
		// succeeds. The type comes from VCODE_TYPES under "register", and phone was set in
		// onClick.
		RequestParams params = new RequestParams();
		params.put("Type", CommonUtils.VCODE_TYPES.get("register"));
		params.put("Phone", phone);
		GetVcodeRequest.getInstance().post(HttpComm.GET_VCODE_URL, params,
				new GetVcodeRequest.GetVcodeListener() {
			@Override
			public void success(int statusCode, String statusMsg) {
				ToolUtil.Toast(mActivity, statusMsg);
			}
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mActivity, statusMsg);
			}
		});
	}
	
	/**
	 * 注册
	 */
	private void register() {
		// Sends the code, the phone, and the XOR-encoded username and password. Only statusCode 1
		// counts as success, and it chains into login with the global username and the plain
		// password. Any other code, or a failure, only shows the message.
		RequestParams params = new RequestParams();
		params.put("ValidateCode", vCode);
		params.put("UN", XorValue.getEncode(ChatReaderApplication.userInfo.username, "YOUR_USERNAME_XOR_KEY"));
		params.put("PWD", XorValue.getEncode(pw, "YOUR_PASSWORD_XOR_KEY"));
		params.put("Phone", phone);
		RegisterRequest.getInstance().post(HttpComm.REGISTER_URL, params, new RegisterRequest.RegisterListener() {
			@Override
			public void success(int statusCode, String statusMsg) {
				if (statusCode == 1) {
					ToolUtil.Toast(mActivity, statusMsg);
					login(ChatReaderApplication.userInfo.username, pw);
				} else {
					ToolUtil.Toast(mActivity, statusMsg);
				}
			}
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mActivity, statusMsg);
			}
		});
	}
	
	/**
	 * 登录
	 */
	private void login(String un,final String pwd) {
		// Both values are XOR-encoded with their own keys before posting, matching the encoding
		// register used.
		RequestParams params = new RequestParams();
		params.put("un", XorValue.getEncode(un, "YOUR_USERNAME_XOR_KEY"));
		params.put("pwd", XorValue.getEncode(pwd, "YOUR_PASSWORD_XOR_KEY"));
		LoginRequest.getInstance().post(HttpComm.LOGIN_URL, params, new LoginRequest.LoginListener() {
			@Override
			public void success(int statusCode, UserInfo userInfo) {
				// A password login clears the third-party fields and marks lastLoginType "0"
				// (thirdLogin uses "1"). It keeps the plain password on the user before saving it.
				userInfo.platform = "";
				userInfo.openId = "";
				userInfo.token = "";
				userInfo.lastLoginType = "0";
				userInfo.pwd = pwd;
				// Global state is set and saved before the broadcast, because UserLoginBroad
				// redraws from ChatReaderApplication.userInfo.
				ChatReaderApplication.userInfo = userInfo;
				ChatReaderApplication.isLogin = true;
				UserDao.getInstance(mActivity).insertOrUpdateUser(userInfo);
				sendLoginBroad();
				setIGetui();
				// 正常登录后，获取最新的登录时间
				UserUtil.getLastLogintime(mActivity, userInfo.username);
				// login is reached only through register, which runs only from the dialog, so
				// dialog is set by this point.
				dialog.dismiss();
			}
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mActivity, statusMsg);
			}
		});
	}
	
	/**
	 * Registers the third-party account with its icon and nickname and links it through LDUN to
	 * the current username, or to an empty string when userInfo is null. phone and UN are sent
	 * empty. Any success callback, whatever its status code, continues into thirdLogin with the
	 * same openId and token.
	 */
	private void thirdRegister(final String openId, final String token, String name, String headerUrl) {
		RequestParams params = new RequestParams();
		params.put("Icon", headerUrl);
		params.put("NickName", name);
		params.put("phone", "");
		params.put("UN", "");
		params.put("LDUN", userInfo!=null?userInfo.username:"");
		params.put("Platform", platform);
		params.put("OpenId", openId);
		params.put("Token", token);
		ThirdAuthRegisterRequest.getInstance().post(HttpComm.THIRD_AUTH_REGISTER_URL, params,
				new ThirdAuthRegisterRequest.ThirdAuthRegisterListener() {
			@Override
			public void success(int statusCode, String statusMsg) {
				thirdLogin(openId, token);
			}
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mActivity, statusMsg);
			}
		});
	}
	
	/**
	 * Logs in with the platform set by the dialog icon, together with the openId and token
	 * returned by authorization.
	 */
	private void thirdLogin(final String openId, final String token) {
		RequestParams params = new RequestParams();
		params.put("Platform", platform);
		params.put("OpenId", openId);
		params.put("Token", token);
		ThirdAuthLoginRequest.getInstance().post(HttpComm.THIRD_AUTH_LOGIN_URL, params, new ThirdAuthLoginRequest.ThirdAuthLoginListener() {
			@Override
			public void success(int statusCode, UserInfo userInfo) {
				// Keeps the platform, openId and token on the stored user and marks lastLoginType
				// "1". Unlike login, this path leaves the dialog open.
				userInfo.platform = platform;
				userInfo.openId = openId;
				userInfo.token = token;
				userInfo.lastLoginType = "1";
				ChatReaderApplication.userInfo = userInfo;
				ChatReaderApplication.isLogin = true;
				UserDao.getInstance(mActivity).insertOrUpdateUser(userInfo);
				ToolUtil.Toast(mActivity, "登录成功");
				sendLoginBroad();
				setIGetui();
				// 正常登录后，获取最新的登录时间
				UserUtil.getLastLogintime(mActivity, userInfo.username);
			}
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mActivity, statusMsg);
			}
		});
	}
	
	/**
	 * Passes ThirdLogin results on to thirdRegister. A failure of any action shows one fixed
	 * toast.
	 */
	private class MThirdLoginListener implements ThirdLogin.ThirdLoginListener {
		@Override
		public void thirdLoginFail(Throwable t, int action) {
			String errorMsg = "登录失败";
			ToolUtil.Toast(mActivity, errorMsg);
		}
		@Override
		public void thirdLogin(final String openId, final String token, String un, String icon) {
			// Looper.prepare throws if the calling thread already has a Looper, so this callback
			// runs on a thread without one. The thread gets a Looper for the request started in
			// thirdRegister, and loop() then blocks it.
			Looper.prepare();
			thirdRegister(openId, token, un, icon);
			Looper.loop();
		}
	}

	/**
	 * Binds the push alias to the user id and passes the per-user "SYSTEM_NOTIFY_" + username
	 * preference (default true) as the first argument. Nothing happens when there is no global
	 * user.
	 */
	private void setIGetui() {
		if (ChatReaderApplication.userInfo != null) {
			// 个推
			IGetuiPushUtil
					.bindAlias(
							PreferenceUtil.getBoolean(
									mActivity,
									"SYSTEM_NOTIFY_"
											+ ChatReaderApplication.userInfo.username,
									true),
							mActivity,
							ChatReaderApplication.userInfo.id);
		}
	}
	
	/**
	 * Also received by this fragment's own UserLoginBroad, which redraws the page.
	 */
	public void sendLoginBroad(){
		Intent intent = new Intent();
		intent.setAction(LOGIN_INFOCHANGE_ACTION);
		mActivity.sendBroadcast(intent);
	}
	
	/**
	 * Starts from the local shelf for the user id, then merges in the server bookmark list. Each
	 * server book not already present, as decided by contains and therefore BookInfo equality, is
	 * added, stamped with the global user's id and name, and saved as both a book and a record.
	 * The count label and a preview of at most six books follow.
	 */
	private void initBookShellData() {
		bookInfos = BookShelfDao.getInstance(mActivity).getAllBook(String.valueOf(userInfo.id),0);
		BookMarkListRequest request = new BookMarkListRequest();
		RequestParams params = new RequestParams();
		params.add("UN",userInfo.username);
		request.getBookMarkList(params, new BookMarkListRequest.BookMarkListener() {
			
			@Override
			public void success(String statusCode,int totalPage,int totalCount, List<BookInfo> data) {
				// A null list from the server leaves the label and the grid untouched.
				if(data!=null) {
					list =  data;
					for (BookInfo bookInfo : list) {
						if(!bookInfos.contains(bookInfo)) {
							bookInfos.add(bookInfo);
							bookInfo.userId = ChatReaderApplication.userInfo.id+"";
							bookInfo.userName = ChatReaderApplication.userInfo.username;
							BookShelfDao.getInstance(getActivity()).insertOrUpdateBook(bookInfo);
							BookShelfDao.getInstance(getActivity()).insertOrUpdateBookRecord(bookInfo);
						}
					}
					// This label is overwritten a few lines below by the collect_count template.
					bookshellSize.setText("(" + bookInfos.size() + "本书)");
					// Only the first six books go to the grid. For example, 9 books give a count
					// of 9 with six covers.
					if (bookInfos.size() > 6) {
						mAdapter.update(bookInfos.subList(0, 6));
					} else {
						mAdapter.update(bookInfos);
					}
					
					Log.d("bookInfos.size", bookInfos.size()+"");
					
					String msg = mActivity.getResources().getString(R.string.collect_count);
			        // Formats the merged size into the collect_count template, with 1 passed as an
			        // extra argument.
			        String result = String.format(msg,bookInfos.size(),1);
			        bookshellSize.setText(result);
				}
			}
			
			@Override
			public void fail(String statusCode, String e) {
				// On failure the local shelf is reread and shown with the same six-book limit,
				// without any server books.
				bookInfos = BookShelfDao.getInstance(mActivity).getAllBook(String.valueOf(userInfo.id),0);
				String msg = mActivity.getResources().getString(R.string.collect_count);
		        String result = String.format(msg,bookInfos.size(),1);
		        bookshellSize.setText(result);
		        if (bookInfos.size() > 6) {
					mAdapter.update(bookInfos.subList(0, 6));
				} else {
					mAdapter.update(bookInfos);
				}
			}
		});
	}
	
	@Override	
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnVcode:
				// Asks for a non-blank phone before requesting a code; the text is copied into the
				// phone field that getVcode reads.
				if(StringUtil.isBlank(etPhone.getText().toString())){
					ToolUtil.Toast(mActivity, "请输入手机号！");
				}else{
					phone = etPhone.getText().toString();
					getVcode();
				}
				break;
			case R.id.ivSee:
				if (!isShow) {
					etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// isShow flips after the input type changes, so the next tap reverses the change.
				isShow = !isShow?true:false;
				break;
			case R.id.btnRegister:
				// Checks phone, code and password in that order and toasts on the first blank one.
				// Only when all three are filled are they copied into the fields that register
				// reads.
				if(StringUtil.isBlank(etPhone.getText().toString())){
					ToolUtil.Toast(mActivity, "请输入用户名！");
				}else if(StringUtil.isBlank(etVcode.getText().toString())){
					ToolUtil.Toast(mActivity, "请输入验证码！");
				}else if(StringUtil.isBlank(etPass.getText().toString())){
					ToolUtil.Toast(mActivity, "请输入密码！");
				}else{
					phone = etPhone.getText().toString();
					vCode = etVcode.getText().toString();
					pw  = etPass.getText().toString();
					register();
				}
				break;	
			case R.id.PersonalLoginLayout:
				PersonalActivity.LauncherActivity(mActivity,1,userInfo.username);
				break;
			case R.id.ll_dongtai:
				DongtaiActivity.LauncherActivity(mActivity);
				break;	
			case R.id.ll_fans:
				FansActivity.LauncherActivity(mActivity,1);
				break;
			case R.id.ll_attentions:
				FansActivity.LauncherActivity(mActivity,2);
				break;	
			case R.id.tv_yuebingcount:
				// Tapping the balance refreshes from the server with flag 0, so the shelf is not
				// reloaded.
				initUserData(0);
				break;	
			case R.id.imb_addmoney:
				PayCenterActivity.launchActivity(mActivity);
				break;
			// All three amounts take the same path: highlight the tapped one, then pay.
			case R.id.bt_ten:
			case R.id.bt_twenty:
			case R.id.bt_fifty:
				changeBackgroud(v);
				break;	
			case R.id.rl_costRecord:
				CostRecordActivity.LauncherActivity(mActivity);
				break;
			case R.id.rl_myredpacket:
				MyRedPacketListActivity.lancherActivity(mActivity);
				break;
			case R.id.rl_readRecord:
				ReadRecentActivity.LauncherActivity(mActivity,userInfo.id+"");
				break;	
			case R.id.rl_myBookshell:
				BookShellActivity.LauncherActivity(mActivity);
				break;	
			case R.id.bt_surepay:
				ToolUtil.Toast(mActivity, "付款");
				break;
			case R.id.tv_bind:
				//进入登录页面
				LoginActivity.LauncherActivity(mActivity, 1);
				break;
			case R.id.iv_2dcode:
				// Casts the avatar drawable to BitmapDrawable so its bitmap can be passed to the
				// QR screen.
				QrShowActivity.LauncherActivity(mActivity, 
						((BitmapDrawable)PersonalHead.getDrawable()).getBitmap());
				break;
			case R.id.LeftButton:
				SetActivity.launchActivity(mActivity);
				break;
		}
	}
	
	/**
	 * Gives the tapped amount the red frame and resets the other two to black, then starts the
	 * payment.
	 */
	private void changeBackgroud(View v) {
		clickId = v.getId();
		switch (clickId) {
		case R.id.bt_ten:
			bt_ten.setBackgroundResource(R.drawable.red_kuang_bg);
			bt_twenty.setBackgroundResource(R.drawable.black_kuang_bg);
			bt_fifty.setBackgroundResource(R.drawable.black_kuang_bg);
			break;
		case R.id.bt_twenty:
			bt_ten.setBackgroundResource(R.drawable.black_kuang_bg);
			bt_twenty.setBackgroundResource(R.drawable.red_kuang_bg);
			bt_fifty.setBackgroundResource(R.drawable.black_kuang_bg);
			break;
		case R.id.bt_fifty:
			bt_ten.setBackgroundResource(R.drawable.black_kuang_bg);
			bt_twenty.setBackgroundResource(R.drawable.black_kuang_bg);
			bt_fifty.setBackgroundResource(R.drawable.red_kuang_bg);
			break;
		default:
			break;
		}
		showPayDetail(v);
	}

	/**
	 * Reads the Integer tag and multiplies it by 100. A tap on bt_twenty (tag 20) passes 2000 to
	 * pay, and the same 2000 appears in the toasts and the broadcast.
	 */
	private void showPayDetail(final View v) {
		final AlipayTool alipayTool = new AlipayTool(mActivity);
		int temp = (Integer) v.getTag();
		final int money = temp * 100;
		alipayTool.pay(null,"米汤充值","米汤充值", money, new AlipayListener() {
			@Override
			public void payFinish(String resultCode, String resultMessge) {
				// "9000" shows the success message and broadcasts INFOCHANGE_ACTION with the money
				// extra, so the page refreshes with flag 0. It then opens the quick-register
				// dialog when the user's phone is an empty string. "8000" shows a delayed-credit
				// toast, and any other code shows nothing.
				if(resultCode.equals("9000")){
					String msg = mActivity.getResources().getString(R.string.addmoney_success);
			        String result = String.format(msg,money,1);
					ToolUtil.Toast(mActivity,result);
					sendMineInfoChangeReciver(mActivity,money+"");
					if(userInfo!=null&&"".equals(userInfo.phone)) {
						showlnDialog();
					}
				}else if(resultCode.equals("8000")){
					ToolUtil.Toast(mActivity, "您的"+money+"米粒稍后将放到您的米仓中");
				}
			}
		});
	}
	
	/**
	 * Without the money extra, MineInfoChangeReceiver refreshes with flag 1 and reloads the shelf.
	 */
	public static void sendMineInfoChangeReciver(Context context) {
		Intent intent = new Intent();
		intent.setAction(INFOCHANGE_ACTION);
		context.sendBroadcast(intent);
	}
	
	/**
	 * With the money extra, the receiver refreshes with flag 0 and leaves the shelf alone.
	 */
	public static void sendMineInfoChangeReciver(Context context,String money) {
		Intent intent = new Intent();
		intent.putExtra("money", money);
		intent.setAction(MineFragment.INFOCHANGE_ACTION);
		context.sendBroadcast(intent);
	}
	
	/**
	 * flag false means the fragment has become visible. The server refresh runs only if no user is
	 * held.
	 */
	public void onHiddenChanged(boolean flag) {
		// 显示的时候若没有用户信息则重新初始化
		if (!flag) {
			if (userInfo == null) {
				initData();
			}
		}
	}

	/**
	 * Unregisters every receiver registered in initView, one call per instance. Adding a receiver
	 * there needs a matching line here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(infoChange);
		mActivity.unregisterReceiver(loginBroad);
		mActivity.unregisterReceiver(shelfChangeRecevicer);
		mActivity.unregisterReceiver(unReadRemindCountChangeReceiver);
		mActivity.unregisterReceiver(exitBroad);
		mActivity.unregisterReceiver(payResultReceiver);
		mActivity.unregisterReceiver(bookFavDeteleReceiver);
	}

	/**
	 * Loads the avatar URL. On success the whole image, blurred with half its height as the second
	 * argument, becomes the top background, and a square crop from the top-left corner, sized by
	 * the shorter side, becomes the rounded avatar. A failure or a null bitmap falls back to
	 * head_defualt.
	 */
	public void setUserImage() {
		if (userInfo != null) {
			ImageLoader.getInstance().loadImage(userInfo.icon,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							PersonalHead
									.setImageResource(R.drawable.head_defualt);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							if (arg2 != null) {

								int bmW = arg2.getWidth();
								int bmH = arg2.getHeight();

								// For example, a 300x200 image gives a 200x200 crop starting at
								// (0,0).
								if (bmW > bmH) {
									bmW = bmH;
								} else {
									bmH = bmW;
								}

								Bitmap bg = ImageTools.blur(arg2, arg2.getHeight()/2);
								ivTopBg.setBackgroundDrawable(BitmapUtil.getDrawable(bg));
								Bitmap bm = Bitmap.createBitmap(arg2, 0, 0,
										bmW, bmH);
											
								PersonalHead.setImageBitmap(ToolUtil
										.getRoundedCornerBitmap(bm, 2));
								if (arg2.isRecycled())
									arg2.recycle();
							} else {
								PersonalHead
										.setImageResource(R.drawable.head_defualt);
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
		}

	}

	/**
	 * 用户信息发生变化更新页面,处理Receiver接收广播事件
	 * 
	 */
	public class MineInfoChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A payment broadcast carries money and refreshes with flag 0. Any other sender
			// reloads the shelf with flag 1.
			if(intent.getStringExtra("money") == null){
				initUserData(1);
			}else{
				initUserData(0); 
			}
		}
	}
	
	/**
	 * Registered for "bookshelf_delete"; it rebuilds the shelf preview from local and server data.
	 */
	private class BookFavDeteleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("bookInfos.size", "BookFavDeteleReceiver");
			initBookShellData();
		}
	}
	
	/**
	 * Rebuilds the shelf preview whenever BOOKSHELF_CHANGE arrives.
	 */
	public class BookShelfChangeRecevicer extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initBookShellData();
		}
	}

	/**
	 * 用户登陆成功后，获取用户信息 更新页面,处理Receiver接收广播事件
	 * 
	 */
	public class UserLoginBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Redraws from the global user without calling the server, with flag 1 so the shelf
			// reloads for the new account.
			ShowUserInfo(ChatReaderApplication.userInfo, 1);
			Log.d("MineFragment", "MineFragment");
		}

	}
	
	/***
	 * 未读提醒数量变化时接受广播
	 *
	 */
	public class UnReadRemindCountChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refetches the unread count from the server on every UNREAD_REMIND_ACTION.
			initUnReadRemindCount();
		}

	}
	
	/**
	 * 用户退出登陆，重置页面显示 更新页面,处理Receiver接收广播事件
	 * 
	 */
	public class UserExitBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets only when a user object exists and isLogin is already false, so the sender
			// must clear isLogin first. It then swaps in an empty UserInfo and deletes the stored
			// user.
			if(ChatReaderApplication.userInfo != null && !ChatReaderApplication.isLogin) {
				rl_nologin.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.rl_login).setVisibility(View.GONE);
				ChatReaderApplication.userInfo = new UserInfo();
				ChatReaderApplication.isLogin = false;
				UserDao.getInstance(mActivity).deleteUser();
			}
		}

	}
	
	/**
	 * 页面支付完成后 ，书币变化更新页面,处理Receiver接收广播事件
	 */
	public class PayResultReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Shows the fee already held by the global user; the server is not contacted.
			tv_yuebingcount.setText(ChatReaderApplication.userInfo.fee+"米粒");

		}
		
	}
}
