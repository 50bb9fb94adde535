/*
 * Shows recommended books as swipeable pages, one pull-to-refresh list per recommendation
 * category, with a row of indicator dots and a title image that follow the selected page.
 * getRecommentData fetches the categories, then initViewPager builds a page, an adapter and a dot
 * for each one, and getDetailData loads the first category. Other categories load lazily the first
 * time their page is selected. recommentDatas, vList and adapterList are kept in step by index, so
 * index i in each refers to the same category. Two broadcast receivers, registered in onCreate and
 * unregistered in onDestroy, update comment and favourite counts in items already loaded.
 */
package com.telsario.chatreader.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.BookDetailActivity;
import com.telsario.chatreader.adapter.ChoicenessAdapter;
import com.telsario.chatreader.adapter.MyPagerAdapter;
import com.telsario.chatreader.bean.Recomment;
import com.telsario.chatreader.bean.RecommentDatas;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.RecommentClassRequest;
import com.telsario.chatreader.http.request.RecommentRquest;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.widget.MyViewPage;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 精品推荐
 */
public class ChoicenessFragment extends Fragment{
	public static final String TAG = "ChoicenessFragment"; 
	private View rootView;
	private MyViewPage myViewPager;
	private LinearLayout llPage;
	/**
	 * getDetailData casts entries back to XListView, so every entry must be the list built by
	 * getView.
	 */
	private List<View> vList;//viewpage item大集合
	private Activity mActivity;
	private List<ChoicenessAdapter> adapterList;
	/**
	 * Set by the page listener, read by CommentChangeReceiver to pick the visible adapter, and
	 * passed to setCurrentItem when the pager is rebuilt.
	 */
	private int curPageIndex = 0;

