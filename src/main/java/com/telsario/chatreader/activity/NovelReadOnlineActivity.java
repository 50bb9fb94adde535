/*
 * Shows one online novel page by page and keeps the reader's place and the shelf in step while
 * reading. The LoadingErrorUtils callbacks call load(), which fetches the book detail once. init()
 * then restores the chapter and page from the intent, the local shelf, the local read record or
 * the server, and initPageView() builds a BookPageOnlineFactory. getChapterDetailData() drives
 * each chapter through readPageDatas: metadata is fetched, the content is downloaded into a
 * per-book cache file, and the file is split into pages shown in the ViewPager. Handlers run the
 * clock, the rotating bottom comment, the reward menu animations and the red-packet countdown, and
 * broadcast receivers react to reward pushes.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.ViewPagerAdapter;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.BookReadRecord;
import com.telsario.chatreader.bean.ChapterDetailData;
import com.telsario.chatreader.bean.Comment;
import com.telsario.chatreader.bean.ReadPageData;
import com.telsario.chatreader.bean.RewardPropsData;
import com.telsario.chatreader.bean.TChapterListData;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.dao.UserDao;
import com.telsario.chatreader.dialog.RechargeDialog;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.BookmarkAddRequest;
import com.telsario.chatreader.http.request.BookmarkAddRequest.BookmarkAddListener;
import com.telsario.chatreader.http.request.BookmarkDeleteRequest;
import com.telsario.chatreader.http.request.BookmarkDeleteRequest.BookmarkDeleteListener;
import com.telsario.chatreader.http.request.ChapterDetailRequest;
import com.telsario.chatreader.http.request.ChapterDetailRequest.ChapterDetailListener;
import com.telsario.chatreader.http.request.CommentListRequest;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.GetUserInfoRequest;
import com.telsario.chatreader.http.request.GetUserInfoRequest.GetUserInfoListener;
import com.telsario.chatreader.http.request.OfflineRequest;
import com.telsario.chatreader.http.request.OfflineRequest.OfflineListener;
import com.telsario.chatreader.http.request.OnlineRequest;
import com.telsario.chatreader.http.request.OnlineRequest.OnlineListener;
import com.telsario.chatreader.http.request.ProductDetailRequest;
import com.telsario.chatreader.http.request.ProductDetailRequest.ProductDetailListener;
import com.telsario.chatreader.http.request.ReadRecordListRequest;
import com.telsario.chatreader.http.request.ReadRecordListRequest.ReadRecordListListener;
import com.telsario.chatreader.http.request.RewardPropsListRequest;
import com.telsario.chatreader.http.request.RewardPropsListRequest.RewardPropsListListener;
import com.telsario.chatreader.http.request.RewardRequest;
import com.telsario.chatreader.http.request.RewardRequest.RewardListener;
import com.telsario.chatreader.receive.BatteryReceiver;
import com.telsario.chatreader.receive.BatteryReceiverBack;
import com.telsario.chatreader.service.TimedPollingSerice;
import com.telsario.chatreader.utils.BrightnessUtil;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.utils.CommonUtils;
import com.telsario.chatreader.utils.DownloadUtil;
import com.telsario.chatreader.utils.DownloadUtil.DownloadCallBack;
import com.telsario.chatreader.utils.GrabRedEnvelopeUtil;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.chatreader.utils.LoadingErrorUtils;
import com.telsario.chatreader.utils.LoadingErrorUtils.LoadingErrorListener;
import com.telsario.chatreader.widget.FixedSpeedScroller;
import com.telsario.chatreader.widget.read.BookPageOnlineFactory;
import com.telsario.chatreader.widget.read.BookPageOnlineFactory.BookPageFactoryInterface;
import com.telsario.chatreader.widget.read.ReadChapterPopup;
import com.telsario.chatreader.widget.read.ReadChapterPopup.ReadChapterInterface;
import com.telsario.chatreader.widget.read.ReadMoreSettingPopup;
import com.telsario.chatreader.widget.read.ReadMoreSettingPopup.ReadMoreSettingInterface;
import com.telsario.chatreader.widget.read.ReadPopup;
import com.telsario.chatreader.widget.read.ReadPopup.ReadPopupInterface;
import com.telsario.chatreader.widget.read.ReadSharePopup;
import com.telsario.chatreader.widget.read.ReadTextView;
import com.telsario.chatreader.widget.read.TNovelFontData;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.ComposerLayout;
import com.telsario.pzlibrary.widget.ComposerLayout.OnComposerLayoutChangeListener;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * Reader screen for one novel. Most fields are touched from Handler runnables and network
 * callbacks, so every method here expects to run on the main thread.
 */
@SuppressLint("NewApi")
public class NovelReadOnlineActivity extends BaseActivity {
	private Activity mActivity;
	private Context mContext;
	private ViewPager mViewPager;
	private LinearLayout mLinear;
	/**
	 * One ReadTextView per page of the current chapter; initReadView clears and refills this list
	 * whenever a chapter is (re)paginated.
	 */
	private List<View> mPages;
	private ViewPagerAdapter mPagerAdapter;
	
	private ReadMoreSettingPopup morePopop;
	private ReadChapterPopup chapterPopup;
	private ReadPopup readPopup;
	private ReadSharePopup sharePopup;
	private String bid;
	private String tag;
	private BookInfo bInfo;
	private BookPageOnlineFactory pagefactory;

	/**
	 * Per-chapter state keyed by chapter code. Entries are stored under getChapterCode() but
	 * looked up as the index turned into a decimal string, so index 3 finds only an entry stored
	 * under "3". loadMode 1 means metadata is known, and 2 means the content file is on disk.
	 * readMode 1 means the reader is waiting on that chapter, and 2 means it was opened.
	 */
	private ArrayMap<String, ReadPageData> readPageDatas = new ArrayMap<String, ReadPageData>();

	/** 字体颜色 **/
	private int currTextColor = R.color.chapter_day;
	/** 背景 **/
	private int currBackgroundColor = R.drawable.novelread_bookbg_orange;

	private LinearLayout llChapter, llBottom, llCover;
	private TextView tvChapter, tvChapterName, tvBookName;
	/** 底部空间高度 **/
	private int chapetHeight = 0;
	/** 默认字体大小 **/
	private int deault_fontSize = 0;
	/** 默认行间距 **/
	private int default_vspace = 0;
	/**
	 * Side padding handed to each ReadTextView; the factory can replace it through setPadding
	 * before the next rebuild.
	 */
	private int mpadding = 17;
	long clickTime = 0;
	private UserInfo uinfo;
	
	/**
	 * 点击手势判定
	 */
	public int mX = 0;
	private TextView tvRreward, tvProgress, tvName, tvDesc, tvName1,
			tvDesc1, tvRewardAdded;
	private ImageView ivHead, ivReward, ivPayFor, ivRewardFinish,
			ivAuthorHead;
	/** 是否需要显示 章节名 **/
	private boolean isShowChapter = false;
	/** 当前阅读 的章节号 **/
	private int currentIndex = 0;
	/** 当前章节读取的页数 **/
	private int currentPage = 0;
	/**
	 * Time of the last online() post; 0 lets the first page turn post at once.
	 */
	private Long oldTime = 0l;
	/**
	 * Minimum gap between online() posts: 1000 * 60 * 10 = 600000 ms, that is ten minutes.
	 */
	private Long time = 1000l * 60 * 10;
	/**
	 * Interval of the bottom-comment rotation: 30000 ms.
	 */
	private Long cTime = 1000l * 30;
	private List<Comment> cList = null;
	/**
	 * Interval between two reward icon animations: 120000 ms.
	 */
	private Long rewardTime = 1000l * 120;
	/**
	 * Log tag, also passed as the sender tag of bookshelf change broadcasts.
	 */
	private static String Tag = NovelReadOnlineActivity.class.getSimpleName();
	private BatteryReceiver batteryReceiver;
	public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	/**
	 * Broadcast actions registered in onCreate: READ_REWARD_ACTION carries a reward push payload,
	 * and REWARD_ACTION opens the reward menu.
	 */
	public static String READ_REWARD_ACTION = "read_reward";
	public static String REWARD_ACTION = "reward";
	private ReadRewardReceiver readRewardReceiver;
	private RewardReceier rewardReceiver;
	
	/** 红包 **/
	private RelativeLayout rlRoot;
	/** 阴影 **/
	private RelativeLayout rlCover;
	/** 白色的板块 **/
	private LinearLayout llRedPackets, llGrabed, llNoGrabed;
	/** 剩余事件 **/
	private TextView tvRestTime, tvStatus;
	/** 向右的箭头 **/
	private ImageView ivGrabRight;
	/**
	 * Shared GrabRedEnvelopeUtil instance; initRedpacketView hands it the red-packet views, and
	 * the listener toggles its isGrab flag.
	 */
	private GrabRedEnvelopeUtil util;

