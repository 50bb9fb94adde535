/*
 * Shows the user's recently read books by merging locally stored reading records with pages of
 * five records fetched from the server, and saves each newly fetched record locally. getRecordBook
 * drives every load: on page one it reloads the local records and collects their ids, then the
 * request callback skips server records whose ids are already local, converts the rest to
 * BookInfo, and either replaces or appends the adapter data. The page field is shared by the
 * refresh, load-more and broadcast paths, and is stepped back when a later page fails so the next
 * load-more asks for it again.
 */
package com.telsario.chatreader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.ReadRecentAdapter;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.BookReadRecord;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.ReadRecordListRequest;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReadRecentActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Current server page, starting at 1; reset to 1 by refresh or the shelf-change broadcast,
	 * raised by load-more.
	 */
	private int page=1;
	/**
	 * Number of local records whose searchType is "1"; it is added to the server's total when the
	 * count label is set.
	 */
	private int pegasusCount=0;
	private XListView readrecentList;
	private List<BookInfo> bookInfos;
	/**
	 * Local records loaded on page one; page one's new server records are appended to this list
	 * before it is shown.
	 */
	private List<BookInfo> dbBookInfos;
	private List<BookInfo> allBooks1;
	private TextView tv_counts;
	private ReadRecentAdapter mAdapter;
	private String userId;
	/**
	 * Server records from the latest response that were not already local; cleared and rebuilt on
	 * every successful response.
	 */
	private List<BookInfo> waitUpdateBooks = new ArrayList<BookInfo>();
	/**
	 * Ids of the local records, used to drop server records that would duplicate them.
	 */
	private List<String> ids=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readrecent, true);
		initView();
		initListeners();
		initData();
		// 注册广播
		BookShelfChangeRecevicer shelfChangeRecevicer = new BookShelfChangeRecevicer();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(MineFragment.BOOKSHELF_CHANGE);
		// The receiver restarts loading from page one whenever the bookshelf-change action is
		// broadcast.
		registerReceiver(shelfChangeRecevicer, filter2);
	}

	private void initView() {
		userId=getIntent().getStringExtra("userId");
		tvTitle.setText("最近阅读");
		tv_counts = (TextView) findViewById(R.id.tv_counts);
		readrecentList = (XListView) findViewById(R.id.readrecentList);
		mAdapter=new ReadRecentAdapter(ReadRecentActivity.this);	
		readrecentList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	private void initListeners() {
		// 点击Item
		readrecentList.setOnItemClickListener(this);
		readrecentList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				page=1;
				getRecordBook(page);
				// Message 0 stops the list's indicators and stamps the refresh time at once,
				// without waiting for the request to finish.
				mHandler.sendEmptyMessage(0);
			}
			
			@Override
			public void onLoadMore() {
				page+=1;
				getRecordBook(page);
			}
		});
		
	}
	private void initData() {
		getRecordBook(page);	
	}
	private void getRecordBook(final int PageIndex){
		showLoading("正在加载数据");
		// Local records are read only for the first page, so ids and pegasusCount reflect the
		// shelf as of the last page-one load.
		if(page==1){
			ids.clear();
			pegasusCount=0;
			dbBookInfos = BookShelfDao.getInstance(ReadRecentActivity.this).getAllBookRecord(userId);
			for(BookInfo bInfo:dbBookInfos){
				ids.add(bInfo.id);
				if(StringUtil.isNotBlank(bInfo.searchType)&&"1".equals(bInfo.searchType)){
					pegasusCount+=1;
				}
			}
		}
		ReadRecordListRequest readRecordListRequest=ReadRecordListRequest.getInstance();
		RequestParams params=new RequestParams();
		params.put("PageSize", 5);
		params.put("PageIndex", PageIndex);
		readRecordListRequest.get(params,new ReadRecordListRequest.ReadRecordListListener() {
			
			@Override
			public void success(int statusCode,int count,int totalPage,List<BookReadRecord> list) {
				dismissLoading();
				if (statusCode == 1 ) {					
					waitUpdateBooks.clear();
					for(BookReadRecord bookReadRecord:list){
						if(!ids.contains(bookReadRecord.novelid)){
							BookInfo bookInfo=new BookInfo();
							bookInfo.id=bookReadRecord.novelid;
							bookInfo.chapterCode=bookReadRecord.chapter_code;
							bookInfo.site=bookReadRecord.position;
							bookInfo.readtime=bookReadRecord.lastreadtime;
							bookInfo.large_cover=bookReadRecord.large_cover;
							bookInfo.title=bookReadRecord.title;
							bookInfo.author=bookReadRecord.author;
							bookInfo.chapter_total=bookReadRecord.chapter_total;
							bookInfo.chapter_count=bookReadRecord.chapter_count;
							//计算章节百分比							
							if(!StringUtil.isBlank(bookReadRecord.chapter_code)&&
									!StringUtil.isBlank(bookReadRecord.chapter_total)&&
									!"0".equals(bookReadRecord.chapter_total)){								
								// Progress is (chapter code + 1) / chapter total with one decimal:
								// code "4" of total "20" gives 5 / 20 = 0.25, formatted as
								// "25.0%"; a blank code or total, or a total of "0", gives "0.0%"
								// and avoids dividing by zero.
								int ccode = Integer.parseInt(bookInfo.getChapterCode())+1;
								float fPercent = (float) ((ccode*1.0)/Float.parseFloat(bookInfo.getChaptertotal()));
								DecimalFormat df = new DecimalFormat("#0.0");
								bookInfo.reading=df.format(fPercent * 100F) + "%";
							}else{
								bookInfo.reading="0.0%";
							}
							waitUpdateBooks.add(bookInfo);
						}
					}
					//刷新列表
					if(page==1){
						if(dbBookInfos==null && dbBookInfos.size()==0){
							mAdapter.update(waitUpdateBooks);
						}else{
							dbBookInfos.addAll(waitUpdateBooks);
							mAdapter.update(dbBookInfos);
						}
					}else{
						mAdapter.addData(waitUpdateBooks);
					}
					//保存到数据库
					if (waitUpdateBooks != null && !waitUpdateBooks.isEmpty()) {
						// Each new record is tagged with the logged-in user's id and name before
						// it is written to the local store.
						for (BookInfo bInfo : waitUpdateBooks) {
							bInfo.userId = ChatReaderApplication.userInfo.id + "";// 所属用户ID
							bInfo.userName = ChatReaderApplication.userInfo.username;// 所属用户名
							BookShelfDao.getInstance(ReadRecentActivity.this)
								.insertOrUpdateBookRecord(bInfo);
						}
					}	
					// The label adds the local searchType "1" records to the server total; a
					// server count of 12 with 3 such local records shows 15.
					count=count+pegasusCount;
					ReadRecentActivity.this.tv_counts.setText("共记录"+count+"本书");
					
					// Load-more stays enabled only while the requested page is below the server's
					// total page count.
					if (PageIndex < totalPage) {
						readrecentList.setPullLoadEnable(true);
					} else {
						readrecentList.setPullLoadEnable(false);
					}
				}else{
					// A rejected status on a later page steps page back so the next load-more
					// retries that same page.
					if (PageIndex > 1) {
						page--;
					}
				}

				readrecentList.stopLoadMore();
				readrecentList.stopRefresh();
			}
			
			@Override
			public void fail(int statusCode,String statusMsg) {
				dismissLoading();
				// When the first page fails, the list shows the local records alone and both pull
				// gestures are switched off.
				if (page == 1 ) {
					readrecentList.setPullLoadEnable(false);
					readrecentList.setPullRefreshEnable(false);
					ReadRecentActivity.this.tv_counts.setText("共记录"+(dbBookInfos != null && 
							!dbBookInfos.isEmpty() ?dbBookInfos.size()+"本书" : 0+"本书"));
					mAdapter.update(dbBookInfos);
				}else{
					if (PageIndex > 1 ) {
						page--;
					}
				}
	
				readrecentList.stopLoadMore();
				readrecentList.stopRefresh();
			}
		});
	}
	/**
	 * Stops both list indicators; only message 0 also updates the shown refresh time.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			readrecentList.stopLoadMore();
			readrecentList.stopRefresh();
			if (msg.what == 0) {				
				readrecentList.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
			}
		};
	};
	/**
	 * Starts this screen with the user id whose local reading records are read.
	 */
	public static void LauncherActivity(Context ctx,String userId){
		Intent intent=new Intent(ctx,ReadRecentActivity.class);
		intent.putExtra("userId", userId);
		ctx.startActivity(intent);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter is read at position minus one, so list positions are taken as one ahead of
		// adapter indices; records with searchType "1" open the search-result screen with their
		// read URL, others open the online reader.
		BookInfo bInfo=mAdapter.getItem(position-1);
		if(bInfo!=null){
			if(StringUtil.isNotBlank(bInfo.searchType)&&"1".equals(bInfo.searchType)){
				SearchResultActivity.LauncherActivity(ReadRecentActivity.this,"", bInfo.readUrl,bInfo.id);
			}else{
				NovelReadOnlineActivity.LauncherActivity(ReadRecentActivity.this, bInfo.getId(),0 ,bInfo,"book_detail");
			}
		}
	}
	/**
	 * 更新书架列表
	 * 
	 */
	public class BookShelfChangeRecevicer extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resetting page first makes getRecordBook reread the local records before requesting.
			page=1;
			initData();
		}
	}
}
