/*
 * Builds a community tab with two sections: a grid of hot communities and a list of reward
 * rankings. onCreateView attaches empty adapters to both views and starts one request for each
 * section. Each request's callback fills its adapter. The hot section sits inside a
 * DataLoadingView that shows the loaded, empty or failed state, and its reload action sends the
 * request again. Tapping either section header opens that section's full-list activity.
 */
package com.telsario.chatreader.fragment;

import com.telsario.chatreader.http.HttpComm;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.CommunityCenterActivity;
import com.telsario.chatreader.activity.HotCommunityActivity;
import com.telsario.chatreader.activity.RewardListActivity;
import com.telsario.chatreader.adapter.CHotAdapter;
import com.telsario.chatreader.adapter.RewardAdapter;
import com.telsario.chatreader.bean.Recomment;
import com.telsario.chatreader.bean.RecommentDatas;
import com.telsario.chatreader.bean.RewardData;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.RecommentRquest;
import com.telsario.chatreader.http.request.RewardListRequest;
import com.telsario.chatreader.widget.DataLoadingView;
import com.telsario.pzlibrary.widget.MyGridView;
import com.telsario.pzlibrary.widget.MyListView;

import java.util.List;

/**
 * 社群
 */
public class CommunityFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = "CommunityFragment"; 
	private View rootView;
	private MyGridView gdHot;
	private MyListView lvReward;

	private Activity mActivity;
	/**
	 * Created empty and filled by getHotCommunicate; grid clicks read their item from it.
	 */
	private CHotAdapter chAdapter;
	
	private RewardAdapter rewardAdapter;
	private DataLoadingView hotLoadingView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.community_fragment_layout, null);
		gdHot = (MyGridView) rootView.findViewById(R.id.gdHot);
		lvReward = (MyListView) rootView.findViewById(R.id.lvReward);
		
		rootView.findViewById(R.id.rlHot).setOnClickListener(this);
		rootView.findViewById(R.id.rlReward).setOnClickListener(this);
		
		chAdapter = new CHotAdapter(mActivity, null);
		gdHot.setAdapter(chAdapter);
		gdHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Recomment recomment =  chAdapter.getItem(position);
				// getItem can return null, so clicks with no item behind them are ignored.
				if (recomment != null) {
					CommunityCenterActivity.luanchActivity(mActivity, recomment.authorid,recomment.novelid);
				}
			}
		});
		
		hotLoadingView = (DataLoadingView) rootView.findViewById(R.id.hotLaoding);
		hotLoadingView.setReLoadingListener(new DataLoadingView.loadingListener() {
			
			@Override
			public void reloading() {
				getHotCommunicate();
				// The request is started before the loading view is shown.
				hotLoadingView.startLoading();
			}
		});
		
		rewardAdapter = new RewardAdapter(mActivity, null);
		lvReward.setAdapter(rewardAdapter);
		lvReward.setSelected(false);
		lvReward.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		
		getHotCommunicate();
		getRewardRank();
		return rootView;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlHot:
			startActivity(new Intent(mActivity, HotCommunityActivity.class));
			break;
		case R.id.rlReward:
			startActivity(new Intent(mActivity, RewardListActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 获取热门社群
	 */
	private void getHotCommunicate(){
		RecommentRquest crequst = new RecommentRquest(new DataLoadedListener() {

			@Override
			public void onSuccess(String code, String codemessge, int totalPage,
					Object datas) {
			}

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				// Only code "1" counts as success; any other code shows the failed state even if
				// data came back. Null data or null items show the empty state, while an empty but
				// non-null item list still counts as loaded.
				if ("1".equals(code)) {
					if (datas != null) {
						RecommentDatas reData = (RecommentDatas) datas;
						if (reData.items!= null) {
							chAdapter.setData(reData.items);
							hotLoadingView.finishLoading();
						}else {
							hotLoadingView.dataIsEmpty();
						}
					}else {
						hotLoadingView.dataIsEmpty();
					}
				}else {
					hotLoadingView.failLoading();
				}
			}

			@Override
			public void onFailure(String code, String codemessge) {
				hotLoadingView.failLoading();
			}
		});
		// Uses the same recommendation request as the book pages, asking for class id "6", page 1,
		// four items.
		crequst.getRecomments("6", 1, 4);
	}
	
	/**
	 * 获取打赏榜信息
	 */
	private void getRewardRank() {
		RewardListRequest request = new RewardListRequest();
		// Sent with no parameters; a failure leaves the list unchanged, and no loading view tracks
		// this section.
		request.get(HttpComm.USER_REWARD_RANK_URL, null, new RewardListRequest.RewardListListener() {
			
			@Override
			public void success(int statusCode, List<RewardData> list,
					int totalPage) {
				// Each success replaces the whole ranking list.
				rewardAdapter.setData(list);
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
			}
		});
	}
}
