/*
 * Builds the loading dialog's layout in code, with 16 dp of padding converted to pixels, and
 * exposes setMessage to change the text beside the spinner.
 */
package com.telsario.chatreader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog: a spinning ProgressBar beside a message.
 */
public class DataLoadingProgress extends Dialog {

	private TextView tvMessage;

	public DataLoadingProgress(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Density converts dp to pixels, so on a screen with density 2.0 the padding is 32 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		tvMessage = new TextView(context);
		tvMessage.setPadding(pad, 0, 0, 0);
		layout.addView(tvMessage);
		setContentView(layout);
		// Taps outside the dialog do not close it, though the back key still follows Dialog's
		// default behaviour.
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}
}
