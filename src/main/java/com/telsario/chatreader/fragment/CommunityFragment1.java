/*
 * Shows two swipeable pages, a hot community list and a writer earnings ranking, each a
 * pull-to-refresh list that loads twenty entries per page from the server. onCreateView builds
 * both list pages into viewList before initViewPager hands that list to the pager, then wires the
 * tab group and starts loading the first page of each list. The radio group and the pager keep
 * each other in step: checking a tab moves the pager, and selecting a page checks the matching
 * tab, whose listener also slides the indicator image between x 0 and half the screen width.
 * Paging state lives in currentPage and rewardIndex, which the refresh and load-more callbacks set
 * before a request and the response handlers adjust afterwards.
 */
package com.telsario.chatreader.fragment;

import com.telsario.chatreader.http.HttpComm;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.CommunityCenterActivity;
import com.telsario.chatreader.activity.HotCommunityActivity;
import com.telsario.chatreader.activity.RewardListActivity;
import com.telsario.chatreader.activity.WriterDetailActivity;
import com.telsario.chatreader.adapter.CommunityListAdapter;
import com.telsario.chatreader.adapter.MyPagerAdapter;
import com.telsario.chatreader.adapter.RewardAdapter;
import com.telsario.chatreader.bean.Recomment;
import com.telsario.chatreader.bean.RecommentDatas;
import com.telsario.chatreader.bean.RewardData;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.RecommentRquest;
import com.telsario.chatreader.http.request.RewardListRequest;
import com.telsario.chatreader.widget.MyViewPage;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 找站首页 社区(热门社区,作家排行)
 */
public class CommunityFragment1 extends Fragment implements View.OnClickListener {
    public static final String TAG = CommunityFragment1.class.getSimpleName();

    private Activity mActivity;
    private View rootView;

    private RadioGroup rgTab;
    private ImageView ivMoving;
    // 移动的宽度
    private int ivMovingW;

    private MyViewPage myViewPager;
    private List<View> viewList;

    private XListView lvHot;
    private CommunityListAdapter rcAdapter;
    /**
     * Hot list page last requested; load more raises it before the request, and a successful
     * response overwrites it with the page index the server reports.
     */
    private int currentPage = 1;

    // 作家排行（用户收益)
    private XListView lvReward;
    private RewardAdapter rewardAdapter;
    /**
     * Reward page last requested; load more raises it first, and a failed or non-success response
     * for a page above 1 steps it back, so the next load more asks for the same page again.
     */
    private int rewardIndex = 1;