	/**
	 * Main-thread handler for the comment rotation, the reward icon loop and the reward-finish
	 * hide; onDestroy drops all of its callbacks at once.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;
		setContentView(R.layout.activity_novelread, false);
		ToolUtil.initDisplayMetrics(this);
		uinfo = ChatReaderApplication.userInfo;
		// Starts in full screen; showPopupWindow leaves it while the menu is up and the menu's
		// dismiss listener re-enters it.
		full(true);
		ShareSDK.initSDK(this);
		// Both custom receivers are registered before any view exists; onDestroy unregisters them
		// with unregisterReceiver.
		readRewardReceiver = new ReadRewardReceiver();
		BroadcastComm.rigisterReceiver(mContext, READ_REWARD_ACTION,
				readRewardReceiver);
		rewardReceiver = new RewardReceier();
		BroadcastComm.rigisterReceiver(mContext, REWARD_ACTION,
				rewardReceiver);
		registerBatteryReceiver();
		util = GrabRedEnvelopeUtil.getInstance();
		// initView must run before initRedpacketView and the brightness step, because it binds the
		// views and computes font size and spacing that initPageView later reads.
		initView();
		TNovelFontData data = CommonUtils.getReadRecord(mActivity);
		// A "chapter" tag makes init open the chapter index passed in "currentIndex" instead of
		// the saved position.
		tag = getIntent().getStringExtra("tag");
		bid = getIntent().getStringExtra("Novelid");
		// Publishes the novel being read application-wide.
		ChatReaderApplication.current_novelid = bid;
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// ADJUST_SAME with no flags leaves the voice-call volume unchanged.
		am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
				AudioManager.ADJUST_SAME, 0);

		// First reward icon animation after 2 s; the runnable then reschedules itself every
		// rewardTime.
		handler.postDelayed(rewardAnimrunnable, 2000);
		setmListener(new MNetworkChangeListener());
		// Loading starts from the LoadingErrorUtils callbacks, which both call load().
		loadingError();
		initRedpacketView();
		// With system brightness on, auto brightness is started and the current screen value is
		// copied into the record. Otherwise a saved value above 0 is applied. At 0 or below, the
		// current screen value is applied and recorded.
		if (data.isSystem()) {
			BrightnessUtil.startAutoBrightness(mActivity);
			Log.e("READER", "亮度：" + ToolUtil.getScreenBrightness(this));
			data.setBrightness(ToolUtil.getScreenBrightness(this));
		} else {
			if (data.getBrightness() > 0) {
				setBrightness(data.getBrightness());
			} else {
				setBrightness(ToolUtil.getScreenBrightness(this));
				data.setBrightness(ToolUtil.getScreenBrightness(this));
			}
		}
	}
	
	private void loadingError(){
		// Both the success and the retry callback call load(). The network close callback calls
		// this method again to re-arm the error layout.
		LoadingErrorUtils.loadingError(mContext, (LinearLayout) findViewById(R.id.loadingError), (Button) findViewById(R.id.btnLoading), new LoadingErrorListener() {
			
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
	
	private void load () {
		// The detail is fetched only while bInfo is null, so a retry after success goes straight
		// to onInit without a second request.
		if(bInfo == null){
			showLoading("正在拼命加载中。。。");
			RequestParams params = new RequestParams();
			// A missing user sends an empty UN instead of failing.
			params.put("UN", uinfo != null ? uinfo.username : "");
			params.put("novelid", bid);
			ProductDetailRequest.getInstance().get(HttpComm.BOOK_DETAIL_URL, params,
					new ProductDetailListener() {

						@Override
						public void success(int statusCode, BookInfo data) {
							bInfo = data;
							dismissLoading();
							onInit();
						}

						@Override
						public void fail(int statusCode, String statusMsg) {
							// Without a book detail nothing can be shown, so the screen closes.
							dismissLoading();
							ToolUtil.Toast(mContext, "书籍详情为空！");
							finish();
						}

					});
		}else{
			onInit();
		}
	}
	
	private void onInit(){
		// init must come first: it restores the position and creates pagefactory, which the later
		// calls and the page turns depend on. The reward props are loaded with no listener, so the
		// menu is only prepared and not opened.
		init();
		startUpdateStatusBar();
		getCommentData();
		initRewardProsData(null);
	}
	
	private void init(){
		tvBookName.setText(bInfo.getTitle());
		BookInfo b = BookShelfDao.getInstance(mActivity).getBookByBid(
				String.valueOf(uinfo.id), bid);
		// Priority of the starting position: the chapter passed by the caller (page 0), then the
		// shelf copy, then the local read record, then the server's read records. The stored
		// chapterCode and site are parsed with Integer.parseInt, so a non-numeric value throws
		// here.
		if (StringUtil.isNotBlank(tag) && tag.equals("chapter")) {
			currentIndex = getIntent().getIntExtra("currentIndex", 0);
			currentPage = 0;
			initPageView();
		} else {
			if (b != null) {
				currentIndex = Integer.parseInt(b.chapterCode);
				currentPage = Integer.parseInt(b.site);
				initPageView();
			} else {
				b = BookShelfDao.getInstance(mActivity).getBookRecordByBid(String.valueOf(uinfo.id), bid);
				if (b != null) {
					currentIndex = Integer.parseInt(b.chapterCode);
					currentPage = Integer.parseInt(b.site);
					initPageView();
				} else {
					getBookmarkDetail();
				}
			}
		}
	}
	
	private Map<String, String> getDatas(String dataStr){
		// Parses "k=v&k=v" text into a map; blank input returns null rather than an empty map.
		Map<String, String> datas = null;
		if(StringUtil.isBlank(dataStr)){
			return datas;
		}
		datas = new ArrayMap<String, String>();
		String[] dataArr = dataStr.split("&");
		if(dataArr != null && dataArr.length > 0){
			for(String item : dataArr){
				if(StringUtil.isBlank(item)){
					continue;
				}
				// An item without "=" maps to "", and "k=" also gives "" because split drops
				// trailing empties. For "k=a=b" only "a" is kept. A repeated key keeps its last
				// value. Example: "bookid=42&flag" gives {bookid=42, flag=""}.
				String[] values = item.split("=");
				if(values == null || values.length <= 0){
					continue;
				}
				String v = "";
				if(values.length > 1){
					v = values[1];
				}
				datas.put(values[0], v);
			}
		}
		return datas;
	}

	@SuppressWarnings("unused")
	private void initView() {
		mLinear = (LinearLayout) findViewById(R.id.novelread_linear);
		mViewPager = (ViewPager) findViewById(R.id.vp);
		llChapter = (LinearLayout) findViewById(R.id.llChapter);
		tvChapter = (TextView) findViewById(R.id.tvChapter);
		tvBookName = (TextView) findViewById(R.id.tvBookName);
		tvChapterName = (TextView) findViewById(R.id.tvChapterName);
		tvRreward = (TextView) findViewById(R.id.tvRreward);
		ivHead = (ImageView) findViewById(R.id.ivHead);
		llBottom = (LinearLayout) findViewById(R.id.llBottom);
		vBattery = findViewById(R.id.viewBattery);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		llCover = (LinearLayout) findViewById(R.id.llCover);
		clayout = (ComposerLayout) findViewById(R.id.clRewaed);
		tvTime.setText(ToolUtil.getCurrentTimeTransToHM());
		ivPayFor = (ImageView) findViewById(R.id.ivReward1);
		ivPayFor.setOnClickListener(click);
		ivRewardFinish = (ImageView) findViewById(R.id.ivRewardFinish);
		tvRewardAdded = (TextView) findViewById(R.id.tvRewardValue);
		ivReward = (ImageView) findViewById(R.id.ivReward);
		ivReward.setOnClickListener(click);
		// Font size and line spacing come from the saved reading record and are converted to
		// pixels here, once per creation.
		TNovelFontData tNovelFontData = CommonUtils.getReadRecord(mActivity);
		default_vspace = ToolUtil.dpToPx(mActivity,
				tNovelFontData.getvSpace());

		if (tNovelFontData.isFontDefault()) {
			// The default font is 18 sp converted to pixels with the current display metrics.
			deault_fontSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 18, mActivity.getResources()
							.getDisplayMetrics());
		} else {
			deault_fontSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, tNovelFontData.getFontSize(),
					mActivity.getResources().getDisplayMetrics());
		}

		if (isShowChapter) {
			chapetHeight = (deault_fontSize + default_vspace) * 2;
		}
		// The cast is to RelativeLayout.LayoutParams, so llChapter's parent must be a
		// RelativeLayout.
		LayoutParams params = (LayoutParams) llChapter.getLayoutParams();
		params.height = chapetHeight;
		llChapter.setLayoutParams(params);

		// Applies the saved background type, which also sets the text colour and writes the record
		// back.
		updateShowType(tNovelFontData.getNovelReadBgType());

		// Tapping the shade behind the open reward menu clicks the composer's main button, which
		// collapses the menu.
		llCover.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clayout.rlButton.callOnClick();
			}
		});
	}
	
	private void initRedpacketView(){
		rlRoot = (RelativeLayout) findViewById(R.id.redPacket);
		rlCover = (RelativeLayout) findViewById(R.id.rlCover);
		llRedPackets =(LinearLayout) findViewById(R.id.llRedPacket);
		tvRestTime = (TextView) findViewById(R.id.tvRestTime);
		ivGrabRight = (ImageView) findViewById(R.id.ivGrab);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		
		llGrabed = (LinearLayout) findViewById(R.id.llGrabed);
		tvName = (TextView) findViewById(R.id.tvName);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		
		llNoGrabed = (LinearLayout) findViewById(R.id.llNoGrabed);
		tvName1 = (TextView) findViewById(R.id.tvName1);
		tvDesc1 = (TextView) findViewById(R.id.tvDesc1);
		ivAuthorHead = (ImageView) findViewById(R.id.ivAuthorHead);
		// The util keeps these views and drives them; the listener set next toggles their
		// visibility.
		util.setView(mContext, rlRoot, rlCover, llRedPackets, ivGrabRight, llGrabed, tvName, tvDesc, llNoGrabed, tvName1, tvDesc1, ivAuthorHead);
		setGrabRedEnvelopeListener(new MGrabRedEnvelopeListener());
		// The polling service runs for as long as the screen lives and is stopped in onDestroy.
		startService(new Intent(this, TimedPollingSerice.class));
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Reschedules before doing the work, so an exception in initBottomCommentData
				// still keeps the 30 s loop alive.
				handler.postDelayed(this, cTime);
				initBottomCommentData();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};
	
	DataLoadedListener dataLoadedListener = new DataLoadedListener() {
		
		@Override
		public void onSuccess(String code, String codemessge, Object datas) {
			
		}
		
		@Override
		public void onFailure(String code, String codemessge) {
			
		}
		
		// Only the paged onSuccess acts; the other two callbacks ignore their results.
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
			// Reaching the last page resets page to 0, so the increment in initBottomCommentData
			// fetches page 1 next. With totalPage 3 the order is 1, 2, 3, 1, and so on.
			if(page == totalPage){
				page = 0;
			}
			cList = (List<Comment>) datas;
			// Replaces the comment list and restarts the rotation 100 ms later.
			handler.postDelayed(runnable, 100);
		}
	};
	
	/**
	 * Page of comments to fetch next, 20 comments per page.
	 */
	private int page = 1;
	private void getCommentData(){
		RequestParams params = new RequestParams();
		params.put("UN", uinfo.username);
		CommentListRequest.getInstance().getCommentData(page, bid, 20, dataLoadedListener);
	}
	