	private CommentChangeReceiver commentReceiver;// 评论变化接收
	private BookFavDeteleReceiver bookDeteleReceiver;
	private ImageView ivTitle;
	/**
	 * Title image per page index; pages past the end of this array keep whatever title was last
	 * shown.
	 */
	private int[] titleimgs = new int[]{R.drawable.app_title,R.drawable.title_school, R.drawable.title_amazing};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		commentReceiver = new CommentChangeReceiver();
		// Each receiver registered here is unregistered in onDestroy, so both calls must stay
		// paired.
		BroadcastComm.rigisterReceiver(mActivity, "reflesh_home_data", commentReceiver);
		bookDeteleReceiver = new BookFavDeteleReceiver();
		BroadcastComm.rigisterReceiver(mActivity, "bookshelf_delete", bookDeteleReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.choiceness_fragment_layout, null);
		ivTitle = (ImageView) rootView.findViewById(R.id.ivTitle);
		myViewPager = (MyViewPage) rootView.findViewById(R.id.viewPager);
		llPage = (LinearLayout) rootView.findViewById(R.id.llpage);
		getRecommentData();
		return rootView;
	}

	/**
	 * Overwritten by each getView call, so after setup it holds only the last page's adapter;
	 * per-page work goes through adapterList instead.
	 */
	private ChoicenessAdapter choicenessAdapter;
	private List<RecommentDatas> recommentDatas;
	/**
	 * viewpage适配器中加入view
	 */
	private void initViewPager() {
		if (recommentDatas != null) {
			vList = new ArrayList<View>();
			adapterList = new ArrayList<ChoicenessAdapter>();
			// getView calls adapterList.add(i, ...), which only works because adapterList was just
			// recreated empty and i rises from 0.
			for (int i = 0; i < recommentDatas.size(); i++) {
				vList.add(getView(i));
			}
			llPage.removeAllViews();
			// 设置布局参数
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = ToolUtil.dpToPx(mActivity, 5);
			for (int i = 0; i < recommentDatas.size(); i++) {
				ImageView pageIcon = new ImageView(mActivity);
				// Dots are added in page order, so getChildAt(position) in the page listener finds
				// the dot for that page.
				pageIcon.setId(i);
				pageIcon.setImageResource(R.drawable.round_point_off);
				llPage.addView(pageIcon, lp);
			}
			// 设置小点默认显示
			if (recommentDatas.size() > 0) {
				ImageView img = (ImageView) llPage.getChildAt(0);
				img.setImageResource(R.drawable.round_point_on);
				// The tag holds the currently lit dot, so the listener can switch it off without
				// scanning every child.
				llPage.setTag(img);
			}
			// 引用适配器
			final MyPagerAdapter pageAdapter = new MyPagerAdapter(vList);
			myViewPager.setAdapter(pageAdapter);
			// 为viewPage添加页面切换监听
			myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageSelected(int position) {
					curPageIndex = position;
					ImageView ppage = (ImageView) llPage.getTag();
					if (ppage != null) {
						ppage.setImageResource(R.drawable.round_point_off);
					}
					ImageView cpage = (ImageView) llPage.getChildAt(position);
					cpage.setImageResource(R.drawable.round_point_on);
					if (position < titleimgs.length) {//title替换
						ivTitle.setImageResource(titleimgs[position]);
					}
					llPage.setTag(cpage);
					// Lazy load: a page is fetched only while its count is still zero and no
					// request is in flight. For example, selecting page 2 for the first time
					// starts getDetailData(2), but selecting it again before the reply starts
					// nothing.
					if (recommentDatas.get(position).count == 0 && !recommentDatas.get(position).isDataLoading) {
						getDetailData(position);
					}
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				public void onPageScrollStateChanged(int arg0) {

				}
			});

			myViewPager.setCurrentItem(curPageIndex);
		}

	}

	/**
	 * 加载ViewPage的每一面
	 * */
	private View getView(final int i) {
		XListView list = new XListView(mActivity);
		list.setCacheColorHint(0);
		list.setDivider(new ColorDrawable(0));
		list.setDividerHeight(ToolUtil.dpToPx(mActivity, 8));
		list.setSelector(R.color.trans);
		list.setPadding(ToolUtil.dpToPx(mActivity, 16), 0, ToolUtil.dpToPx(mActivity, 16), 0);
		list.setVerticalScrollBarEnabled(false);
		choicenessAdapter = new ChoicenessAdapter(mActivity, null, list);
		adapterList.add(i, choicenessAdapter);
		list.setAdapter(choicenessAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Looks up adapterList.get(i) using the captured page index rather than the
				// choicenessAdapter field, which points at the last page's adapter.
				BookDetailActivity.LauncherActivity(mActivity, adapterList.get(i).getItem(position-1).novelid);
			}
		});
		// Load-more stays off until a response reports further pages, at which point getDetailData
		// turns it on.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Going back to page 1 makes the response replace the list through setData instead
				// of appending to it.
				recommentDatas.get(i).pageindex = 1;
				getDetailData(i);
			}

			@Override
			public void onLoadMore() {
				// The page number is raised before the request; onFailure lowers it again, so a
				// failed load-more can be retried on the same page.
				recommentDatas.get(i).pageindex++;
				getDetailData(i);
			}
		});
		return list;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// Retries the category fetch when the fragment is shown again, but only while
			// recommentDatas is still null, for example after a failed request.
			if (recommentDatas == null) {
				getRecommentData();
			}
		}
	}

	/**
	 * 获取推荐分类信息
	 */
	private void getRecommentData(){
		RecommentClassRequest classRequest = new RecommentClassRequest(new DataLoadedListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				recommentDatas = (List<RecommentDatas>) datas;
				if (recommentDatas != null && recommentDatas.size() > 0) {
					// initViewPager must run before getDetailData(0) because getDetailData reads
					// vList and adapterList.
					initViewPager();
					recommentDatas.get(0).pageindex = 1;
					getDetailData(0);
				}
			}

			@Override
			public void onFailure(String code, String codemessge) {
				ToolUtil.Toast(mActivity, codemessge);
			}

			@Override
			public void onSuccess(String code, String codemessge, int totalPage,
					Object datas) {
			}
		});
		classRequest.getRecommentClassList("1");
	}
	/**
	 * 获取推荐内容
	 * @param index
	 */
	private void getDetailData(final int index) {
		// The flag is set before the request and cleared in both callbacks, so onPageSelected
		// cannot start a second request for the same page.
		recommentDatas.get(index).isDataLoading = true;
		RecommentRquest crequst = new RecommentRquest(new DataLoadedListener() {

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				recommentDatas.get(index).isDataLoading = false;
				if (datas != null) {
					RecommentDatas data = (RecommentDatas)datas;
					recommentDatas.get(index).count = data.count;
					// The server's page number replaces the local one, keeping later load-more
					// increments based on the page actually returned.
					recommentDatas.get(index).pageindex = data.pageindex;
					XListView xList = (XListView) vList.get(index);
					ChoicenessAdapter adapter = adapterList.get(index);
					// Pages after the first are appended; page 1 replaces the adapter's contents.
					if (data.pageindex > 1) {
						adapter.addData(data.items);
					}else {
						adapter.setData(data.items);
					}
					// For example, page 2 of 3 leaves load-more enabled, while page 3 of 3
					// disables it.
					if (data.pageindex < data.pagecount) {
						xList.setPullLoadEnable(true);
					}else {
						xList.setPullLoadEnable(false);
					}
					// Both stop calls run, because the response could be answering either a
					// refresh or a load-more.
					xList.stopLoadMore();
					xList.stopRefresh();
				}
			}

			@Override
			public void onFailure(String code, String codemessge) {
				recommentDatas.get(index).isDataLoading = false;
				XListView xList = (XListView) vList.get(index);
				xList.stopLoadMore();
				xList.stopRefresh();
				ToolUtil.Toast(mActivity, codemessge);
				// Undoes the increment from onLoadMore; a failure on page 3 leaves pageindex at 2,
				// and page 1 is never lowered.
				if (recommentDatas.get(index).pageindex > 1) {
					recommentDatas.get(index).pageindex--;
				}
			}

			@Override
			public void onSuccess(String code, String codemessge, int totalPage,
					Object datas) {

			}
		});
		// Requests this category's current page with ten items per page.
		crequst.getRecomments(recommentDatas.get(index).recclassid, recommentDatas.get(index).pageindex, 10);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(commentReceiver);
		mActivity.unregisterReceiver(bookDeteleReceiver);
	}

	/**
	 * 评论变化信息接收者
	 */
	private class CommentChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String bookId = intent.getStringExtra("bookId");// 返回更新的评论书籍bookID
			int commentNum = intent.getIntExtra("num", 0);// 评论数

			// Only the visible page's adapter is searched; the first matching book gets the new
			// count, and the method returns.
			if(!StringUtil.isEmpty(bookId) && adapterList != null){
				// 更新ListView中相应书籍的评论数

				ChoicenessAdapter adapter = adapterList.get(curPageIndex);
				List<Recomment> datas = adapter.getDatas();
				if(datas != null){
					for (int i = 0; i < datas.size(); i++) {
						if(bookId.equals(datas.get(i).novelid)){
							datas.get(i).comment_count = commentNum +"";
							adapter.setData(datas);
							return;
						}
					}
				}
			}
		}
	}
	/**
	 * Linear search that returns false when either the id or the array is null.
	 */
	private boolean isContain(String id, String[] ids){
		boolean result = false;
		if (ids == null || id == null) {
			return result;
		}
		for (String itemID : ids) {
			if (itemID.equals(id)) {
				return true;
			}
		}
		return result;
	}
	private class BookFavDeteleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts sent by this fragment itself are ignored.
			if (intent.getStringExtra("from").equals("ChoicenessFragment")) {
				return;
			}

			// Batch form: every item on every page whose id is in the array gets flag added to
			// fav_count, and each adapter with data is refreshed.
			if (intent.getStringExtra("from").equals("MyGridViewAdapter")) {
				String[] ids = intent.getStringArrayExtra("bids");
				int flag = intent.getIntExtra("flag", 0);
				if (ids != null && adapterList != null) {
					for (int k = 0; k < adapterList.size(); k++) {
						List<Recomment> datas = adapterList.get(k).getDatas();
						if(datas != null){
							for (int i = 0; i < datas.size(); i++) {
								if(isContain(datas.get(i).novelid, ids)){
									// flag is a signed delta; if the extra is missing, the default
									// of 0 leaves the count unchanged.
									datas.get(i).fav_count = datas.get(i).fav_count + flag;
								}
							}
							adapterList.get(k).notifyDataSetChanged();
						}
					}
				}
			}else{
				// Single-book form: the search stops at the first item matching the id across all
				// pages, so at most one item changes.
				if (adapterList != null) {
					for (int k = 0; k < adapterList.size(); k++) {
						List<Recomment> datas = adapterList.get(k).getDatas();
						if(datas != null){
							String bid = intent.getStringExtra("bid");
							int flag = intent.getIntExtra("flag", 0);
							for (int i = 0; i < datas.size(); i++) {
								if(datas.get(i).novelid.equals(bid)){
									datas.get(i).fav_count = datas.get(i).fav_count + flag;
									adapterList.get(k).notifyDataSetChanged();
									return ;
								}
							}
						}
					}
				}
			}
		}
	}
}
