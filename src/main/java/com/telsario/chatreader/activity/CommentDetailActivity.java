/*
 * Shows one comment in a list header (author, text, level badge, likes, rewards) above a paged
 * list of replies, and lets the user like it or reply. The comment comes either as a serializable
 * "Comment" extra or is fetched by "commentID" through getCommentDetail. Three fields record which
 * reply the next message answers: the adapter's child-click listener sets them, and tapping the
 * header, sending a reply or a failed send clears them. getReplyComments drives paging and the
 * load-more gesture. When the screen was opened with a list position, onDestroy broadcasts the
 * updated like and reply counts back to the caller.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.CommentDetailAdapter;
import com.telsario.chatreader.bean.Comment;
import com.telsario.chatreader.bean.ReplyComment;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.CommentDetailRequest;
import com.telsario.chatreader.http.request.CommentReplyListRequest;
import com.telsario.chatreader.http.request.CommentRequest;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.PraiseListRequest;
import com.telsario.chatreader.http.request.PraiseRequest;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 评论详情
 */
public class CommentDetailActivity extends BaseActivity implements View.OnClickListener {
    private Activity mContext;


    private Comment comment;
    private XListView lvComment;
    private View header;
    private TextView tvGood;
    private LinearLayout llGood;
    private EditText editComment;
    private CommentDetailAdapter cAdapter;
    private TextView tvUsetCommentCount;
    private TextView tvCommentOrder;
    /**
     * Id of the reply's parent when the user is answering a reply. When empty, sending answers the
     * comment itself.
     */
    private String replyParentId;
    private ImageView ivHead;
    private TextView tvComment;
    private String commentID;
    private ReplyComment replyComment;
    /**
     * Adapter position of the reply being answered. -1 means no reply is targeted, and a
     * successful send then reloads the first page.
     */
    private int updataPosition = -1;
    /**
     * Last reply page requested by the load-more gesture.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two-argument setContentView and tvRight used in initView come from BaseActivity.
        setContentView(R.layout.comment_detail_layout, true);
        setActivityTitle("评论详情");
        mContext = this;
        comment = (Comment) getIntent().getSerializableExtra("Comment");
        commentID = getIntent().getStringExtra("commentID");
        // initView must run first, because it creates cAdapter, which both branches below use.
        initView();
        // With neither a comment nor an id there is nothing to show, so the screen toasts and
        // closes. With only an id, the header and replies wait for getCommentDetail.
        if (comment == null) {
            if (StringUtil.isNotBlank(commentID)) {
                cAdapter.setCommentId(commentID);
                getCommentDetail();
            } else {
                ToolUtil.Toast(getApplicationContext(), "评论数据加载失败");
                finish();
            }
        } else {
            commentID = comment.getId();
            initComment(comment);
            initPraise();
            cAdapter.setCommentId(commentID);
            getReplyComments(1);
            tvComment.setFocusable(true);//设置是否成为路点响应焦点 ListView默认获取焦点
            tvComment.requestFocus();//获取焦点
        }
    }

    private void initView() {
        header = LayoutInflater.from(this).inflate(R.layout.comment_detail_header, null);
        tvRight.setBackgroundResource(R.drawable.me_on);
        tvRight.setOnClickListener(this);
        header.findViewById(R.id.tvGood).setOnClickListener(this);
        findViewById(R.id.tvSendComment).setOnClickListener(this);
        header.findViewById(R.id.rlcomment).setOnClickListener(this);
        llGood = (LinearLayout) header.findViewById(R.id.llGoodUsers);
        tvGood = (TextView) header.findViewById(R.id.tvGood);
        lvComment = (XListView) findViewById(R.id.lvComment);
        tvComment = (TextView) header.findViewById(R.id.tvComment);
        tvComment.setFocusable(true);//设置是否成为路点响应焦点 ListView默认获取焦点
        tvComment.requestFocus();//获取焦点
        tvUsetCommentCount = (TextView) header.findViewById(R.id.tvUserCommentCount);
        tvCommentOrder = (TextView) header.findViewById(R.id.tvOrder);
        tvCommentOrder.setOnClickListener(this);
        editComment = (EditText) findViewById(R.id.editComment);
        ivHead = (ImageView) header.findViewById(R.id.ivCover);
        // The adapter starts with null data. getReplyComments fills it once the comment id is
        // known.
        cAdapter = new CommentDetailAdapter(this, null);
        cAdapter.setOnChildItemClickListener(new CommentDetailAdapter.OnChildItemClickListener() {
            @Override
            public void onItemClick(int parentPosition, String parentID, ReplyComment cc) {
                // Tapping a reply makes it the target of the next message. The hint falls back to
                // the user id when the nickname is blank.
                replyComment = cc;
                replyParentId = parentID;
                updataPosition = parentPosition;
                editComment.setHint("回复" + (StringUtil.isNotBlank(cc.nickname) ? cc.nickname : cc.userid) + ":");
            }
        });
        // The header is added before setAdapter, which older ListView versions require.
        lvComment.addHeaderView(header);
        lvComment.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the comment itself and restarts the replies at page 1.
                getCommentDetail();
                pageIndex = 1;
                getReplyComments(pageIndex);
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                getReplyComments(pageIndex);
            }
        });
        lvComment.setAdapter(cAdapter);
        // Load-more stays off until getReplyComments learns that more pages exist.
        lvComment.setPullLoadEnable(false);
    }

    /**
     * 初始化作者评论
     */
    private void initComment(final Comment comment) {
        ImageTools.setHeadImage(ivHead,comment.getIcon());
        ((TextView) header.findViewById(R.id.tvName)).setText(comment.getNickname());
        ((TextView) header.findViewById(R.id.tvComment)).setText(comment.getMessage());
        ((TextView) header.findViewById(R.id.tvTime)).setText("楼主" + "   " + comment.getAddtime());

        tvUsetCommentCount.setText("用户评论(" + (comment.getReply_count()) + ")");
        ImageView ivLevel = (ImageView) header.findViewById(R.id.ivType);
        // Official comments get their own badge. Otherwise the level drawable is shown at the
        // user's level, and with no levelinfo the badge is left unchanged.
        if ("owner".equals(comment.getUsertype())) {
            ivLevel.setImageResource(R.drawable.icon_official);
        } else if (comment.getLevelinfo() != null) {
            ivLevel.setImageResource(R.drawable.user_img_level);
            ivLevel.setImageLevel(comment.getLevelinfo().getLevel());
        }
        if ("yes".equals(comment.getGood_status())) {
            tvGood.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goodact, 0, 0, 0);
        } else {
            tvGood.setCompoundDrawablesWithIntrinsicBounds(R.drawable.good, 0, 0, 0);
        }
        // A comment with props is shown as a reward line built from author, count and prop name,
        // and its message moves under it. The plain text view is then hidden.
        if (comment.getProps_count() > 0) {
            findViewById(R.id.llRewards).setVisibility(View.VISIBLE);
            tvComment.setVisibility(View.GONE);
            TextView tvRewards = ((TextView) findViewById(R.id.tvRewards));
            tvRewards.setText("打赏:" + "   " + "“" + comment.getAuthor() + "”" + "   " + comment.getProps_count() + "个" + "   " + "“" + comment.getProps_name() + "”");
            ((TextView) findViewById(R.id.tvRewardsTag)).setText(comment.getMessage());
        } else {
            findViewById(R.id.llRewards).setVisibility(View.GONE);
            tvComment.setVisibility(View.VISIBLE);
            tvComment.setText(comment.getMessage());
        }
    }

    /**
     * 初始化点赞
     */
    private void initPraise() {
        // With no likes, the like row and avatars are left as they are. Clearing llGood first
        // keeps a repeated call, as after a like, from adding a second set of avatars.
        if (comment.getGood_count() > 0) {
            findViewById(R.id.rlGood).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvGood)).setText(comment.getGood_count() + "个人赞");
            llGood.removeAllViews();
            getPraiseList();
        }
    }

    /**
     * 获取点赞用户list
     */
    private void getPraiseList() {
        PraiseListRequest plr = new PraiseListRequest();
        plr.getPraiseList(comment.getId(), new DataLoadedListener() {

            @Override
            public void onSuccess(String code, String codemessge, int totalPage, Object datas) {

            }

            @Override
            public void onSuccess(String code, String codemessge, Object datas) {
                // Only this three-argument callback is used. datas is cast to a list of UserInfo,
                // and an empty list adds nothing.
                List<UserInfo> dataList = (List<UserInfo>) datas;
                if (dataList == null || dataList.size() <= 0) {
                    return;
                }
                // Every avatar is 30 by 30 with a left margin of 10, both run through dpToPx. One
                // LayoutParams object is shared by all avatars.
                int width = ToolUtil.dpToPx(CommentDetailActivity.this, 30);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        width, width);
                lp.leftMargin = ToolUtil.dpToPx(CommentDetailActivity.this, 10);
                // One avatar view is added per user, in the order the list returns them.
                for (UserInfo user : dataList) {
                    ImageView iv = new ImageView(CommentDetailActivity.this);
                    ImageTools.setHeadImage(iv, user.icon);
                    llGood.addView(iv, lp);
                }

            }

            @Override
            public void onFailure(String code, String codemessge) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlcomment:
                // Tapping the header drops any reply target, so the next message answers the
                // comment.
                replyParentId = null;
                replyComment = null;
                updataPosition = -1;
                editComment.setHint("回复评论");
                break;
            case R.id.tvSendComment:
                if (StringUtil.isEmpty(editComment.getText().toString())) {
                    ToolUtil.Toast(this, "请填写回复内容!");
                    return;
                }
                // With no reply target the reply id sent is "0". Otherwise it is the id of the
                // chosen reply.
                if (StringUtil.isEmpty(replyParentId)) {
                    replyComment(comment.getId(), "0", editComment.getText().toString());
                } else {
                    replyComment(comment.getId(), replyComment.id, editComment.getText().toString());
                }
                break;
            case R.id.tvGood:
                Good(comment.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Only the position overload makes onDestroy broadcast, and the id-only overload makes
     * onCreate fetch the comment.
     */
    public static void launchActivity(Context ctx, Comment comment) {
        Intent intent = new Intent(ctx, CommentDetailActivity.class);
        intent.putExtra("Comment", comment);
        ctx.startActivity(intent);
    }

    public static void launchActivity(Context ctx, Comment comment, int position) {
        Intent intent = new Intent(ctx, CommentDetailActivity.class);
        intent.putExtra("Comment", comment);
        intent.putExtra("CommentPosition", position);
        ctx.startActivity(intent);
    }

    public static void launchActivity(Context ctx, String commentID) {
        Intent intent = new Intent(ctx, CommentDetailActivity.class);
        intent.putExtra("commentID", commentID);
        ctx.startActivity(intent);
    }

    // 评论的点赞
    private void Good(String commentId) {
        PraiseRequest pRe = new PraiseRequest();
        RequestParams params = new RequestParams();
        params.put("CommentId", commentId);
        // The username is read from the application's static userInfo.
        params.put("UN", ChatReaderApplication.userInfo.username);
        pRe.post(HttpComm.PRAISE_URL, params, new PraiseRequest.PraiseListener() {
            @Override
            public void success(int statusCode, String statusMsg) {
                // Only status 1 counts as liked. The count is raised locally, e.g. 4 becomes 5,
                // the comment is marked "yes" and initPraise reloads the avatars.
                if (statusCode == 1) {
                    int good = comment.getGood_count() + 1;
                    comment.setGood_count(good);
                    comment.setGood_status("yes");
                    tvGood.setCompoundDrawablesWithIntrinsicBounds(R.drawable.goodact, 0, 0, 0);
                    initPraise();
                    tvGood.setText(good + "个人点赞");
                }
            }

            @Override
            public void fail(int statusCode, String statusMsg) {
                ToolUtil.Toast(mContext, statusMsg);
            }
        });
    }

    /**
     * 回复评论
     */
    private void replyComment(String commentId, String replayId, String message) {
        CommentRequest cRe = new CommentRequest(new DataLoadedListener() {


            @Override
            public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
            }

            @Override
            public void onSuccess(String code, String codemessge, Object datas) {
                hideInPutKey();
                // Only code "1" updates the count. A targeted reply refreshes just that adapter
                // row; otherwise page 1 is reloaded to show the new reply.
                if (code.equals("1")) {
                    comment.setReply_count(comment.getReply_count() + 1);
                    tvUsetCommentCount.setText("用户评论(" + comment.getReply_count() + ")");
                    if (updataPosition > -1) {//如果是评论评论
                        cAdapter.updataChildComment(updataPosition);
                    } else {//如果是评论动态
                        getReplyComments(1);
                    }
                }
                // Whatever the code, the target, the input and the hint are reset, and the profile
                // screen is told through INFOCHANGE_ACTION that counts may have changed.
                replyParentId = null;
                updataPosition = -1;
                replyComment = null;
                editComment.setText("");
                editComment.setHint("发表评论");
                BroadcastComm.sendBroadCast(mContext,
                        MineFragment.INFOCHANGE_ACTION);
            }

            @Override
            public void onFailure(String code, String codemessge) {
                hideInPutKey();
                ToolUtil.Toast(CommentDetailActivity.this, codemessge);
                // On failure the text and target are cleared, but no count changes and no
                // broadcast is sent.
                replyParentId = null;
                replyComment = null;
                editComment.setText("");
                editComment.setHint("发表评论");
            }
        });
        cRe.replyComment(commentId, replayId, message);
    }

    /**
     * 隐藏输入法
     */
    private void hideInPutKey() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden through the window token of the currently focused view.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 获取评论详情
     */
    private void getCommentDetail() {
        CommentDetailRequest request = new CommentDetailRequest();
        request.getCommentDetail(commentID, new CommentDetailRequest.ChangeMessageListener() {
            @Override
            public void success(int statusCode, Comment comment) {
                // The callback parameter shadows the field, so the field is set through
                // CommentDetailActivity.this.
                if (comment == null) {
                    ToolUtil.Toast(getApplicationContext(), "评论数据加载失败");
                    finish();
                } else {
                    CommentDetailActivity.this.comment = comment;
                    initComment(comment);
                    initPraise();
                    getReplyComments(1);
                    dismissLoading();
                }
            }

            @Override
            public void fail(int statusCode, String statusMsg) {
                // A failed fetch closes the screen only when no comment has been shown yet, so a
                // failed pull-to-refresh keeps the current header.
                if (CommentDetailActivity.this.comment == null) {
                    ToolUtil.Toast(getApplicationContext(), "评论数据加载失败");
                    finish();
                }
            }
        });
    }

    /**
     * 获取回复评论数据
     *
     * @param page
     */
    private void getReplyComments(final int page) {
        CommentReplyListRequest cre = new CommentReplyListRequest();
        // Replies are requested 20 per page.
        cre.getReplyComments(commentID, page, 20,
                new CommentReplyListRequest.ReplyCommentsListener() {
                    @Override
                    public void onSuccess(int code, String message,
                                          int actualCount, int totalPage, List<ReplyComment> datas) {
                        if (code == 1) {
                            // Page 1 replaces the adapter data and later pages append. Load-more
                            // stays on while totalPage exceeds page: with 3 pages, loading page 2
                            // keeps it on and page 3 turns it off.
                            if (page == 1) {
                                cAdapter.setData(datas);
                            } else {
                                cAdapter.addData(datas);
                            }
                            if (totalPage > page) {
                                lvComment.setPullLoadEnable(true);
                            } else {
                                lvComment.setPullLoadEnable(false);
                            }
                        }
                        // The refresh and load-more indicators are stopped on every outcome,
                        // including a code other than 1.
                        lvComment.stopLoadMore();
                        lvComment.stopRefresh();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        lvComment.stopLoadMore();
                        lvComment.stopRefresh();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The position is -1 unless the screen was started through the position overload, and only
        // then is "comment_change" broadcast. The broadcast carries the final like count, reply
        // count and like status.
        int position = getIntent().getIntExtra("CommentPosition", -1);
        if (position >= 0) {
            Intent intent = new Intent("comment_change");
            intent.putExtra("FavNum", comment.getGood_count());
            intent.putExtra("CommentNum", comment.getReply_count());
            intent.putExtra("CommentPosition", position);
            intent.putExtra("GoodStatus", comment.getGood_status());
            sendBroadcast(intent);
        }
    }
}
