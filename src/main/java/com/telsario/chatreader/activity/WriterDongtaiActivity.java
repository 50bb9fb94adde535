/*
 * Shows an author's activity in two swipeable tabs, topics and replies, each a paged
 * pull-to-refresh list filled by a network request. onCreate reads the author from the launching
 * intent and builds both pages. Only when an author was found does it wire listeners and load page
 * one of each list. Tab taps and page swipes both go through changeStates, which syncs the pager,
 * tab highlighting and sliding indicator and records the active tab in mFlag. Each list keeps its
 * own page counter, which is rolled back when a later page fails.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.DongTaiAdapter;
import com.telsario.chatreader.adapter.FriendsPagerAdapter;
import com.telsario.chatreader.adapter.ReplyAdapter;
import com.telsario.chatreader.bean.AuthorInfo;
import com.telsario.chatreader.bean.Comment;
import com.telsario.chatreader.bean.ReplyComment;
import com.telsario.chatreader.http.request.CommentListRequest;
import com.telsario.chatreader.http.request.CommentReplyListRequest;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 作者动态界面
 */
public class WriterDongtaiActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager dongtaiView;/** 个人动态*/
    private List<View> listView = null;
    private TextView tv_topic,tv_reply;
    private ImageView ivMoving;
    /**
     * Half the screen width, used both as the indicator's width and as its x offset under the
     * reply tab.
     */
    private int ivMovingW;

    private XListView mytopiclist = null; /**  个人主题列表*/
    private XListView myreplylist = null; /**  个人回复列表*/
    /**
     * Current x offset of the indicator, kept at 0 or ivMovingW so changeStates can skip animating
     * when it is already in place.
     */
    private float lastX = 0.0f;
    private List<Comment> comments;
    private DongTaiAdapter dongTaiAdapter;
    /**
     * 0 while the topic tab is active, 1 for replies; the handler uses it to pick which list to
     * stop.
     */
    private int mFlag;
    private List<ReplyComment> replyComments;
    private ReplyAdapter replyAdapter;
    /**
     * Page counters start at 1; load-more bumps them before requesting and the callbacks undo the
     * bump on failure.
     */
    private int topicPage = 1;
    private int replyPage = 1;
    private AuthorInfo authorInfo;

    /**
     * Any message stops the loading states of the list for the currently selected tab; only what
     * == 0 also stamps the refresh time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Acts on whichever tab is showing now, not necessarily the list that sent the
            // message.
            if(mFlag == 0){
                mytopiclist.stopLoadMore();
                mytopiclist.stopRefresh();
                if(msg.what==0)
                    mytopiclist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
            }else{
                myreplylist.stopLoadMore();
                myreplylist.stopRefresh();
                if(msg.what==0)
                    myreplylist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_writerdongtai,true);

        initView();
        // initView leaves the views and lists unset when no author was passed, so wiring listeners
        // or loading would dereference nulls.
        if (authorInfo == null) {
            return;
        }
        initListeners();
        initData();
    }

    private void initView() {
        // The extra is the serializable AuthorInfo placed under this key by LauncherActivity.
        if(getIntent().getSerializableExtra("authorInfo") != null){
            authorInfo = (AuthorInfo) getIntent().getSerializableExtra("authorInfo");
            // Falls back to the username when the nickname is empty.
            tvTitle.setText((!StringUtil.isEmpty(authorInfo.nickname)) ? authorInfo.nickname : authorInfo.username);

            LayoutInflater inflater = LayoutInflater.from(this);
            // Page order matters: index 0 is topics and 1 is replies, matching the flags used by
            // changeStates and onPageSelected.
            listView = new ArrayList<View>();
            // 主题动态
            listView.add(inflater.inflate(R.layout.fans_list,null));
            // 回复动态
            listView.add(inflater.inflate(R.layout.attentions_list,null));

            dongtaiView = (ViewPager)findViewById(R.id.dongtaiView);
            dongtaiView.setAdapter(new FriendsPagerAdapter(listView));
            // The reply adapter is attached here, while the topic adapter is created lazily on the
            // first topic load.
            replyAdapter = new ReplyAdapter(this, authorInfo);
            dongtaiView.setCurrentItem(0);

            //布局
            tv_topic= (TextView) findViewById(R.id.tv_topic);
            tv_reply= (TextView) findViewById(R.id.tv_reply);

            // Runs before the lists are looked up, which is fine because it only touches the pager
            // and tabs; lastX is 0, so no animation plays.
            changeStates(0);

            mytopiclist = (XListView)listView.get(0).findViewById(R.id.fanslist);
            myreplylist  = (XListView)listView.get(1).findViewById(R.id.attentionslist);
            myreplylist.setAdapter(replyAdapter);

            //位移动画
            ivMoving = (ImageView) findViewById(R.id.iv_moving);
            // For example, a 1080 px wide display gives a 540 px indicator covering exactly one
            // tab.
            ivMovingW = getWindowManager().getDefaultDisplay().getWidth() / 2;
            ivMoving.getLayoutParams().width = ivMovingW;
        }else{
            ToolUtil.Toast(getApplicationContext(), "作者为空！");
        }
    }

    private void initListeners() {

        dongtaiView.setOnPageChangeListener(new PageChangeListener());
        mytopiclist.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the response replace the list instead of appending.
                topicPage = 1;
                initTopicListData(topicPage);
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request, so a failed load-more must decrement it to retry
                // the same page next time.
                topicPage++;
                initTopicListData(topicPage);
            }
        });
        myreplylist.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                replyPage = 1;
                initReplyListData(replyPage);
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onLoadMore() {
                replyPage++;
                initReplyListData(replyPage);
            }
        });

        //布局
        tv_topic.setOnClickListener(this);
        tv_reply.setOnClickListener(this);
    }

    /**
     * Both lists load up front so switching tabs shows data immediately.
     */
    private void initData() {
        initTopicListData(topicPage);
        initReplyListData(replyPage);
    }

    /**
     * PageIndex is captured for the callback to choose append or replace; the request itself sends
     * the topicPage field, which equals PageIndex at call time.
     */
    private void initTopicListData(final int PageIndex) {
        if (dongTaiAdapter == null) {
            dongTaiAdapter = new DongTaiAdapter(this, authorInfo);
            mytopiclist.setAdapter(dongTaiAdapter);
        }

        //获取主题评论
        CommentListRequest commentListRequest = new CommentListRequest();
        // Ten items per page; an empty id is sent if no author is set.
        commentListRequest.getAllCommentData(topicPage,
                (authorInfo != null) ? authorInfo.id : "",
                10,
                new DataLoadedListener() {
                    @Override
                    public void onSuccess(String code, String codemessge, Object datas) {

                    }

                    @Override
                    public void onSuccess(String code, String codemessge, int pageCount, Object pageData) {
                        // Success is the string code "1"; any other code counts as a server-side
                        // failure.
                        if ("1".equals(code)) {
                            if (pageData != null) {
                                comments = (List<Comment>) pageData;
                                // Pages after the first are appended, and page 1 replaces the list
                                // contents.
                                if(PageIndex>1)
                                    dongTaiAdapter.addData(comments);
                                else
                                    dongTaiAdapter.update(comments);

                                // With pageCount 3, loading page 2 keeps load-more enabled and
                                // page 3 disables it.
                                if(PageIndex < pageCount)
                                    mytopiclist.setPullLoadEnable(true);
                                else
                                    mytopiclist.setPullLoadEnable(false);
                            }
                        } else {
                            // Page 1 is never decremented, so the counter stays at least 1.
                            if(PageIndex>1)
                                topicPage--;
                        }
                        mytopiclist.stopLoadMore();
                        mytopiclist.stopRefresh();
                    }

                    @Override
                    public void onFailure(String code, String codemessge) {
                        if(PageIndex>1)
                            topicPage--;
                        mytopiclist.stopLoadMore();
                        mytopiclist.stopRefresh();
                        // Load-more stays off after a failure until a later successful response
                        // re-enables it.
                        mytopiclist.setPullLoadEnable(false);
                    }
                });
    }

    /**
     * Mirrors the topic loader, except success is the int code 1 and the total page count arrives
     * as the page parameter.
     */
    private void initReplyListData(final int PageIndex) {
        CommentReplyListRequest commentReplyListRequest = new CommentReplyListRequest();
        commentReplyListRequest.getReplyCommentsByAuthorID(
                (authorInfo != null) ? authorInfo.id : "",
                replyPage,
                10,
                new CommentReplyListRequest.ReplyCommentsListener() {
                    @Override
                    public void onSuccess(int code, String message, int count, int page, List<ReplyComment> datas) {
                        if (code == 1){
                            if(datas != null) {
                                replyComments = datas;
                                if(PageIndex>1)
                                    replyAdapter.addData(replyComments);
                                else
                                    replyAdapter.update(replyComments);

                                // Here page is the total page count, compared like pageCount in
                                // the topic loader.
                                if(PageIndex < page)
                                    myreplylist.setPullLoadEnable(true);
                                else
                                    myreplylist.setPullLoadEnable(false);
                            }
                        }else{
                            if(PageIndex>1)
                                replyPage--;
                        }
                        myreplylist.stopLoadMore();
                        myreplylist.stopRefresh();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if(PageIndex>1)
                            replyPage--;
                        myreplylist.stopLoadMore();
                        myreplylist.stopRefresh();
                        myreplylist.setPullLoadEnable(false);
                    }
                });
    }

    /**
     * Entry point for other screens; stores the author under the key initView reads back.
     */
    public static void LauncherActivity(Context ctx,AuthorInfo authorInfo){
        Intent intent = new Intent(ctx,WriterDongtaiActivity.class);
        intent.putExtra("authorInfo",authorInfo);
        ctx.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_topic:
                changeStates(0);
                break;
            case R.id.tv_reply:
                changeStates(1);
                break;
        }
    }

    /**
     * Flag 0 selects topics; any other value selects replies.
     */
    private void changeStates(int flag) {
        mFlag = flag;
        if (flag == 0) {
            dongtaiView.setCurrentItem(0);
            tv_topic.setSelected(true);
            tv_reply.setSelected(false);
            tv_topic.setBackgroundColor(getResources().getColor(R.color.white));
            // The indicator only moves when it is not already at the target, e.g. sliding from 540
            // back to 0.
            if (lastX != 0) {
                itemMovingTo(lastX, 0);
                lastX = 0;
            }
        } else {
            dongtaiView.setCurrentItem(1);
            tv_topic.setSelected(false);
            tv_reply.setSelected(true);
            tv_reply.setBackgroundColor(getResources().getColor(R.color.white));
            // Slides from the topic position (0) to the reply position (half the screen width).
            if (lastX != ivMovingW) {
                itemMovingTo(lastX, ivMovingW);
                lastX = ivMovingW;
            }
        }
    }

    /**
     * from and to are offsets from the view's laid-out position; fillAfter keeps the indicator at
     * its end offset, since a TranslateAnimation does not move the view's layout.
     */
    private void itemMovingTo(float from, float to) {
        TranslateAnimation anim = new TranslateAnimation(from, to, 0, 0);
        // A 150 ms slide keeps the tab switch quick.
        anim.setDuration(150);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        ivMoving.startAnimation(anim);
    }

    /**
     * Lets swipes reuse the same path as tab taps, so pager, tabs and indicator stay in step.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Maps pager position 0 to the topic tab and anything else to replies.
            if (arg0 == 0) {
                changeStates(0);
            } else {
                changeStates(1);
            }

        }

    }
}
