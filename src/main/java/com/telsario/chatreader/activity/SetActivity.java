/*
 * Settings screen showing the current user, two per-user preference switches, the cache size with
 * a clear action, and account switch and exit options. Switch keys are a prefix plus the username,
 * e.g. SYSTEM_NOTIFY_ with "u1" gives "SYSTEM_NOTIFY_u1". Clearing runs on a worker thread and
 * reports through mHandler, which dismisses the loading view and refreshes the size. A receiver
 * registered in onCreate re-runs initView on login changes and is unregistered in onDestroy. The
 * rlExit panel is shown by tapping the user info and hidden by its options or the back key.
 */
package com.telsario.chatreader.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.utils.CommonUtils;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.chatreader.widget.SwitchButton;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.io.File;
import java.text.DecimalFormat;

public class SetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key prefixes for per-user preferences; each is joined with the username.
	 */
	public static final String WIFI_LOAD = "WIFI_LOAD_";
	public static final String SYSTEM_NOTIFY = "SYSTEM_NOTIFY_";
	private Dialog cleanCacheDialog;
	private Dialog mExitDialog;
	private UserLoginReceiver userLoginReceiver;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissLoading();
			if (msg.what == 1) {
				ToolUtil.Toast(SetActivity.this, "清除缓存成功");
				((TextView) findViewById(R.id.tvCacheSize)).setText(getCacheSize());
			} else {
				ToolUtil.Toast(SetActivity.this, "清除缓存失败");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_layout, false);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.exitApp).setOnClickListener(this);
		findViewById(R.id.changeUser).setOnClickListener(this);
		findViewById(R.id.rlExit).setOnClickListener(this);
		findViewById(R.id.ivBack1).setOnClickListener(this);
		findViewById(R.id.cleanCache).setOnClickListener(this);
		initView();
		userLoginReceiver = new UserLoginReceiver();
		BroadcastComm.rigisterReceiver(this, MineFragment.LOGIN_INFOCHANGE_ACTION, userLoginReceiver);
	}

	private void initView() {
		// This check guards only the header; the switches below read userInfo.username without it,
		// so a logged-in user is required.
		if (ChatReaderApplication.userInfo != null) {
			((TextView) findViewById(R.id.tvUserName)).setText(ChatReaderApplication.userInfo.username);
			((TextView) findViewById(R.id.tvPhoneNumber))
					.setText(StringUtil.isEmpty(ChatReaderApplication.userInfo.phone) ? "暂无"
							: ChatReaderApplication.userInfo.phone);
			ImageView ivHead = (ImageView) findViewById(R.id.ivHead);
			ImageTools.setHeadImage(ivHead, ChatReaderApplication.userInfo.icon);
		}
		((TextView) findViewById(R.id.tvCacheSize)).setText(getCacheSize());
		findViewById(R.id.rlUserInfo).setOnClickListener(this);
		findViewById(R.id.tvAdvice).setOnClickListener(this);
		SwitchButton swSystemNotify = (SwitchButton) findViewById(R.id.sbSystemifice);
		// Notifications default to on when no value has been stored for this user.
		swSystemNotify.setChecked(PreferenceUtil.getBoolean(this,
				SYSTEM_NOTIFY + ChatReaderApplication.userInfo.username, true));
		swSystemNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceUtil.putBoolean(SetActivity.this, SYSTEM_NOTIFY + ChatReaderApplication.userInfo.username,
						isChecked);
			}
		});
		SwitchButton swSystemSaveChapter = (SwitchButton) findViewById(R.id.sbSaveChapterInLocal);
		swSystemSaveChapter.setChecked(PreferenceUtil.getBoolean(this,
				WIFI_LOAD + ChatReaderApplication.userInfo.username));
		swSystemSaveChapter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceUtil.putBoolean(SetActivity.this, WIFI_LOAD + ChatReaderApplication.userInfo.username,
						isChecked);
			}
		});
	}

	public static void launchActivity(Context ctx) {
		ctx.startActivity(new Intent(ctx, SetActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cleanCache:// 清除缓存
			// getCacheSize returns "0M" only when nothing was counted, storage is unmounted or
			// sizing failed, because a positive total is formatted with a unit.
			if (getCacheSize().equals("0M")) {
				ToolUtil.Toast(this, "暂无缓存数据!");
			} else {
				showCleanCacheDialog();
			}
			break;
		// The clean dialog's buttons use this listener, set in showCleanCacheDialog; they act only
		// while the dialog is showing.
		case R.id.btCleanCancel:
			if (cleanCacheDialog != null && cleanCacheDialog.isShowing()) {
				cleanCacheDialog.dismiss();
			}
			break;
		case R.id.btCleanOK:
			if (cleanCacheDialog != null && cleanCacheDialog.isShowing()) {
				cleanCacheDialog.dismiss();
				showLoading("清除缓存中...");
				startClean();
			}
			break;
		case R.id.ivBack1:
			finish();
			break;
		case R.id.changeUser:// 切换账号
			// Opening login starts an account switch; the login-change receiver refreshes this
			// screen afterwards.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			findViewById(R.id.rlExit).setVisibility(View.GONE);
			break;
		case R.id.cancel:// 取消
			findViewById(R.id.rlExit).setVisibility(View.GONE);
			break;
		case R.id.rlExit:
			findViewById(R.id.rlExit).setVisibility(View.GONE);
			break;
		case R.id.exitApp:// 退出
			showExitDialog();
			findViewById(R.id.rlExit).setVisibility(View.GONE);
			break;
		case R.id.rlUserInfo:
			findViewById(R.id.rlExit).setVisibility(View.VISIBLE);
			break;
		case R.id.tvAdvice:
			FreeBackActivity.launchActivity(this);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the panel visible, the back key only hides it and super is skipped, so the activity
		// is not closed.
		if (keyCode == KeyEvent.KEYCODE_BACK && findViewById(R.id.rlExit).getVisibility() == View.VISIBLE) {
			findViewById(R.id.rlExit).setVisibility(View.GONE);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A new dialog is built on each call; OK dismisses it and sends the exit broadcast through
	 * BroadcastComm, and Cancel only dismisses it.
	 */
	private void showExitDialog() {
		View layout = getLayoutInflater().inflate(R.layout.exit_dialog_layout, null);
		Button btOK = (Button) layout.findViewById(R.id.btOK);
		btOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mExitDialog != null && mExitDialog.isShowing()) {
					mExitDialog.dismiss();
					BroadcastComm.sendBroadCast(SetActivity.this, "exit_activity_broascast");
				}
			}
		});
		Button btCancel = (Button) layout.findViewById(R.id.btCancel);
		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mExitDialog != null && mExitDialog.isShowing()) {
					mExitDialog.dismiss();
				}
			}
		});
		mExitDialog = new Dialog(SetActivity.this, R.style.hint_dialog_style);
		mExitDialog.setContentView(layout);
		mExitDialog.show();
	}

	private void showCleanCacheDialog() {
		View layout = getLayoutInflater().inflate(R.layout.clean_cache_dialog_layout, null);
		Button btOK = (Button) layout.findViewById(R.id.btCleanOK);
		btOK.setOnClickListener(this);
		Button btCancel = (Button) layout.findViewById(R.id.btCleanCancel);
		btCancel.setOnClickListener(this);
		cleanCacheDialog = new Dialog(SetActivity.this, R.style.hint_dialog_style);
		cleanCacheDialog.setContentView(layout);
		cleanCacheDialog.show();
	}

	/**
	 * Open dialogs are dismissed and the receiver unregistered before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (cleanCacheDialog != null && cleanCacheDialog.isShowing()) {
			cleanCacheDialog.dismiss();
		}
		if (mExitDialog != null && mExitDialog.isShowing()) {
			mExitDialog.dismiss();
		}
		if (userLoginReceiver != null) {
			unregisterReceiver(userLoginReceiver);
		}
		super.onDestroy();
	}

	private void startClean() {
		// Deletion runs off the main thread, and its outcome is posted to mHandler as 1 or 0.
		new Thread() {
			@Override
			public void run() {
				super.run();
				boolean clean = cleanCache();
				if (clean) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * 缓存大小
	 */
	@SuppressLint("NewApi")
	private String getCacheSize() {
		// Sums the novel cache directory and the image disk cache. "0M" is returned when storage
		// is unmounted, the total is 0 or sizing throws.
		String cacheSize = "0M";
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File novelFile = new File(CommonUtils.NOVEL_CACHEPATH);
			long cachesize = 0;
			try {
				if (novelFile.exists())
					cachesize = getFileSize(novelFile);
				File picFile = ((ChatReaderApplication) getApplication()).imageDiskCache();
				if (picFile.exists())
					cachesize += getFileSize(picFile);
				if (cachesize > 0) {
					cacheSize = FormetFileSize(cachesize);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return cacheSize;
	}

	/**
	 * 清除缓存
	 */
	private boolean cleanCache() {
		boolean isClear = false;
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File novelFile = new File(CommonUtils.NOVEL_CACHEPATH);
			File picFile = ((ChatReaderApplication) getApplication()).imageDiskCache();
			// Both deletions must succeed; && short-circuits, so the image cache is left untouched
			// if the novel cache fails.
			isClear = deleteDir(novelFile) && deleteDir(picFile);
		}
		return isClear;
	}

	/**
	 * Deletes depth-first, stops at the first failed child, and treats a path that does not exist
	 * as deleted.
	 */
	static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.exists() ? dir.delete() : true;
	}

	/**
	 * 取得文件夹大小
	 */
	public long getFileSize(File f) throws Exception {
		// Recurses into subdirectories and adds each file's length, e.g. a.txt of 100 bytes plus
		// sub/b.txt of 50 gives 150.
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * Picks the largest unit with a value of at least 1 and formats it with two decimals, e.g.
	 * 1536 gives 1.5, which becomes "1.50K", and exactly 1048576 gives "1.00M".
	 */
	public String FormetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	// 自定义一个广播接受者用来登录后更改信息
	class UserLoginReceiver extends BroadcastReceiver {

		/**
		 * Re-running initView reloads user info and cache size and rebinds both switches to the
		 * new user's keys.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			initView();
		}

	}

}
