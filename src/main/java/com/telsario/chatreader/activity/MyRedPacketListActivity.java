/*
 * Lists the current user's red packets page by page in a pull-to-refresh XListView, and tapping an
 * entry fetches its details and opens RedPacketListActivity. The page field is shared by all
 * requests: refresh resets it to 1, load-more increments it before requesting, the response
 * replaces or appends rows according to it, and a failure rolls it back.
 * ChatReaderApplication.userInfo must be set when the screen opens, because every request reads
 * its username.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.MyRedPacketListAdapter;
import com.telsario.chatreader.bean.RedPacketInfo;
import com.telsario.chatreader.bean.RedPacketUser;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.MyRedPacketListRequest;
import com.telsario.chatreader.http.request.RedPacketDetailRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

import java.util.List;

public class MyRedPacketListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Number of the page most recently requested, starting at 1.
	 */
	private int page = 1;
	private XListView lvRedPacket;
	private MyRedPacketListAdapter mAdapter;

	private Context cxt;
	private UserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myredpacket_list,true);

		cxt = this;
		tvTitle.setText("我的红包");

		user = ChatReaderApplication.userInfo;

		initView();
		mAdapter = new MyRedPacketListAdapter(cxt);
		lvRedPacket.setAdapter(mAdapter);
		lvRedPacket.setXListViewListener(this);
		lvRedPacket.setOnItemClickListener(this);

		initMyRedPacketList();
	}

	private void initView() {
		lvRedPacket = (XListView) findViewById(R.id.lvRedPacket);
	}

	private void initMyRedPacketList(){
		// Requests 10 entries per page for the given page number and username.
		MyRedPacketListRequest.getInstance().get(page, 10, user.username,new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
				if (datas!=null) {
					// Page 1 replaces the list, as happens on the first load and on refresh. Later
					// pages are appended.
					if (page==1) {
						mAdapter.update((List<RedPacketUser>)datas);
					}else{
						mAdapter.addData((List<RedPacketUser>) datas);
					}
					// Load-more stays enabled only while pages remain. For example, with totalPage
					// 3, loading page 3 disables it.
					if(page>=totalPage){
						lvRedPacket.setPullLoadEnable(false);
					}else{
						lvRedPacket.setPullLoadEnable(true);
					}
				} else {
					// A null result disables load-more and leaves the current rows in place.
					lvRedPacket.setPullLoadEnable(false);
				}
				lvRedPacket.stopLoadMore();
				lvRedPacket.stopRefresh();
			}

			@Override
			public void onSuccess(String code, String codemessge, Object datas) {

			}

			@Override
			public void onFailure(String code, String msg) {
				lvRedPacket.stopLoadMore();
				lvRedPacket.stopRefresh();
				lvRedPacket.setPullLoadEnable(false);
				ToolUtil.Toast(cxt,msg);
				// Undoes the increment from onLoadMore. For example, a failed load of page 3 sets
				// page back to 2, so the next pull asks for page 3 again. A failed refresh keeps
				// page at 1.
				if (page>1) {
					page--;
				}
			}
		});
	}

    public static void lancherActivity(Context cxt) {
        Intent intent = new Intent(cxt, MyRedPacketListActivity.class);
        cxt.startActivity(intent);
    }

	@Override
	public void onRefresh() {
		page = 1;
		initMyRedPacketList();
	}

	@Override
	public void onLoadMore() {
		this.page++;
		initMyRedPacketList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postition, long id) {
		// List positions are one higher than adapter indices, so tapping position 1 reads adapter
		// item 0.
		RedPacketUser packetUser = mAdapter.getItem(postition-1);
		getRedpacketDetail(packetUser.id);
	}

	private void getRedpacketDetail(String id){
		RedPacketDetailRequest.getInstance().get(id,
				user.username,
				new RedPacketDetailRequest.RedPacketDetailListener() {
					@Override
					public void success(String code,RedPacketInfo packetInfo) {
						// Opens the detail screen only when details come back. A null result or a
						// failure does nothing visible.
						if(packetInfo != null){
							RedPacketListActivity.lancherActivity(cxt,packetInfo,true,false);
						}
					}
					@Override
					public void fail(String code,String msg) {

					}
				});
	}
}
