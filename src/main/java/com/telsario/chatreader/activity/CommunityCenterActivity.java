/*
 * Shows an author's community page: a header with the author's profile and a follow button, a
 * pager of up to five of the author's books, and a pull-to-refresh comment list for whichever book
 * the pager shows. Loading starts in load(), reached through the LoadingErrorUtils callbacks. It
 * requests author info and the book list. The book list callback builds the pager pages, then
 * fills each page's latest chapters and read record and fetches comments for the first book. Each
 * book's comment list and page index live on its BookInfo in community.bookList, addressed by
 * currentBookPage, which the pager listener, handler, send button and reward tool all read.
 * Broadcasts keep comment counts and follow status in step with other screens.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.CommentPicAdapter;
import com.telsario.chatreader.adapter.MyPagerAdapter;
import com.telsario.chatreader.bean.AuthorInfo;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.BookReadRecord;
import com.telsario.chatreader.bean.Comment;
import com.telsario.chatreader.bean.Community;
import com.telsario.chatreader.bean.RewardPropsData;
import com.telsario.chatreader.bean.TChapterListData;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.AttentionOrCancelRequest;
import com.telsario.chatreader.http.request.AuthorInfoRequest;
import com.telsario.chatreader.http.request.ChangeMessageRequest;
import com.telsario.chatreader.http.request.ChapterListRequest;
import com.telsario.chatreader.http.request.CommentListRequest;
import com.telsario.chatreader.http.request.CommentRequest;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.NovelListRequest;
import com.telsario.chatreader.http.request.ReadRecordListRequest;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.chatreader.utils.LoadingErrorUtils;
import com.telsario.chatreader.utils.RewardTool;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.ComposerLayout;
import com.telsario.pzlibrary.widget.MyViewPager;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区
 */
