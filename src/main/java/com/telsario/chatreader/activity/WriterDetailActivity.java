/*
 * Shows the profile page of the user whose id arrives as the "authorId" intent extra. onCreate
 * binds the views and keeps the click targets disabled until the author request returns. A
 * successful response fills the header, shows the product section only for usertype "author", and
 * then loads dongtai comments, honor entries and bookmarks. The follow button adds or cancels a
 * follow; cancelling asks for confirmation in a dialog first. After either change the whole
 * profile is fetched again and broadcasts announce the new status. Clicks on grid items open the
 * chosen book's detail page.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.DongTaiAdapter;
import com.telsario.chatreader.adapter.MyGridViewAdapter;
import com.telsario.chatreader.adapter.ProductGridAdapter;
import com.telsario.chatreader.adapter.WriterHonorAdapter;
import com.telsario.chatreader.bean.AuthorInfo;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.Comment;
import com.telsario.chatreader.bean.WriterHonorBean;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.AttentionOrCancelRequest;
import com.telsario.chatreader.http.request.AuthorInfoRequest;
import com.telsario.chatreader.http.request.BookMarkListRequest;
import com.telsario.chatreader.http.request.CommentListRequest;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.NovelListRequest;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;
import com.telsario.pzlibrary.widget.MyListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 作者主页
 */
