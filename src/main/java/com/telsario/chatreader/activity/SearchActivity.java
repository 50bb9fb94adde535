/*
 * Runs a keyword search for novels and lists the results, and a tap on one opens that book's
 * details. LauncherActivity passes the keyword as an extra and refuses empty ones. onCreate sets
 * up the views, then calls loadingError, whose callbacks run intData. intData sends one request
 * for up to 200 results from page 1 and appends them to the adapter. The network listener hides
 * the error view on reconnect and repeats loadingError when the connection drops.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.WriterProductAdapter;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.NovelListRequest;
import com.telsario.chatreader.utils.LoadingErrorUtils;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView searchList;
	private WriterProductAdapter mAdapter;
	private ArrayList<BookInfo> bookInfos;
	private String keyword;

	public class MNetworkChangeListener implements NetworkChangeListener {

		@Override
		public void open() {
			findViewById(R.id.loadingError).setVisibility(View.GONE);
		}

		@Override
		public void close() {
			loadingError();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search, true);
		initView();
		initListenners();
		setmListener(new MNetworkChangeListener());
		loadingError();
	}

	/** 断网处理 */
	private void loadingError() {
		LoadingErrorUtils.loadingError(this, (LinearLayout) findViewById(R.id.loadingError), (Button) findViewById(R.id.btnLoading), new LoadingErrorUtils.LoadingErrorListener() {
			@Override
			public void loadingSuccess() {
				intData();
			}

			@Override
			public void loading() {
				intData();
			}
		});
	}

	private void initView() {
		// The keyword is read once here, so initView must run before intData.
		keyword = getIntent().getStringExtra("keyword");
		tvTitle.setText("搜索结果");
		searchList = (ListView) findViewById(R.id.searchList);
		mAdapter = new WriterProductAdapter(this);
		searchList.setAdapter(mAdapter);
	}

	private void initListenners() {
		searchList.setOnItemClickListener(this);
	}

	private void intData() {
		// A keyword made only of spaces skips the request, and no spinner is shown.
		if (keyword.trim() != null && !"".equals(keyword.trim())) {
			showLoading("正在加载...");
			NovelListRequest novelListRequest = new NovelListRequest();
			RequestParams params = new RequestParams();
			// One page of up to 200 results is fetched, and there is no paging.
			params.put("PageSize", 200);
			params.put("PageIndex", 1);
			params.put("Keyword", keyword);
			novelListRequest.getNovels(params, new DataLoadedListener() {

				@Override
				public void onSuccess(String statusCode, String statusMsg, int totalPage, Object data) {
					dismissLoading();
					// Null data leaves the list as it was; otherwise the results are added to the
					// adapter.
					if (data != null) {
						bookInfos = (ArrayList<BookInfo>) data;
						mAdapter.addData(bookInfos);
					}
				}

				@Override
				public void onSuccess(String statusCode, String statusMsg, Object data) {}

				@Override
				public void onFailure(String statusCode, String statusMsg) {
					// On failure, the server's status message is shown as a toast.
					dismissLoading();
					ToolUtil.Toast(SearchActivity.this, statusMsg);
				}
			});
		}
	}

	public static void LauncherActivity(Context ctx, String keyword) {
		if (StringUtil.isEmpty(keyword)) {
			ToolUtil.Toast(ctx, "搜索关键字不能为空〜");
		} else {
			Intent intent = new Intent(ctx, SearchActivity.class);
			intent.putExtra("keyword", keyword);
			ctx.startActivity(intent);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// A plain ListView is used here, so pos is used directly as the adapter index.
		String bid = mAdapter.getItem(pos).getId();
		BookDetailActivity.LauncherActivity(this, bid);
	}

}