    // 上次选中的X值位置
    private int lastX = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Half the display width, used both as the indicator's width and as the x offset of the
        // second tab; for example a 1080 px wide display gives 540.
        ivMovingW = mActivity.getWindowManager().getDefaultDisplay()
                .getWidth() / 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.community_layout, null);

        // Order matters: both list pages must be in viewList before initViewPager builds the pager
        // adapter, and their order sets page indexes (hot is 0, reward is 1). initTab comes last
        // because its listener uses the pager and both adapters.
        viewList = new ArrayList<View>();
        initHotView(inflater);
        initRewardView(inflater);
        initViewPager();
        initTab();

        // Both first pages are requested at once, so each tab usually has data before it is first
        // shown.
        getRewardData(rewardIndex);
        getHotCommunicate(currentPage);

        return rootView;
    }

    @SuppressWarnings("deprecation")
    private void initTab() {
        ivMoving = (ImageView) rootView.findViewById(R.id.iv_moving);
        ivMoving.getLayoutParams().width = ivMovingW;

        rgTab = (RadioGroup) rootView.findViewById(R.id.rgTab);
        // The first tab is checked before the listener is attached, so this initial check triggers
        // no reload or animation.
        rgTab.check(R.id.rbHotCommunity);
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbHotCommunity:
                        myViewPager.setCurrentItem(0);
                        // Reloads page 1 only when the adapter has nothing, for example after the
                        // first request returned no data.
                        if (rcAdapter.isEmpty()) {
                            currentPage = 1;
                            getHotCommunicate(currentPage);
                        }
                        // lastX records where the indicator is drawn after its last animation;
                        // skipping the move when it is already at 0 avoids replaying an animation
                        // to the same spot.
                        if (lastX != 0) {
                            itemMovingTo(lastX, 0);
                        }
                        lastX = 0;
                        break;
                    case R.id.rbReward:
                        myViewPager.setCurrentItem(1);

                        if (rewardAdapter.isEmpty()) {
                            rewardIndex = 1;
                            getRewardData(rewardIndex);
                        }

                        // Same rule for the second tab, whose resting offset is ivMovingW.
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
    }

    /**
     * The translation is relative to the image's laid-out position, which never changes, so 0
     * draws it under the first tab and ivMovingW under the second; fill-after keeps it drawn at
     * toXDelta once the 150 ms animation ends.
     */
    private void itemMovingTo(float fromXDelta, float toXDelta) {
        TranslateAnimation moving = new TranslateAnimation(fromXDelta, toXDelta,
                0, 0);
        moving.setDuration(150);
        moving.setFillEnabled(true);
        moving.setFillAfter(true);
        ivMoving.startAnimation(moving);
    }

    // 初始化热门社区
    private void initHotView(LayoutInflater inflater) {
        View layout = inflater.inflate(R.layout.xlist_layout, null);
        lvHot = (XListView) layout.findViewById(R.id.xlist);

        rcAdapter = new CommunityListAdapter(mActivity, null);
        lvHot.setAdapter(rcAdapter);
        // Load more starts disabled and is turned on only when a response reports further pages.
        lvHot.setPullLoadEnable(false);
        lvHot.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh resets to page 1, so the response replaces the adapter's content instead
                // of appending.
                currentPage = 1;
                getHotCommunicate(currentPage);
            }

            @Override
            public void onLoadMore() {
                currentPage++;
                getHotCommunicate(currentPage);
            }
        });

        lvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The list position is shifted down by one before indexing the adapter, so row 1
                // maps to item 0.
                Recomment recomment = rcAdapter.getItem(position - 1);
                CommunityCenterActivity.luanchActivity(mActivity,
                        recomment.authorid, recomment.novelid);
            }
        });
        viewList.add(layout);
    }

    // 作家排行
    private void initRewardView(LayoutInflater inflater) {
        View layout = inflater.inflate(R.layout.xlist_layout, null);

        lvReward = (XListView) layout.findViewById(R.id.xlist);
        rewardAdapter = new RewardAdapter(mActivity, null);
        lvReward.setAdapter(rewardAdapter);
        lvReward.setPullLoadEnable(false);
        lvReward.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                rewardIndex = 1;
                getRewardData(rewardIndex);
            }

            @Override
            public void onLoadMore() {
                rewardIndex++;
                getRewardData(rewardIndex);
            }
        });

        lvReward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same one-row shift as the hot list; a null item opens nothing.
                if (rewardAdapter.getItem(position - 1) != null) {
                    WriterDetailActivity.LauncherActivity(mActivity,
                            rewardAdapter.getItem(position - 1).getUserid());
                }
            }
        });

        viewList.add(layout);
    }

    // 初始化viewPager
    private void initViewPager() {
        myViewPager = (MyViewPage) rootView.findViewById(R.id.viewPager);

        MyPagerAdapter pageAdapter = new MyPagerAdapter(viewList);
        myViewPager.setAdapter(pageAdapter);
        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Page index 0 maps to the hot tab and 1 to the reward tab; checking the tab runs
                // its listener, which moves the indicator.
                if (arg0 == 0) {
                    rgTab.check(R.id.rbHotCommunity);
                } else if (arg0 == 1) {
                    rgTab.check(R.id.rbReward);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Opens the full hot community list or the full reward list for these two view ids; any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.rlHot:
                intent = new Intent(mActivity, HotCommunityActivity.class);
                startActivity(intent);
                break;
            case R.id.rlReward:
                intent = new Intent(mActivity, RewardListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 获取用户收益排行榜
    private void getRewardData(final int page) {
        RewardListRequest request = new RewardListRequest();
        RequestParams params = new RequestParams();
        String url = HttpComm.USER_REWARD_RANK_URL;
        // The request carries the username held in the application's shared userInfo, with a page
        // size of 20.
        params.put("UN", ChatReaderApplication.userInfo.username);
        params.put("pageIndex", page);
        params.put("pagesize", 20);

        request.get(url, params, new RewardListRequest.RewardListListener() {
            @Override
            public void success(int statusCode, List<RewardData> list, int totalPage) {
                // A status of 1 counts as success: page 1 replaces the adapter's content and later
                // pages append to it.
                if (statusCode == 1) {
                    if (page > 1) {
                        rewardAdapter.addData(list);
                    } else {
                        rewardAdapter.setData(list);
                    }

                    // For example, page 2 of 3 keeps load more enabled, while page 3 of 3 turns it
                    // off.
                    if (page < totalPage) {
                        lvReward.setPullLoadEnable(true);
                    } else {
                        lvReward.setPullLoadEnable(false);
                    }

                } else {
                    // Any other status on a later page steps rewardIndex back so that page can be
                    // asked for again.
                    if (page > 1) {
                        rewardIndex -= 1;
                    }
                }

                lvReward.stopLoadMore();
                lvReward.stopRefresh();
                lvReward.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
            }

            @Override
            public void fail(int statusCode, String statusMsg) {
                // A failed request on a later page steps the index back the same way as a
                // non-success status.
                if (page > 1) {
                    rewardIndex -= 1;
                }

                lvReward.stopRefresh();
                lvReward.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
            }
        });
    }

    // 获取热门推荐
    private void getHotCommunicate(final int page) {
        // Only the three-argument success callback handles results; the four-argument one is left
        // empty.
        RecommentRquest rrRquest = new RecommentRquest(new DataLoadedListener() {
            @Override
            public void onSuccess(String code, String codemessge, int totalpage,
                                  Object datas) {
            }

            @Override
            public void onSuccess(String code, String codemessge, Object datas) {
                if (datas != null) {
                    RecommentDatas reData = (RecommentDatas) datas;
                    // The page number comes from the response rather than the request, so
                    // currentPage follows what the server actually returned.
                    currentPage = reData.pageindex;
                    if (currentPage > 1) {
                        // 说明在加载更多
                        rcAdapter.addData(reData.items);
                    } else {
                        rcAdapter.setData(reData.items);
                    }

                    // Load more stays enabled while the returned page is below the server's page
                    // count.
                    if (currentPage < reData.pagecount) {
                        lvHot.setPullLoadEnable(true);
                    } else {
                        lvHot.setPullLoadEnable(false);
                    }

                    lvHot.stopLoadMore();
                    lvHot.stopRefresh();
                    lvHot.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
                } else {
                    rcAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String code, String codemessge) {
                // The server's message is shown as a toast, and both list indicators are stopped.
                ToolUtil.Toast(mActivity, codemessge);
                rcAdapter.notifyDataSetChanged();
                lvHot.stopLoadMore();
                lvHot.stopRefresh();
            }
        });

        // Requests the given page, twenty items per page, with a fixed first argument.
        rrRquest.getRecomments("28", page, 20);
    }
}
