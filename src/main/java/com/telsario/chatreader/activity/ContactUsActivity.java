/*
 * Shows a contact screen with a phone number, an account number and an image. Tapping the number
 * opens the dialer, and tapping the account opens a chat link through a custom URI scheme.
 * Long-pressing the image copies a bundled asset into an app folder on external storage, but only
 * when a storage path is available.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * function 联系我们
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus, true);
		ImageView iv = (ImageView) findViewById(R.id.iv);
		TextView tvPhone = (TextView) findViewById(R.id.tvPhone);
		TextView tvQQ = (TextView) findViewById(R.id.tvQQ);
		tvPhone.setText("0000-00000000");
		tvQQ.setText("100000000");
		tvPhone.setOnClickListener(this);
		tvQQ.setOnClickListener(this);
		iv.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvPhone:
			// ACTION_DIAL only fills in the dialer and lets the user place the call, so no call
			// permission is needed here.
			Intent intentPhone = new Intent("android.intent.action.DIAL", Uri.parse("tel:0000-00000000"));
			intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentPhone);
			break;
		case R.id.tvQQ:
			// The account number in the URI must match the number shown in tvQQ.
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000000";
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			break;
		}

	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.iv:
			String imgPath = BitmapUtil.getSDCardPath();
			// A blank path means there is no external storage, so the copy is skipped.
			if (StringUtil.isBlank(imgPath)) {
				ToolUtil.Toast(this, "没有SD卡，无法保存图片");
				// Returning true marks the long press as handled, so no click is dispatched after
				// it.
				return true;
			}
			saveImg();
			break;
		}
		return true;
	}
	
	private void saveImg() {
		try {
			// Any exception, such as a missing asset or an unwritable folder, ends in the catch
			// block's failure toast and not a crash.
			InputStream is = getResources().getAssets().open("icon_contact_wechat.jpg");
			String path = BitmapUtil.getSDCardPath() + "/reader/downloadimg/";
			File savePath = new File(path);
			String filepath = path + "wechat.jpg";
			File file = new File(filepath);
			// The folder is created first so that the file can be made inside it.
			if (!savePath.exists()) {
				savePath.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			BufferedOutputStream outBuff = new BufferedOutputStream(new FileOutputStream(
					file));
			int len = -1;
			byte[] b = new byte[5 * 1024];
			// The asset is copied in 5 KB chunks until read returns -1. Only len bytes are written
			// because the last chunk is usually partial: a 12 KB asset is written as 5120, 5120
			// and 2048 bytes.
			while ((len = is.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			outBuff.flush();
			ToolUtil.Toast(this, "图片保存路径" + BitmapUtil.getSDCardPath() + "/reader/downloadimg/wechat.jpg");
		} catch (Exception e) {
			ToolUtil.Toast(this, "保存图片失败");
		}
	}
	
	public static void lancherActivity(Context cxt){
		Intent intent = new Intent(cxt, ContactUsActivity.class);
		cxt.startActivity(intent);
	}
}
