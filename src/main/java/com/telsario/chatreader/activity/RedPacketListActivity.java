/*
 * Shows who opened a reward red packet, with the header filled from the RedPacketInfo passed in
 * the intent. Loading runs in a fixed order: onCreate first asks the server for the current user's
 * own opening record, and that query's success callback shows the user's fee and only then loads
 * the full paged list. If that first query fails, the user's section is hidden and the list stays
 * empty until a refresh. Pull-to-refresh and load-more share the page field, and the total page
 * count comes from the first page's response.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.RedPacketListAdapter;
import com.telsario.chatreader.bean.RedPacketInfo;
import com.telsario.chatreader.bean.RedPacketOpen;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.http.request.RedPacketOpenListRequest;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.chatreader.widget.SXListview;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

import java.util.List;

public class RedPacketListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private ImageView ivBackDetail;
	private LinearLayout llUse;
	private TextView tvName,tvDesc,tvRedpacket;
	//我的红包
	private LinearLayout llMine;
	private TextView tvFee;
	
	private ImageView ivHead;
	private SXListview lvRedPacket;
	
	private RedPacketListAdapter mAdapter;
	private RedPacketInfo info;
	private UserInfo user;
	private Context cxt;
	/**
	 * Whether the user's own amount section is shown; taken from the intent extra.
	 */
	private boolean isGrabed=false;
	/**
	 * Whether the use section is shown; taken from the intent extra.
	 */
	private boolean isShow=false;
	private int page=1;
	/**
	 * Total pages read from the first page's response; it stays 1 until then, so load-more is off
	 * after a single page.
	 */
	private int pagecount=1;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_redpacket_detail);
		cxt=this;
		info=(RedPacketInfo) getIntent().getSerializableExtra("info");
		isGrabed=getIntent().getBooleanExtra("isGrabed", false);
		isShow=getIntent().getBooleanExtra("isShow", false);
		user=ChatReaderApplication.userInfo;
		initView();
		initData();
		if(isShow){
			llUse.setVisibility(View.VISIBLE);
		}else{
			llUse.setVisibility(View.GONE);
		}
		if(isGrabed){
			llMine.setVisibility(View.VISIBLE);
		}else{
			llMine.setVisibility(View.GONE);
		}
		mAdapter=new RedPacketListAdapter(cxt);
		lvRedPacket.setAdapter(mAdapter);
		lvRedPacket.setXListViewListener(this);
		// Runs after the adapter is set, because its callback chains into initRedPacketList, which
		// writes to the adapter.
		initMineRedPacket(user.username);
	}
	
	private void initView(){
		ivBackDetail=(ImageView) findViewById(R.id.ivBackDetail);
		llMine=(LinearLayout) findViewById(R.id.llMine);
		tvFee=(TextView) findViewById(R.id.tvFee);
		llUse=(LinearLayout) findViewById(R.id.llUse);
		ivHead=(ImageView) findViewById(R.id.ivAuthorHead);
		tvName=(TextView) findViewById(R.id.tvName);
		tvDesc=(TextView) findViewById(R.id.tvDesc);
		tvRedpacket=(TextView) findViewById(R.id.tvRedpacket);
		lvRedPacket=(SXListview) findViewById(R.id.lvRedPacket);
		
		ivBackDetail.setOnClickListener(this);
		llUse.setOnClickListener(this);
	}
	
	private void initData(){
		ImageTools.setHeadImage(ivHead, info!=null?info.icon:"");
		String des=getResources().getString(R.string.redpacket_name);
		tvName.setText(String.format(des, info!=null?info.author:""));
		tvDesc.setText(info!=null?info.description:"");
	}
	
	private void initRedPacketList(){
		// Requests ten openings per page for this packet with an empty user name, unlike
		// initMineRedPacket, which passes the current user's name.
		RedPacketOpenListRequest.getInstance().get(page, 10, info.id, "",new RedPacketOpenListRequest.RedPacketOpenListListener() {
			
			@Override
			public void success(List<RedPacketOpen> list, Object... args) {
				// Only page one reads the total page count. Later pages keep the count it read.
				if(list!=null){
					if(page==1){
						mAdapter.update(list);
						if(args!=null){
							// args[0] is parsed as the total page count and args[1] to args[3]
							// fill the summary string; a null entry becomes "0".
							String totalPage=args[0]!=null?args[0].toString():"0";
							String opencount=args[1]!=null?args[1].toString():"0";
							String totalcount=args[2]!=null?args[2].toString():"0";
							String totalfee=args[3]!=null?args[3].toString():"0";
							String desc=getResources().getString(R.string.redpacket_list_des);
							tvRedpacket.setText(String.format(desc,opencount+"",totalcount+"",totalfee+""));
							if(StringUtil.isNotBlank(totalPage)){
								pagecount=Integer.parseInt(totalPage);
							}
						}
					}else{
						mAdapter.addData(list);
					}
					
					// With pagecount 3, pages 1 and 2 leave load-more on and page 3 turns it off;
					// a null list also turns it off.
					if(page>=pagecount){
						lvRedPacket.setPullLoadEnable(false);
					}else{
						lvRedPacket.setPullLoadEnable(true);
					}
				}else{
					lvRedPacket.setPullLoadEnable(false);
				}
				lvRedPacket.stopLoadMore();
				lvRedPacket.stopRefresh();
			}
			
			@Override
			public void fail(String code, String msg) {
				lvRedPacket.stopLoadMore();
				lvRedPacket.stopRefresh();
				ToolUtil.Toast(cxt, msg);
				// A failed later page steps page back so the next load-more asks for the same page
				// again.
				if(page>1){
					page--;
				}
			}
		});
	}
	
	private void initMineRedPacket(String userName){
		RedPacketOpenListRequest.getInstance().get(page,10, info.id,userName, new MRedPacketOpenListener());
	}
	@Override
	public void onClick(View arg) {
		switch (arg.getId()) {
		case R.id.ivBackDetail:
			finish();
			break;
		case R.id.llUse:
			// Broadcasts the reward action to the reading screen before this screen closes.
			BroadcastComm.sendBroadCast(RedPacketListActivity.this, NovelReadOnlineActivity.REWARD_ACTION);
			finish();
			break;
		default:
			break;
		}
	}
	 /**
     * 启动打赏红包历史列表
     * @param cxt
     * @param info
     * @param isGrabed
     * @param isShow
     */
    public static void lancherActivity(Context cxt,RedPacketInfo info,boolean isGrabed,boolean isShow)
    {
    	// onCreate reads these extras back under the same keys.
    	Intent intent=new Intent(cxt,RedPacketListActivity.class);
    	intent.putExtra("info", info);
    	intent.putExtra("isGrabed", isGrabed);
    	intent.putExtra("isShow", isShow);
    	cxt.startActivity(intent);
    }

	@Override
	public void onRefresh() {
		page=1;
		initRedPacketList();
	}

	@Override
	public void onLoadMore() {
		page++;
		initRedPacketList();
	}
	
	private class MRedPacketOpenListener implements RedPacketOpenListRequest.RedPacketOpenListListener{

		@Override
		public void success(List<RedPacketOpen> list, Object... args) {
			if(list!=null && !list.isEmpty()){
				// Only the first returned record supplies the user's fee; an empty result leaves
				// the fee text unchanged but still loads the list.
				RedPacketOpen detail=list.get(0);
				tvFee.setText(detail.fee);
			}
			initRedPacketList();
		}

		@Override
		public void fail(String code, String msg) {
			llMine.setVisibility(View.GONE);
			ToolUtil.Toast(cxt, msg);
		}
	}
	
	
	
}
