/*
 * Lists the books of one author in a pull-to-refresh XListView, ten per page; the author's id and
 * display name arrive as intent extras. getBookList sends the page index with the novel request.
 * Its callback replaces the adapter on page 1 and appends on later pages, and it enables load-more
 * while pages remain. It also steps the page counter back when a load-more fails. Tapping a row
 * opens that book's detail screen.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.WriterProductAdapter;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.NovelListRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class WriterProductActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private XListView productList;
	private WriterProductAdapter mAdapter;
	private String authorId;
	/**
	 * Page last requested; refresh resets it to 1 and load-more raises it before the request is
	 * sent.
	 */
	private int page =1;
	private List<BookInfo> bookList;
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			productList.stopLoadMore();
			productList.stopRefresh();
			if (msg.what == 0) {
				productList.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product, true);
		initView();
		initListeners();
		initData();
	}
	
	private void initView() {
		tvTitle.setText(getIntent().getStringExtra("name") + "的作品");
		productList = (XListView) findViewById(R.id.productList);
		mAdapter = new WriterProductAdapter(this);
		productList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	private void initListeners() {
		productList.setOnItemClickListener(this);
	}
	
	private void initData() {
		authorId = getIntent().getStringExtra("authorId");
		productList.setDivider(getResources().getDrawable(R.drawable.line_gray));
		// Load-more stays off until a response shows there is more than one page.
		productList.setPullLoadEnable(false);
		productList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				page = 1;
				getBookList(page);
			}
			
			@Override
			public void onLoadMore() {
				page = page +1;
				getBookList(page);
			}
		});
		getBookList(page);
		// The loading dialog is closed by dismissLoading in the paged success callback and in the
		// failure callback.
		showLoading("正在加载数据");
	}
	
	public void getBookList(final int PageIndex) {
		NovelListRequest request = new NovelListRequest();
		
		RequestParams params = new RequestParams();
		params.put("AuthorId", authorId);
		params.put("PageSize", 10);
		params.put("PageIndex", PageIndex);
		
		request.getNovels(params, new DataLoadedListener() {
			
			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
				dismissLoading();
				// A code of "1" with data fills the list; any other code on a load-more steps page
				// back, e.g. 4 to 3, so the next pull retries it.
				if("1".equals(code) ){
					if (datas != null){
						bookList = (List<BookInfo>) datas;
							
						if(PageIndex> 1){
							mAdapter.addData(bookList);
						}else {
							mAdapter.update(bookList);
						}
						
						// Page 1 of 1 leaves load-more off, while page 1 of 3 turns it on.
						if (PageIndex < totalPage) {
							productList.setPullLoadEnable(true);
						} else {
							productList.setPullLoadEnable(false);
						}
					}
				}else{
					if (PageIndex > 1){
						page = page -1;
					}
				}
				
				productList.stopLoadMore();
				productList.stopRefresh();
			}
			
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				if ("1".equals(code)&& datas!= null) {
					bookList = (List<BookInfo>) datas;
					productList.setAdapter(mAdapter);
					mAdapter.update(bookList);
				}
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
				dismissLoading();
				if (PageIndex > 1){
					page = page -1;
				}
				productList.stopLoadMore();
				productList.stopRefresh();
				// Unlike a success call with a code other than "1", an outright failure also tells
				// the user with a toast.
				ToolUtil.Toast(WriterProductActivity.this, "加载失败");
			}
		});
	}
	
	public static void LauncherActivity(Context ctx, String name, String authorId) {
		Intent intent = new Intent(ctx, WriterProductActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("authorId", authorId);
		ctx.startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The book opened is identified by the adapter item's id, not by the row id argument.
		String bid = mAdapter .getItem(position - 1).getId();
		BookDetailActivity.LauncherActivity(this, bid);
		
	}

}