public class CommunityCenterActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvTitle;
	private XListView lvComment;
	private List<View> bookViewList;
	private ImageView ivHead;
	private TextView tvUsetCommentCount;
	private EditText editComment;
	private TextView tvSendComment;
	private MyViewPager myViewPager;
	private LinearLayout llPage;
	private CommentPicAdapter commentAdapter;
	private TextView tvCommentOrder;
	/**
	 * Preference key for the first-visit overlay. It defaults to true, so the overlay shows until
	 * the user taps it once, which stores false.
	 */
	private final String FIRST_COMMENT="first_comment";
	private Context mContext;
	/**
	 * Shared index into community.bookList and bookViewList for the page on screen. Comment
	 * loading, the handler and the reward book id all follow it.
	 */
	private int currentBookPage=0;//当前书
	/**
	 * Book to put first in the pager; it is also sent back as bookId when the first book's comment
	 * count changed by onDestroy.
	 */
	private String  novelId=null;
	private String authorId=null;
	/**
	 * Comment count of the first book when the list loaded, or -1 until parsed; onDestroy compares
	 * the final count against it.
	 */
	private int commentCount=-1;
	/**
	 * Set when a pager item opens a book, so onResume can refresh that page's read record once the
	 * user returns; cleared after use.
	 */
	private String readBookId=null;
	private ImageView ivReward,ivReward1;
	private ComposerLayout clayout;
	private ImageView ivRewardFinish;
	private RewardTool rewardTool;
	private Long rewardTime=20000L,rewardTime1=7000L;
	private LinearLayout llCover11;
	private TextView tvRewardAdded;
	private CommentReceive commentReceiver;
	private AuthorInfo authorInfo;
	private Animation mShowAction=null;
	private View header;
	/**
	 * From the intent's "flag" extra; makes the first successful comment load scroll to the
	 * comment rows, then is reset.
	 */
	private boolean showComment;
	private int fouseNum=0;
	private BookShelfDao bookShelfDao;
	private Community community;
	/**
	 * Sized for the five books at most that the pager holds and the two newest chapters fetched
	 * for each.
	 */
	private TChapterListData[][] charaterArr;
	private TextView tvAttention;
	private int[] imgresList;
	private List<RewardPropsData> prosList;
	/**
	 * Opens the reader at a given chapter code. A blank code starts at chapter 0; a non-numeric
	 * code makes Integer.parseInt throw NumberFormatException.
	 */
	class ChapterOnClick implements View.OnClickListener{
		private BookInfo book;
		private String code;
		public ChapterOnClick(BookInfo book,String code){
			this.code=code;
			this.book=book;
		}
		@Override
		public void onClick(View v) {
			if(book!=null){
				int capterCode=0;
				if(StringUtil.isNotBlank(code))
					capterCode=Integer.parseInt(code);
				NovelReadOnlineActivity.LauncherActivity(mContext,book.id,capterCode,book,"chapter");
			}
		}
		
	}
	/**
	 * Routes clicks on a pager page by view id: the cover opens book details, the latest-chapter
	 * row opens the reader at lastchaptercode, and the read-record row opens the reader from
	 * chapter 0.
	 */
	class BookItemOnClick implements View.OnClickListener{
		public BookInfo book;
		public BookItemOnClick(BookInfo book){
			this.book=book;
		}
		@Override
		public void onClick(View v) {
			if(book!=null){
				// Recorded for every click, before the switch, so onResume reloads the read record
				// after any of these screens closes.
				readBookId=book.id;
				switch (v.getId()) {
				case R.id.ivBookCover:
					BookDetailActivity.LauncherActivity(mContext, book.id);
					break;
				case R.id.tvChapterName1:
				case R.id.tvUpdateTime1:
					int capterCode=0;
					if(StringUtil.isNotBlank(book.lastchaptercode))
						capterCode=Integer.parseInt(book.lastchaptercode);
					NovelReadOnlineActivity.LauncherActivity(mContext,book.id,capterCode,book,"chapter");
					break;
				case R.id.tvReadedBook:
					NovelReadOnlineActivity.LauncherActivity(mContext, book.id,0, book,"book_detail");
					break;

				default:
					break;
				}
			}
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_center_layout,false);
		tvTitle=(TextView) findViewById(R.id.tvTitle1);
		tvTitle.setText("社区");
		findViewById(R.id.ivBack1).setOnClickListener(this);
		findViewById(R.id.ivRight1).setOnClickListener(this);
		// Listens for comment edits and follow changes made elsewhere; onDestroy unregisters it.
		commentReceiver=new CommentReceive();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("comment_change");
		intentFilter.addAction("attention_broadcast");
		registerReceiver(commentReceiver, intentFilter);
		// mContext must be set before initView and load, because click handlers and shelf lookups
		// use it.
		novelId=getIntent().getStringExtra("novelId");
		authorId=getIntent().getStringExtra("authorId");
		community=new Community();
		mContext=this;
		showComment=getIntent().getBooleanExtra("flag", false);
		initView();
		// Position 2 is the first comment row, past the list's two header rows (item clicks
		// subtract 2 for the same reason). getComments repeats this after data arrives.
		if(showComment){
			lvComment.setSelection(2);
		}
		rewardTool=new RewardTool(this);
		rewardTool.setRewardListener(new RewardTool.RewardBookListener() {
			@Override
			public void reward(int resutlCode) {
				// Result code 1 reloads the first comment page of the current book, so a reward
				// shows up in the list.
				if(resutlCode==1){
					getComments(currentBookPage, 1);
					
				}
			}
		});
		// Missing key counts as true, so a new install sees the overlay.
		if(PreferenceUtil.getBoolean(mContext,FIRST_COMMENT, true)){
			findViewById(R.id.firstView).setVisibility(View.VISIBLE);
			findViewById(R.id.firstView).setOnClickListener(this);
		}
		setmListener(new MNetworkChangeListener());
		loadingError();
	}
	
	/**
	 * Both the retry and success callbacks run the same full load.
	 */
	private  void loadingError(){
		LoadingErrorUtils.loadingError(this, (LinearLayout) findViewById(R.id.loadingError), (Button) findViewById(R.id.btnLoading), new LoadingErrorUtils.LoadingErrorListener() {
			
			@Override
			public void loadingSuccess() {
				load();
			}
			
			@Override
			public void loading() {
				load();
			}
		});
    }
	/**
	 * Needs initView first, because rewardTool.initView takes views found there. The loading
	 * indicator is dismissed later by the book-list or comment callbacks.
	 */
	private void load(){
		showLoading("获取数据中");
		getAuthorInfo();
		getBookList();
		rewardTool.initView(ivReward, ivReward1, llCover11, clayout, ivRewardFinish, tvRewardAdded);
		rewardTool.showReward();
	}
	
	/**
	 * Assumes the book opened from a pager item was on the current page, since it writes to
	 * bookViewList at currentBookPage. It reads the local shelf record for the signed-in user;
	 * with no chapter title the old text stays.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (readBookId !=null) {
			View child=bookViewList.get(currentBookPage);
			BookInfo bookinfo=BookShelfDao.getInstance(mContext).getBookRecordByBid(ChatReaderApplication.userInfo.id+"", readBookId);
			if(bookinfo != null && StringUtil.isNotBlank(bookinfo.chapterTitle)) {
				((TextView)child.findViewById(R.id.tvReadedBook)).setText(bookinfo.chapterTitle);
				((TextView)child.findViewById(R.id.tvReadedBook)).setOnClickListener(new BookItemOnClick(bookinfo));
			}
			// Cleared so later resumes without a book click do no lookup.
			readBookId= null;
		}
	}
	private void initView(){
		llCover11=(LinearLayout) findViewById(R.id.llCover1);
		ivReward=(ImageView) findViewById(R.id.ivReward);
		ivReward1=(ImageView) findViewById(R.id.ivReward1);
		ivReward1.setEnabled(false);
		clayout=(ComposerLayout) findViewById(R.id.clRewaed);
		ivRewardFinish=(ImageView) findViewById(R.id.ivRewardFinish);
		tvRewardAdded=(TextView) findViewById(R.id.tvRewardValue);
		// The header holds author info, the pager and the comment count. It is added with
		// addHeaderView before setAdapter, which older ListView versions require.
		header=LayoutInflater.from(this).inflate(R.layout.community_header,null);
		tvAttention = (TextView) header.findViewById(R.id.tvAttention);
		// Tag 1 means the user is not following: the button shows "关注" and a click calls Add. Tag
		// 0 means following: a click calls Cancel. The tag is 0 until author info arrives, and a
		// click does nothing until then.
		tvAttention.setTag(0);
		tvAttention.setOnClickListener(this);
		lvComment=(XListView) findViewById(R.id.lvComment);
		tvUsetCommentCount=(TextView) header.findViewById(R.id.tvUserCommentCount);
		ivHead=(ImageView) header.findViewById(R.id.ivCover);
		ivHead.setOnClickListener(this);
		myViewPager=(MyViewPager) header.findViewById(R.id.viewPager);
		llPage=(LinearLayout) header.findViewById(R.id.llPage);
		tvCommentOrder=(TextView) header.findViewById(R.id.tvOrder);
		tvCommentOrder.setOnClickListener(this);
		editComment=(EditText) findViewById(R.id.editComment);
		tvSendComment=(TextView) findViewById(R.id.tvSendComment);
		tvSendComment.setOnClickListener(this);
		lvComment.addHeaderView(header);
		commentAdapter=new CommentPicAdapter(this);
		commentAdapter.setAuthorId(authorId);
		lvComment.setAdapter(commentAdapter);
		lvComment.setDividerHeight(0);
		// Load-more stays off until getComments learns there are more pages.
		lvComment.setPullLoadEnable(false);
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts the two header rows: a tap at position 2 opens comment 0. The index is
				// passed on so the edit broadcast can find the same row.
				CommentDetailActivity.launchActivity(CommunityCenterActivity.this, commentAdapter.getItem(position-2), position-2);
			}
		});
		lvComment.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Retries only the requests whose results are still missing, then reloads page 1
				// of the current book's comments.
				if(authorInfo==null)
					getAuthorInfo();
				if(bookViewList==null)
					getBookList();
				getComments(currentBookPage, 1);
			}
			
			@Override
			public void onLoadMore() {
				// Advances the page index before the request; getComments steps it back if the
				// page comes back empty.
				community.bookList.get(currentBookPage).commentPageIndex++;
				getComments(currentBookPage,community.bookList.get(currentBookPage).commentPageIndex);
			}
		});
	}
	/**
	 * Only the three-argument success carries the author. On failure authorInfo stays null, so a
	 * refresh retries it and the follow button ignores clicks.
	 */
	private void getAuthorInfo(){
		AuthorInfoRequest request = new AuthorInfoRequest();
		request.getAuthorInfo(authorId, new DataLoadedListener() {

			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {

			}

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				authorInfo=(AuthorInfo) datas;
				initAuthor(authorInfo);
			}

			@Override
			public void onFailure(String code, String codemessge) {

			}
		});
	}
	/**
	 * A follower_status of "none" means not following, so the button offers "关注" with tag 1; any
	 * other value offers "取消关注" with tag 0.
	 */
	private void initAuthor(AuthorInfo author){
		if(author!=null){
			ImageTools.setHeadImage(ivHead, author.icon);
			tvTitle.setText(author.nickname+"的社区");
			((TextView)header.findViewById(R.id.tvName)).setText(StringUtil.isEmpty(author.nickname)?author.username:author.nickname);
			((TextView)header.findViewById(R.id.tvFansCount)).setText("粉丝："+author.fans_count);
			((TextView)header.findViewById(R.id.tvCommentCount)).setText("评论："+author.comment_count);
			if("none".equals(author.follower_status)){
				((TextView)header.findViewById(R.id.tvAttention)).setText("关注");
				tvAttention.setBackgroundResource(R.drawable.red_round_bg_normal);
				tvAttention.setTag(1);
			}else{
				((TextView)header.findViewById(R.id.tvAttention)).setText("取消关注");
				tvAttention.setBackgroundResource(R.drawable.gray_round_bg_normal);
				tvAttention.setTag(0);
			}
		}
	}
	/**
	 * Requests up to 100 of the author's books. The paged callback with code "1" builds the pager;
	 * the other callbacks only show the raw list or stop loading.
	 */
	private void getBookList(){
		NovelListRequest request=new NovelListRequest();
		RequestParams params=new RequestParams();
		params.put("AuthorId", authorId);
		params.put("PageSize", 100);//最多100本
		params.put("PageIndex", 1);
		request.getNovels(params, new DataLoadedListener() {
			
			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
				if("1".equals(code)){
					if(datas!=null){
						List<BookInfo> list=(List<BookInfo>) datas;
						if(list!=null && list.size()>0){
							// Puts the requested book first, then adds up to four others in server
							// order, five at most. Example: seven books with novelId at index 3
							// gives [b3, b0, b1, b2, b4].
							int index=0;
							if(novelId!=null)
								index=getIndex(list, novelId);
							community.bookList=new ArrayList<BookInfo>();
							community.bookList.add(list.get(index));
							list.remove(index);
							int i=0;
							if(list.size()<4)
								community.bookList.addAll(list);
							else
								for (i = 0; i < 4; i++) {
									community.bookList.add(list.get(i));
								}
							// Baseline for onDestroy, taken from the book now at the front.
							if(!StringUtil.isEmpty(community.bookList.get(0).comment_count))
								commentCount=Integer.parseInt(community.bookList.get(0).comment_count);
							// Pages must exist before the chapter and read-record calls below,
							// which look them up by index.
							initViewPager(community.bookList);
							myViewPager.setCurrentItem(0);
							currentBookPage=0;
							rewardTool.setBookId(community.bookList.get(currentBookPage).id);
							initComment(currentBookPage);
							lvComment.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
							charaterArr=new TChapterListData[5][2];
							// One chapter request and one read-record lookup per page; each
							// callback writes only into the page at its index.
							for (i = 0; i < community.bookList.size(); i++) {
								getChaterInfo(i,community.bookList.get(i));
								getReadRecord(i,community.bookList.get(i));
							}
						}else{
							dismissLoading();
						}
						
					}
				}else{
					dismissLoading();
				}
			}
			
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				if("1".equals(code)&&datas!=null){
					 community.bookList=(List<BookInfo>) datas;
					 initViewPager(community.bookList);
				}
				dismissLoading();
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
				dismissLoading();
			}
		});
	}
	/**
	 * Asks for the two newest chapters (descending, page size 2). The first fills the upper row
	 * and the second the lower row, each clickable to open that chapter.
	 */
	private void getChaterInfo(final int index,final BookInfo book){
		RequestParams params =new RequestParams();
		params.put("NovelId", book.getId());
		params.put("Sort", "desc");
		params.put("PageSize", 2);
		params.put("PageIndex", 1);
		ChapterListRequest request=new ChapterListRequest();
		request.get(HttpComm.CHAPTER_LIST_URL,params, new ChapterListRequest.ChapterListListener() {
			
			@Override
			public void success(int statusCode, List<TChapterListData> list, int totalPage) {
				if(list!=null&&list.size()>0){
					View bookView=bookViewList.get(index);
					if(list.get(0)!=null){
						((TextView)bookView.findViewById(R.id.tvChapterName1)).setOnClickListener(new ChapterOnClick(book, list.get(0).chapter_code));
						((TextView)bookView.findViewById(R.id.tvUpdateTime1)).setOnClickListener(new ChapterOnClick(book, list.get(0).chapter_code));
						((TextView)bookView.findViewById(R.id.tvChapterName1)).setText(""+list.get(0).chapter_name);
						((TextView)bookView.findViewById(R.id.tvUpdateTime1)).setText(list.get(0).addtime);
					}
					if(list.size()>1&&list.get(1)!=null){
						((TextView)bookView.findViewById(R.id.tvChapterName2)).setOnClickListener(new ChapterOnClick(book, list.get(1).chapter_code));
						((TextView)bookView.findViewById(R.id.tvUpdateTime2)).setOnClickListener(new ChapterOnClick(book, list.get(1).chapter_code));
						((TextView)bookView.findViewById(R.id.tvChapterName2)).setText(""+list.get(1).chapter_name);
						((TextView)bookView.findViewById(R.id.tvUpdateTime2)).setText(list.get(1).addtime);
					}
				}
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				
			}
		});
	}
	/**
	 * Prefers the local shelf record. Otherwise it asks the server for one read record and shows
	 * "暂无" with no click action when there is none or the request fails.
	 */
	private void getReadRecord(final int index,final BookInfo book){
		final View bookView=bookViewList.get(index);
		BookInfo bookinfo=BookShelfDao.getInstance(mContext).getBookRecordByBid(ChatReaderApplication.userInfo.id+"", book.id);
		if(bookinfo != null && StringUtil.isNotBlank(bookinfo.chapterTitle)) {
			((TextView)bookView.findViewById(R.id.tvReadedBook)).setText(bookinfo.chapterTitle);
			((TextView)bookView.findViewById(R.id.tvReadedBook)).setOnClickListener(new BookItemOnClick(bookinfo));
		} else {
			ReadRecordListRequest request=new ReadRecordListRequest();
			request.list(book.id, 1, 1, new ReadRecordListRequest.ReadRecordListListener() {
				
				@Override
				public void success(int statusCode, int totalCount, int totalPage, List<BookReadRecord> list) {
					if(list!=null&&list.size()>0){
						BookReadRecord bookRecord=list.get(0);
						((TextView)bookView.findViewById(R.id.tvReadedBook)).setText(bookRecord.chapter_name);
						((TextView)bookView.findViewById(R.id.tvReadedBook)).setOnClickListener(new BookItemOnClick(book));
					}else{
						((TextView)bookView.findViewById(R.id.tvReadedBook)).setText("暂无");
						((TextView)bookView.findViewById(R.id.tvReadedBook)).setOnClickListener(null);
					}
				}
				
				@Override
				public void fail(int statusCode, String statusMsg) {
					((TextView)bookView.findViewById(R.id.tvReadedBook)).setText("暂无");
					((TextView)bookView.findViewById(R.id.tvReadedBook)).setOnClickListener(null);
				}
			});
		}
	}
	/**
	 * The first visit to a book (no list and page index 0) sets index 1 and fetches. Later visits
	 * redraw the cached list through mHandler without a request.
	 */
	private void initComment(int bookIndex){
		tvUsetCommentCount.setText("书友互动("+community.bookList.get(bookIndex).getCommentCount()+")");
		if(community.bookList.get(bookIndex).commentList==null&&community.bookList.get(bookIndex).commentPageIndex==0){
			community.bookList.get(bookIndex).commentPageIndex=1;
			getComments(bookIndex, 1);
		}else{
			// The handler ignores the message value and reads currentBookPage itself.
			mHandler.sendEmptyMessage(currentBookPage);
		}
	}
	/**
	 * Builds one pager page per book; its chapter and read-record rows are filled later by index.
	 */
	private View getView(BookInfo book){
		View v=LayoutInflater.from(this).inflate(R.layout.community_book_item, null);
		ImageView img=(ImageView) v.findViewById(R.id.ivBookCover);
		img.setOnClickListener(new BookItemOnClick(book));
		ImageLoader.getInstance().displayImage(book.getLargeCover(), img);
		((TextView) v.findViewById(R.id.tvName)).setText(book.getTitle());
		
		return v;
	}
	/**
	 * Rebuilds every page view and the dot indicators. Dots appear only with two or more books,
	 * and llPage's tag holds the lit dot so the next selection can turn it off.
	 */
	private void initViewPager(List<BookInfo> bookList){
		if(bookList!=null){
			 bookViewList=new ArrayList<View>();
			for (int i = 0; i < bookList.size(); i++) {
				bookViewList.add(getView(bookList.get(i)));
				
			}
			llPage.removeAllViews();
			if(bookList.size()>1){
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin=ToolUtil.dpToPx(this, 5);
				for (int i = 0; i < bookList.size(); i++) {
					//创建底部点
					ImageView pageIcon = new ImageView(this);
					// Dot ids run 0..n-1, matching pager positions.
					pageIcon.setId(i);
					pageIcon.setImageResource(R.drawable.round_point_off);
					llPage.addView(pageIcon,lp);
					
				}
				
				if(bookList.size()>0){
					ImageView img=(ImageView) llPage.getChildAt(0);
					img.setImageResource(R.drawable.round_point_on);
					llPage.setTag(img);
				}
			}
			
			MyPagerAdapter pageAdapter=new MyPagerAdapter(bookViewList);
			myViewPager.setAdapter(pageAdapter);
			myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageSelected(int position) {
					// Switching pages moves the lit dot, then shows the new book's comments and
					// points rewards at that book.
					ImageView ppage = (ImageView) llPage.getTag();
					if(ppage != null){
						ppage.setImageResource(R.drawable.round_point_off);
					}
					ImageView cpage = (ImageView) llPage.getChildAt(position);
					cpage.setImageResource(R.drawable.round_point_on);
					llPage.setTag(cpage);
					currentBookPage=position;
					initComment(currentBookPage);
					rewardTool.setBookId(community.bookList.get(currentBookPage).id);
				}
			});
			// Restores the page held in currentBookPage after the adapter is replaced.
			myViewPager.setCurrentItem(currentBookPage);
		}else{
			bookViewList.clear();
			llPage.removeAllViews();
		}
	}

	/**
	 * Redraws the current book's cached comments. Load-more is disabled when there is no list or
	 * the page index has reached commentPageCount.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			BookInfo book=community.bookList.get(currentBookPage);
			commentAdapter.setData(book.commentList);
			if(book.commentList==null||book.commentPageIndex>=book.commentPageCount ){
				lvComment.setPullLoadEnable(false);
			}else{
				lvComment.setPullLoadEnable(true);
			}
		}
		
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivCover:
			if(!StringUtil.isBlank(authorId))
				WriterDetailActivity.LauncherActivity(CommunityCenterActivity.this, authorId);
			break;
		case R.id.tvSendComment:
			// Sending does nothing until a book list exists, because the comment attaches to the
			// current book.
			if(community.bookList==null || community.bookList.size()==0)
				return ;
			if(StringUtil.isBlank(editComment.getText().toString())){
				ToolUtil.Toast(this, "评论不能为空!");
				return ;
			}
			comment(currentBookPage,editComment.getText().toString());
			// Blocks repeat sends; every comment() callback re-enables it.
			tvSendComment.setClickable(false);
			break;
		case R.id.ivBack1:
			finish();
			break;
		case R.id.ivRight1:
			RewardListActivity.LaunchActivityByAuthor(mContext, authorId);
			break;
		case R.id.firstView:
			// Stored before the dialog opens, so the overlay and prompt appear only once.
			PreferenceUtil.putBoolean(mContext,FIRST_COMMENT, false);
			//弹出
			showlnDialog();
			findViewById(R.id.firstView).setVisibility(View.GONE);
			break;
		case R.id.tvAttention:
			// Ignores taps until author info has set the tag to match the real follow state.
			if(authorInfo==null)
				break;
			int type=(Integer) tvAttention.getTag();
			attention(type);
			break;
		default:
			break;
		}
	}
	/**
	 * Posts to the book at index. On success it hides the keyboard, clears the box, raises the
	 * stored count and reloads the first comment page.
	 */
	private void comment(final int index,String comment){
		CommentRequest cRquest=new CommentRequest(new DataLoadedListener() {
			
			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
			
				tvSendComment.setClickable(true);
			}
			
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				editComment.setText("");
				// comment_count is kept as a string: "12" becomes "13". The header is updated only
				// if that book is still on screen.
				if(!StringUtil.isEmpty(community.bookList.get(index).comment_count)){
		    		int count=Integer.parseInt(community.bookList.get(index).comment_count);
		    		count++;
		    		community.bookList.get(index).comment_count=(count+"");
		    		if(index==currentBookPage)
		    			tvUsetCommentCount.setText("书友互动（"+community.bookList.get(index).getCommentCount()+"）");
		    	}
				community.bookList.get(index).commentPageIndex=1;
				getComments(currentBookPage,community.bookList.get(index).commentPageIndex);
				tvSendComment.setClickable(true);
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
				ToolUtil.Toast(getApplicationContext(), codemessge);
				tvSendComment.setClickable(true);
			}
		});
		cRquest.comments(community.bookList.get(index).getId(), comment);
	}
	/**
	 * Falls back to 0 for a null list or an unknown id, so the pager then starts with the first
	 * book returned.
	 */
	private int getIndex(List<BookInfo> list,String id){
		if(list!=null){
			int i=0;
			for (i = 0; i < list.size(); i++) {
				if(list.get(i).getId().equals(id)){
					return i;
				}
			}
			return 0;
		}
		return 0;
	}
	public static void luanchActivity(Context ctx,String authorId,String id){
		Intent intent=new Intent(ctx, CommunityCenterActivity.class);
		intent.putExtra("authorId", authorId);
		intent.putExtra("novelId", id);
		ctx.startActivity(intent);
	}
	/**
	 * Passing true as flag makes the page scroll to the comment rows after the first load.
	 */
	public static void luanchActivity(Context ctx,String authorId,String id,boolean flag){
		Intent intent=new Intent(ctx, CommunityCenterActivity.class);
		intent.putExtra("authorId", authorId);
		intent.putExtra("novelId", id);
		intent.putExtra("flag", flag);
		ctx.startActivity(intent);
	}
	/**
	 * Fetches 20 comments per page. Page 1 replaces the list and later pages append. An empty page
	 * steps the index back: load-more from page 2 moves it to 3, then back to 2.
	 */
	private void getComments(final int bookIndex,final int page){
	    if(community.bookList!=null){
	    	CommentListRequest clistRquest=new CommentListRequest();
	    	clistRquest.getCommentData(page, community.bookList.get(bookIndex).getId(), 20, new DataLoadedListener() {
	    		
	    		@Override
	    		public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
	    			List<Comment> list=(List<Comment>) datas;
	    			if(list!=null && list.size()>0){
	    				if(page>1){
	    					community.bookList.get(bookIndex).commentList.addAll(list);
	    					community.bookList.get(bookIndex).commentPageIndex=page;
	    				}else{
	    					community.bookList.get(bookIndex).commentList=list;
	    					community.bookList.get(bookIndex).commentPageIndex=1;
	    				}
	    			}else{
	    				// An empty first page drops the index to 0 with the list still null, so
	    				// initComment treats the book as unvisited and fetches again.
	    				community.bookList.get(bookIndex).commentPageIndex--;
	    			}
	    			commentAdapter.setData(community.bookList.get(bookIndex).commentList);
	    			// Load-more stays on while pages remain: index 1 with 3 total pages enables
	    			// it.
	    			if(community.bookList.get(bookIndex).commentPageIndex<totalPage)
	    				lvComment.setPullLoadEnable(true);
	    			else
	    				lvComment.setPullLoadEnable(false);
	    			lvComment.stopLoadMore();
	    			lvComment.stopRefresh();
	    			dismissLoading();
	    			// One-time jump to the first comment row for launches made with flag true.
	    			if(showComment){
	    				lvComment.setFocusable(true);
	    			
	    				lvComment.requestFocus();
	    				lvComment.setSelection(2);
	    				showComment=false;//只执行一次
	    			}
	    		}
	    		
	    		@Override
	    		public void onSuccess(String code, String codemessge, Object datas) {
	    			dismissLoading();
	    			
	    		}
	    		
	    		@Override
	    		public void onFailure(String code, String codemessge) {
	    			lvComment.stopLoadMore();
	    			lvComment.stopRefresh();
	    			dismissLoading();
	    			// Keeps whatever was already cached for the book on screen after a failed
	    			// request.
	    			commentAdapter.setData(community.bookList.get(bookIndex).commentList);
	    		}
	    	});
	    }
	}
	/**
	 * Type 0 posts to the cancel URL and any other value to the add URL, sending the author id and
	 * the current username.
	 */
	private void attention(final int type){
		AttentionOrCancelRequest re = new AttentionOrCancelRequest();
		RequestParams params = new RequestParams();
		params.put("followerid", authorId);
		params.put("UN",ChatReaderApplication.userInfo.username);
		String url=HttpComm.ADDFOLLOWER_URL;
		if(type==0){
			url=HttpComm.CANCELFOLLOWER_URL;
		}
		re.post(url, params, new AttentionOrCancelRequest.AttentionOrCancelListener() {
			@Override
			public void success(int statusCode, String statusMsg) {
				// Status 1 flips the button text, colour and tag and moves the fan count by one;
				// any other status shows the server message.
				if(type==0){
					if(statusCode==1){
						((TextView)findViewById(R.id.tvAttention)).setText("关注");
						tvAttention.setBackgroundResource(R.drawable.red_round_bg_normal);
						tvAttention.setTag(1);
						authorInfo.fans_count=authorInfo.fans_count-1;
						((TextView)header.findViewById(R.id.tvFansCount)).setText("粉丝："+authorInfo.fans_count);
					}else{
						ToolUtil.Toast(mContext, "取消关注失败,"+statusMsg);
					}
				}else{
					if(statusCode==1){
						((TextView)findViewById(R.id.tvAttention)).setText("取消关注");
						tvAttention.setBackgroundResource(R.drawable.gray_round_bg_normal);
						tvAttention.setTag(0);
						authorInfo.fans_count=authorInfo.fans_count+1;
						((TextView)header.findViewById(R.id.tvFansCount)).setText("粉丝："+authorInfo.fans_count);
					}else{
						ToolUtil.Toast(mContext, "关注失败,"+statusMsg);
					}
				}
				// Sent after every server reply, whatever the status, so the profile screen
				// reloads its info.
				MineFragment.sendMineInfoChangeReciver(CommunityCenterActivity.this);
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				
			}
		});
	}
	/**
	 * Applies edits made on other screens. Like and reply counts are written into the comment at
	 * the broadcast position, and a follow change is applied only when it is for this author and
	 * author info has loaded.
	 */
	private class CommentReceive extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if("comment_change".equals(intent.getAction())){
				int favNum=intent.getIntExtra("FavNum", 0);
				int commentNum=intent.getIntExtra("CommentNum", 0);
				int commentPositon=intent.getIntExtra("CommentPosition", -1);
				String goodStatus=intent.getStringExtra("GoodStatus");
				List<Comment> list=commentAdapter.getData();
				// Positions outside the adapter's current list are ignored.
				if(list!=null&&commentPositon>=0&&commentPositon<list.size()){
					list.get(commentPositon).setGood_count(favNum);
					list.get(commentPositon).setReply_count(commentNum);
					list.get(commentPositon).setGood_status(goodStatus);
					commentAdapter.setData(list);
				}
			}else if("attention_broadcast".equals(intent.getAction())){
				if(authorId.equals(intent.getStringExtra("userId"))&&authorInfo!=null){
					authorInfo.follower_status=intent.getStringExtra("status");
					if("none".equals(authorInfo.follower_status)){
						((TextView)header.findViewById(R.id.tvAttention)).setText("关注");
						tvAttention.setBackgroundResource(R.drawable.red_round_bg_normal);
						tvAttention.setTag(1);
					}else{
						((TextView)header.findViewById(R.id.tvAttention)).setText("取消关注");
						tvAttention.setBackgroundResource(R.drawable.gray_round_bg_normal);
						tvAttention.setTag(0);
					}
				}
				
			}
		}
		
	}
	/**
	 * Prompts for a nickname only when the nickname is blank or is part of the username. The
	 * username is shown as the hint, and a successful change broadcasts an info update.
	 */
	private void showlnDialog() {
		final UserInfo userInfo = ChatReaderApplication.userInfo;
		if(StringUtil.isNotBlank(userInfo.nickname) && !userInfo.username.contains(userInfo.nickname)){
			return ;
		}
		final View view = getLayoutInflater().inflate(R.layout.hint_dialog_layout, null);
		((Button) view.findViewById(R.id.btOK)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dialog is assigned before show(), so it is set whenever this button can be
				// tapped.
				dialog.dismiss();
				showLoading("修改昵称中...");
				ChangeMessageRequest messageRequest = ChangeMessageRequest.getInstance();
				RequestParams params = new RequestParams();
				params.add("NickName",((EditText) view.findViewById(R.id.tvHintMessage)).getText().toString());
				params.add("UN",userInfo != null?userInfo.username:"");
				messageRequest.post(HttpComm.CHANGE_NICKNAME_URL, params, new ChangeMessageRequest.ChangeMessageListener() {

					@Override
					public void success(int statusCode, String statusMsg) {
						sendChangeInfoChangeBroad();
						dismissLoading();
					}

					@Override
					public void fail(int statusCode, String statusMsg) {
						dismissLoading();
					}
				});
			}
		});
		
		((Button) view.findViewById(R.id.btCancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
		((TextView) view.findViewById(R.id.hint)).setText("为方便书友们认识你请修改昵称");
		((EditText) view.findViewById(R.id.tvHintMessage)).setHint(userInfo.username);
		dialog = new Dialog(CommunityCenterActivity.this,R.style.MyDialog);
		dialog.setContentView(view);
		dialog.show();
	}
	/**
	 * Tells the profile screen to reload user info after a nickname change.
	 */
	public void sendChangeInfoChangeBroad(){
		Intent intent = new Intent();
		intent.setAction(MineFragment.INFOCHANGE_ACTION);
		sendBroadcast(intent);
	}
	/**
	 * If the first book's comment count differs from the load-time baseline, broadcasts the new
	 * count with novelId. Example: a baseline of 12 plus two posts sends num 14.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(commentReceiver);
		if(community.bookList==null || community.bookList.size()==0||StringUtil.isEmpty(community.bookList.get(0).comment_count))
			return;
		int count=Integer.parseInt(community.bookList.get(0).comment_count);
		if(count!=commentCount){
			Intent intent=new Intent();
			intent.putExtra("num", count);
			intent.putExtra("bookId", novelId);
			intent.setAction("reflesh_home_data");
			sendBroadcast(intent);
		}
	}
	/**
	 * Losing the network brings back the loading-error view through loadingError; regaining it
	 * only hides that view.
	 */
	public class MNetworkChangeListener implements BaseActivity.NetworkChangeListener {

		@Override
		public void close() {
			loadingError();
		}

		@Override
		public void open() {
			findViewById(R.id.loadingError).setVisibility(View.GONE);
		}

	}
	/**
	 * Holds the nickname dialog so its button listeners can dismiss it.
	 */
	private Dialog dialog = null;
}
