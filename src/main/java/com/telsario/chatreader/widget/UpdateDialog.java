/*
 * Shows a version-update prompt built from a type code and a message, and passes the two button
 * taps to caller callbacks. onCreate builds the view, wires both buttons to onClick and blocks
 * outside touches, while onKeyDown swallows the back key, so the user leaves through a button.
 * Each button dismisses the dialog and then runs its callback; with type "1", cancel also kills
 * the process.
 */
package com.telsario.chatreader.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.pzlibrary.utils.ToolUtil;

/** 升级版本号的提 醒Dialog */
public class UpdateDialog extends Dialog implements View.OnClickListener {
	private Context context = null;
	// 确定按钮
	private Button mOK = null;
	// 取消按钮
	private Button mCancel = null;
	// 显示内容
	private TextView mContent = null;
	// 升级的内容
	private String updateWord = "";
	// 升级的类型
	private String updateType = "";
	// 新版本升级地址
	private String updateUrl = "";

	// 实现接口
	private UpdateDialogOK updateDialogOK = null;
	private UpdateDialogCancel updateDialogCancel = null;

	/**
	 * Both callbacks are called without a null check in onClick, so passing null crashes on the
	 * matching button tap.
	 */
	public UpdateDialog(Context context, int theme, String type, String word,
			String url, UpdateDialogOK updateOK, UpdateDialogCancel upCancel) {
		super(context, theme);
		this.context = context;
		this.updateType = type;
		this.updateWord = word;
		this.updateUrl = url;
		this.updateDialogOK = updateOK;
		this.updateDialogCancel = upCancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateversion);

		mOK = (Button) findViewById(R.id.UpdateOK);
		mCancel = (Button) findViewById(R.id.UpdateCancel);

		mOK.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		mContent = (TextView) findViewById(R.id.UpdateContent);
		// The word is filtered by ToolUtil.stringFilter before every '§' becomes a line break.
		mContent.setText(getUpdateText(ToolUtil.stringFilter(updateWord))); // 处理特殊字符'§'

		// 获得当前版本的版本号
		PackageManager manager = getContext().getPackageManager();
		try {
			PackageInfo packInfo = manager.getPackageInfo(getContext()
					.getPackageName(), 0);
			String versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 点击外部Dialog不取消
		this.setCanceledOnTouchOutside(false);
	}

	public String getUpdateText(String text) {
		// Example: "Faster§Fixes" becomes "Faster", a line break, then "Fixes".
		return text.replace("§", "\n");
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; ids other than the two buttons fall through with no
		// action.
		switch (v.getId()) {
		case R.id.UpdateCancel:
			gotoUpdateCancel();
			// With type "1", gotoUpdateCancel has already killed the process, so this runs only
			// for other types.
			updateDialogCancel.updateDialogCancel();
			break;
		case R.id.UpdateOK:
			gotoUpdateOK();
			updateDialogOK.updateDialogOK();
			break;
		}
	}

	public void gotoUpdateOK() {
		dismiss();
	}

	public void gotoUpdateCancel() {
		// A null updateType throws here. With type "1", cancel ends the whole process. Otherwise
		// the dialog closes, on mobile data as on wifi.
		if (updateType.equals("1")) {
			// 强制升级服务器返回的是“1”，即取消按钮执行结束程序的操作
			dismiss();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			// 非强制升级，关闭Dialog
			dismiss();

		}

	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 就不执行任何操作（屏蔽了返回键）
			return true;
		default:
			break;
		}
		// Keys other than back get the normal Dialog handling.
		return super.onKeyDown(keyCode, event);
	}

	/** 识别点击确定后的事件 */
	public interface UpdateDialogOK {
		public abstract void updateDialogOK();
	}

	/** 识别点击退出的事件 */
	public interface UpdateDialogCancel {
		public abstract void updateDialogCancel();
	}
}
