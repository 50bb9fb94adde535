/*
 * Runs the launch screen: it picks a background, restores the saved username and cId, sets push on
 * or off, and then, through load(), either opens a book or checks the server before going home.
 * With a book id from the intent it fetches that book's detail and opens the reader. Otherwise it
 * sends a version-check request whose reply may bring a user, a client id, update info and a new
 * cover. Each path ends in an update dialog, the first-run guide pages, or mHandler, which opens
 * the home screen. The static cId and userName outlive the activity, are saved to an XML file, and
 * cId is mirrored in the "ClientId" header of the application's shared http client.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.MyPagerAdapter;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.LoadingCover;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.bean.VersionInfo;
import com.telsario.chatreader.dao.UserDao;
import com.telsario.chatreader.http.request.LoadingRequest;
import com.telsario.chatreader.http.request.ProductDetailRequest;
import com.telsario.chatreader.utils.ApkUpdateTool;
import com.telsario.chatreader.utils.IGetuiPushUtil;
import com.telsario.chatreader.utils.LoadingCoverTool;
import com.telsario.chatreader.utils.LoadingErrorUtils;
import com.telsario.chatreader.utils.UserUtil;
import com.telsario.chatreader.utils.XorValue;
import com.telsario.chatreader.widget.MyViewPage;
import com.telsario.chatreader.widget.UpdateDialog;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.utils.XmlUtil;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class LoadingActivity extends BaseActivity implements View.OnClickListener {
	private final static String	KEY_UN				= "username";
	private final static String	KEY_CID				= "cid";
	private static final String	FILE_NAME			= "user.xml";
	private static final String	APP_FIRST_COME_IN	= "app_first_come_in";
	/**
	 * Directory handed to XmlUtil together with FILE_NAME; getUserData and writeUserData must use
	 * the same pair to read back what was written.
	 */
	private static final String	FILE				= "/.chatreader_user/";
	private MyViewPage			guidViewPage;
	private LinearLayout		llpage;
	private int					curPageIndex;
	private TextView			tvComeIn;
	private String				bid;
	/**
	 * "0" means no client id is known; onCreate, the version-check success and onFailure all test
	 * for it to decide the header and whether to carry on without the server.
	 */
	private static String		cId					= "0";
	private static String		userName			= "";
	private UserInfo			uinfo;
	private boolean				isOpenPush;
	private TextView			tvLoadingMsg;
	LoadingRequest				request;
	/**
	 * Counts re-sent version checks after the server returned no user; values 0, 1 and 2 allow a
	 * retry, so at most three extra requests are made.
	 */
	private int					num					= 0;
	private LinearLayout		llLoadingError;
	/**
	 * Start time of onCreate, used only for the elapsed-time prints.
	 */
	private long				time				= 0;
	/**
	 * Every path that leads to the home screen sends a message here, whatever its what value: it
	 * records the last login time for the current application user, starts HomeActivity and
	 * finishes this screen.
	 */
	private Handler				mHandler			= new Handler() {
														public void handleMessage(Message msg) {
															UserUtil.getLastLogintime(LoadingActivity.this, ChatReaderApplication.userInfo.username);
															startActivity(new Intent(LoadingActivity.this, HomeActivity.class));
															LoadingActivity.this.finish();
															System.out.println("运行时间" + (System.currentTimeMillis() - time));
														};
													};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		time = System.currentTimeMillis();
		setContentView(R.layout.loading_layout, false);
		guidViewPage = (MyViewPage) findViewById(R.id.viewPager);
		llpage = (LinearLayout) findViewById(R.id.llpage);
		tvComeIn = (TextView) findViewById(R.id.tvComeIn);
		llLoadingError = (LinearLayout) findViewById(R.id.loadingError);
		tvComeIn.setOnClickListener(this);
		// A cover saved by an earlier run through downLoadLoading; when none is cached, the
		// bundled loading_bg is used.
		Bitmap bg = LoadingCoverTool.getInstance().getLoadingCover(this);
		RelativeLayout loadingBg = (RelativeLayout) findViewById(R.id.LoadingBackGround);
		if (bg != null) {
			loadingBg.setBackgroundDrawable(BitmapUtil.getDrawable(bg));
		} else {
			loadingBg.setBackgroundResource(R.drawable.loading_bg);
		}
		// The stored user is read first and the XML values are read after it, so un prefers the
		// stored user's name and falls back to the saved userName.
		uinfo = UserDao.getInstance(this).getUser();
		getUserData();
		String un = "";
		if (uinfo != null) {
			un = uinfo.username;
		} else {
			un = userName;
		}
		PushManager.getInstance().initialize(getApplicationContext());
		// 设置接收通知
		isOpenPush = PreferenceUtil.getBoolean(LoadingActivity.this, "SYSTEM_NOTIFY_" + un, true);
		if (isOpenPush) {
			PushManager.getInstance().turnOnPush(this);
		} else {
			PushManager.getInstance().turnOffPush(this);
		}
		this.tvLoadingMsg = (TextView) findViewById(R.id.tvLoadingMsg);
		this.tvLoadingMsg.setOnClickListener(this);
		this.tvLoadingMsg.setTag(0);
		// The saved client id is sent as a header only when one exists, so later requests carry it
		// from the start.
		if (!cId.equals("0")) {
			((ChatReaderApplication) this.getApplication()).httpClient.addHeader("ClientId", cId);
		}
		// A non-blank value here makes load() open the book instead of running the version check.
		bid = this.getIntent().getStringExtra("bInfo");
		// Without a stored user, only the username of the existing application user is replaced.
		if (uinfo != null) {
			ChatReaderApplication.userInfo = uinfo;
		}else{
			ChatReaderApplication.userInfo.username = userName;
		}
		// When the network closes, close() calls loadingError again, which brings back the error
		// view and its retry path.
		setmListener(new MNetworkChangeListener());
		loadingError();

	}

	private void loadingError() {
		// Both callbacks run load(), so any route out of the error view starts the same flow.
		LoadingErrorUtils.loadingError(this, llLoadingError, (Button) findViewById(R.id.btnLoading), new LoadingErrorUtils.LoadingErrorListener() {

			@Override
			public void loadingSuccess() {
				load();
			}

			@Override
			public void loading() {
				load();
			}
		});
	}

	private void load() {
		if (StringUtil.isNotBlank(bid)) {
			read();
		} else {
			versonChecked();
		}
	}

	/**
	 * 显示引导页
	 */
	private void showGuid() {
		guidViewPage.setVisibility(View.VISIBLE);
		List<View> viewList = new ArrayList<View>();
		int[] guidRes = {R.drawable.loading_guid_1, R.drawable.loading_guid_2, R.drawable.loading_guid_3, R.drawable.loading_guid_4, R.drawable.loading_guid_5};
		for (int resId : guidRes) {
			ImageView img = new ImageView(this);
			img.setAdjustViewBounds(true);
			img.setBackgroundResource(resId);
			viewList.add(img);
		}
		llpage.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = ToolUtil.dpToPx(this, 5);

		// Dots for pages 1 to n-1 are added first; the lit dot for page 0 is then put at index 0,
		// so each child index equals its page position and onPageSelected can use
		// getChildAt(position).
		for (int i = 1; i < viewList.size(); i++) {
			ImageView pageIcon = new ImageView(this);
			pageIcon.setId(i);
			pageIcon.setImageResource(R.drawable.round_point_off);
			llpage.addView(pageIcon, lp);
		}

		if (viewList.size() > 0) {
			ImageView pageIcon = new ImageView(this);
			pageIcon.setId(0);
			pageIcon.setImageResource(R.drawable.round_point_on);
			pageIcon.setLayoutParams(lp);
			// The tag on llpage always holds the dot that is lit now, so the next page change can
			// turn it off.
			llpage.setTag(pageIcon);
			llpage.addView(pageIcon, 0);
		}
		MyPagerAdapter pageAdapter = new MyPagerAdapter(viewList);
		guidViewPage.setAdapter(pageAdapter);
		guidViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				curPageIndex = position;
				ImageView ppage = (ImageView) llpage.getTag();
				if (ppage != null)
					ppage.setImageResource(R.drawable.round_point_off);
				ImageView cpage = (ImageView) llpage.getChildAt(position);
				cpage.setImageResource(R.drawable.round_point_on);
				llpage.setTag(cpage);

				// The enter button shows only on the last page; its click sends a message to
				// mHandler.
				if (curPageIndex == llpage.getChildCount() - 1) {
					tvComeIn.setVisibility(View.VISIBLE);
				} else {
					tvComeIn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		guidViewPage.setCurrentItem(curPageIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("rawtypes")
	private void versonChecked() {
		if (ToolUtil.isNetworkAvailable(this, true)) {
			this.request = new LoadingRequest(new LoadingRequest.VersonCheckLisstener() {

				@Override
				public void onSuccess(String clientId, UserInfo user, final VersionInfo version, String phone, LoadingCover loadingCover) {

					// The server user is saved over the local record, so the locally known login
					// type, platform, openId, token and pwd are copied onto it first to keep them
					// in the DAO.
					if (user != null) {
						if (LoadingActivity.this.uinfo != null) {
							user.lastLoginType = LoadingActivity.this.uinfo.lastLoginType;
							user.platform = LoadingActivity.this.uinfo.platform;
							user.openId = LoadingActivity.this.uinfo.openId;
							user.token = LoadingActivity.this.uinfo.token;
							user.pwd = LoadingActivity.this.uinfo.pwd;
						}
						ChatReaderApplication.userInfo = user;
						ChatReaderApplication.isLogin = true;
						UserDao.getInstance(LoadingActivity.this).insertOrUpdateUser(user);
					} else {
						// With no user returned, the client id, header, userName and uinfo are
						// cleared and the check is sent again without credentials; after three
						// such retries the flow goes on with the existing application user.
						if (num < 3) {
							cId = "0";
							((ChatReaderApplication) LoadingActivity.this.getApplication()).httpClient.addHeader("ClientId", cId);
							userName = "";
							uinfo = null;
							versonChecked();
							num++;
							return;
						}

					}
					// The id comes from the application user, which is the server user when one
					// came back and otherwise the one set in onCreate.
					int userid = ChatReaderApplication.userInfo.id;
					IGetuiPushUtil.bindAlias(isOpenPush, LoadingActivity.this, userid);
					// A new client id is stored only when none was saved and a user came back;
					// both values are then written to the XML file.
					if (cId.equals("0") && user != null) {
						((ChatReaderApplication) LoadingActivity.this.getApplication()).httpClient.addHeader("ClientId", clientId);
						cId = clientId;
						userName = user.username;
						writeUserData();
					}
					if (loadingCover != null) {
						if (loadingCover.largecover != null) {
							LoadingCoverTool.getInstance().downLoadLoading(getApplicationContext(), loadingCover.largecover);

						}
					}
					if (version != null) {
						// Both statuses show a dialog whose OK starts the download and goes home.
						// On cancel, "1" closes this screen and "2" goes home. The return skips
						// the guide.
						switch (version.updatestatus) {
						case "1":
							UpdateDialog updateDialog = new UpdateDialog(LoadingActivity.this, R.style.MyDialog, String.valueOf(version.updatestatus) + "", version.comment, version.download, new UpdateDialog.UpdateDialogOK() {

								@Override
								public void updateDialogOK() {
									ApkUpdateTool.startDownload(LoadingActivity.this, version.download);
									mHandler.sendEmptyMessage(0);
								}
							}, new UpdateDialog.UpdateDialogCancel() {

								@Override
								public void updateDialogCancel() {
									LoadingActivity.this.finish();
								}
							});
							updateDialog.show();
							return;
						case "2":
							UpdateDialog updateDialog2 = new UpdateDialog(LoadingActivity.this, R.style.MyDialog, String.valueOf(version.updatestatus) + "", version.comment, version.download, new UpdateDialog.UpdateDialogOK() {

								@Override
								public void updateDialogOK() {
									ApkUpdateTool.startDownload(LoadingActivity.this, version.download);
									mHandler.sendEmptyMessage(0);
								}
							}, new UpdateDialog.UpdateDialogCancel() {

								@Override
								public void updateDialogCancel() {
									mHandler.sendEmptyMessage(0);
								}
							});
							updateDialog2.show();
							return;
						}
						System.out.println("versonchecked运行时间" + (System.currentTimeMillis() - time));
						// The first-run flag defaults to true and is cleared before the guide is
						// shown, so the guide appears only once.
						if (PreferenceUtil.getBoolean(getApplicationContext(), APP_FIRST_COME_IN, true)) {
							PreferenceUtil.putBoolean(getApplicationContext(), APP_FIRST_COME_IN, false);
							showGuid();
						} else {
							mHandler.sendEmptyMessage(0);
						}
					} else {
						System.out.println("versonchecked运行时间" + (System.currentTimeMillis() - time));
						if (PreferenceUtil.getBoolean(getApplicationContext(), APP_FIRST_COME_IN, true)) {
							PreferenceUtil.putBoolean(getApplicationContext(), APP_FIRST_COME_IN, false);
							showGuid();
						} else {
							mHandler.sendEmptyMessage(0);
						}
					}

				}

				@Override
				public void onFailure(int code, String message) {
					// Without a saved client id the user must retry by tapping the message; with
					// one, the app goes home even though the server could not be reached.
					if ("0".equals(cId)) {
						tvLoadingMsg.setText("网络连接失败,点击重试");
					} else {
						mHandler.sendEmptyMessage(0);
					}
				}

			});
			RequestParams params = new RequestParams();
			// A third-party login sends Platform, Token and OpenId. Otherwise UN and PWD are sent,
			// each encoded with XorValue when not blank. Without a stored user, only the saved
			// userName is encoded and sent.
			if (uinfo != null) {
				if (uinfo.lastIsThirdLogin) {
					params.put("Platform", uinfo.platform);
					params.put("Token", uinfo.token);
					params.put("OpenId", uinfo.openId);
				} else {
					String pwd = uinfo.pwd;
					String un = uinfo.username;
					if (StringUtil.isNotBlank(pwd))
						pwd = XorValue.getEncode(pwd, "YOUR_PASSWORD_XOR_KEY");
					if (StringUtil.isNotBlank(un))
						un = XorValue.getEncode(un, "YOUR_USERNAME_XOR_KEY");
					params.put("UN", un);
					params.put("PWD", pwd);

				}
			} else if (StringUtil.isNotBlank(userName)) {
				params.put("UN", XorValue.getEncode(userName, "YOUR_USERNAME_XOR_KEY"));
			}
			request.get(HttpComm.VERSON_CHECK_URL, params);
		} else {
			tvLoadingMsg.setText("网络连接失败,请打开网络连接!");
		}
	}

	private void read() {
		RequestParams params = new RequestParams();
		// UN prefers the saved userName, then the stored user's name, and falls back to an empty
		// string; it is not encoded on this request.
		params.put("UN", StringUtil.isNotBlank(userName) ? userName : uinfo != null ? uinfo.username : "");
		params.put("novelid", bid);
		if (StringUtil.isNotBlank(bid)) {
			if (!ToolUtil.isNetworkAvailable(this, true))
				this.finish();
			// Success opens the reader with the book id and the returned data; failure shows the
			// server message. Both close this screen.
			ProductDetailRequest.getInstance().get(HttpComm.BOOK_DETAIL_URL, params, new ProductDetailRequest.ProductDetailListener() {

				@Override
				public void success(int statusCode, BookInfo data) {
					NovelReadOnlineActivity.LauncherActivity(LoadingActivity.this, bid, 0, data, "book_detail");
					LoadingActivity.this.finish();
				}

				@Override
				public void fail(int statusCode, String statusMsg) {
					ToolUtil.Toast(LoadingActivity.this, statusMsg);
					LoadingActivity.this.finish();
				}
			});
		}
	}

	private void getUserData() {
		String[] keys = {KEY_UN, KEY_CID};
		Map<String, String> values = XmlUtil.readXML(FILE, FILE_NAME, keys);
		// The saved values are applied only when the file gave a non-empty map; otherwise the
		// defaults "0" and "" stay.
		if (values != null && values.size() > 0) {
			userName = values.get(KEY_UN);
			cId = values.get(KEY_CID);
		}
	}

	private void writeUserData() {
		Map<String, String> map = new ArrayMap<String, String>();
		map.put(KEY_UN, userName);
		map.put(KEY_CID, cId);
		XmlUtil.createXML(FILE, FILE_NAME, map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLoadingMsg:
			// A tap retries only when the text is the "tap to retry" message, not the "turn on the
			// network" message.
			if ("网络连接失败,点击重试".equals(tvLoadingMsg.getText())) {
				versonChecked();
			}
			break;
		case R.id.tvComeIn:
			mHandler.sendEmptyMessage(0);
			break;
		}
	}

	public class MNetworkChangeListener implements BaseActivity.NetworkChangeListener {

		@Override
		public void close() {
			loadingError();
		}

		@Override
		public void open() {

		}
	}

}
