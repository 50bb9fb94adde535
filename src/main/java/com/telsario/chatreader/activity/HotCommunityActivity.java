/*
 * Shows a paged list of hot communities loaded through RecommentRquest, 20 items per request.
 * currentPage records the last page asked for, and each success replaces it with the page index
 * the server returns. A refresh reloads from page 1, and load-more asks for the next page.
 * Load-more is only enabled while the server reports more pages. Tapping an item opens its
 * community center.
 */
package com.telsario.chatreader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.CommunityListAdapter;
import com.telsario.chatreader.bean.Recomment;
import com.telsario.chatreader.bean.RecommentDatas;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.RecommentRquest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

public class HotCommunityActivity extends BaseActivity {

    private XListView xlist;
    private CommunityListAdapter rcAdapter;
    /**
     * Page numbers start at 1; the first request and every refresh ask for page 1.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.xlist_layout, true);
        setActivityTitle("热门社区");
        xlist = (XListView) findViewById(R.id.xlist);
        rcAdapter = new CommunityListAdapter(this, null);
        xlist.setAdapter(rcAdapter);
        // Load-more stays off until a response reports more pages than the current one.
        xlist.setPullLoadEnable(false);
        xlist.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                currentPage = 1;
                getHotCommunicate(currentPage);
            }

            @Override
            public void onLoadMore() {
                currentPage++;
                getHotCommunicate(currentPage);
            }
        });
        xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from the list position, so the first adapter item is expected at
                // list position 1.
                Recomment rc = rcAdapter.getItem(position - 1);
                CommunityCenterActivity.luanchActivity(HotCommunityActivity.this, rc.authorid,
                        rc.novelid);
            }
        });
        getHotCommunicate(1);
        // The progress shown here is closed by dismissLoading in either callback.
        showLoading("正在加载中...");
    }

    private void getHotCommunicate(int page) {
        new RecommentRquest(new DataLoadedListener() {

            @Override
            public void onSuccess(String code, String message, int totalPage, Object data) {
            }

            @Override
            public void onSuccess(String accept, String message, Object data) {
                dismissLoading();
                if (data != null) {
                    RecommentDatas reData = (RecommentDatas) data;
                    // Example: asking for page 3 when the server returns pageindex 3 and pagecount
                    // 3 adds the new items to the list and turns load-more off. Page 1 replaces
                    // the whole list instead.
                    currentPage = reData.pageindex;
                    if (currentPage > 1) {
                        rcAdapter.addData(reData.items);
                    } else {
                        rcAdapter.setData(reData.items);
                    }
                    // Load-more is enabled only while the current page is below the server's page
                    // count.
                    if (currentPage < reData.pagecount) {
                        xlist.setPullLoadEnable(true);
                    } else {
                        xlist.setPullLoadEnable(false);
                    }
                    xlist.stopLoadMore();
                    xlist.stopRefresh();
                    xlist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
                }
            }

            @Override
            public void onFailure(String code, String message) {
                dismissLoading();
                // A failed load-more asks for the same page again next time.
                if (currentPage > 1) {
                    currentPage--;
                }
                ToolUtil.Toast(HotCommunityActivity.this, message);
                xlist.stopLoadMore();
                xlist.stopRefresh();
            }
        }).getRecomments("6", page, 20);
    }
}
