/*
 * Shows a book's chapters in an XListView and opens the online reader at the tapped chapter. The
 * book arrives as the serializable "bInfo" extra put by lancherActivity. onCreate wires the views,
 * sends one chapter-list request and fills the adapter when the request answers. A scroll listener
 * keeps the tvGo button labelled and tagged for the end of the list the user is moving towards,
 * and tapping the button reads that tag to jump to the first or last row. onRefresh and onLoadMore
 * call initData again with pageIndex reset to 1 or incremented.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.ChapterListAdapter;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.TChapterListData;
import com.telsario.chatreader.http.request.ChapterListRequest;
import com.telsario.chatreader.widget.read.ReadChapterPopup;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 章节列表
 */
public class ChapterListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private Activity mActivity;
    private Context mCxt;

    private XListView xList;
    private ChapterListAdapter mAdapter;
    private ImageView ivBack;
    private TextView tvBookName;
    private TextView tvGo;
    private BookInfo bInfo;
    private Drawable topDrawable, bottomDrawable;

    private int pageIndex = 1;
    /**
     * First visible index seen by the last onScroll call. It starts at -1, so the first real
     * position always counts as a change.
     */
    private int mListViewFirstItem = -1;
    private int mScreenY = 0;

    /**
     * Holds the tag onClick read from tvGo last time; it starts at TOP.
     */
    private String jump = ReadChapterPopup.TOP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_list);
        mActivity = this;
        mCxt = this;
        // The key must match the one put by lancherActivity. Without the extra, bInfo is null and
        // initData and the title line below dereference it.
        bInfo = (BookInfo) getIntent().getSerializableExtra("bInfo");
        initView();
        initData();
        mAdapter = new ChapterListAdapter(mActivity, mCxt);
        xList.setAdapter(mAdapter);
        xList.setOnItemClickListener(this);
        tvBookName.setText(bInfo.getTitle());

        // Bounds are set here because setCompoundDrawables draws with the drawable's existing
        // bounds, unlike the WithIntrinsicBounds variant.
        topDrawable = mActivity.getResources().getDrawable(R.drawable.icon_top);
        topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());

        bottomDrawable = mActivity.getResources().getDrawable(R.drawable.icon_bottom);
        bottomDrawable.setBounds(0, 0, bottomDrawable.getIntrinsicWidth(), bottomDrawable.getIntrinsicHeight());
        // Both pull gestures are off, because the whole chapter list comes from the one request
        // made in initData.
        xList.setPullLoadEnable(false);
        xList.setPullRefreshEnable(false);
        xList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops at the first row, the button offers the bottom. When the
                // last rows are showing (first visible equals count minus the children on screen),
                // it offers the top.
                if (view.getFirstVisiblePosition() == 0) {
                    jump(false);
                } else if (view.getFirstVisiblePosition() == view.getCount() - view.getChildCount()) {
                    jump(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (xList.getAdapter() == null || xList.getChildCount() == 0) {
                    return;
                }
                // 根据首条可见视图的索引判断方向
                if (view.getFirstVisiblePosition() == 0) {
                    jump(false);
                } else if (firstVisibleItem == totalItemCount - visibleItemCount){
                    jump(true);
                } else if (firstVisibleItem != mListViewFirstItem) {
                    if (firstVisibleItem > mListViewFirstItem) {
                        jump(false);
                    } else {
                        jump(true);
                    }
                }

                mListViewFirstItem = firstVisibleItem;
            }
        });
    }

    private void initView(){
        xList = (XListView) findViewById(R.id.lvChapters);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvBookName = (TextView) findViewById(R.id.tvBookName);
        tvGo = (TextView) findViewById(R.id.tvGo);

        xList.setXListViewListener(this);
        ivBack.setOnClickListener(this);
        tvGo.setOnClickListener(this);
    }

    /**
     * true labels the button "to top" and tags it TOP; false does the reverse. onClick acts on the
     * tag, not on the text.
     */
    private void jump(boolean isScrollToUp) {
        if (isScrollToUp) {
            tvGo.setText("到顶部");
            tvGo.setCompoundDrawables(topDrawable, null, null, null);
            tvGo.setTag(ReadChapterPopup.TOP);
        } else {
            tvGo.setText("到底部");
            tvGo.setCompoundDrawables(bottomDrawable, null, null, null);
            tvGo.setTag(ReadChapterPopup.BOTTOM);
        }
    }

    private void initData() {
        RequestParams params = new RequestParams();
        params.put("NovelId", bInfo.getId());
        // PageSize is the book's chapter total, so page 1 already holds every chapter.
        params.put("PageSize", bInfo.chapter_total);
        params.put("PageIndex", pageIndex);
        ChapterListRequest.getInstance().get(HttpComm.CHAPTER_LIST_URL, params, new ChapterListRequest.ChapterListListener() {
            @Override
            public void success(int statusCode, List<TChapterListData> mData, int totalpage) {
                // A null or empty result leaves the list and its loading indicators untouched.
                if (mData != null && mData.size() > 0) {
                    if (pageIndex == 1) {
                        mAdapter.update(mData);
                    } else {
                        mAdapter.addData(mData);
                    }
                    xList.stopLoadMore();
                    xList.stopRefresh();
                }
            }

            @Override
            public void fail(int statusCode, String statusMsg) {
                ToolUtil.Toast(mCxt, statusMsg);
            }
        });
    }

    public static void lancherActivity(Context context, BookInfo bInfo) {
        Intent intent = new Intent(context, ChapterListActivity.class);
        intent.putExtra("bInfo", bInfo);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case  R.id.tvGo:
                // After the jump the tag is flipped so that a second tap goes the other way. The
                // scroll listener may overwrite the tag again as the list moves.
                jump = tvGo.getTag().toString();
                if (jump.equals(ReadChapterPopup.TOP)) {
                    xList.setSelection(0);
                    tvGo.setTag(ReadChapterPopup.BOTTOM);
                } else {
                    xList.setSelection(mAdapter.getCount() - 1);
                    tvGo.setTag(ReadChapterPopup.TOP);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter index is position - 1, which treats position 0 as a row ahead of the data. A
        // blank chapter_code opens chapter 0, and non-numeric text makes parseInt throw
        // NumberFormatException.
        if (position <= mAdapter.getCount()) {
            TChapterListData ci = mAdapter.getItem(position -1);
            int chapter_code = 0;
            if (StringUtil.isNotBlank(ci.chapter_code)) {
                chapter_code = Integer.parseInt(ci.chapter_code);
            }
            NovelReadOnlineActivity.LauncherActivity(mActivity, bInfo.getId(), chapter_code, bInfo, "chapter");
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        initData();
    }

}
