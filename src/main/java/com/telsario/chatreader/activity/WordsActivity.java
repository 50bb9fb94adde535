/*
 * Shows a pull-to-refresh list screen titled as a message board, with load-more turned off.
 * Pulling in either direction posts a message to the handler one second later, and the handler
 * ends both the refresh and load-more animations. Only a refresh, sent as message 0, also stamps
 * the current time as the last-refresh label.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.WordsListAdapter;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

public class WordsActivity extends BaseActivity {

	private XListView wordsList;
	private WordsListAdapter mAdapter;
	
	/**
	 * Ends both indicators for any message it receives; only what 0, which onRefresh sends, also
	 * updates the refresh time label.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			wordsList.stopLoadMore();
			wordsList.stopRefresh();
			if (msg.what ==0) {
				wordsList.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words, true);
		initView();
		initListeners();
		initData();
	}

	private void initView() {
		ivBack.setImageResource(R.drawable.arrow_red_left);
		tvTitle.setText("留言板");
		wordsList=(XListView)findViewById(R.id.wordsList);
		mAdapter=new WordsListAdapter(this);
		wordsList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		switch (getIntent().getIntExtra("type", -1)) {
			
		}
	}

	private void initListeners() {
		
	}

	private void initData() {
		wordsList.setDivider(getResources().getDrawable(R.drawable.line_gray));
		wordsList.setPullLoadEnable(false);
		wordsList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// The 1000 ms delay keeps the refresh indicator visible for a second before the
				// handler stops it.
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
			
			@Override
			public void onLoadMore() {
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
		});
	}
	
	/**
	 * 启动页面
	 * @param ctx
	 * @param type
	 */
	public static void LauncherActivity(Context ctx,int type) {
		// initView reads this back as the "type" extra, which defaults to -1 when it is absent.
		Intent intent = new Intent(ctx, WordsActivity.class);
		intent.putExtra("type", type);
		ctx.startActivity(intent);
	} 
}
