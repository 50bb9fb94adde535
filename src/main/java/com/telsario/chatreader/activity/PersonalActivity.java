/*
 * Shows a profile: with type 1, the default, that of the logged-in user, otherwise that of the
 * user named by username. loadData fetches the info under a loading dialog, and showUserInfo fills
 * the fields. A PERSONAL_INFO_CHANGE broadcast reruns loadData; CaptureActivity sends one after a
 * login. The receiver is registered in onCreate and unregistered in onDestroy, so the two calls
 * must stay paired.
 */
package com.telsario.chatreader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.http.request.GetUserInfoRequest;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

/**
 * @Description: 个人信息界面；type 1 为登录用户本人，type 0 为按用户名查看的其他用户
 */
public class PersonalActivity extends BaseActivity {
	/**
	 * Broadcast action that makes an open profile screen reload its data.
	 */
	public static final String PERSONAL_INFO_CHANGE = "personal_info_change";
	private ImageView iv_head;
	private TextView tv_nickname, tv_username, tv_level, tv_sex, tv_city, tv_introduce;
	private int type;
	private String username;
	private PersonalInfoReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal, true);
		tvTitle.setText("个人信息");
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		type = getIntent().getIntExtra("type", 1);
		username = getIntent().getStringExtra("username");
		receiver = new PersonalInfoReceiver();
		BroadcastComm.rigisterReceiver(this, PERSONAL_INFO_CHANGE, receiver);
		loadData();
	}

	/**
	 * username is only read when type is not 1.
	 */
	public static void LauncherActivity(Context ctx, int type, String username) {
		Intent intent = new Intent(ctx, PersonalActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("username", username);
		ctx.startActivity(intent);
	}

	/**
	 * Both branches share one listener, which always dismisses the dialog before it shows the user
	 * or the error toast.
	 */
	private void loadData() {
		showLoading("获取数据中");
		GetUserInfoRequest.GetUserInfoListener listener = new GetUserInfoRequest.GetUserInfoListener() {
			@Override
			public void success(int code, UserInfo userInfo) {
				dismissLoading();
				showUserInfo(userInfo);
			}

			@Override
			public void fail(int code, String msg) {
				dismissLoading();
				ToolUtil.Toast(getApplicationContext(), msg);
			}
		};
		if (type == 1) {
			GetUserInfoRequest.getInstance().getUser(listener);
		} else {
			RequestParams params = new RequestParams();
			params.put("UN", username);
			GetUserInfoRequest.getInstance().getUserNoUN(params, listener);
		}
	}

	/**
	 * Level text: no levelInfo gives "暂无", and a non-blank level name is shown as it is. Otherwise
	 * the number gets an "Lv" prefix, so level 3 with a blank name reads "Lv3".
	 */
	private void showUserInfo(UserInfo user) {
		ImageTools.setHeadImage(iv_head, user.icon);
		tv_nickname.setText(orNone(user.nickname));
		tv_username.setText(orNone(user.username));
		tv_level.setText(user.levelInfo == null ? "暂无" : StringUtil.isNotBlank(user.levelInfo.getLevelname()) ? user.levelInfo.getLevelname() : "Lv" + user.levelInfo.getLevel());
		tv_sex.setText(orNone(user.sex));
		tv_city.setText(orNone(user.city));
		tv_introduce.setText(orNone(user.introduce));
	}

	/**
	 * Values that StringUtil.isBlank reports as blank, null included, show as "暂无".
	 */
	private String orNone(String value) {
		return StringUtil.isBlank(value) ? "暂无" : value;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	class PersonalInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}
	}
}
