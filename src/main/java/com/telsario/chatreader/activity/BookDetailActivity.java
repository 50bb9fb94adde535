/*
 * Shows one book's detail screen. Each onResume reads the book id from the intent and hands
 * control to LoadingErrorUtils, whose callbacks call load(). load() requests the book detail, the
 * newest rewards, the newest comments and the reward prop list. The detail response fills the
 * header, tags, description, share parameters, latest chapters and reading position, and enables
 * the controls that start disabled. A two-page pager is kept in step with a radio group and a
 * sliding indicator. Bookshelf, share, comment and reward actions update the shared fields bInfo,
 * bid and userInfo, and three Handler/Runnable pairs cycle an animated reward icon beside a
 * fan-shaped prop menu.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.CommentListAdapter;
import com.telsario.chatreader.adapter.MyPagerAdapter;
import com.telsario.chatreader.adapter.RewardAdapter;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.BookReadRecord;
import com.telsario.chatreader.bean.Comment;
import com.telsario.chatreader.bean.RewardData;
import com.telsario.chatreader.bean.RewardPropsData;
import com.telsario.chatreader.bean.TChapterListData;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.dao.UserDao;
import com.telsario.chatreader.dialog.RechargeDialog;
import com.telsario.chatreader.dialog.RewardDialog;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.BookmarkAddRequest;
import com.telsario.chatreader.http.request.BookmarkAddRequest.BookmarkAddListener;
import com.telsario.chatreader.http.request.BookmarkDeleteRequest;
import com.telsario.chatreader.http.request.BookmarkDeleteRequest.BookmarkDeleteListener;
import com.telsario.chatreader.http.request.ChapterListRequest;
import com.telsario.chatreader.http.request.ChapterListRequest.ChapterListListener;
import com.telsario.chatreader.http.request.CommentListRequest;
import com.telsario.chatreader.http.request.CommentRequest;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.GetUserInfoRequest;
import com.telsario.chatreader.http.request.GetUserInfoRequest.GetUserInfoListener;
import com.telsario.chatreader.http.request.ProductDetailRequest;
import com.telsario.chatreader.http.request.ProductDetailRequest.ProductDetailListener;
import com.telsario.chatreader.http.request.ReadRecordListRequest;
import com.telsario.chatreader.http.request.ReadRecordListRequest.ReadRecordListListener;
import com.telsario.chatreader.http.request.RewardListRequest;
import com.telsario.chatreader.http.request.RewardListRequest.RewardListListener;
import com.telsario.chatreader.http.request.RewardPropsListRequest;
import com.telsario.chatreader.http.request.RewardPropsListRequest.RewardPropsListListener;
import com.telsario.chatreader.http.request.RewardRequest;
import com.telsario.chatreader.http.request.RewardRequest.RewardListener;
import com.telsario.chatreader.third.ThirdShare;
import com.telsario.chatreader.third.ThirdShare.ThirdShareListener;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.chatreader.utils.LoadingErrorUtils;
import com.telsario.chatreader.utils.LoadingErrorUtils.LoadingErrorListener;
import com.telsario.chatreader.widget.MyViewPage1;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.ComposerLayout;
import com.telsario.pzlibrary.widget.ComposerLayout.OnComposerLayoutChangeListener;
import com.telsario.pzlibrary.widget.MyListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as click listener for most views on both pages and as item listener for the comment list,
 * so onClick and onItemClick dispatch on the view id or the position.
 */