public class WriterDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * productgrid shows at most six of the author's books and collectgrid at most six bookmarks;
     * both hold only the first slice of the full lists.
     */
    private MyGridView productgrid, collectgrid;
    private ImageView ivTopBg;
    private MyGridViewAdapter myGridViewAdapter;
    private Button bt_attention;
    /**
     * Stays null until getAuthorInfo succeeds, so click handlers pass fallbacks when it is null.
     * AttentionByCode changes its follower_status on this screen so the button and the status stay
     * in step.
     */
    private AuthorInfo authorInfo;
    /**
     * Read once in onCreate and expected to be present, because initView calls equals on it before
     * any request runs.
     */
    private String authorId;
    private RelativeLayout rl_product, rl_dongtai, rl_collect;
    private ImageView ic_writer_back;
    /**
     * Holds the full list from the product request, up to the 100 asked for, while the grid shows
     * only a sub-list of it.
     */
    public List<BookInfo> bookList;
    private TextView tv_productcount, tv_dongtaicount, tv_collectcount;
    private ImageView PersonalHead;
    /**
     * Starts empty and is replaced by the list from each successful bookmark response.
     */
    private List<BookInfo> collectInfos = new ArrayList<BookInfo>();
    private TextView PersonalLoginName;
    private TextView tvIntroduce;
    private TextView ic_writer_more;
    private LinearLayout ll_fans, ll_attentions;
    private ProductGridAdapter gridViewAdapter;
    private List<Comment> comments;
    /**
     * Holds the most recently created cancel-follow confirmation; its buttons act only while it is
     * showing.
     */
    private Dialog dialog;
    private DongTaiAdapter dongTaiAdapter;
    private MyListView dongtaiList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or every findViewById returns null.
        setContentView(R.layout.writerdetail_layout);

        authorId = getIntent().getStringExtra("authorId");
        initView();
        // Attached before any data arrives; initCollectData later fills it through update, so
        // collectgrid must already be bound by initView.
        myGridViewAdapter = new MyGridViewAdapter(this, "other");
        collectgrid.setAdapter(myGridViewAdapter);
        initListeners();
        // Runs last so the response callbacks find views, adapters and listeners already in place.
        initData(authorId);
    }

    private void initView() {


        ic_writer_back = findViewById(R.id.ic_writer_back);
        PersonalHead = findViewById(R.id.PersonalHead);
        PersonalLoginName = findViewById(R.id.PersonalLoginName);
        tvIntroduce = findViewById(R.id.tvIntroduce);

        rl_product =  findViewById(R.id.rl_product);
        rl_dongtai =  findViewById(R.id.rl_dongtai);
        rl_collect =  findViewById(R.id.rl_collect);
        productgrid =  findViewById(R.id.productgrid);
        dongtaiList =  findViewById(R.id.dongtaiList);
        ivTopBg =  findViewById(R.id.ivTopBg);
        collectgrid =  findViewById(R.id.collectgrid);
        tv_productcount =  findViewById(R.id.tv_productcount);
        tv_dongtaicount =  findViewById(R.id.tv_dongtaicount);
        tv_collectcount =  findViewById(R.id.tv_collectcount);
        ic_writer_more =  findViewById(R.id.ic_writer_more);
        ll_fans =  findViewById(R.id.ll_fans);
        ll_attentions =  findViewById(R.id.ll_attentions);
        bt_attention =  findViewById(R.id.bt_attention);

        // Hides the follow button on the viewer's own profile by comparing the intent id with the
        // logged-in user's numeric id converted to a string.
        if (authorId.equals(ChatReaderApplication.userInfo.id + "")) {
            bt_attention.setVisibility(View.GONE);
        } else {
            bt_attention.setVisibility(View.VISIBLE);
        }

        // Keeps the header, sections and follow button inert until initAuthor re-enables them
        // after a non-null response.
        setEnable(false);

    }

    private void initListeners() {
        PersonalHead.setOnClickListener(this);
        ic_writer_more.setOnClickListener(this);
        rl_product.setOnClickListener(this);
        rl_dongtai.setOnClickListener(this);
        rl_collect.setOnClickListener(this);
        ic_writer_back.setOnClickListener(this);
        bt_attention.setOnClickListener(this);
        ll_fans.setOnClickListener(this);
        ll_attentions.setOnClickListener(this);
        productgrid.setOnItemClickListener(this);
        collectgrid.setOnItemClickListener(this);
        dongtaiList.setOnItemClickListener(this);

    }

    /**
     * Called again after every follow change, which rebuilds all sections from fresh server data.
     */
    private void initData(String authorId) {
        getAuthorInfo(authorId);
    }

    /**
     * 获取作者数据
     * @param userid
     */
    private void getAuthorInfo(String userid) {
        AuthorInfoRequest authorInfoRequest = new AuthorInfoRequest();
        authorInfoRequest.getAuthorInfo(userid, new DataLoadedListener() {

            // This listener ignores the paged variant; the author request reports through the
            // three-argument onSuccess below.
            @Override
            public void onSuccess(String code, String codemessge, int totalPage, Object datas) {

            }

            @Override
            public void onSuccess(String code, String codemessge, Object datas) {
                authorInfo = (AuthorInfo) datas;
                // Called even when the cast gives null; initAuthor then does nothing, so the
                // controls stay disabled and no section loads.
                initAuthor(authorInfo);
                if (authorInfo != null) {
                    // Only usertype "author" shows the product row, its divider and the author
                    // badge and requests the book list; any other type hides all three.
                    if ("author".equals(authorInfo.usertype)) {
                        initProductData();
                        rl_product.setVisibility(View.VISIBLE);
                        findViewById(R.id.line1).setVisibility(View.VISIBLE);
                        findViewById(R.id.iv_author).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.line1).setVisibility(View.GONE);
                        rl_product.setVisibility(View.GONE);
                        findViewById(R.id.iv_author).setVisibility(View.GONE);
                    }
                    // Dongtai, honor and bookmark loading run for every user type once the author
                    // info is non-null.
                    initDongtaiData();
                    initHonorData();
                    initCollectData();
                }

            }

            @Override
            public void onFailure(String code, String codemessge) {
                ToolUtil.Toast(WriterDetailActivity.this, codemessge);
            }


        });
    }

    private void initAuthor(AuthorInfo author) {
        if (author != null) {
            // Overwrites the server id with the id the screen was opened with, because
            // AttentionByCode sends authorInfo.id as FollowerId.
            author.id = authorId;
            ImageTools.setHeadImage(PersonalHead, author.icon);
            // Takes the bitmap currently set as the top background and blurs it with a radius of
            // half its height; a 400 px high image gets radius 200.
            Bitmap bp = ((BitmapDrawable) ivTopBg.getBackground()).getBitmap();
            Bitmap bg = ImageTools.blur(bp, bp.getHeight() / 2);
            ivTopBg.setBackgroundDrawable(BitmapUtil.getDrawable(bg));
            // Falls back to username when nickname is empty.
            PersonalLoginName.setText(!StringUtil.isEmpty(author.nickname) ? author.nickname : author.username);

            tvIntroduce.setText(author.introduce);
            ((TextView) (findViewById(R.id.tv_fanscount))).setText(String.valueOf(author.fans_count));
            ((TextView) (findViewById(R.id.tv_attention))).setText(author.follower_count);
            // "none" gives the red "关注他" button, and "single" or "both" give the gray "已关注" one.
            // Any other value leaves the button as it was.
            if ("none".equals(author.follower_status)) {
                bt_attention.setText("关注他");
                bt_attention.setBackgroundResource(R.drawable.red_round_bg_normal);
            } else if ("single".equals(author.follower_status) || "both".equals(author.follower_status)) {
                bt_attention.setText("已关注");
                bt_attention.setBackgroundResource(R.drawable.gray_round_bg_normal);
            }
            // This is the only place the controls are enabled, so they stay off until a non-null
            // author arrives.
            setEnable(true);
        }
    }

    /**
     * Toggles every profile click target except the back icon and the item lists, which do not
     * depend on authorInfo.
     */
    private void setEnable(boolean isEnabled) {

        rl_product.setEnabled(isEnabled);
        rl_dongtai.setEnabled(isEnabled);
        rl_collect.setEnabled(isEnabled);
        ic_writer_more.setEnabled(isEnabled);
        ll_attentions.setEnabled(isEnabled);
        ll_fans.setEnabled(isEnabled);
        bt_attention.setEnabled(isEnabled);
        PersonalHead.setEnabled(isEnabled);

    }

    /**
     * 初始化作品信息
     */
    private void initProductData() {
        // A new adapter is made on each call, so a refresh replaces the grid's contents instead of
        // appending to them.
        gridViewAdapter = new ProductGridAdapter(this);
        NovelListRequest request = new NovelListRequest();
        RequestParams params = new RequestParams();
        params.put("AuthorId", authorId);
        // Requests a single page of up to 100 books, so the count label is capped at 100.
        params.put("PageSize", 100);
        params.put("PageIndex", 1);

        request.getNovels(params, new DataLoadedListener() {

            @Override
            public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
                // Only response code "1" is processed; other codes leave the grid and label
                // unchanged.
                if ("1".equals(code)) {
                    if (datas != null) {
                        bookList = (List<BookInfo>) datas;
                        productgrid.setAdapter(gridViewAdapter);
                        // Shows the first six books but labels the full count: 8 books put 6 in
                        // the grid and format the label with 8.
                        if (bookList.size() >= 6) {
                            gridViewAdapter.update(bookList.subList(0, 6));
                        } else {
                            gridViewAdapter.update(bookList);
                        }

                        String msg = getResources().getString(R.string.collect_count);
                        String result = String.format(msg, bookList.size() , 1);
                        
                        tv_productcount.setText(result);
                    }

                }
            }

            @Override
            public void onSuccess(String code, String codemessge, Object datas) {
            }

            @Override
            public void onFailure(String code, String codemessge) {
                ToolUtil.Toast(WriterDetailActivity.this, codemessge);
            }
        });
    }

    /**
     * 动态
     */
    private void initDongtaiData() {
        // The adapter is attached with authorInfo before the request, so the list stays empty
        // until comments arrive.
        dongTaiAdapter = new DongTaiAdapter(this, authorInfo);
        dongtaiList.setAdapter(dongTaiAdapter);
        CommentListRequest commentListRequest = new CommentListRequest();
        // Requests page 1 with up to 100 comments for this author; failures are ignored silently.
        commentListRequest.getAllCommentData(1, authorId, 100, new DataLoadedListener() {

            @Override
            public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
                if (datas != null) {
                    comments = (List<Comment>) datas;
                    // The label shows the full count, such as "5条", while the list gets only the
                    // first two comments.
                    tv_dongtaicount.setText(comments.size() + "条");
                    if (comments.size() > 2) {
                        dongTaiAdapter.update(comments.subList(0, 2));
                    } else {
                        dongTaiAdapter.update(comments);
                    }
                }
            }

            @Override
            public void onSuccess(String code, String codemessge, Object datas) {
            }

            @Override
            public void onFailure(String code, String codemessge) {
            }
        });

    }

    /**
     * 荣誉
     */
    private void initHonorData() {
        // The honor entries are built here with fixed values rather than read from any response.
        WriterHonorAdapter adapter = new WriterHonorAdapter(this);
        List<WriterHonorBean> list = new ArrayList<WriterHonorBean>();

        WriterHonorBean honorBean = new WriterHonorBean();
        honorBean.setLevel(77);
        honorBean.setCount("3");
        WriterHonorBean honorBean1 = new WriterHonorBean();
        honorBean1.setLevel(66);
        honorBean1.setCount("4");
        WriterHonorBean honorBean2 = new WriterHonorBean();
        honorBean2.setLevel(55);
        honorBean2.setCount("5");

        list.add(honorBean);
        list.add(honorBean1);
        list.add(honorBean2);
        adapter.update(list);
    }

    /**
     * 收藏
     */
    private void initCollectData() {
        BookMarkListRequest bookMarkListRequest = new BookMarkListRequest();
        RequestParams rParams = new RequestParams();
        // Sends the author's username as UN, or an empty string when it is null or empty;
        // authorInfo is always non-null here because the caller checks it.
        if(authorInfo != null){
            rParams.add("UN", (authorInfo.username == null || "".equals(authorInfo.username)) ? "" : authorInfo.username);
        }
        
        bookMarkListRequest.getBookMarkList(rParams, new BookMarkListRequest.BookMarkListener() {
            @Override
            public void success(String statusCode, int totalPage, int totalCount, List<BookInfo> books) {
                // A null list formats the label with 0 and leaves the grid as it was.
                if (books == null) {
                    String msg = getResources().getString(R.string.collect_count);
                    String result = String.format(msg, 0, 1);
                    
                    tv_collectcount.setText(result);
                } else {

                    collectInfos = books;
                    // The grid gets at most six bookmarks, while the label uses the server's
                    // totalCount, which can exceed the returned list size.
                    if (collectInfos.size() > 6) {
                        myGridViewAdapter.update(collectInfos.subList(0, 6));
                    } else {
                        myGridViewAdapter.update(collectInfos);
                    }
                    
                    String msg = getResources().getString(R.string.collect_count);
                    String result = String.format(msg, totalCount, 1);
                    
                    tv_collectcount.setText(result);
                }
            }

            @Override
            public void fail(String statusCode, String statusMsg) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handlers that need author data pass an empty string when authorInfo is null; the back
        // icon always finishes the activity.
        switch (v.getId()) {
        case R.id.PersonalHead:
            LookIconActivity.LauncherActivity(this, authorInfo != null ? authorInfo.icon : "");
            break;
            
        case R.id.ll_fans:
            // The fans list opens with mode 1 and the attention list with mode 2, both receiving
            // the same authorInfo.
            WriterFansActivity.LauncherActivity(this, 1, authorInfo);
            break;

        case R.id.ll_attentions:
            WriterFansActivity.LauncherActivity(this, 2, authorInfo);
            break;

        case R.id.ic_writer_back:
            finish();
            break;
        case R.id.bt_attention:
            addOrCancelAttention();
            break;
        case R.id.ic_writer_more:
            PersonalActivity.LauncherActivity(WriterDetailActivity.this, 0, authorInfo != null ? authorInfo.username : "");
            break;
        case R.id.rl_product:
            // Passes the name currently shown in the header, which is the nickname or the username
            // fallback.
            WriterProductActivity.LauncherActivity(this, PersonalLoginName.getText() + "", authorId);
            break;
        case R.id.rl_dongtai:
            // 动态
            WriterDongtaiActivity.LauncherActivity(this, authorInfo);
            break;
        case R.id.rl_collect:
            // 书架
            WriterBookShellActivity.LauncherActivity(this, authorInfo);
            break;
        }

    }

    // 添加或改变关注
    public void addOrCancelAttention() {

        // With status "none" the follow request is sent at once. With "single" or "both"
        // cancelling first needs confirmation in the dialog, and any other status does nothing.
        if (authorInfo != null) {
            if ("none".equals(authorInfo.follower_status)) {
                AttentionByCode(1);
            } else if ("single".equals(authorInfo.follower_status) || "both".equals(authorInfo.follower_status)) {
                View v = getLayoutInflater().inflate(R.layout.exit_dialog_layout, null);
                ((Button) v.findViewById(R.id.btOK)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The isShowing check means a click on a dialog that is already dismissed
                        // sends no cancel request.
                        if (dialog != null && dialog.isShowing()) {
                            AttentionByCode(2);
                            dialog.dismiss();
                        }
                    }
                });
                ((Button) v.findViewById(R.id.btCancel)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    }
                });

                ((TextView) (v.findViewById(R.id.tvHintMessage))).setText("您确认取消关注？");

                // A new dialog is built on each tap and replaces the field, so the button handlers
                // always refer to the latest one.
                dialog = new Dialog(this, R.style.MyDialog);
                dialog.setContentView(v);
                dialog.show();
            }
        } else {
            ToolUtil.Toast(this, "authorInfo为空");
        }
    }

    /**
     * Code 1 posts to the add-follower URL and any other code to the cancel URL; the request
     * always uses the current viewer's username and the author id.
     */
    public void AttentionByCode(final int code) {
        AttentionOrCancelRequest attentionOrCancelRequest = AttentionOrCancelRequest.getInstance();
        String url;
        RequestParams params = new RequestParams();
        params.add("UN", (ChatReaderApplication.userInfo.username == null ) ? "" : ChatReaderApplication.userInfo.username);
        // authorInfo.id equals authorId because initAuthor set it; a null id is sent as an empty
        // string.
        params.add("FollowerId", authorInfo.id != null  ? authorInfo.id : "");
        if (code == 1) {
            url = HttpComm.ADDFOLLOWER_URL;
        } else {
             url = HttpComm.CANCELFOLLOWER_URL;
        }
        
        attentionOrCancelRequest.post(url, params, new AttentionOrCancelRequest.AttentionOrCancelListener() {
            @Override
            public void success(int statusCode, String statusMsg) {
                // Updates the button and local status at once so the screen reacts before initData
                // refetches. Cancelling writes "none", and following writes "single" even if the
                // server might report "both".
                if (code == 1) {
                    bt_attention.setText("已关注");
                    bt_attention.setBackgroundResource(R.drawable.gray_round_bg_normal);
                    authorInfo.follower_status = "single";
                } else {
                    bt_attention.setText("关注他");
                    authorInfo.follower_status = "none";
                    bt_attention.setBackgroundResource(R.drawable.red_round_bg_normal);
                }
                initData(authorId);
                // Notifies MineFragment's receiver, then broadcasts the author id with the status
                // just set so other screens can update.
                MineFragment.sendMineInfoChangeReciver(WriterDetailActivity.this);
                BroadcastComm.sendAttentionBroadCast(WriterDetailActivity.this, authorId, authorInfo.follower_status);
            }

            @Override
            public void fail(int statusCode, String statusMsg) {
                ToolUtil.Toast(WriterDetailActivity.this, statusMsg);
            }
        });
    }
    
    /**
     * Builds the intent with the same "authorId" extra key that onCreate reads.
     */
    public static void LauncherActivity(Context ctx, String authorId) {
        Intent intent = new Intent(ctx, WriterDetailActivity.class);
        intent.putExtra("authorId", authorId);
        ctx.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String bid;
        // Only the two book grids open details; dongtaiList is registered as well but falls
        // through to the default case.
        switch (parent.getId()) {
        case R.id.productgrid:
             // The position indexes the adapter's shown subset, which begins at the first book, so
             // it matches the list order.
             bid = gridViewAdapter.getItem(position).getId();
            BookDetailActivity.LauncherActivity(this, bid);
            break;
        case R.id.collectgrid:
             bid = myGridViewAdapter.getItem(position).getId();
            BookDetailActivity.LauncherActivity(this, bid);
            break;
        default:
            break;
        }
    }
    
}