	private void initRewardProsData(final RewardProsListListener listener){
		// Fetches the reward props and builds imgresList in the same order as prosList, so index i
		// links a menu button to prosList.get(i).
		RewardPropsListRequest.getInstance().get(HttpComm.REWARD_PROPS_LIST_URL, null, new RewardPropsListListener() {
			
			@Override
			public void success(int statusCode, List<RewardPropsData> list) {
				// An empty or failed list leaves imgresList null, so the next reward tap tries
				// this request again.
				if(list ==  null || list.size() <= 0) return;
				int size = list.size();
				imgresList =  new int[size];
				prosList = list;
				for(int i = 0; i < size; i++){
					RewardPropsData item = list.get(i);
					// A prop whose name matches none of the known constants keeps resource 0 in
					// its slot.
					if(item.getName().equals(RewardPropsData.FAN_TUAN)){
						imgresList[i] = R.drawable.icon_rice_balls;
					}else if(item.getName().equals(RewardPropsData.TANG_YUAN)){
						imgresList[i] = R.drawable.icon_glue_pudding;
					}else if(item.getName().equals(RewardPropsData.ZONG_ZI)){
						imgresList[i] = R.drawable.icon_dumplings;
					}else if(item.getName().equals(RewardPropsData.JIANG_SHAN)){
						imgresList[i] = R.drawable.icon_bucket;
					}else if(item.getName().equals(RewardPropsData.MI_XIAN)){
						imgresList[i] = R.drawable.icon_rice_noodle;
					}else if(item.getName().equals(RewardPropsData.MA_TUAN)){
						imgresList[i] = R.drawable.icon_sesame_balls;
					}
				}
				// The composer fans the prop icons out from the bottom centre with a radius of 120
				// dp.
				clayout.init(imgresList, R.drawable.icon_composer_button, 0, 0, ComposerLayout.CENTERBOTTOM, ToolUtil.dpToPx(mActivity, 120), 300,
						new OnComposerLayoutChangeListener() {

							@Override
							public void expandLayout() {
								llCover.setVisibility(View.VISIBLE);
								ivPayFor.setVisibility(View.GONE);
								ivReward.setVisibility(View.GONE);
								handler.removeCallbacks(rewardAnimrunnable);
								stophandler1.postDelayed(stopRunnable1, 0);
							}

							@Override
							public void collapseLayout() {
								llCover.setVisibility(View.GONE);
								ivPayFor.setVisibility(View.VISIBLE);
								handler.postDelayed(rewardAnimrunnable, 2000);
							}
						});
				clayout.setButtonsOnClickListener(clickit);
				// Set only by the tap paths, so that the menu opens once the props have arrived.
				if(listener != null){
					listener.success();
				}
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				
			}
		});
	}
	
	private List<RewardPropsData> prosList;

	private Runnable rewardAnimrunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// While the reward menu is open the loop stops; collapseLayout starts it again.
				if(llCover.getVisibility() == View.VISIBLE){
					handler.removeCallbacks(this);
					return;
				}
				handler.postDelayed(this, rewardTime);