@SuppressLint("NewApi")
public class BookDetailActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

    /**
     * Passed as the source tag in the bookshelf-change broadcast after a successful add; the
     * removal path sends a fixed string instead.
     */
    private static String Tag = BookDetailActivity.class.getSimpleName();

    /**
     * Both fields hold this activity; onCreate sets them before any view or request code runs, and
     * asynchronous callbacks use them later.
     */
    private Activity mActivity;
    private Context mContext;

    private ImageView ivCover;
    private TextView tvDesc; // 简介
    private TextView tvShowDesc; // 隐藏简介
    private Button btnRead; // 开始阅读
    private Button btnChapter; // 查看目录
    private TextView tvSendComment; // 发表评论
    private TextView tvBookName; // 书名
    private TextView tvAuthor; // 作者

    /**
     * Tab indicator whose width is set to ivMovingW; itemMovingTo slides it between offset 0
     * (detail tab) and ivMovingW (comment tab).
     */
    private ImageView ivMoving; // item选择滚动图标

    private TextView len; // 字
    private TextView tvSaw; // 最近浏览
    private TextView tvTime; // 最近更新
    private TextView tvFav; // 收藏
    private TextView tvReward;

    private TextView tvShareImg; // 分享图片
    private TextView tvShareQQ; // 分享给QQ好友
    private TextView tvShareWebo; // 分享微博
    private TextView tvShareMore; // 其它分享

    /**
     * Pager pages in tab order: initDetail adds the detail page first (index 0) and initComment
     * adds the comment page second (index 1), which matches the indices used by the tab and page
     * listeners.
     */
    private List<View> viewList = new ArrayList<View>();
    private MyPagerAdapter mPagerAdapter;

    /**
     * Snapshot of the application user taken in onCreate; reward() re-reads it from the
     * application after initReward refreshes it from the server.
     */
    private UserInfo userInfo;

    private EditText editComment;
    private ImageView ivBack;
    private ImageView ivShare;
    private RadioButton rbDetail;
    private RadioButton rbComment;
    private MyViewPage1 vpDetail;
    private LinearLayout llCategory;
    private LinearLayout llDetail;
    private RelativeLayout llComment;
    private LinearLayout llShare;
	private LinearLayout llCover;
	
	/**
	 * ivReward shows the periodic animated reward icon and ivReward1 the static one shown while
	 * the animated one is hidden; both open the prop menu through the same onClick case.
	 */
	private ImageView ivReward;
	private ImageView ivReward1;
	
	/**
	 * Frame-animation view and "+name" label that showRewardFinishAnim shows after a successful
	 * reward and stopAnimrunable hides.
	 */
	private ImageView ivRewardFinish;
	private TextView tvRewardAdded;

    private RadioGroup rgTab;

    private MyListView lvComment; // 评论列表
    private MyListView lvNos; // 打赏列表
    private RewardAdapter mRewardAdapter;
    private CommentListAdapter commentListAdapter;

    /**
     * Half the screen width, since there are two tabs; it is both the indicator width and the
     * indicator's offset on the comment tab. lastX records the current offset, either 0 or this
     * value.
     */
    private int ivMovingW;
    private int lastX = 0;

    /**
     * At most three tag strings, each cut to three characters, rebuilt by initTagData on every
     * detail response.
     */
    private List<String> tags = new ArrayList<String>();
    private List<Comment> commentList = new ArrayList<Comment>();
    /**
     * isShow tracks whether the description is expanded; isShare tracks whether the share panel
     * and its cover are visible.
     */
    private boolean isShow = false;
    private boolean isShare = false;
    /**
     * Null until the first successful detail response; every later detail response replaces it,
     * and initData redraws the screen from it.
     */
    private BookInfo bInfo;
    /**
     * Book id read from the intent on each onResume; every request uses it, and the bookmark calls
     * parse it into an int.
     */
    private String bid;
	private RelativeLayout rlE;
	private TextView tvE;

    /**
     * The share screenshot is written to the SD card path plus this folder and file name, and that
     * full path is set on sparam.
     */
    private String fileName = "share.png";
    private String path = "/chatreader/share/";

    /**
     * Rebuilt by initShare after each detail response, so the text change made for Weibo applies
     * only to the current instance.
     */
    private ShareParams sparam;
    /**
     * Bookshelf state; set from bookmark_status in initData and flipped by the add and remove
     * success callbacks.
     */
    private Boolean isAdd = false;
    /**
     * Full line count of the description, measured when it is first set; the expand toggle
     * restores this many lines.
     */
    private int decLine = 0;
    private LinearLayout llMore;
    
	private LinearLayout llCover11;
	/**
	 * clayout is the fan-shaped prop menu. imgresList holds one drawable id per prop, in the same
	 * order as prosList. reward() finds the clicked button's id in this array, and the index found
	 * selects the prop in prosList.
	 */
	private ComposerLayout clayout;
	private int[] imgresList;
	private View viewE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views used below must exist before initView looks them up, so the layout is set
        // first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail, false);
        
        mActivity = this;
        mContext=this;
        ToolUtil.initDisplayMetrics(mActivity);
        ShareSDK.initSDK(this);
        userInfo=ChatReaderApplication.userInfo;
        // Two tabs share the width, so the indicator takes half the screen; on a 1080 px screen it
        // is 540 px wide.
        ivMovingW = BaseData.ScreenWidth / 2;
        // Bounds are set here because setCompoundDrawables draws nothing for a drawable without
        // bounds; initData then swaps these two icons on tvFav.
        addLeft = this.getResources().getDrawable(R.drawable.icon_collected);
        addLeft.setBounds(0, 0, addLeft.getIntrinsicWidth(), addLeft.getIntrinsicHeight());

        unAddLeft = this.getResources().getDrawable(R.drawable.icon_collect);
        unAddLeft.setBounds(0, 0, unAddLeft.getIntrinsicWidth(), unAddLeft.getIntrinsicHeight());
        // Order matters: initView, initDetail and initComment find the views that initOnClick and
        // the adapter code below attach listeners to.
        initView();
        initDetail();
        initComment();
        initOnClick();

        // The comment list starts on an empty list; initCommendData replaces the data once the
        // server answers.
        commentListAdapter = new CommentListAdapter(mContext);
        lvComment.setAdapter(commentListAdapter);
        commentListAdapter.update(commentList);
        lvComment.setOnItemClickListener(this);

        // Starts with no data; initRewardData fills it only when the server returns at least one
        // row.
        mRewardAdapter = new RewardAdapter(mActivity, null);
        mRewardAdapter.setIsShowNo(false);
        lvNos.setAdapter(mRewardAdapter);
        // Tapping a reward row opens that user's page, but only when the row has a non-blank user
        // id.
        lvNos.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RewardData rd = mRewardAdapter.getItem(position);
                if (rd != null && StringUtil.isNotBlank(rd.getUserid())) {
                    WriterDetailActivity.LauncherActivity(BookDetailActivity.this, rd.getUserid());
                }
            }
        });
        lvNos.setFocusable(false);
        lvComment.setFocusable(false);
        
		mShowAction = AnimationUtils.loadAnimation(this, R.anim.anim_reward);
		
        // Both pages are already in viewList at this point, so the adapter sees two items from the
        // start.
        mPagerAdapter = new MyPagerAdapter(viewList);
        vpDetail.setAdapter(mPagerAdapter);
        // On network loss the loading-error flow runs again; when the network returns the error
        // layout is hidden.
        setmListener(new MNetworkChangeListener());
        
        // Disabled until the prop list arrives, because reward() needs imgresList and prosList;
        // initRewardProsData enables it.
        ivReward1.setEnabled(false);
    }
    
    /**
     * Starts four independent requests. Only the detail callbacks dismiss the loading dialog, so
     * the other three can finish before or after it closes.
     */
    private void load(){
		showLoading("米汤正在奋力的加载");
		
        getBookDetail();
        // 获取最新5条打赏
        initRewardData();
        // 获取最新评论5条
        initCommendData();
        // 打赏道具列表
        initRewardProsData();
    }

    private RelativeLayout rlComment;

    private void initView() {
    	
		rlComment = (RelativeLayout) findViewById(R.id.rlcomment);
		editComment = (EditText) findViewById(R.id.editComment);
		tvSendComment = (TextView) findViewById(R.id.tvSendComment);
		tvReward = (TextView) findViewById(R.id.tvReward);
		tvSaw = (TextView) findViewById(R.id.tvSaw);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvFav = (TextView) findViewById(R.id.tvFav);
		ivReward= (ImageView) findViewById(R.id.ivReward);
		ivReward1= (ImageView) findViewById(R.id.ivReward1);
		ivRewardFinish=(ImageView) findViewById(R.id.ivRewardFinish);
		tvRewardAdded=(TextView) findViewById(R.id.tvRewardValue);
		tvBookName = (TextView) findViewById(R.id.tvBookName);
		tvAuthor = (TextView) findViewById(R.id.tvAuthor);
		len = (TextView) findViewById(R.id.len);

		tvShareImg = (TextView) findViewById(R.id.tvShareImg);
		tvShareQQ = (TextView) findViewById(R.id.tvShareQQ);
		tvShareWebo = (TextView) findViewById(R.id.tvShareWeibo);
		tvShareMore = (TextView) findViewById(R.id.tvShareMore);

		rbDetail = (RadioButton) findViewById(R.id.rbDetail);
		rbComment = (RadioButton) findViewById(R.id.rbComment);
		ivMoving = (ImageView) findViewById(R.id.iv_moving);
		// The layout params are changed before the first layout pass, so no requestLayout is
		// needed here.
		ivMoving.getLayoutParams().width = ivMovingW;

		ivTopBg = (ImageView) findViewById(R.id.ivTopBg);
		ivBack = (ImageView) findViewById(R.id.ivFinish);
		ivShare = (ImageView) findViewById(R.id.ivShare);
		ivCover=(ImageView) findViewById(R.id.ivCover);
		llCategory = (LinearLayout) findViewById(R.id.llCategory);

		llShare = (LinearLayout) findViewById(R.id.llShare);
		llCover = (LinearLayout) findViewById(R.id.llCover);
		llCover11 = (LinearLayout) findViewById(R.id.llCover1);
		clayout = (ComposerLayout) findViewById(R.id.clRewaed);
		
		rgTab = (RadioGroup) findViewById(R.id.rgTab);
		// Switching tabs moves the pager, shows the comment input bar only on the comment tab, and
		// slides the indicator from lastX. Example on a 1080 px screen: detail to comment animates
		// 0 to 540 and stores lastX = 540.
		rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbDetail:
					vpDetail.setCurrentItem(0);
					rlComment.setVisibility(View.GONE);
					// Skips the animation when the indicator is already at the target, for example
					// when the pager listener checks the button that is already checked.
					if (lastX != 0) {
						itemMovingTo(lastX, 0);
					}
					lastX = 0;
					break;
				case R.id.rbComment:
					vpDetail.setCurrentItem(1);
					rlComment.setVisibility(View.VISIBLE);
			
					if (lastX != ivMovingW) {
						itemMovingTo(lastX, ivMovingW);
					}
					lastX = ivMovingW;
					break;
				default:
					break;
				}
			}
		});

		rgTab.check(R.id.rbDetail);
		vpDetail = (MyViewPage1) findViewById(R.id.vpDetail);
		// A swipe checks the matching radio button, whose listener then sets the same page and
		// moves the indicator, so swipes and taps end in the same state.
		vpDetail.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					rgTab.check(R.id.rbDetail);
				} else if (position == 1) {
					rgTab.check(R.id.rbComment);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
    }

    /**
     * Detail-page views live in the inflated layout, so they are looked up through detail rather
     * than the activity; only llDetail is taken from the activity layout.
     */
    private void initDetail() {
        View detail = LayoutInflater.from(mActivity).inflate(R.layout.layout_detail, null);
        llDetail=(LinearLayout) findViewById(R.id.llDetail);

        tvDesc = (TextView) detail.findViewById(R.id.tvDesc);
        tvShowDesc = (TextView) detail.findViewById(R.id.tvShowDesc);
        viewE=detail.findViewById(R.id.viewE);
        tvE = (TextView) detail.findViewById(R.id.tvE);

        btnRead = (Button) detail.findViewById(R.id.btnRead);
        btnChapter = (Button) detail.findViewById(R.id.btnChapter);
        rlE = (RelativeLayout) detail.findViewById(R.id.rlE);
        
        lvNos = (MyListView) detail.findViewById(R.id.lvNos);
        viewList.add(detail);
    }

    /**
     * Builds page 1; the "more" row stays hidden until initCommendData gets at least one comment.
     */
    private void initComment() {
        View comment = LayoutInflater.from(mActivity).inflate(R.layout.layout_comment, null);
        llComment=(RelativeLayout) findViewById(R.id.llComment);
        lvComment = (MyListView) comment.findViewById(R.id.lvComment);
        llMore = (LinearLayout) comment.findViewById(R.id.llMore);
        llMore.setVisibility(View.GONE);
        viewList.add(comment);
    }

    /**
     * Ends with setEnable(false), so the attached controls stay inert until initData enables them
     * with a loaded bInfo.
     */
    private void initOnClick() {
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        llMore.setOnClickListener(this);

        tvShowDesc.setOnClickListener(this);
        tvFav.setOnClickListener(this);

        tvShareImg.setOnClickListener(this);
        tvShareMore.setOnClickListener(this);
        tvShareQQ.setOnClickListener(this);
        tvShareWebo.setOnClickListener(this);
        llCover.setOnClickListener(this);
		llCover11.setOnClickListener(this);
        rlE.setOnClickListener(this);
        
        ivCover.setOnClickListener(this);
        tvDesc.setOnClickListener(this);
        
        rbDetail.setOnClickListener(this);
        rbComment.setOnClickListener(this);
        btnChapter.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        tvSendComment.setOnClickListener(this);
        tvReward.setOnClickListener(this);

		ivReward.setOnClickListener(this);
		ivReward1.setOnClickListener(this);
        
        setEnable(false);

    }

    private ImageView ivTopBg;

    /**
     * fillAfter keeps the indicator drawn at the end offset, because a TranslateAnimation does not
     * move the view's layout position; the next call passes lastX as its start so the slide
     * continues from there.
     */
    private void itemMovingTo(float fromXDelta, float toXDelta) {
        TranslateAnimation anim = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        anim.setDuration(200);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        ivMoving.startAnimation(anim);
    }

    /**
     * 获取书籍详情
     */
    private void getBookDetail(){
		    	    	
    	RequestParams params = new RequestParams();
    	params.put("UN", userInfo!=null?userInfo.username:"");
    	params.put("novelid", bid);
    	
    	ProductDetailRequest.getInstance().get(HttpComm.BOOK_DETAIL_URL, params, new ProductDetailListener() {
			
			@Override
			public void success(int statusCode, BookInfo data) {
				bInfo=data;
				initData();
				dismissLoading();
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				// On failure only the dialog closes; bInfo keeps its previous value and, on a
				// first load, the controls stay disabled.
				dismissLoading();
			}
		});
    }

    private List<RewardPropsData> prosList;
    
    /**
     * 获取打赏道具列表
     */
    private void initRewardProsData(){
    	RewardPropsListRequest.getInstance().get(HttpComm.REWARD_PROPS_LIST_URL, null, new RewardPropsListListener() {
			
			@Override
			public void success(int statusCode, List<RewardPropsData> list) {
				if(list!=null&&list.size()>0){
					int size=list.size();
					imgresList=new int[size];
					prosList=list;
					for (int i = 0; i < size; i++) {
						RewardPropsData item=list.get(i);
						if(item.getName().equals(RewardPropsData.FAN_TUAN)){
							imgresList[i]=R.drawable.icon_rice_balls;
						}else if(item.getName().equals(RewardPropsData.TANG_YUAN)){
							imgresList[i]=R.drawable.icon_glue_pudding;
						}else if(item.getName().equals(RewardPropsData.ZONG_ZI)){
							imgresList[i]=R.drawable.icon_dumplings;
						}else if(item.getName().equals(RewardPropsData.JIANG_SHAN)){
							imgresList[i]=R.drawable.icon_bucket;
						}else if(item.getName().equals(RewardPropsData.MI_XIAN)){
							imgresList[i]=R.drawable.icon_rice_noodle;
						}else if(item.getName().equals(RewardPropsData.MA_TUAN)){
							imgresList[i]=R.drawable.icon_sesame_balls;
						}
					}
					// Expanding cancels the pending icon cycle, hides both reward icons at once
					// and shows the cover llCover11; tapping that cover collapses the menu again
					// through the composer button.
					clayout.init(imgresList, R.drawable.icon_composer_button,
							0,0,
							ComposerLayout.CENTERBOTTOM,
							ToolUtil.dpToPx(mActivity, 120),
							300,
							new OnComposerLayoutChangeListener() {

								@Override
								public void expandLayout() {
									handler.removeCallbacks(runnable); 
				                	stophandler1.postDelayed(stopRunnable1, 0);
									llCover11.setVisibility(View.VISIBLE);								
								}

								@Override
								public void collapseLayout() {
									// Collapsing hides the cover, brings the static icon back and
									// restarts the animated-icon cycle after 2 s.
									llCover11.setVisibility(View.GONE);									
				                    handler.postDelayed(runnable, 2000);
				                    ivReward1.setVisibility(View.VISIBLE);
								}
							});
					clayout.setButtonsOnClickListener(clickit);
                    // The first animated icon appears 4 s after the props load; the runnable then
                    // reposts itself every rewardTime.
                    handler.postDelayed(runnable, 4000); 
                    ivReward1.setEnabled(true);
				}
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {}
		});
    }
    
    /**
     * 初始化小说相关数据
     */
    private void initData() {
        if (bInfo != null) {
        	commentListAdapter.setAuthorId(bInfo.authorid);
            setEnable(true);
            String msg;
            String result;
			// The earnings row is shown only for a non-blank fee other than "0"; nothing here
			// hides it again, so it stays visible once a fee has been shown.
			if(StringUtil.isNotBlank(bInfo.getRewardfee())&&!"0".equals(bInfo.getRewardfee())){
				rlE.setVisibility(View.VISIBLE);
				viewE.setVisibility(View.VISIBLE);
				msg=getResources().getString(R.string.earn_msg);
				result=String.format(msg, bInfo.getRewardfee());
				tvE.setText(Html.fromHtml(result));
			}
            // Each label is a resource format string filled with one value from bInfo.
            msg = getResources().getString(R.string.see_total);
            result = String.format(msg, bInfo.getHits());
            tvSaw.setText(result);
            msg = getResources().getString(R.string.update_time);
            result = String.format(msg, bInfo.getLastUpdateTime());
            tvTime.setText(result);
            msg = getResources().getString(R.string.fav);
            result = String.format(msg, bInfo.getFavCount());
            tvFav.setText(result);

            msg = getResources().getString(R.string.comment_total);
            result = String.format(msg, bInfo.getCommentCount());
            rbComment.setText(result);

            ImageTools.setImageBg(mContext, ivTopBg, bInfo.getLargeCover(), BaseData.ScreenWidth, ToolUtil.dpToPx(mActivity, 160), 0);
            ImageLoader.getInstance().displayImage(bInfo.getLargeCover(), ivCover, ImageTools.getFadeOptions(R.drawable.book_default, R.drawable.book_default, R.drawable.book_default));
            tvBookName.setText(bInfo.getTitle());
            String len;
            // A blank word size shows as "0字" so the author line still has three parts joined by
            // "/".
            if(StringUtil.isNotBlank(bInfo.getShortWordSize())){
                len=bInfo.getShortWordSize()+"字";
            }else {
                len="0字";
            }
            tvAuthor.setText(bInfo.getAuthor() + "/" + len + "/"+bInfo.updatestatus);
            final String desc = bInfo.getLongdesc();
            
            // The description is set only while the view is empty, so later detail refreshes keep
            // the user's expand or collapse state. A text of 6 lines gives decLine 6; because
            // decLine is at least 4, the view shows 3 lines and the toggle appears.
            if(StringUtil.isBlank(tvDesc.getText().toString())){
            	tvDesc.setText(desc);
            	decLine=tvDesc.getLineCount();
            	if(decLine>=4){
            		tvShowDesc.setVisibility(View.VISIBLE);
            		tvDesc.setLines(3);
            	}
            }
            // Only the exact value "yes" counts as bookmarked; any other value, blank or not,
            // shows the empty icon.
            if(StringUtil.isNotBlank(bInfo.bookmark_status)&&"yes".equals(bInfo.bookmark_status)){
    			isAdd=true;
            	tvFav.setCompoundDrawables(addLeft, null, null, null);
            }else {
            	isAdd=false;
            	tvFav.setCompoundDrawables(unAddLeft, null, null, null);
            }
            
            // These follow-up steps all read bInfo or bid, so they run only after a detail has
            // loaded.
            initTagData();
            initShare();
			getChaterInfo();
			getReadRecord();
        }
    }
    
    /**
     * Leaves ivReward and ivReward1 untouched; the reward icons are enabled separately once the
     * prop list arrives.
     */
    private void setEnable(boolean isEnabled){
    	 ivShare.setEnabled(isEnabled);
         llMore.setEnabled(isEnabled);
         
         tvShowDesc.setEnabled(isEnabled);
         tvShareImg.setEnabled(isEnabled);
         tvShareMore.setEnabled(isEnabled);
         tvShareWebo.setEnabled(isEnabled);
         tvShareQQ.setEnabled(isEnabled);

         ivCover.setEnabled(isEnabled);
         tvDesc.setEnabled(isEnabled);
         
         rbDetail.setEnabled(isEnabled);
         rbComment.setEnabled(isEnabled);
         btnRead.setEnabled(isEnabled);
         btnChapter.setEnabled(isEnabled);
         tvFav.setEnabled(isEnabled);
         tvSendComment.setEnabled(isEnabled);
         tvReward.setEnabled(isEnabled);
    }

    /**
     * Clears both the strings and the tag views first, so repeated detail loads do not add
     * duplicate tags. Example: "fantasy;romance;city;war" gives "fan", "rom", "cit", and the loop
     * stops after the third tag.
     */
    private void initTagData() {
        tags.clear();
        llCategory.removeAllViews();
        String tag = bInfo.getTags();
        if (StringUtil.isNotBlank(tag)) {
            String[] tagsArray = tag.split(";");
            int i=0;
            for (String t : tagsArray) {
            	if(t.length()>3){
            		t=t.substring(0, 3);
            	}
                tags.add(t);
                i++;
                if(i==3){
                	break;
                }
            }
            for (String item : tags) {
                View view = mActivity.getLayoutInflater().inflate(R.layout.layout_book_tag_item, null);
                TextView tvTag = (TextView) view.findViewById(R.id.tvTag);
                tvTag.setText(item);
                llCategory.addView(view);
            }
        }

    }
    
	/**
	 * Icons for the bookmarked and not-bookmarked states, with bounds set in onCreate.
	 */
	private Drawable addLeft;
	private Drawable unAddLeft;
	
    /**
     * Asks for page 1 with five comments. Only the four-argument onSuccess handles data; it
     * replaces the list and shows the "more" row only when the list is non-empty.
     */
    private void initCommendData(){
    	CommentListRequest.getInstance().getCommentData(1, bid, 5, new DataLoadedListener() {
			
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {}
			
			@Override
			public void onFailure(String code, String codemessge) {}
			
			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
				commentList=(List<Comment>) datas;
		        commentListAdapter.update(commentList);
		        if(commentList == null || commentList.size() == 0){
		        	llMore.setVisibility(View.GONE);
		        }else {
		        	llMore.setVisibility(View.VISIBLE);
				}
			}
		});
    }
    
    /**
     * 获取打赏5条数据
     */
    private void initRewardData(){
    	RequestParams params=new RequestParams();
    	params.put("UN", ChatReaderApplication.userInfo.username);
    	params.put("NovelId", bid);
    	params.put("PageSize", 5);
    	params.put("PageIndex", 1);
    	RewardListRequest.getInstance().get(HttpComm.NOVEL_REWARD_RANK_URL, params, new RewardListListener() {
			
			@Override
			public void success(int statusCode, List<RewardData> list, int totalPage) {
				if(list!=null&&list.size()>0){
					mRewardAdapter.setData(list);
				}
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {}
		});
    }
    
	/**
	 * 章节列表
	 */
	private void getChaterInfo(){
		RequestParams params = new RequestParams();
		params.put("NovelId", bid);
		params.put("Sort", "desc");
		params.put("PageSize", 2);
		params.put("PageIndex", 1);
				
		ChapterListRequest request = new ChapterListRequest();
		request.get(HttpComm.CHAPTER_LIST_URL, params, new ChapterListListener() {
			
			@Override
			public void success(int statusCode, List<TChapterListData> list,int totalPage) {
				if(list!=null&&list.size()>0){
					if (list.get(0) != null) {
						 ((TextView)findViewById(R.id.tvChapterName1)).setOnClickListener(new ChapterOnClick(list.get(0).chapter_code));
	                     ((TextView)findViewById(R.id.tvUpdateTime1)).setOnClickListener(new ChapterOnClick(list.get(0).chapter_code));
	                     ((TextView)findViewById(R.id.tvChapterName1)).setText(""+list.get(0).chapter_name);
	                     ((TextView)findViewById(R.id.tvUpdateTime1)).setText(list.get(0).addtime);
					}
	                if(list.size()>1&&list.get(1) != null){
	                	((TextView)findViewById(R.id.tvChapterName2)).setOnClickListener(new ChapterOnClick(list.get(1).chapter_code));
	                    ((TextView)findViewById(R.id.tvUpdateTime2)).setOnClickListener(new ChapterOnClick(list.get(1).chapter_code));
	                    ((TextView)findViewById(R.id.tvChapterName2)).setText(""+list.get(1).chapter_name);
	                    ((TextView)findViewById(R.id.tvUpdateTime2)).setText(list.get(1).addtime);
	                }
				}
			 }
			
			@Override
			public void fail(int statusCode, String statusMsg) {}
		});
		
	}
	
	/**
	 * Checks the local shelf record for this user and book first. Only when it has no chapter
	 * title does it ask the server for one read record (page 1, size 1); an empty list or a
	 * failure shows the placeholder text and removes the click listener.
	 */
	private void getReadRecord(){
		BookInfo bookinfo= BookShelfDao.getInstance(mContext).getBookRecordByBid(String.valueOf(ChatReaderApplication.userInfo.id), bid);		
		if(bookinfo!=null&&StringUtil.isNotBlank(bookinfo.chapterTitle)){
			((TextView)findViewById(R.id.tvReadedBook)).setText(bookinfo.chapterTitle);
            ((TextView)findViewById(R.id.tvReadedBook)).setOnClickListener(new BookItemOnClick());
		}else {
			ReadRecordListRequest request = new ReadRecordListRequest();
			request.list(bid, 1, 1, new ReadRecordListListener() {
				
				@Override
				public void success(int statusCode, int totalCount, int totalPage,List<BookReadRecord> list) {
					if(list!=null&&list.size()>0){
						BookReadRecord bookRecord = list.get(0);
						((TextView)findViewById(R.id.tvReadedBook)).setText(bookRecord.chapter_name);
						((TextView)findViewById(R.id.tvReadedBook)).setOnClickListener(new BookItemOnClick());
					}else {
						((TextView)findViewById(R.id.tvReadedBook)).setText("暂无");
						((TextView)findViewById(R.id.tvReadedBook)).setOnClickListener(null);
					}
				}
				
				@Override
				public void fail(int statusCode, String statusMsg) {
					((TextView)findViewById(R.id.tvReadedBook)).setText("暂无");
					((TextView)findViewById(R.id.tvReadedBook)).setOnClickListener(null);
				}
			});
		}
	}
	
    /**
     * Dispatches on the clicked view's id and does nothing until bInfo is loaded. The chapter-row
     * ids open bInfo.lastchaptercode (0 when blank), and the reading-record view opens the reader
     * at chapter 0 with the "book_detail" source.
     */
    class BookItemOnClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (bInfo != null) {
                switch (v.getId()) {
                    case R.id.ivBookCover:
                        LauncherActivity(mContext, bid);
                        break;
                    case R.id.tvUpdateTime1:
                    case R.id.tvChapterName1:
                    	int capterCode=0;
                		if(StringUtil.isNotBlank(bInfo.lastchaptercode)){
                			capterCode=Integer.parseInt(bInfo.lastchaptercode);
                		}
                        NovelReadOnlineActivity.LauncherActivity(mContext,bid,capterCode,bInfo,"chapter");
                        break;
                    case R.id.tvReadedBook:
                        NovelReadOnlineActivity.LauncherActivity(mContext,bid,0,bInfo,"book_detail");
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
	/**
	 * Captures the chapter code string when the row is bound; a blank code opens chapter 0.
	 */
	class ChapterOnClick implements OnClickListener {
		
		private String code;

		public ChapterOnClick(String code) {
			this.code=code;
		}

		@Override
		public void onClick(View v) {
			if (bInfo != null) {
            	int capterCode=0;
        		if(StringUtil.isNotBlank(code)){
        			capterCode=Integer.parseInt(code);
        		}
                NovelReadOnlineActivity.LauncherActivity(mContext,bid,capterCode,bInfo,"chapter");
            }
		}
	}
    
    /**
     * The text is cut to its first 139 characters once it reaches 140; a 200-character brief
     * becomes 139 characters and a 139-character one is kept whole.
     */
    private void initShare(){
        sparam = new ShareParams();
        sparam.setTitle(bInfo.getTitle());
        sparam.setTitleUrl("http://share.example/");
        String brief=bInfo.getShortdesc();
        if(StringUtil.isNotBlank(brief)&&brief.length()>=140){
        	brief=brief.substring(0, 139);
        }
        sparam.setText(brief);
        sparam.setImageUrl(bInfo.getLargeCover());
        sparam.setSite(mActivity.getString(R.string.app_name));
        sparam.setSiteUrl("http://share.example/");
        sparam.setShareType(Platform.SHARE_WEBPAGE);
    }

    /**
     * Passes only the book id; onResume reads it back, and onNewIntent replaces the intent when
     * this activity instance is reused.
     */
    public static void LauncherActivity(Context context, String bid) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("bid", bid);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFinish:
                finish();
                break;
            case R.id.ivShare:
                // Toggles the share panel together with its cover; a tap on the cover closes both
                // and resets isShare.
                if (!isShare) {
                    llShare.setVisibility(View.VISIBLE);
            		llCover.setVisibility(View.VISIBLE);
                } else {
                    llShare.setVisibility(View.GONE);
                    llCover.setVisibility(View.GONE);
                }
                isShare = isShare ? false : true;
                break;
            // The cover, the description and the read button all stamp the current time as the
            // read time and open the reader at chapter 0.
            case R.id.ivCover:
            case R.id.tvDesc: 
            case R.id.btnRead:
            	bInfo.setReadtime(ToolUtil.getCurrentTimeTransToYMDHM());
                NovelReadOnlineActivity.LauncherActivity(mContext,bid,0,bInfo,"book_detail");
                break;
            case R.id.tvFav:
                // Removal deletes the local shelf row before the server call. Success flips isAdd,
                // broadcasts -1 and reloads the detail, which redraws the count and icon; a failed
                // server call leaves the local row deleted and the icon unchanged.
                if (isAdd) {
                	BookShelfDao.getInstance(mContext).delete(bid, String.valueOf(userInfo.id));
                	Map<String, Integer> map=new ArrayMap<String, Integer>();
                	map.put("novelid", Integer.parseInt(bid));
                	List<Map<String, Integer>> list=new ArrayList<Map<String,Integer>>();
                	list.add(map);
                	BookmarkDeleteRequest.getInstance().batchDelete(list, new BookmarkDeleteListener() {
						
						@Override
						public void success(int statusCode, String statusMsg) {
							isAdd=false;
							BroadcastComm.sendBookshelfChangeBroadCast(mContext,bid,-1,"BookDe");
							getBookDetail();
						}
						
						@Override
						public void fail(int statusCode, String statusMsg) {}
					});
                } else {
                	// Adding stamps the current user onto bInfo and saves the book. A read record
                	// is created only when none exists, so existing reading progress is kept;
                	// server success then flips isAdd, broadcasts +1 and reloads the detail.
                	bInfo.userId = String.valueOf(userInfo.id);
                	bInfo.userName = userInfo.username;
                	BookShelfDao.getInstance(mContext).insertOrUpdateBook(bInfo);
                	BookInfo b = BookShelfDao.getInstance(mContext).getBookRecordByBid(bInfo.userId, bInfo.getId());
                    if(b == null){
                    	BookShelfDao.getInstance(mContext).insertOrUpdateBookRecord(bInfo);
                    }
                	BookmarkAddRequest.getInstance().addBookmark(Integer.parseInt(bid), 0, 0, 0, new BookmarkAddListener() {
						
						@Override
						public void success(int statusCode, String statusMsg) {
							isAdd=true;
							BroadcastComm.sendBookshelfChangeBroadCast(mContext,bid,1,Tag);
							getBookDetail();
						}
						
						@Override
						public void fail(int statusCode, String statusMsg) {
							ToolUtil.Toast(mContext, statusMsg);
						}
					});
                }
                break;
			case R.id.ivReward1:
			case R.id.ivReward:
				// Hides the animated icon at once and simulates a tap on the composer's own
				// button, which expands or collapses the prop menu.
				stophandler.postDelayed(stopRunnable, 0);
				clayout.rlButton.callOnClick();

				break;
            case R.id.tvSendComment:
                if(TextUtils.isEmpty(editComment.getText())){
                    ToolUtil.Toast(mContext,"请输入评论信息！");
                    return;
                }
                // Made unclickable until the request answers; every CommentRequest callback makes
                // it clickable again, which prevents double posting.
                tvSendComment.setClickable(false);
                comment(editComment.getText().toString());
                break;
            case R.id.tvReward:
                RewardDialog dialog = new RewardDialog(mActivity,mContext, bid);
                dialog.setListener(new RewardDialog.OnGiftListener() {

                    @Override
                    public void gift(int money) {
                    	ToolUtil.Toast(mContext, "共打赏"+money+"个饭团");
                    	String result;
                    	String msg=getResources().getString(R.string.earn_msg);
                    	// Each unit of the dialog's amount adds 10 to the displayed fee. Example:
                    	// money 3 with rewardfee "50" gives 30 + 50 = 80; a blank or "0" fee gives
                    	// just 30.
                    	int rewardFee=money*10;
						if(StringUtil.isNotBlank(bInfo.getRewardfee())&&!"0".equals(bInfo.getRewardfee())){
							rewardFee+=Integer.parseInt(bInfo.getRewardfee());
						}
                    	bInfo.setRewardfee(String.valueOf(rewardFee));
                    	rlE.setVisibility(View.VISIBLE);
        				viewE.setVisibility(View.VISIBLE);
        				result=String.format(msg, rewardFee);
        				tvE.setText(Html.fromHtml(result));
                    	initRewardData();
                    	MineFragment.sendMineInfoChangeReciver(BookDetailActivity.this);
                    }

					@Override
					public void fail(String msg) {
						ToolUtil.Toast(mContext, msg);
					}
                });

                dialog.show();
                break;
            case R.id.llCover:
                llShare.setVisibility(View.GONE);
                llCover.setVisibility(View.GONE);
                isShare=false;
                break;
			case R.id.llCover1:
				clayout.rlButton.callOnClick();
				break;
            case R.id.tvShareImg:
            	// Needs an SD card path; the screenshot is saved there, its file path is set on
            	// sparam, and the share goes to the Weibo platform.
            	String sdcardPath=BitmapUtil.getSDCardPath();
            	if(StringUtil.isBlank(sdcardPath)){
            		ToolUtil.Toast(mContext, "没有SD卡，无法创建图片");
            		return;
            	}
                String imgPath=sdcardPath+path;
                BitmapUtil.getAndSaveCurrentImage(mActivity,imgPath,fileName);
                sparam.setImagePath(imgPath+fileName);

                Platform img = ShareSDK.getPlatform(SinaWeibo.NAME);
                ThirdShare.getInstance().share(img,sparam,new MThirdShareListener());
                break;
            case R.id.tvShareQQ:
                Platform qqShare = ShareSDK.getPlatform ( QQ.NAME);
                ThirdShare.getInstance().share(qqShare,sparam,new MThirdShareListener());
                break;
            case R.id.tvShareWeibo:
                Platform weibo = ShareSDK.getPlatform (SinaWeibo.NAME);
                // The share URL is appended to the text only when it is not already there, so
                // repeated Weibo shares on one sparam do not append it twice.
                if(sparam.getText()!=null&&!sparam.getText().contains("http://share.example/")){
                    sparam.setText(sparam.getText()+"http://share.example/");
                }
                System.out.println(sparam.getText());
                ThirdShare.getInstance().share(weibo,sparam,new MThirdShareListener());
                break;
            // The "more" option shares to QZone.
            case R.id.tvShareMore:
                Platform qzone = ShareSDK.getPlatform (QZone.NAME);
                ThirdShare.getInstance().share(qzone,sparam,new MThirdShareListener());
                break;
            case R.id.llMore:
            	CommunityCenterActivity.luanchActivity(mActivity, bInfo.getAuthorid(),bid);
                break;
            case R.id.tvShowDesc:
                // Expanding restores the measured decLine lines and collapsing goes back to 3; the
                // label flips with the state.
                if (!isShow) {
                    tvShowDesc.setText("隐藏");
                    tvDesc.setLines(decLine);
                } else {
                    tvShowDesc.setText("展开");
                    tvDesc.setLines(3);
                }
                isShow = isShow ? false : true;
                break;
            case R.id.btnChapter:
		    	ChapterListActivity.lancherActivity(mContext, bInfo);
                break;
            case R.id.rlE:
            	if(bInfo!=null){
            		RewardListActivity.LaunchActivityByNovel(mActivity, bid);
            	}
            	break;
            default:break;
        }
    }

    /**
     * On success the keyboard is hidden, the input is cleared and the displayed count goes up by
     * one locally (a blank count counts as 0, so "12" becomes 13) before the list is fetched
     * again.
     */
    private void comment(String comment){
    	CommentRequest cRquest=new CommentRequest(new DataLoadedListener() {
			
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
                ToolUtil.hideInput(mActivity,mActivity.getCurrentFocus());
                editComment.setText("");
                String msg;
                String result;
                msg = getResources().getString(R.string.comment_total);
        		Integer count=StringUtil.isNotBlank(bInfo.getCommentCount())?Integer.parseInt(bInfo.getCommentCount()):0;
        		count++;
        		bInfo.setCommentCount(String.valueOf(count));
        		result = String.format(msg, count);
        		rbComment.setText(result);
        		initCommendData();
                tvSendComment.setClickable(true);
			}
			
			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
				tvSendComment.setClickable(true);
				
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
				ToolUtil.Toast(getApplicationContext(), codemessge);
				tvSendComment.setClickable(true);
			}
		});
    	cRquest.comments(bid, comment);
    }

    /**
     * Opens the comment at the tapped position; the adapter holds at most the five comments
     * fetched by initCommendData.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommentDetailActivity.launchActivity(mActivity, commentListAdapter.getItem(position));
    }

    /**
     * 动画轮盘道具点击，发起打赏
     */
    OnClickListener clickit=new OnClickListener() {

		@Override
		public void onClick(View v) {
			initReward(v.getId());
		}
	};
	/**
	 * 打赏（选择道具）
	 */
	private void initReward(final int resid){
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
	
	/**
	 * Looks up the prop whose drawable id equals resid and compares its cost, count × fee, with
	 * the balance. Example: count 1, fee 100 and balance 80 opens the recharge dialog for 100.
	 * Otherwise one prop is posted. After the first match it returns; with no match it does
	 * nothing.
	 */
	private void reward(int resid){
		userInfo = ChatReaderApplication.userInfo;
		if(userInfo!=null){
			for (int i = 0; i < imgresList.length; i++) {
				if(imgresList[i]==resid){
					final RewardPropsData item=prosList.get(i);
					if((item.getCount()*item.getFee())>userInfo.fee){
						RechargeDialog dialog=new RechargeDialog(mActivity, mContext, item.getCount()*item.getFee());
						dialog.show();
					}else {
						RequestParams params=new RequestParams();
						params.put("Tag", "novel_reward_"+bid);
						params.put("PropsCount", 1);//固定传1个
						params.put("PropsId", item.getId());
						params.put("NovelId", bid);
						params.put("UN", userInfo.username);
						RewardRequest.getInstance().post(HttpComm.REWARD_URL, params, new RewardListener() {
							
							@Override
							public void success(int statusCode, String statusMsg) {
								// After success the balance is lowered locally by the same count ×
								// fee, so the next balance check in reward() sees the reduced
								// amount.
								int money=item.getCount()*item.getFee();
								userInfo.fee=userInfo.fee-money;
								ChatReaderApplication.userInfo=userInfo;
								showRewardFinishAnim(item.getName());
								MineFragment.sendMineInfoChangeReciver(mContext);
								initCommendData();
								initRewardData();
								// The displayed comment count also goes up by one after a reward,
								// and the reward amount is added to the fee. Example: rewardfee
								// "50" plus money 100 becomes "150".
								int cCount=0;
						    	if(StringUtil.isNotBlank(bInfo.getCommentCount())){
						    		cCount=Integer.parseInt(bInfo.getCommentCount());
						    	}
						    	cCount++;
						    	bInfo.setCommentCount(String.valueOf(cCount));
						    	String msg = getResources().getString(R.string.comment_total);
								String result = String.format(msg, bInfo.getCommentCount());
						        rbComment.setText(result);
						        int fee=0;
						    	if(StringUtil.isNotBlank(bInfo.getRewardfee())){
						    		fee=Integer.parseInt(bInfo.getRewardfee());
						    	}
						    	bInfo.setRewardfee(String.valueOf(fee+money));
						    	if(StringUtil.isNotBlank(bInfo.getRewardfee())&&!"0".equals(bInfo.getRewardfee())){
									rlE.setVisibility(View.VISIBLE);
									viewE.setVisibility(View.VISIBLE);
									result=String.format(getResources().getString(R.string.earn_msg), bInfo.getRewardfee());
									tvE.setText(Html.fromHtml(result));
								}
							}
							
							@Override
							public void fail(int statusCode, String statusMsg) {
								ToolUtil.Toast(mActivity, "打赏失败");
							}
						});						
					}
					return;
				}
			}
		}else {
			ToolUtil.Toast(mActivity, "用户信息没有获取到，请重新登录！");
		}
	}
	
    /**
     * 打赏动画
     */
    public void showRewardFinishAnim(String name){
    	int animRes=0,time=1;
		if(RewardPropsData.FAN_TUAN.equals(name)){
			animRes=R.anim.ft_anim;
			time=2;
		}else if(RewardPropsData.JIANG_SHAN.equals(name)){
			animRes=R.anim.ytjs_anim;
			time=2;
		}else if(RewardPropsData.MI_XIAN.equals(name)){
			animRes=R.anim.mixian_anim;
			time=3;
		}else if(RewardPropsData.MA_TUAN.equals(name)){
			animRes=R.anim.maituan_anim;
		}else if(RewardPropsData.ZONG_ZI.equals(name)){
			animRes=R.anim.zongzi_anim;
			time=2;
		}else if(RewardPropsData.TANG_YUAN.equals(name)){
			animRes=R.anim.tangyuan_anim;
			time=3;
		}else {
			ToolUtil.Toast(mContext,"作者收到打赏：“"+name+"” 一个");
		}
		if(animRes!=0){
			// Stops any running animation and cancels its pending hide, so an earlier
			// stopAnimrunable cannot hide the animation started next.
			if(ivRewardFinish.getDrawable() !=null){
				AnimationDrawable anim=(AnimationDrawable)ivRewardFinish.getDrawable();
				anim.stop();
				ivRewardFinish.setImageResource(0);
				handler.removeCallbacks(stopAnimrunable);
			}
				ivRewardFinish.setImageResource(animRes);
				ivRewardFinish.setVisibility(View.VISIBLE);
				AnimationDrawable anim=(AnimationDrawable)ivRewardFinish.getDrawable();
				anim.start();
				int durtion=0;
				// Total length is the sum of the frame durations times the repeat factor. Example:
				// 10 frames of 100 ms with factor 2 gives 2000 ms; the label scales from 0 to 1.2
				// about its center over 1000 ms, and everything hides at 2000 ms.
				for (int i = 0; i < anim.getNumberOfFrames(); i++) {
					durtion+=anim.getDuration(i);
				}
				durtion=durtion*time;
				
				ScaleAnimation scaleAnim=new ScaleAnimation(0, 1.2f,0,1.2f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim.setDuration(durtion/2);
				scaleAnim.setFillAfter(true);					
				scaleAnim.setFillEnabled(true);
				tvRewardAdded.setText("+"+name);
				tvRewardAdded.setVisibility(View.VISIBLE);
				tvRewardAdded.clearAnimation();
				tvRewardAdded.startAnimation(scaleAnim);
				
				handler.postDelayed(stopAnimrunable, durtion);
			}
    }
    
   /**
    * Hides the finished-reward animation and its label; showRewardFinishAnim schedules it on
    * handler.
    */
   Runnable stopAnimrunable=new Runnable() {
		
		@Override
		public void run() {
			ivRewardFinish.setVisibility(View.GONE);
			tvRewardAdded.clearAnimation();
			tvRewardAdded.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the self-reposting icon runnable so it stops rescheduling after the activity is
		// gone.
		handler.removeCallbacks(runnable);
	}

    @Override
    protected void onResume() {
        // The id is read on every resume, before the loading flow starts, so a replaced intent is
        // picked up and all four requests run again.
        bid = getIntent().getStringExtra("bid");
        loadingError();
        super.onResume();
    }

	/**
	 * Both callbacks run the same full load; LoadingErrorUtils decides when each one fires and
	 * uses the given error layout and retry button.
	 */
	private void loadingError(){
		LoadingErrorUtils.loadingError(mContext, (LinearLayout)findViewById(R.id.loadingError), (Button)findViewById(R.id.btnLoading), new LoadingErrorListener() {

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
	 * Reacts to connectivity changes: losing the network reruns the loading-error flow, and
	 * regaining it hides the error layout.
	 */
	public class MNetworkChangeListener implements NetworkChangeListener{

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
	 * Posted with no delay when the prop menu expands; it hides both reward icons so neither shows
	 * over the open menu.
	 */
	Handler stophandler1 = new Handler();
    Runnable stopRunnable1 = new Runnable() {

        @Override
        public void run() {
            try {

                ivReward.setVisibility(View.GONE);
				ivReward.setImageResource(0);
				ivReward1.setVisibility(View.GONE);
                
                stophandler1.removeCallbacks(stopRunnable1); 

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }


    };
	
	 Handler handler = new Handler();
	 /**
	  * Reposts itself first, so the cycle continues every rewardTime whatever happens below. It
	  * shows the animated icon in place of the static one and schedules stopRunnable to swap them
	  * back after 6880 ms.
	  */
	 Runnable runnable = new Runnable() {

	        @Override
	        public void run() {
	            try {
	                //handler自带方法实现定时器
	                handler.postDelayed(this, rewardTime);
	                
	                ivReward.setVisibility(View.VISIBLE);
	                ivReward.setImageResource(R.drawable.animal_reward);
	                //使用AnimationDrawable实现序列动画，逐帧动画
	        		AnimationDrawable anim = (AnimationDrawable) ivReward.getDrawable();
	        		if(anim!=null){
	        			anim.start();
					}
	                ivReward1.setVisibility(View.GONE);
	                stophandler.postDelayed(stopRunnable, 6880);

	            } catch (Exception e) {
	                e.printStackTrace();
	                System.out.println("exception...");
	            }
	        }

	    };
	    
	    /**
	     * Period of the animated-icon cycle, in milliseconds (20 s).
	     */
	    private Long rewardTime=20000L;
	    private Long rewardTime1=0L;

	    /**
	     * Hides the animated icon, clears its image and shows the static one again; it ends each
	     * cycle and runs right away when a reward icon is tapped.
	     */
	    Handler stophandler = new Handler();
	    Runnable stopRunnable = new Runnable() {

	        @Override
	        public void run() {
	            try {
	            	
	            	ivReward.setVisibility(View.GONE);
	                ivReward.setImageResource(0);
	                
	                ivReward1.setVisibility(View.VISIBLE);
	                stophandler.removeCallbacks(stopRunnable); 

	            } catch (Exception e) {
	                e.printStackTrace();
	                System.out.println("exception...");
	            }
	        }


	    };


	/**
	 * 获取动画对象
	 */
	private Animation mShowAction = null;

	/**
	 * Only failures are reported to the user; success and cancel callbacks do nothing.
	 */
	public class MThirdShareListener implements ThirdShareListener{

		@Override
		public void share(HashMap<String, Object> res,int action) {}

		@Override
		public void fail(Throwable t,int action) {
			// Logs the platform action code and the throwable's message.
			Log.e("share error", "分享失败;错误码:"+action+";错误信息:"+t.getMessage());
			// ShareSDK answers on its own thread; a toast needs the main one.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToolUtil.Toast(mActivity, "分享失败");
				}
			});
		}

		@Override
		public void cancel(String msg,int action) {}
		
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so the onResume that follows reads the new book id instead of the
        // old one.
        setIntent(intent);
    }
}
