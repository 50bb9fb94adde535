/*
 * Shows the feedback layout through BaseActivity's setContentView with flag true, and
 * launchActivity starts this screen from any Context.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telsario.chatreader.R;

public class FreeBackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_feedback, true);

	}

	public static void launchActivity(Context context) {
		Intent intent = new Intent(context, FreeBackActivity.class);
		context.startActivity(intent);
	}
}