				ivReward.setVisibility(View.VISIBLE);
				ivReward.setImageResource(R.drawable.animal_reward);
				AnimationDrawable anim = (AnimationDrawable) ivReward
						.getDrawable();
				if (anim != null) {
					anim.start();
				}
				ivPayFor.setVisibility(View.GONE);
				// The frame animation stays up 6880 ms before stopRunnable swaps the static icon
				// back.
				stophandler.postDelayed(stopRunnable, 6880);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	Handler stophandler = new Handler();
	Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// If the menu opened in the meantime, the icons are left as expandLayout set them.
				if(llCover.getVisibility() == View.VISIBLE){
					handler.removeCallbacks(this);
					return;
				}
				ivReward.setVisibility(View.GONE);
				ivReward.setImageResource(0);
				ivPayFor.setVisibility(View.VISIBLE);
				stophandler.removeCallbacks(stopRunnable);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};
	Handler stophandler1 = new Handler();
	Runnable stopRunnable1 = new Runnable() {
		@Override
		public void run() {
			try {
				// Hides both reward icons; posted with no delay when the menu expands.
				ivReward.setVisibility(View.GONE);
				ivReward.setImageResource(0);
				ivPayFor.setVisibility(View.GONE);
				stophandler1.removeCallbacks(stopRunnable1);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};
	
	private void online(){
		// Throttled to one post per `time`: a turn at minute 5 after a post at minute 0 is
		// skipped, and a turn at minute 10 posts. The server's answer is ignored.
		if ((System.currentTimeMillis() - oldTime) >= time) {
			oldTime = System.currentTimeMillis();
			RequestParams params = new RequestParams();
			params.put("Position", pagefactory.getmCurrPage());
			params.put("ChapterCode", pagefactory.getmCurrentIndex());
			params.put("PushId", CommonUtils.CLIENTID);
			params.put("NovelId", String.valueOf(bid));
			params.put("UN", uinfo.username);
			OnlineRequest.getInstance().post(HttpComm.ONLINE_URL, params,
					new OnlineListener() {

						@Override
						public void success(int statusCode, String statusMsg) {
						}

						@Override
						public void fail(int statusCode, String statusMsg) {
						}
					});
		}
	}
	
	private void offline() {
		// Tells the server the reader left; the answer is ignored. Called on exit from the menu
		// and on back.
		RequestParams params = new RequestParams();
		params.put("UN", uinfo.username);
		OfflineRequest.getInstance().post(HttpComm.OFFLINE_URL, params,
				new OfflineListener() {

					@Override
					public void success(int statusCode, String statusMsg) {
					}

					@Override
					public void fail(int statusCode, String statusMsg) {
					}
				});
	}

	/**
	 * 添加或更新书架书籍
	 */
	private void addOrUpdateBookRecord() {
		// Runs only when the current chapter's detail with a non-blank id is known, because that
		// id is sent with the bookmark. The position is written to the read-record table every
		// time. It is also written to the shelf copy, but only if the book is on the shelf. Both
		// ids are parsed with Integer.parseInt.
		if (bInfo != null && StringUtil.isNotBlank(bid)
				&& getCurrReadPageData() != null
				&& getCurrReadPageData().mChapterDetailData != null
				&& StringUtil.isNotBlank(getCurrReadPageData().mChapterDetailData.getId())) {
			bInfo.chapterCode = String.valueOf(pagefactory.getmCurrentIndex());
			bInfo.site = String.valueOf(pagefactory.getmCurrPage());
			pagefactory.setmCurrentIndex(pagefactory.getmCurrentIndex());
			bInfo.reading = pagefactory.getStrPercent();
			bInfo.userId = String.valueOf(uinfo.id);
			bInfo.userName = uinfo.username;
			bInfo.chapterTitle = tvChapterName.getText().toString();

			BookShelfDao.getInstance(mActivity).insertOrUpdateBookRecord(bInfo);

			BookInfo b = BookShelfDao.getInstance(mContext).getBookByBid(
					bInfo.userId, bInfo.id);
			if (b != null) {
				b.chapterCode = String.valueOf(pagefactory.getmCurrentIndex());
				b.site = String.valueOf(pagefactory.getmCurrPage());
				b.reading = pagefactory.getStrPercent();
				b.userId = String.valueOf(uinfo.id);
				b.userName = uinfo.username;
				b.chapterTitle = tvChapterName.getText().toString();
				BookShelfDao.getInstance(mActivity).insertOrUpdateBook(b);
			}
			
			BookmarkAddRequest.getInstance().addBookmark(Integer.parseInt(bid), Integer.parseInt(getCurrReadPageData().mChapterDetailData.getId()), pagefactory.getmCurrentIndex(), pagefactory.getmCurrPage(), new BookmarkAddListener() {
				
				@Override
				public void success(int statusCode, String statusMsg) {
				}
				
				@Override
				public void fail(int statusCode, String statusMsg) {
				}
			});
		}
	}

	/**
	 * 删除书籍
	 */
	private void deleteBook() {
		// The local shelf row is removed only after the server has deleted the bookmark; on
		// failure the server's message is shown and the shelf is kept.
		bInfo.chapterCode = String.valueOf(pagefactory.getmCurrentIndex());
		bInfo.site = String.valueOf(pagefactory.getmCurrPage());
		pagefactory.setmCurrentIndex(pagefactory.getmCurrentIndex());
		bInfo.reading = pagefactory.getStrPercent();

		List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
		Map<String, Integer> map = new ArrayMap<String, Integer>();
		map.put("novelid", Integer.parseInt(bInfo.id));
		list.add(map);

		// 删除书签请求
		BookmarkDeleteRequest.getInstance().batchDelete(list,
				new BookmarkDeleteListener() {

					@Override
					public void success(int statusCode, String statusMsg) {
						// After deleting, the menu's collect state is cleared and a -1 shelf
						// change is broadcast for other screens.
						BookShelfDao.getInstance(mActivity).delete(bInfo.id, String.valueOf(uinfo.id));
						readPopup.setCollected(false);
						BroadcastComm.sendBookshelfChangeBroadCast(mContext,
								bid, -1, Tag);
					}

					@Override
					public void fail(int statusCode, String statusMsg) {
						ToolUtil.Toast(mContext, statusMsg);
					}
				});
	}

	/**
	 * 添加书籍
	 */
	private void addBooksshelf() {
		// Call only once the current chapter detail is loaded; unlike addOrUpdateBookRecord there
		// is no guard for it. The shelf row is written only after the server accepts the bookmark,
		// and then a +1 change is broadcast.
		bInfo.chapterCode = String.valueOf(pagefactory.getmCurrentIndex());
		bInfo.site = String.valueOf(pagefactory.getmCurrPage());
		pagefactory.setmCurrentIndex(pagefactory.getmCurrentIndex());
		bInfo.reading = pagefactory.getStrPercent();
		bInfo.userId = String.valueOf(uinfo.id);
		bInfo.userName = uinfo.username;
		
		BookmarkAddRequest.getInstance().addBookmark(Integer.parseInt(bid), Integer.parseInt(getCurrReadPageData().mChapterDetailData.getId()), pagefactory.getmCurrentIndex(), pagefactory.getmCurrPage(), new BookmarkAddListener() {
			
			@Override
			public void success(int statusCode, String statusMsg) {
				BookShelfDao.getInstance(mActivity).insertOrUpdateBook(bInfo);
				readPopup.setCollected(true);
				BroadcastComm.sendBookshelfChangeBroadCast(mContext,
						bid, 1, Tag);
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mContext, statusMsg);
			}
		});
	}
	
	private class BottomOnClick implements OnClickListener{

		private Comment mdata;
		public BottomOnClick(Comment data) {
			mdata  = data;
		}
		
		@Override
		public void onClick(View arg0) {
			// Every bottom comment opens the community center for this book and its author.
			CommunityCenterActivity.luanchActivity(mActivity, bInfo.authorid, bInfo.id, true);
		}
		
	}

	/**
	 * 初始化底部评论
	 */
	private void initBottomCommentData() {
		// Shows a random comment and removes it, so each comment of a page appears once. Showing
		// the last one empties the list, which stops the rotation and fetches the next page in the
		// same call. With 20 comments, the 20th tick shows the last one and requests the next
		// page.
		if (cList != null && cList.size() > 0) {
			int index = new Random().nextInt(cList.size());
			Comment cdata = cList.get(index);
			tvRreward.setText(cdata.getMessage());
			ImageTools.setHeadImage(ivHead, cdata.getIcon());
			llBottom.setOnClickListener(new BottomOnClick(cdata));
			cList.remove(index);
		}
		if(cList == null || cList.size() < 1){
			page++;
			handler.removeCallbacks(runnable);
			getCommentData();
		}
	}

	/**
	 * 初始化 翻页参数
	 */
	private void initPageView() {
		// Builds a new factory from the screen size and the current font, spacing and header
		// height. The chapter total is read from getChapterCount, or from getChaptertotal when
		// that is blank.
		pagefactory = new BookPageOnlineFactory(this, BaseData.ScreenWidth,
				BaseData.ScreenHeight, deault_fontSize, default_vspace,
				chapetHeight);
		pagefactory.setFactoryInterface(bookPageFactoryInterface);
		pagefactory.setChapterTotalCount( StringUtil.isBlank(bInfo.getChapterCount()) ? bInfo.getChaptertotal() : bInfo
				.getChapterCount());
		pagefactory.setChaptercount(pagefactory.getChapterTotalCount());
		pagefactory.setmCurrentIndex(currentIndex);
		pagefactory.setmCurrPage(currentPage);
		pagefactory.setBookName(bInfo.title);
		pagefactory.setAid(bInfo.authorid);
		pagefactory.setBid(bInfo.id);
		// Loads metadata for every chapter already cached on disk before the current chapter is
		// requested, so cached chapters skip the network.
		initCacheChapterInfos();
		getChapterDetailData();
		tvProgress.setText(pagefactory.getStrPercent());
	}

	BookPageFactoryInterface bookPageFactoryInterface = new BookPageFactoryInterface() {

		@Override
		public void upDatePercent(String percent) {
		}

		@Override
		public void getPreOrNextPageData(int pos) {
			Log.v(Tag, "pos = " + pos);
			if (pos < 0) {
				ToolUtil.Toast(mContext, "已经是第一章了");
			} else {
				pagefactory.setmCurrentIndex(pos);
				if (pagefactory.getToDirector() == -1) {
					getChapterDetailData();
				} else if (pagefactory.getToDirector() == 1) {
					getChapterDetailData();
				} else {
					getChapterDetailData();
				}
			}
		}

		@Override
		public boolean isExistChapterInfo(int index) {
			// A chapter counts as present only if its state is known and its cache file is
			// non-empty.
			return getReadPageData(index) != null && isFileExist(getCurrChapterFilePath(bid, index));
		}

		@Override
		public void updateview() {
			updateView();
		}

		@Override
		public void showTitlePage() {
		}

		@Override
		public void setOldReadPageData() {
		}

		@Override
		public void setPadding(int padding) {
			// Stored for the next initReadView; pages already built keep their padding.
			mpadding = padding;
		}
	};

	/**
	 * 添加更多菜单 按钮
	 */
	private OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivReward1:
			case R.id.ivReward:
				// The length test holds for any array, so only the null check decides whether the
				// menu opens at once or the props are fetched first.
				if(imgresList != null && imgresList.length >= 0){
					clayout.rlButton.callOnClick();
				}else{
					initRewardProsData(new RewardProsListListenerImpl());
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Callback fired after initRewardProsData has built the menu.
	 */
	private interface RewardProsListListener{
		void success();
	}
	
	private class RewardProsListListenerImpl implements RewardProsListListener{

		@Override
		public void success() {
			// Opens the menu the user asked for, once the props have arrived.
			clayout.rlButton.callOnClick();
		}
	}

	/**
	 * 初始化 阅读页面
	 */
	private void initReadView() {

		ToolUtil.setBg(mActivity, mLinear,
				getResources().getDrawable(currBackgroundColor));

		try {
			// Each vector holds the lines of one page of the current chapter, as paginated by the
			// factory.
			List<Vector<String>> vectors = pagefactory.getmCurrChapterPageDatas();
			if (mPages != null) {
				mPages.clear();
			} else {
				mPages = new ArrayList<View>();
			}
			for (int i = 0; i < vectors.size(); i++) {
				ReadTextView readTextView = new ReadTextView(mContext,
						mActivity, vectors.get(i), currTextColor,
						deault_fontSize, default_vspace, chapetHeight,
						mpadding, i);

				readTextView.postInvalidate();
				readTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("READER", "mX:" + mX + ";BaseData.ScreenWidth:"
								+ BaseData.ScreenWidth);
						// The screen is split into thirds: on a 1080 px screen, x below 360 goes
						// back, 360 to 720 opens the menu, and above 720 goes forward.
						if (mX < BaseData.ScreenWidth / 3) {
							previousPage();
						} else if (mX >= BaseData.ScreenWidth / 3
								&& mX <= BaseData.ScreenWidth * 2 / 3) {
							showPopupWindow();
						} else if (mX > BaseData.ScreenWidth * 2 / 3) {
							nextPage();
						}
					}
				});

				readTextView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returns false so the touch goes on to the click listener, which reads
						// mX.
						mX = (int) event.getX();
						return false;
					}
				});
				mPages.add(readTextView);
			}

			// A new adapter is set on each rebuild so the pager restarts from the new page list;
			// an empty chapter disables swiping.
			mPagerAdapter = new ViewPagerAdapter();
			mPagerAdapter.setmPages(mPages);
			mViewPager.setAdapter(mPagerAdapter);
			if (mPages.size() <= 0) {
				mViewPager.setEnabled(false);
			} else {
				mViewPager.setEnabled(true);
			}
			mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
				float offsetSpace;
				// 是否已进入惯性滑动
				boolean isScrolled = false;
				float oldPositionOffset = 0;

				@Override
				public void onPageSelected(int arg0) {
					// The chapter header row is visible only on the first page of a chapter.
					if (arg0 == 0) {
						llChapter.setVisibility(View.VISIBLE);
					} else {
						llChapter.setVisibility(View.GONE);
					}
					// The factory's page follows the pager; nextPage and previousPage read it back
					// to choose the next item.
					pagefactory.setmCurrPage(arg0);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

					if (isScrolled) {
						offsetSpace = oldPositionOffset - arg1;
						if (arg1 == 0 && arg2 == 0) {
							return;
						}
					}
					oldPositionOffset = arg1;
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

					switch (arg0) {
					case ViewPager.SCROLL_STATE_IDLE:
						// Going from dragging to idle without settling means the drag could not
						// move a page. On the last page that asks the factory for the next
						// chapter, and on page 0 for the previous one. With a single page both
						// tests match, and the next-chapter branch wins.
						if (mViewPager.getCurrentItem() == mViewPager
								.getAdapter().getCount() - 1 && !isScrolled) {
							// 滚动却没有滚过去
							pagefactory.setToDirector(1);
							pagefactory.CanDragOver();
						} else if (mViewPager.getCurrentItem() == 0
								&& !isScrolled) {
							pagefactory.setToDirector(-1);
							pagefactory.CanDragOver();
						}
						
						try {
							// Swaps ViewPager's private mScroller for a FixedSpeedScroller with a
							// 200 ms accelerating scroll; if reflection fails only a log line is
							// written.
							Field field = ViewPager.class
									.getDeclaredField("mScroller");
							field.setAccessible(true);
							FixedSpeedScroller scroller = new FixedSpeedScroller(
									mViewPager.getContext(),
									new AccelerateInterpolator());
							field.set(mViewPager, scroller);
							scroller.setmDuration(200);
						} catch (Exception e) {
							Log.e("READER", "FixedSpeedScroller -worng");
						}

						break;
					case ViewPager.SCROLL_STATE_DRAGGING:
						// Dragging clears the flag and settling sets it, so at idle it tells
						// whether a page actually changed.
						isScrolled = false;
						break;
					case ViewPager.SCROLL_STATE_SETTLING:
						isScrolled = true;
						break;
					}

				}
			});
			// Restores the page stored in the factory, for example the saved site after a chapter
			// opens.
			mViewPager.setCurrentItem(pagefactory.getmCurrPage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化 在线章节翻页
	 */
	private void initOnlineChapterView(String path) {
		try {
			// Needs the current chapter state with its detail. Any exception, including a missing
			// state, is swallowed and the previous pages stay on screen.
			ChapterDetailData data = getCurrReadPageData().mChapterDetailData;
			pagefactory.openChapter(data, path);
			pagefactory.getCurrChapterPageData();
			pagefactory.initCurrPage();
			// Opening, paginating and fitting the current page must run in this order before
			// updateView rebuilds the pages.
			pagefactory.makeCurrPageFit();
			updateView();
		} catch (Exception e) {
		}
	}

	public void updateView() {
		initReadView();
		mLinear.postInvalidate();
		mActivity.getWindow().getDecorView().postInvalidate();
	}

	/**
	 * 获取章节阅读记录
	 */
	private void initCacheChapterInfos() {
		try {
			// A blank or "0" chapter count skips the scan. For "120", indexes 0 to 119 are checked
			// on disk. A non-numeric count is caught and only logged.
			if (StringUtil.isNotBlank(pagefactory.getChaptercount()) && !TextUtils.equals(pagefactory.getChaptercount(), "0")) {
				for (int i = 0; i < Integer.parseInt(pagefactory.getChaptercount()); i++) {
					getChapterInfo(bid, i);
				}
			}
		} catch (Exception e) {
			Log.e("READER", "切换书架作品崩溃！");
		}
	}
	
	private void getBookmarkDetail(){
		RequestParams params = new RequestParams();
		params.put("novelid", bid);
		// Uses the first record of the first page (10 per page). Blank fields start at 0, and a
		// failed request starts at chapter 0, page 0.
		ReadRecordListRequest.getInstance().list(bid, 1, 10, new ReadRecordListListener() {
			
			@Override
			public void success(int statusCode, int totalCount, int totalPage,
					List<BookReadRecord> list) {
				if(list != null && list.size() > 0){
					BookReadRecord record = list.get(0);
					currentIndex = StringUtil.isNotBlank(record.chapter_code) ? Integer.parseInt(record.chapter_code) : 0;
					currentPage = StringUtil.isNotBlank(record.position) ? Integer.parseInt(record.position) : 0;
					initPageView();
					initPageView();
				}else{
					currentIndex = 0;
					currentPage = 0;
					initPageView();
				}
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				currentIndex = 0;
				currentPage = 0;
				initPageView();
			}
		});

	}

	/**
	 * 根据 小说ID 和 章节编号 获取章节数据
	 * 
	 * @param novelid
	 * @param chapterCode
	 * @return
	 */
	private ReadPageData getChapterInfo(String novelid, int chapterCode) {
		ReadPageData pageData = null;
		// Reads only from the cache file: no file, or a file that parses to null, returns null. A
		// hit is stored under the file's chapter code with loadMode 2, because its content is
		// already on disk.
		if (isFileExist(getCurrChapterFilePath(novelid, chapterCode))) {
			ChapterDetailData chapterDetailData = ChapterDetailRequest.getInstance().getChapterInfoFromFile(novelid, chapterCode+"");

			if (chapterDetailData == null) {
				pageData = null;
			} else {
				pageData = new ReadPageData();
				pageData.mChapterDetailData = chapterDetailData;
				pageData.loadMode = 2;
				readPageDatas.put(pageData.mChapterDetailData.getChapterCode(),
						pageData);
			}
		}
		return pageData;
	}

	/**
	 * 返回章节缓存文件路径
	 * 
	 * @param id
	 * @param currIndex
	 * @return
	 */
	public String getCurrChapterFilePath(String id, int currIndex) {
		// For example id "42" and index 7 give NOVEL_CACHEPATH + "42/7.dat".
		return CommonUtils.NOVEL_CACHEPATH + id + "/" + currIndex + ".dat";
	}

	/**
	 * 获取在线章节阅读数据
	 */
	private void getChapterDetailData() {
		try {
		if (!StringUtil.isBlank(bid)) {

			// Clamps an index past the end to the last chapter, page 0: with a count of 50, index
			// 50 becomes 49.
			if (pagefactory.getmCurrentIndex() >= Integer.parseInt(pagefactory
					.getChaptercount())) {
				pagefactory.setmCurrentIndex(Integer.parseInt(pagefactory
						.getChaptercount()) - 1);
				pagefactory.setmCurrPage(0);
			}
			if (getCurrReadPageData() != null
					&& getCurrReadPageData().mChapterDetailData != null) {
				ChapterDetailData currData = getCurrReadPageData().mChapterDetailData;
				tvChapterName.setText(currData.getChapterName());
				tvProgress.setText(pagefactory.getStrPercent());
				// loadMode 0 loads the current chapter and preloads one chapter back and nine
				// ahead. loadMode 1 only marks the chapter as awaited, so the download callback
				// opens it. loadMode 2 opens it from disk and preloads one back and five ahead.
				switch (getCurrReadPageData().loadMode) {
				case 0:
					// payLoad PreLoad NextLoad
					if (getCurrReadPageData().readMode == 0) {
						// readMode goes 0 to 1 for the chapter being read. The download callbacks
						// move 1 to 2, call unWaitting and then open the chapter.
						getCurrReadPageData().readMode = 1;
					}

					loadCurrChapterFile(currData.getNovelid(),
							pagefactory.getmCurrentIndex());
					loadPreChapterFile(currData.getNovelid(),
							pagefactory.getmCurrentIndex());
					loadNext9ChapterFile(currData.getNovelid(),
							pagefactory.getmCurrentIndex(), 9);
					break;

				case 1:
					if (getCurrReadPageData().readMode == 0) {
						getCurrReadPageData().readMode = 1;
					}
					break;

				case 2:
					// open Chapter Load PreLoad NextLoad
					ToolUtil.unWaitting(mActivity);
					initOnlineChapterView(getCurrChapterFilePath(
							getCurrReadPageData().mChapterDetailData.getNovelid(),
							pagefactory.getmCurrentIndex()));
					loadPreChapterFile(getCurrReadPageData().mChapterDetailData
							.getNovelid(), pagefactory.getmCurrentIndex());
					loadNext9ChapterFile(
							getCurrReadPageData().mChapterDetailData.getNovelid(),
							pagefactory.getmCurrentIndex(), 5);
					break;

				default:
					break;
				}
			} else {
				// payLoad
				RequestParams params = new RequestParams();
				// Chapter unknown: its metadata is fetched from the start of the chapter, then the
				// file is loaded and the neighbours are preloaded. If this request fails the
				// screen closes.
				params.put("position", 0);
				params.put("ChapterCode", pagefactory.getmCurrentIndex());
				params.put("UN", uinfo.username);
				params.put("NovelId", bid); // bid
				ChapterDetailRequest.getInstance().get(HttpComm.CHAPTER_DETAIL_URL,
						params, new ChapterDetailListener() {

							@Override
							public void success(int statusCode,
									ChapterDetailData data) {
								tvChapterName.setText(data.getChapterName());
								
								ReadPageData pageData = new ReadPageData();
								// The metadata is stored before loadCurrChapterFile runs, because
								// that method reads the current chapter's state.
								pageData.loadMode = 1;
								pageData.mChapterDetailData = data;
								readPageDatas.put(data.getChapterCode(),
										pageData);

								if (getCurrReadPageData() != null
										&& getCurrReadPageData().mChapterDetailData != null) {
									loadCurrChapterFile(getCurrReadPageData().mChapterDetailData
											.getNovelid(),
											pagefactory.getmCurrentIndex());
									initReadView();

									loadPreChapterFile(getCurrReadPageData().mChapterDetailData
											.getNovelid(),
											pagefactory.getmCurrentIndex());
									loadNext9ChapterFile(
											getCurrReadPageData().mChapterDetailData
													.getNovelid(),
											pagefactory.getmCurrentIndex(), 9);
								}
							}

							@Override
							public void fail(int statusCode, String statusMsg) {
								ToolUtil.Toast(mContext, statusMsg);
								finish();
							}
						});
			}
		}
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * 返回当前阅读页数据
	 * 
	 * @return
	 */
	public ReadPageData getCurrReadPageData() {
		// Null until initPageView has created the factory.
		return readPageDatas != null && pagefactory != null ? getReadPageData(pagefactory
				.getmCurrentIndex()) : null;
	}

	/**
	 * 返回前一页数据
	 * 
	 * @return
	 */
	public ReadPageData getPreReadPageData() {
		ReadPageData data = null;
		if (readPageDatas != null && pagefactory != null) {
			// Chapter 0 has no previous chapter, so this returns null there.
			int index = pagefactory.getmCurrentIndex() - 1;
			if (index >= 0) {
				data = getReadPageData(index);
			}
		}
		return data;
	}

	/**
	 * 返回后一页数据
	 * 
	 * @return
	 */
	public ReadPageData getNextReadPageData() {
		return readPageDatas != null && pagefactory != null ? getReadPageData(pagefactory
				.getmCurrentIndex() + 1) : null;
	}

	/**
	 * 返回currIndex章节页面数据
	 * 
	 * @param currIndex
	 * @return
	 */
	public ReadPageData getReadPageData(int currIndex) {
		// Memory first, then the cache file; a disk hit is also put into readPageDatas.
		ReadPageData pageData = readPageDatas.get(currIndex + "");
		if (pageData == null) {
			pageData = getChapterInfo(bid, currIndex);
		}
		return pageData;
	}

	/**
	 * 处理当前章节数据加载显示
	 * 
	 * @param id
	 * @param currIndex
	 */
	public void loadCurrChapterFile(final String id, final int currIndex) {
		// An index at or past the chapter count does nothing. The download branch needs the
		// current chapter's detail, whose content field is used as the download URL.
		if (currIndex < Integer.parseInt(pagefactory.getChaptercount())) {
			final String path = getCurrChapterFilePath(id, currIndex);
			if (isFileExist(path)) {
				// Marks the chapter both cached and opened before drawing it.
				getCurrReadPageData().loadMode = 2;
				getCurrReadPageData().readMode = 2;
				initOnlineChapterView(path);
				ToolUtil.unWaitting(mActivity);
			} else {
				loadFile(getCurrReadPageData().mChapterDetailData.getContent(),
						path, new DownloadCallBack() {

							@Override
							public void onSuccess(File t) {
								// An empty or missing file after the download counts as failure,
								// and the screen closes with a message.
								if (isFileExist(path)) {
									if (getCurrReadPageData() != null) {
										getCurrReadPageData().loadMode = 2;
										getCurrReadPageData().readMode = 2;
									}
									initOnlineChapterView(path);
									ToolUtil.unWaitting(mActivity);
								} else {
									ToolUtil.Toast(mActivity, "文件下载出错，请检查手机内存和网络连接");
									finish();
								}
							}
						});
			}
		}
	}

	/**
	 * 处理前一页数据加载显示
	 * 
	 * @param id
	 * @param currIndex
	 */
	public void loadPreChapterFile(String id, int currIndex) {
		// 为空要加载
		if (getPreReadPageData() == null
				|| getPreReadPageData().mChapterDetailData == null) {
			payPreChapterAndDownLoad(currIndex);
			return;
		}
		// A missing chapter is always fetched. A loadMode 0 chapter is fetched only when the
		// network is up. Chapters already fetched (1) or on disk (2) are left alone.
		switch (getPreReadPageData().loadMode) {
		case 0:
			if (ToolUtil.isNetworkAvailable(mActivity, false)) {
				payPreChapterAndDownLoad(currIndex);
			}
			break;

		case 1:
			if (ToolUtil.isNetworkAvailable(mActivity, false)) {

			}
			break;

		case 2:
			break;

		default:
			break;
		}
	}

	/**
	 * 处理后9页数据加载显示
	 * 
	 * @param id
	 * @param currIndex
	 */
	public void loadNext9ChapterFile(String id, int currIndex, int count) {
		// Preloads up to count chapters after currIndex and stops at the last chapter: with
		// currIndex 47, count 9 and 50 chapters, only 48 and 49 are loaded.
		int index = 0;
		for (int i = 0; i < count; i++) {
			index =  currIndex + 1 + i;
			if(index < Integer.parseInt(pagefactory.getChaptercount())){
				loadChapterFile(id, index);
				continue;
			}else{
				break;
			}
		}
		
	}
	
	public void loadChapterFile(String id, int index){

		// Same rules as loadPreChapterFile, for any chapter index.
		if (getReadPageData(index) == null
				|| getReadPageData(index).mChapterDetailData == null) {
			payChapterAndDownLoad(index);
			return;
		}
		switch (getReadPageData(index).loadMode) {
		case 0:
			if (ToolUtil.isNetworkAvailable(mActivity, false)) {
				payChapterAndDownLoad(index);
			}
			break;

		case 1:
			if (ToolUtil.isNetworkAvailable(mActivity, false)) {
				
			}
			break;

		case 2:
			break;

		default:
			break;
		}
	
	}

	private void loadFile(String url, String path, DownloadCallBack callBack) {
		// Clears any old file and makes sure the folder exists before the download writes the new
		// one.
		deleteFile(path);
		DownloadUtil downloadUtil = new DownloadUtil();
		downloadUtil.download(url, path, callBack);
	}

	/**
	 * 加载前一页数据
	 */
	public void payPreChapterAndDownLoad(int currentIndex) {
		// The known-metadata branch uses the chapter before the current one at the moment the
		// callback runs. A waiting reader (readMode 1) gets the chapter opened by re-entering
		// getChapterDetailData, which then takes the loadMode 2 path.
		if (getPreReadPageData() != null
				&& getPreReadPageData().mChapterDetailData != null) {

			final ChapterDetailData preData = getPreReadPageData().mChapterDetailData;
			loadFile(
					getPreReadPageData().mChapterDetailData.getContent(),
					getCurrChapterFilePath(bid,
							Integer.parseInt(preData.getChapterCode())),
					new DownloadCallBack() {

						@Override
						public void onSuccess(File t) {
							getPreReadPageData().loadMode = 2;
							if (getPreReadPageData().readMode == 1) {
								getPreReadPageData().readMode = 2;
								ToolUtil.unWaitting(mActivity);
								getChapterDetailData();
							}
						}
					});
		} else {
			// Chapter 0 has nothing before it, so no request is sent.
			if(currentIndex - 1 < 0){
				return;
			}
			int index = currentIndex - 1;
			RequestParams params = new RequestParams();
			params.put("Position", 0);
			params.put("ChapterCode", index);
			params.put("UN", uinfo.username);
			params.put("NovelId", bid);
			ChapterDetailRequest.getInstance().get(HttpComm.CHAPTER_DETAIL_URL, params,
					new ChapterDetailListener() {

						@Override
						public void success(int statusCode, final ChapterDetailData data) {

							ReadPageData pageData = new ReadPageData();
							pageData.loadMode = 1;
							pageData.mChapterDetailData = data;
							// A second answer for a chapter the reader already waits on keeps it waited on.
							if (readPageDatas.get(data.getChapterCode()) != null)
								pageData.readMode = readPageDatas.get(data.getChapterCode()).readMode;
							readPageDatas.put(data.getChapterCode(), pageData);

							final String savePath = getCurrChapterFilePath(
									bid, Integer.parseInt(data.getChapterCode()));
							// A file already on disk needs no download, so the chapter is marked
							// cached at once.
							if (isFileExist(savePath)) {
								getReadPageData(
										Integer.parseInt(data.getChapterCode())).loadMode = 2;
								if (getReadPageData(Integer.parseInt(data
										.getChapterCode())).readMode == 1) {
									getReadPageData(Integer.parseInt(data
											.getChapterCode())).readMode = 2;
									ToolUtil.unWaitting(mActivity);
									getChapterDetailData();
								}

							} else {
								getReadPageData(
										Integer.parseInt(data.getChapterCode())).loadMode = 1;
								loadFile(data.getContent(), savePath,
										new DownloadCallBack() {

											@Override
											public void onSuccess(File t) {
												getReadPageData(
														Integer.parseInt(data
																.getChapterCode())).loadMode = 2;
												if (getReadPageData(
														Integer.parseInt(data
																.getChapterCode())).readMode == 1) {
													getReadPageData(
															Integer.parseInt(data
																	.getChapterCode())).readMode = 2;
													ToolUtil.unWaitting(mActivity);
													getChapterDetailData();
												}
											}
										});
							}
						}

						@Override
						public void fail(int statusCode, String statusMsg) {

						}
					});
		}
	}

	/**
	 * 章节打开支付下载
	 * 
	 * @param index
	 */
	public void payChapterAndDownLoad(final int index) {

		// Same flow as payPreChapterAndDownLoad, for the chapter at index. When metadata is known
		// only the file is downloaded; otherwise the metadata is requested first. A failed
		// metadata request is ignored.
		if (getReadPageData(index) != null
				&& getReadPageData(index).mChapterDetailData != null) {

			final ChapterDetailData preData = getReadPageData(index).mChapterDetailData;

			loadFile(
					preData.getContent(),
					getCurrChapterFilePath(bid,
							Integer.parseInt(preData.getChapterCode())),
					new DownloadCallBack() {

						@Override
						public void onSuccess(File t) {
							// After the download, a chapter the reader is waiting on is opened
							// through getChapterDetailData; others are only marked cached.
							getReadPageData(index).loadMode = 2;
							if (getReadPageData(index).readMode == 1) {
								getReadPageData(index).readMode = 2;
								ToolUtil.unWaitting(mActivity);
								getChapterDetailData();
							}
						}
					});
		} else {
			// payLoad
			RequestParams params = new RequestParams();
			params.put("Position", 0);
			params.put("ChapterCode", index);
			params.put("UN", uinfo.username);
			params.put("NovelId", bid); // bid
			ChapterDetailRequest.getInstance().get(HttpComm.CHAPTER_DETAIL_URL, params,
					new ChapterDetailListener() {

						@Override
						public void success(int statusCode, final ChapterDetailData data) {
							ReadPageData pageData = new ReadPageData();
							pageData.loadMode = 1;
							pageData.mChapterDetailData = data;
							// A second answer for a chapter the reader already waits on keeps it waited on.
							if (readPageDatas.get(data.getChapterCode()) != null)
								pageData.readMode = readPageDatas.get(data.getChapterCode()).readMode;
							readPageDatas.put(data.getChapterCode(), pageData);

							final String savePath = getCurrChapterFilePath(
									bid, Integer.parseInt(data.getChapterCode()));
							// A file already on disk needs no download, so the chapter is marked
							// cached at once.
							if (isFileExist(savePath)) {
								getReadPageData(
										Integer.parseInt(data.getChapterCode())).loadMode = 2;
								if (getReadPageData(Integer.parseInt(data
										.getChapterCode())).readMode == 1) {
									getReadPageData(Integer.parseInt(data
											.getChapterCode())).readMode = 2;
									ToolUtil.unWaitting(mActivity);
									getChapterDetailData();
								}

							} else {
								getReadPageData(
										Integer.parseInt(data.getChapterCode())).loadMode = 1;
								loadFile(data.getContent(), savePath,
										new DownloadCallBack() {

											@Override
											public void onSuccess(File t) {
												getReadPageData(
														Integer.parseInt(data
																.getChapterCode())).loadMode = 2;
												if (getReadPageData(
														Integer.parseInt(data
																.getChapterCode())).readMode == 1) {
													getReadPageData(
															Integer.parseInt(data
																	.getChapterCode())).readMode = 2;
													ToolUtil.unWaitting(mActivity);
													getChapterDetailData();
												}
											}
										});
							}
						}

						@Override
						public void fail(int statusCode, String statusMsg) {
						}
					});
		}
	}

	/**
	 * 检查路径文件是否存在
	 * 
	 * @param path
	 * @return
	 */
	public boolean isFileExist(String path) {
		// Blank paths and zero-length files count as missing, so the empty file that deleteFile
		// may create is not taken as cached content.
		if (StringUtil.isBlank(path)) {
			Log.e(Tag, "isFileExist : path = null");
		} else {
			File fd = new File(path);
			if (fd.exists() && fd.length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除一个文件
	 * 
	 * @param path
	 * @return
	 */
	@Override
	public boolean deleteFile(String path) {
		// Takes a full path, unlike Context.deleteFile. It creates the parent folders, deletes an
		// existing file, or otherwise creates an empty one, and returns true in each case.
		String s_path = path.substring(0, path.lastIndexOf("/") + 1);
		File fd = new File(s_path);
		if (!fd.exists()) {
			fd.mkdirs();
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		} else {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		return true;
	}

	/**
	 * Create the shortcut.
	 */
	private void addShortcut() {
		// Asks the launcher for a home-screen shortcut named after the book, with no duplicates.
		// The shortcut opens LoadingActivity with the book id in the "bInfo" extra.
		Intent addShortcutIntent = new Intent(ACTION_ADD_SHORTCUT);

		addShortcutIntent.putExtra("duplicate", false);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				bInfo.getTitle());

		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
				.fromContext(mContext, R.drawable.ic_launcher);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				iconResource);

		Intent launcherIntent = new Intent(mActivity,
				LoadingActivity.class);
		launcherIntent.putExtra("bInfo", bid);

		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				launcherIntent);

		sendBroadcast(addShortcutIntent);
	}

	private void full(boolean enable) {
		// true adds FLAG_FULLSCREEN; false clears it so the status bar shows while the menu is
		// open.
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		}
	}

	public void setBrightness(float f) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		// Changes brightness only for this window, not the system setting.
		lp.screenBrightness = f;
		mActivity.getWindow().setAttributes(lp);
	}

	/**
	 * 更新本地 背景字体样式
	 * 
	 * @param type
	 */
	public void updateShowType(int type) {

		// The type indexes READ_BG and READ_FONT_COLOR. Type 0 falls back to the stored old type.
		// Types 2 to 5 become the new old type, and other types leave it as it was. With an old
		// type of 4, picking 1 saves 1 and keeps 4; picking 0 afterwards shows and saves 4 again.
		TNovelFontData data = CommonUtils.getReadRecord(mActivity);
		int oldNovelReadBgType = data.getOldNovelReadBgType();
		currBackgroundColor = ReadPopup.READ_BG.get(type);
		currTextColor = ReadPopup.READ_FONT_COLOR.get(type);
		switch (type) {
		case 0:
			// 夜间模式：沿用之前的背景与字体颜色
			currBackgroundColor = ReadPopup.READ_BG.get(data
					.getOldNovelReadBgType());
			currTextColor = ReadPopup.READ_FONT_COLOR.get(data
					.getOldNovelReadBgType());
			type = data.getOldNovelReadBgType();
			break;

		case 2:
		case 3:
		case 4:
		case 5:

			oldNovelReadBgType = type;
			break;

		default:
			break;
		}
		data.setNovelReadBgType(type);
		data.setOldNovelReadBgType(oldNovelReadBgType);
		// Saved at once, so initView uses this type on the next launch.
		CommonUtils.saveReadRecord(mActivity, data);
	}

	/**
	 * 菜单条
	 */
	public void showPopupWindow() {
		try {
			// The popup is built on first use. Dismissing it restores full screen and drops the
			// instance, so the next tap builds a new one.
			if (readPopup == null) {
				readPopup = new ReadPopup(mActivity, mContext, bid);
				readPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				readPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				readPopup.setChapterPopupInterface(popupInterface);
				readPopup.setBackgroundDrawable(new BitmapDrawable(
						getResources()));
				readPopup.setOutsideTouchable(true);
				readPopup
						.showAtLocation(mLinear, Gravity.BOTTOM, 0, 0);
				readPopup.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						full(true);
						readPopup = null;
					}
				});
			} else {
				readPopup
						.showAtLocation(mLinear, Gravity.BOTTOM, 0, 0);
			}
			// Every showing refreshes the background choice, tools, brightness bar and font size
			// from the current settings before leaving full screen.
			readPopup.setNovelReadBgType(CommonUtils.getReadRecord(mActivity)
					.getNovelReadBgType());
			readPopup.showTool();
			readPopup.setBrightnessBar();
			readPopup.setFontSize();
			full(false);

		} catch (NumberFormatException e) {

		}
	}

	/**
	 * 分享弹出框
	 */
	private void showSharePopup() {
		try {
			// Built on first use and dropped on dismiss, so each share opens a new popup for the
			// current book.
			if (sharePopup == null) {
				sharePopup = new ReadSharePopup(mActivity, mContext, bInfo);
				sharePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				sharePopup.setBackgroundDrawable(new BitmapDrawable(
						getResources()));
				sharePopup.setOutsideTouchable(true);
				sharePopup.showAtLocation(mLinear, Gravity.BOTTOM, 0, 0);
				sharePopup.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						sharePopup = null;
					}
				});
			} else {
				sharePopup.showAtLocation(mLinear, Gravity.BOTTOM, 0, 0);
			}
		} catch (NumberFormatException e) {

		}
	}

	/**
	 * 显示章节列表
	 */
	public void showPopupChapterWindow() {
		try {
			// Unlike the other popups this one is kept after dismiss and reused.
			if (chapterPopup == null) {
				chapterPopup = new ReadChapterPopup(mActivity, mContext,
						bInfo.title, bid, pagefactory.getmCurrentIndex());
				chapterPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				chapterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				chapterPopup.setChapterPopupInterface(chapterPopupInterface);
				chapterPopup.setBackgroundDrawable(new BitmapDrawable(
						getResources()));
				chapterPopup.setOutsideTouchable(true);
				chapterPopup.setAnimationStyle(R.style.read_chapter_list);
				chapterPopup.showAtLocation(mLinear, Gravity.RIGHT, 0,
						0);
				chapterPopup.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						chapterPopup.dismiss();
					}
				});
			} else {
				chapterPopup.showAtLocation(mLinear, Gravity.RIGHT, 0,
						0);
			}
			// Each showing marks the current chapter and selects row index + 1 in the list, so
			// chapter 0 selects row 1.
			chapterPopup.getmAdapter().checkCurrentChapter(
					pagefactory.getmCurrentIndex());
			chapterPopup.getmAdapter().notifyDataSetChanged();
			chapterPopup.getxList().setSelection(
					pagefactory.getmCurrentIndex() + 1);

		} catch (NumberFormatException e) {
		}
	}

	/** 菜单条分类 */
	private ReadPopupInterface popupInterface = new ReadPopupInterface() {

		// Saves the position, signs out of the online count and tells the shelf to refresh before
		// closing.
		@Override
		public void exit() {
			addOrUpdateBookRecord();
			offline();
			mContext.sendBroadcast(new Intent(MineFragment.BOOKSHELF_CHANGE));
			finish();
		}

		@Override
		public void more(RelativeLayout rlTop) {
			// Built once and shown near the top-right corner, 20 dp and 80 dp in.
			if (morePopop == null) {
				morePopop = new ReadMoreSettingPopup(mActivity, mContext);
				morePopop.setSettingInterface(readMore);
				morePopop.setBackgroundDrawable(new ColorDrawable(0));
			}
			morePopop.showAtLocation(mLinear, Gravity.RIGHT
					| Gravity.TOP, ToolUtil.dpToPx(mActivity, 20),
					ToolUtil.dpToPx(mActivity, 80));
		}

		@Override
		public void buy() {
			ToolUtil.Toast(mContext, "进入购买页面");

		}

		@Override
		public void changeNightOrDay(int novelReadBgType) {
			// Switching the background rebuilds the pages so the new text colour is applied.
			updateShowType(novelReadBgType);
			updateView();
		}

		@Override
		public void add(Boolean add) {
			// true means the book is already on the shelf, so the toggle removes it; false adds
			// it.
			if (add) {
				deleteBook();
			} else {
				addBooksshelf();
			}
		}

		@Override
		public void chapterList() {
			showPopupChapterWindow();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekbar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void updateFontSize(int fontSize) {
			// The size arrives in sp, and the factory repaginates at the new pixel size.
			deault_fontSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, fontSize, mActivity
							.getResources().getDisplayMetrics());
			pagefactory.setFontSizeChangeView(deault_fontSize);
		}

		@Override
		public void updateVSpace(int vspace) {
			// The spacing is saved in dp and passed to the factory in pixels.
			TNovelFontData data = CommonUtils.getReadRecord(mActivity);
			data.setvSpace(vspace);
			CommonUtils.saveReadRecord(mActivity, data);
			default_vspace = ToolUtil.dpToPx(mActivity, vspace);
			pagefactory.setVSpaceChangeView(default_vspace);
		}

		@Override
		public void gotoCommentList() {
			CommunityCenterActivity.luanchActivity(mContext, bInfo.authorid, bInfo.id);
		}
		
		@Override
		public void reward() {
			// Opens the reward menu at once if the props are loaded, otherwise after fetching
			// them.
			if(imgresList != null && imgresList.length >= 0){
				clayout.rlButton.callOnClick();
			}else{
				initRewardProsData(new RewardProsListListenerImpl());
			}
		}
	};

	/*** 阅读更多 ***/
	ReadMoreSettingInterface readMore = new ReadMoreSettingPopup.ReadMoreSettingInterface() {

		@Override
		public void share() {
			// Closes both menus before the share popup opens, so only one popup is on screen.
			readPopup.dismiss();
			morePopop.dismiss();
			showSharePopup();
		}

		@Override
		public void gotoDetail() {
			morePopop.dismiss();
			BookDetailActivity.LauncherActivity(mContext, bid);
		}

		@Override
		public void addToDesk() {
			morePopop.dismiss();
			addShortcut();
		}

		@Override
		public void autoMoeny() {

		}
	};

	/**
	 * 进入章节跳转事件
	 */
	private ReadChapterInterface chapterPopupInterface = new ReadChapterInterface() {

		@Override
		public void onItemClick(TChapterListData data) {
			// Jumps to page 0 of the chosen chapter through the factory, then closes both popups.
			pagefactory.updateNovelReadView(
					Integer.parseInt(data.chapter_code), 0);
			readPopup.dismiss();
			chapterPopup.dismiss();
		}

	};

	public static void LauncherActivity(Context ctx, String novelid,
			int chapterIndex, BookInfo bInfo, String tag) {
		// onCreate reads "Novelid" and "tag", and init reads "currentIndex" only when tag is
		// "chapter".
		Intent intent = new Intent(ctx, NovelReadOnlineActivity.class);
		intent.putExtra("Novelid", novelid);
		intent.putExtra("bInfo", bInfo);
		intent.putExtra("tag", tag);
		intent.putExtra("currentIndex", chapterIndex);
		intent.putExtra("tag", tag);
		ctx.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the comment rotation, the reward icon loop and any pending reward-finish hide in
		// one call.
		handler.removeCallbacksAndMessages(null);
		timeHandler.removeCallbacks(timeRunnable);

		unregisterReceiver(readRewardReceiver);
		unRegisterBatteryReceiver();
		unregisterReceiver(rewardReceiver);
		// The factory is reset and dropped so later callbacks find it null.
		if (pagefactory != null) {
			pagefactory.resetData();
			pagefactory = null;
		}
		chapterPopup = null;
		readPopup = null;
		morePopop = null;
		sharePopup = null;
		// Resets the throttle so a new session posts online at once.
		oldTime = 0l;
		stopService(new Intent(mContext, TimedPollingSerice.class));
	}

	// -----------------------键头滑动
	/**
	 * 下一页
	 */
	private void nextPage() {

		// On the last page a forward turn asks the factory for the next chapter. Otherwise the
		// scroller is swapped for a 5 ms one so the page jumps almost at once, compared with 200
		// ms after a drag. The position is saved and online() is tried on every turn, including
		// chapter changes.
		if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1) {
			pagefactory.setToDirector(1);
			pagefactory.CanDragOver();
		} else {
			// 通过反射替换 ViewPager 的滚动器，加快翻页速度
			try {
				Field field = ViewPager.class.getDeclaredField("mScroller");
				field.setAccessible(true);
				FixedSpeedScroller scroller = new FixedSpeedScroller(
						mViewPager.getContext(), new AccelerateInterpolator());
				field.set(mViewPager, scroller);
				scroller.setmDuration(5);
			} catch (Exception e) {
				Log.e("READER", "FixedSpeedScroller -worng");
			}

			// Any move forward leaves page 0, so the chapter header row is hidden.
			int currPage = pagefactory.getmCurrPage() + 1;
			if(currPage > 0){
				llChapter.setVisibility(View.GONE);
			}
			mViewPager.setCurrentItem(pagefactory.getmCurrPage() + 1);
		}
		addOrUpdateBookRecord();
		online();
	}

	/**
	 * 上一页
	 */
	private void previousPage() {
		// Mirror of nextPage: page 0 asks for the previous chapter, and landing on page 0 shows
		// the header row again.
		if (mViewPager.getCurrentItem() == 0) {
			pagefactory.setToDirector(-1);
			pagefactory.CanDragOver();
		} else {
			try {
				Field field = ViewPager.class.getDeclaredField("mScroller");
				field.setAccessible(true);
				FixedSpeedScroller scroller = new FixedSpeedScroller(
						mViewPager.getContext(), new AccelerateInterpolator());
				field.set(mViewPager, scroller);
				scroller.setmDuration(5);
			} catch (Exception e) {
				Log.e("READER", "FixedSpeedScroller -worng");
			}
			int currPage = pagefactory.getmCurrPage() - 1;
			if(currPage == 0){
				llChapter.setVisibility(View.VISIBLE);
			}
			mViewPager.setCurrentItem(pagefactory.getmCurrPage() - 1);
		}
		addOrUpdateBookRecord();
		online();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys turn pages and mute is swallowed. Back saves the position, goes offline
		// and broadcasts the shelf change, then falls through to super so the normal back handling
		// still runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			nextPage();
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			previousPage();
			return true;
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			return true;
		case KeyEvent.KEYCODE_BACK:
			addOrUpdateBookRecord();
			offline();
			mContext.sendBroadcast(new Intent(MineFragment.BOOKSHELF_CHANGE));
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private TextView tvTime;
	private View vBattery;
	Handler timeHandler = new Handler();
	/**
	 * Updates the status-bar clock every second; started by startUpdateStatusBar and removed in
	 * onDestroy.
	 */
	Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			tvTime.setText(ToolUtil.getCurrentTimeTransToHM());
			timeHandler.postDelayed(this, 1000);
		}
	};
	private ComposerLayout clayout;
	/**
	 * Prop icon resources in the same order as prosList; null until the props have loaded.
	 */
	private int[] imgresList;

	public void startUpdateStatusBar() {
		timeHandler.post(timeRunnable);
	}

	private void registerBatteryReceiver() {
		// The null check keeps the receiver from being registered twice; unRegisterBatteryReceiver
		// sets it back to null.
		if (batteryReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			batteryReceiver = new BatteryReceiver(new BatteryReceiverBack() {

				@Override
				public void upDateBatteryPower(double percent) {
					// The bar width is dpToPx(17) scaled by percent, truncated: 51 × 0.5 gives 25.
					vBattery.getLayoutParams().width = (int) (ToolUtil.dpToPx(
							mActivity, 17) * percent);
				}
			});
			registerReceiver(batteryReceiver, intentFilter);
		}
	}

	private void unRegisterBatteryReceiver() {
		unregisterReceiver(batteryReceiver);
		batteryReceiver = null;
	}

	OnClickListener clickit = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each composer button passes its view id, which reward matches against imgresList.
			initReward(v.getId());
		}
	};

	private void initReward(final int resid) {
		// Reloads the user before a reward so the balance is current. The reply replaces the
		// cached user, so the login fields (platform, openId, token, lastLoginType, pwd) are
		// copied over from the old object first.
		GetUserInfoRequest.getInstance().getUser(new GetUserInfoListener() {
			
			@Override
			public void success(int statusCode, UserInfo data) {
				UserInfo uinfo = ChatReaderApplication.userInfo;
				data.platform = uinfo.platform;
				data.openId = uinfo.openId;
				data.token = uinfo.token;
				data.lastLoginType = uinfo.lastLoginType;
				data.pwd = uinfo.pwd;
				ChatReaderApplication.userInfo = data;
				UserDao.getInstance(mActivity).insertOrUpdateUser(data);
				reward(resid);
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mActivity, "打赏失败");
			}
		});
	}

	private void reward(final int resid) {
		uinfo = ChatReaderApplication.userInfo;
		if(uinfo != null){
			// Finds the prop whose icon was tapped; no match does nothing. The cost is count *
			// fee: a count of 2 and a fee of 50 cost 100, and a cost above the balance opens the
			// recharge dialog with that amount.
			for (int i = 0; i < imgresList.length; i++) {
				if (imgresList[i] == resid) {
					final RewardPropsData item = prosList.get(i);
					if(item.getCount() * item.getFee() > uinfo.fee){
						RechargeDialog dialog = new RechargeDialog(mActivity, mContext, item.getCount() * item.getFee());
						dialog.show();
					}else{
						RequestParams params = new RequestParams();
						params.put("Tag","novel_reward_" + bid); // bid
						params.put("PropsCount", 1);
						params.put("PropsId", item.getId());
						params.put("NovelId", bid);// bid
						params.put("UN", uinfo.username);
						// On success the cost is subtracted from the local balance only, and the
						// Mine screen is told to refresh.
						RewardRequest.getInstance().post(HttpComm.REWARD_URL, params, new RewardListener() {
							
							@Override
							public void success(int statusCode, String statusMsg) {
								int money = item.getCount() * item.getFee();
								uinfo.fee = uinfo.fee - money;
								ChatReaderApplication.userInfo = uinfo;
								showRewardFinishAnim(item.getName(), "+" + item.getName());
								MineFragment.sendMineInfoChangeReciver(mContext);
							}
							
							@Override
							public void fail(int statusCode, String statusMsg) {
								ToolUtil.Toast(mActivity, "打赏失败");
							}
						});
					}
					break;
				}
			}
		}else{
			ToolUtil.Toast(mActivity, "用户信息没有获取到，请重新登录！");
		}
	}
	
	Runnable stopAnimrunable = new Runnable() {

		@Override
		public void run() {
			// Hides the reward-finish frames and the text after the computed duration.
			ivRewardFinish.setVisibility(View.GONE);
			ivRewardFinish.setImageResource(0);
			tvRewardAdded.clearAnimation();
			tvRewardAdded.setVisibility(View.GONE);
		}
	};

	@SuppressWarnings("deprecation")
	public void showRewardFinishAnim(String name, String showText) {
		// Each known prop picks a frame animation and a repeat factor. An unknown name only shows
		// a toast and plays nothing.
		int animRes = 0;
		int time = 1;
		if (RewardPropsData.FAN_TUAN.equals(name)) {
			animRes = R.anim.ft_anim;
			time = 2;
		} else if (RewardPropsData.JIANG_SHAN.equals(name)) {
			animRes = R.anim.ytjs_anim;
			time = 2;
		} else if (RewardPropsData.MI_XIAN.equals(name)) {
			animRes = R.anim.mixian_anim;
			time = 3;
		} else if (RewardPropsData.MA_TUAN.equals(name)) {
			animRes = R.anim.zongzi_anim;
			time = 1;
		} else if (RewardPropsData.ZONG_ZI.equals(name)) {
			animRes = R.anim.zongzi_anim;
			time = 2;
		} else if (RewardPropsData.TANG_YUAN.equals(name)) {
			animRes = R.anim.tangyuan_anim;
			time = 3;
		} else {
			ToolUtil.Toast(mContext, "作者收到打赏：“" + name + "” 一个");
		}
		if (animRes != 0) {
			// A running reward animation is stopped and its pending hide cancelled, so
			// back-to-back rewards restart cleanly.
			if (ivRewardFinish.getDrawable() != null) {
				AnimationDrawable anim = (AnimationDrawable) ivRewardFinish
						.getDrawable();
				anim.stop();
				ivRewardFinish.setImageResource(0);
				handler.removeCallbacks(stopAnimrunable);
			}
			ivRewardFinish.setImageResource(animRes);
			ivRewardFinish.setVisibility(View.VISIBLE);
			AnimationDrawable anim = (AnimationDrawable) ivRewardFinish
					.getDrawable();
			anim.start();
			// The duration is the sum of the frame times times the factor: 10 frames of 100 ms
			// with a factor of 2 give 2000 ms. The text grows from 0 to 1.2 around its centre over
			// half of that, stays at that size, and is hidden after the full 2000 ms.
			int durtion = 0;
			for (int i = 0; i < anim.getNumberOfFrames(); i++) {
				durtion += anim.getDuration(i);
			}

			durtion = durtion * time;

			ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.2f, 0.0f,
					1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim.setDuration(durtion / 2);
			scaleAnim.setFillAfter(true);
			scaleAnim.setFillEnabled(true);
			tvRewardAdded.setText(showText);
			tvRewardAdded.setVisibility(View.VISIBLE);
			tvRewardAdded.clearAnimation();
			tvRewardAdded.startAnimation(scaleAnim);
			handler.postDelayed(stopAnimrunable, durtion);
		}
	}

	public class MNetworkChangeListener implements NetworkChangeListener{

		@Override
		public void open() {
			// The network is back, so the error layout is hidden.
			findViewById(R.id.loadingError).setVisibility(View.GONE);
		}

		@Override
		public void close() {
			// The network was lost, so the error layout is re-armed and its retry calls load()
			// again.
			loadingError();
		}
	
	}
	
	public class ReadRewardReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The push payload is "k=v&..." text. It is shown only when its bookid matches this
			// book, using the sender's nickname, the book title, the count and the prop name.
			String data = intent.getStringExtra("payloadData");
			System.out.println("返回推送:" + data);
			Map<String, String> props = getDatas(data);
			if(props != null && bid.equals(props.get("bookid"))){
				String showText = "“" + props.get("nickname") + "”赏了《" + bInfo.title + "》" + props.get("count") + "个  “" + props.get("name") + "”";
				showRewardFinishAnim(props.get("name"), showText);
			}
		}
		
	}
	
	private class RewardReceier extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// A push of this action opens the reward menu, fetching the props first if needed.
			if(imgresList != null && imgresList.length >= 0){
				clayout.rlButton.callOnClick();
			}else{
				initRewardProsData(new RewardProsListListenerImpl());
			}
		}
		
	}
	
	public class MGrabRedEnvelopeListener implements GrabRedEnvelopeListener {

		@Override
		public void start(String time) {
			// Countdown state: a saved "grab_red_packet_hidden" preference shows only the arrow
			// instead of the full panel.
			util.isGrab = false;
			rlRoot.setVisibility(View.VISIBLE);
			tvRestTime.setVisibility(View.VISIBLE);
			boolean hidden = PreferenceUtil.getBoolean(mContext, "grab_red_packet_hidden", false);
			if(!hidden){
				llRedPackets.setVisibility(View.VISIBLE);
				ivGrabRight.setVisibility(View.GONE);
			}else{
				llRedPackets.setVisibility(View.GONE);
				ivGrabRight.setVisibility(View.VISIBLE);
			}
			tvStatus.setText("距离下一个红包还有");
			tvRestTime.setText(time);
		}

		@Override
		public void grab() {
			// Grab state: the full panel always shows and the countdown text is hidden.
			util.isGrab = true;
			rlRoot.setVisibility(View.VISIBLE);
			llRedPackets.setVisibility(View.VISIBLE);
			ivGrabRight.setVisibility(View.GONE);
			tvRestTime.setVisibility(View.GONE);
			tvStatus.setText("您有可以抢的红包   ");
		}
		
	}
}
