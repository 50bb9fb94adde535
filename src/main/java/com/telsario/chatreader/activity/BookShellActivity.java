/*
 * Shows the user's bookshelf as a pull-to-refresh grid that merges locally stored books with
 * server pages of bookmarks. initData loads the local books, requests one server page and, on
 * success, merges by id, saves the merged books locally and then replaces or appends adapter data.
 * On failure it falls back to the local books. The page field is shared by pull-down, pull-up and
 * the shelf-change broadcast, which each reset or advance it before calling initData. The right
 * title text toggles edit mode, and the edit-bar buttons act on the adapter's checked books.
 */
package com.telsario.chatreader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.MyGridViewAdapter;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.BookMarkListRequest;
import com.telsario.chatreader.widget.pullgridview.ILoadingLayout;
import com.telsario.chatreader.widget.pullgridview.PullToRefreshBase;
import com.telsario.chatreader.widget.pullgridview.PullToRefreshGridView;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class BookShellActivity extends BaseActivity implements View.OnClickListener{

	private MyGridViewAdapter mAdapter;
	private UserInfo userInfo;
	private boolean isEdit = false;
	private boolean isShare=false;
	private PullToRefreshGridView mPullRefreshListView;
	private LinearLayout  bookshell_edit_layout;
	private LinearLayout llShare,llCover;
	private TextView  tv_totop,tv_share, tv_delete,tv_exit,tvShareQQ,tvShareWebo;
	private int page = 1;
	private Context mContext;
	private Activity mActivity;
	/**
	 * These are the book ids already shown for the current load sequence. The list is cleared only
	 * when page is 1, so later pages skip books seen earlier.
	 */
	private List<String> ids = new ArrayList<String>();
	private List<BookInfo> bookInfos,list;
	private BookShelfChangeRecevicer shelfChangeRecevicer;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshell_layout, true);
		// initData reads userInfo.id and userInfo.username without a null check, so the user must
		// be set before this screen opens.
		userInfo = ChatReaderApplication.userInfo;
		mActivity = this;
		mContext = this;
		initView();
		initListeners();
		initData(page);
		initIndicator();	
		shelfChangeRecevicer = new BookShelfChangeRecevicer();
		IntentFilter filter2 = new IntentFilter();  
		filter2.addAction(MineFragment.BOOKSHELF_CHANGE);
		// This receiver is registered directly on the activity, separately from the base class
		// receivers, and is unregistered in onDestroy.
		mActivity.registerReceiver(shelfChangeRecevicer, filter2);

	}

	private void initView() {
		mPullRefreshListView  = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		tvTitle.setText("我的书架");
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("编辑");
		tvRight.setTextColor(getResources().getColor(R.color.red));
		mAdapter = new MyGridViewAdapter(mActivity,"mine");
		mPullRefreshListView.setAdapter(mAdapter );

		bookshell_edit_layout  = (LinearLayout) findViewById(R.id.bookshell_edit_layout);
		tv_totop = (TextView) findViewById(R.id.tv_totop);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_exit = (TextView) findViewById(R.id.tv_exit);

		llShare = (LinearLayout) findViewById(R.id.llShare);
		llCover = (LinearLayout) findViewById(R.id.llCover);
		tvShareQQ = (TextView) findViewById(R.id.tvShareQQ);
		tvShareWebo = (TextView) findViewById(R.id.tvShareWeibo);


	}

	private void initListeners() {
		tv_totop.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		tvShareQQ.setOnClickListener(this);
		tvShareWebo.setOnClickListener(this);
		llCover.setOnClickListener(this);
		
		// OnRefreshListener2 gives separate callbacks: pulling down reloads from page 1, and
		// pulling up loads the next page.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

				refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(ToolUtil.getCurrentTimeTransToYMDHM());
				// Resetting page to 1 makes initData clear ids and replace the adapter's data
				// instead of appending.
				page = 1;
				initData(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Incremented before the request. A non-"1" status or a failed request rolls it back.
				page ++;
				initData(page);
			}
		});
	}
	private void initIndicator()
	{
		// The flags select the header labels here and the footer labels below.
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在加载...");// 刷新时
		startLabels.setReleaseLabel("松开刷新数据");// 下来达到一定距离时，显示的提示
		// 设置上拉刷新文本
		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载.");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("松开加载数据");// 上拉达到一定距离时，显示的提示
	}

	private void initData(int PageIndex) {
		showLoading("正在加载...");
	        // This tests the field page rather than PageIndex. Every caller passes page, so the
	        // two match.
	        if(page==1){
	        	ids.clear();
	        }
	        
			// All local books for the user are reloaded on each call. The success callback then
			// adds server books to this same list.
			bookInfos =BookShelfDao.getInstance(mActivity).getAllBook(String.valueOf(userInfo.id),0);
			BookMarkListRequest  request = new BookMarkListRequest();
			RequestParams params = new RequestParams();
			// The server is asked for 10 books per page.
			params.put("PageSize", 10);
			params.put("PageIndex", PageIndex);
			params.add("UN",userInfo.username);
			request.getBookMarkList(params,
					new BookMarkListRequest.BookMarkListener()
			{
				@Override
				public void success(String statusCode, int totalPage,
						int totalCount, List<BookInfo> books) {
					dismissLoading();
					// A null book list shows the whole local shelf instead.
					if(books==null){
						mAdapter.update(BookShelfDao.getInstance(mActivity).getAllBook(String.valueOf(userInfo.id),0));
					}else{
						if(statusCode.equals("1")){	
							//刷新数据获取 判断是否与本地共有的ID，如果有ID本地移除
							list = books;
							// Local ids go into ids first, so a server book with the same id is
							// skipped. For example, local A,B and server A,C give ids A,B,C,
							// bookInfos A,B,C and shown = 2.
							for(int i=0;i<bookInfos.size();i++){
								if(!ids.contains(bookInfos.get(i).id)){
									ids.add(bookInfos.get(i).getId());
								}
							}
							int shown = bookInfos.size();
							for(int i=0;i<list.size();i++){
								if(!ids.contains(list.get(i).id)){//true 不一样 把加进去
									ids.add(list.get(i).id);
									bookInfos.add(list.get(i));	
								}
						      }
							
							// Later pages add only the server books just found; the local ones are shown already.
							if(page!=1){
								// Continuing the example on page 2, subList(2, 3) keeps only [C],
								// so only C is appended to the grid.
								bookInfos = new ArrayList<BookInfo>(bookInfos.subList(shown, bookInfos.size()));
							}
								// Every merged book is written back through the DAO. On page 1
								// this includes the local books as well as the new server ones.
								for(int i=0;i<bookInfos.size();i++){
									 BookShelfDao.getInstance(mActivity).insertOrUpdateBook(bookInfos.get(i));
								}
							
							// Page 1 replaces the grid contents; later pages append to it.
							if(PageIndex>1){
								mAdapter.addData(bookInfos);
							}else{
								mAdapter.update(bookInfos);
							}
							// On the last page, pull-up is disabled by allowing only
							// pull-from-start. On any other page both directions stay enabled.
							if(PageIndex==totalPage){
								mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}else{
								mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
						}else{
							// A non-"1" status undoes the increment made by pull-up, so the same
							// page is requested again next time.
							if(PageIndex>1) page--;
						}
						mPullRefreshListView.onRefreshComplete();
					}
				}

				@Override
				public void fail(String statusCode, String statusMsg) {
					dismissLoading();
					if(PageIndex>1) page--;
					// The failure fallback shows at most the first 6 local books. For example, 9
					// stored books display as the first 6.
					bookInfos = BookShelfDao.getInstance(mActivity).getAllBook(String.valueOf(userInfo.id),0);
					if(bookInfos.size()>6){
						mAdapter.update(bookInfos.subList(0, 6));
					}else{
						mAdapter.update(bookInfos);
					}
					mPullRefreshListView.onRefreshComplete();
				}
			});
		}
	
	@Override
	protected void onDestroy() {
		// The shelf receiver is removed before super.onDestroy unregisters the base receivers.
		unregisterReceiver(shelfChangeRecevicer);
		super.onDestroy();
	}

	public static void LauncherActivity(Context ctx){
		Intent intent = new Intent(ctx, BookShellActivity.class);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onRight()
	{
		changeText();
	}

	private void changeText() {
		// The mode is decided by the current right text. Leaving edit mode also clears every
		// checked book.
		if(tvRight.getText().equals("编辑")){
			bookshell_edit_layout.setVisibility(View.VISIBLE);
			tvRight.setText("完成");
			isEdit = true;
		}else{
			bookshell_edit_layout.setVisibility(View.GONE);
			tvRight.setText("编辑");
			mAdapter.setAllUnCheck();
			isEdit = false;
		}
		mAdapter.setIsEdit(isEdit);	

	}




	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.tv_totop:
			// A missing user is passed on as an empty id string.
			bookToTop(userInfo!=null?String.valueOf(userInfo.id):"");
			break;
		case R.id.tv_delete:
			delete(userInfo!=null?userInfo.id+"":"");
			break;
		case R.id.tv_share:
			// Exactly one checked book toggles the share panel and its cover. More than one shows
			// a warning. With none checked, an empty shelf gets the "shelf is empty" toast,
			// otherwise a "pick one book" toast.
			if(mAdapter.getIds().size() > 1){
				ToolUtil.Toast(mActivity, "一次只能分享一本书，请重新选择！");
			}else if(mAdapter.getIds().size() == 1){
				if(!isShare){
				    llShare.setVisibility(View.VISIBLE);
				    llCover.setVisibility(View.VISIBLE);
				}else{
				    llShare.setVisibility(View.GONE);
				    llCover.setVisibility(View.GONE);
                }
			    isShare = !isShare ? true : false;
			}
			else if(mAdapter.getCount() == 0)
			     ToolUtil.Toast(mContext, "书架为空，赶紧去收藏吧！");
			else if(mAdapter.getIds().size() == 0){
				ToolUtil.Toast(mContext, "请选择一本书分享！");
			}
			break;
		case R.id.tv_exit:
			changeText();
			break;
		case R.id.tvShareQQ:
			// The adapter decides which book is shared. The check only skips the call when the
			// grid is empty.
			if(mAdapter.getCount() > 0){
				mAdapter.shareByQQ();
			}
			break;
		case R.id.tvShareWeibo:
			if(mAdapter.getCount() > 0){
				mAdapter.shareByWeiBo();
			}
			break;
		case R.id.llCover:
			// Tapping the cover hides the panel and resets isShare, so the next share tap opens it
			// again.
			llShare.setVisibility(View.GONE);
		    llCover.setVisibility(View.GONE);
		    isShare = false;
			break;
		}

	}

    public void bookToTop(String userId) {
    	mAdapter.bookToTop(userId);
	}
    public void delete(String usrId) {
    	mAdapter.delete(usrId);	       
	}
    
	public void insertToBookShelf(BookInfo b){
		mAdapter.insertBookToShelf(b);
	}
 
    public class BookShelfChangeRecevicer extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		    // A shelf change elsewhere triggers a full reload from page 1.
		    page = 1;
		    initData(page);
		}
	}
}
