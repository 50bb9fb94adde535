/*
 * Drives the red-packet popup from one shared instance: setView stores the views and attaches a
 * click handler to each, clicks either collapse or expand the packet or, while isGrab is true,
 * start a grab, and grab sends an open request for the earliest queued packet of the current novel
 * and shows the outcome. Queued packets live in ChatReaderApplication.times and packets, keyed by
 * novel id and then by time. Closing a result panel hides the overlay and starts
 * TimedPollingSerice.
 */
package com.telsario.chatreader.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.RedPacketListActivity;
import com.telsario.chatreader.bean.RedPacketInfo;
import com.telsario.chatreader.fragment.MineFragment;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.RedPacketOpenRequest;
import com.telsario.chatreader.service.TimedPollingSerice;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 抢红包的工具类。
 * 
 * 
 */
@SuppressLint("NewApi")
public class GrabRedEnvelopeUtil {
	private static GrabRedEnvelopeUtil util;

	/**
	 * It is a boxed Boolean read with !, so it must not be set to null; while false, clicks only
	 * collapse or expand the packet.
	 */
	public Boolean isGrab = false;

	public static GrabRedEnvelopeUtil getInstance() {
		if (util == null) {
			util = new GrabRedEnvelopeUtil();
		}
		return util;
	}

	private RelativeLayout rlCover;
	private Context cxt;
	private RelativeLayout rlRoot;
	/**
	 * 红包布局
	 */
	private LinearLayout llRedPacket;
	/**
	 * 缩小版布局
	 */
	private ImageView ivGrabRight;
	private LinearLayout llGrabed;
	private TextView tvName;
	private TextView tvDesc;
	private LinearLayout llNoGrabed;
	private TextView tvName1;
	private TextView tvDesc1;

	public static final String GRAB_RED_PACKET_HIDDEN = "grab_red_packet_hidden";

	/**
	 * setView must run before any click or grab, since hide and grab use these fields without null
	 * checks; a later call replaces the views held by the singleton, and listeners go only on the
	 * views passed as non-null.
	 */
	public void setView(Context cxt, RelativeLayout rlRoot,
			RelativeLayout rlCover, LinearLayout llRedPacket,
			ImageView ivGrabRight, LinearLayout llGrabed, TextView tvName,
			TextView tvDesc, LinearLayout llNoGrabed, TextView tvName1,
			TextView tvDesc1, ImageView ivHead) {
		this.cxt = cxt;
		this.rlRoot = rlRoot;
		this.rlCover = rlCover;
		this.llRedPacket = llRedPacket;
		this.ivGrabRight = ivGrabRight;
		this.llGrabed = llGrabed;
		this.llNoGrabed = llNoGrabed;
		this.tvDesc = tvDesc;
		this.tvDesc1 = tvDesc1;
		this.tvName = tvName;
		this.tvName1 = tvName1;
		this.ivHead = ivHead;

		if (rlCover != null) {
			rlCover.setOnClickListener(new OnClick());
		}
		if (llRedPacket != null) {
			llRedPacket.setOnClickListener(new OnClick());
		}
		if (ivGrabRight != null) {
			ivGrabRight.setOnClickListener(new OnClick());
		}
		if (llGrabed != null) {
			llGrabed.setOnClickListener(new OnClick());
		}
		if (llNoGrabed != null) {
			llNoGrabed.setOnClickListener(new OnClick());
		}
	}

	private class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View arg) {
			// The view id picks the action; the minimized image is matched through R.id.ivGrab, so
			// it only responds if its layout id is ivGrab.
			switch (arg.getId()) {
			case R.id.llRedPacket:
				if (!isGrab) {
					llRedPacket.setVisibility(View.GONE);
					ivGrabRight.setVisibility(View.VISIBLE);
					// Collapsing stores true under GRAB_RED_PACKET_HIDDEN and expanding stores
					// false, so the choice outlives this view.
					PreferenceUtil.putBoolean(cxt, GRAB_RED_PACKET_HIDDEN, true);
				} else {
					grab();
				}
				break;
			case R.id.ivGrab:
				if (!isGrab) {
					llRedPacket.setVisibility(View.VISIBLE);
					ivGrabRight.setVisibility(View.GONE);
					PreferenceUtil.putBoolean(cxt, GRAB_RED_PACKET_HIDDEN,
							false);
				} else {
					grab();
				}
				break;
			case R.id.rlCover:
				hide();
				break;
			case R.id.llGrabed:
				// currentInfo is the packet from the last grab, so these panels open the list for
				// that packet; the grabbed panel passes true and true, the missed panel false and
				// false.
				RedPacketListActivity.lancherActivity(cxt, currentInfo, true,
						true);
				hide();
				break;
			case R.id.llNoGrabed:
				RedPacketListActivity.lancherActivity(cxt, currentInfo, false,
						false);
				hide();
				break;
			default:
				break;
			}
		}
	}

	private void hide() {
		rlCover.setVisibility(View.GONE);
		rlRoot.setVisibility(View.GONE);
		llNoGrabed.setVisibility(View.GONE);
		llGrabed.setVisibility(View.GONE);
		// The polling service is started every time the popup closes, including a plain tap on the
		// cover.
		cxt.startService(new Intent(cxt, TimedPollingSerice.class));
	}

	private RedPacketInfo currentInfo = null;
	private ImageView ivHead;

	private void grab() {
		String current_novelid = ChatReaderApplication.current_novelid;
		final ArrayList<String> times = ChatReaderApplication.times
				.get(current_novelid);
		final Map<String, RedPacketInfo> packets = ChatReaderApplication.packets
				.get(current_novelid);

		// Only the first queued time is tried per click, and packets is assumed non-null whenever
		// times has entries; e.g. times ["t1","t2"] opens t1's packet and after a reply leaves
		// ["t2"].
		if (times != null && !times.isEmpty() && times.size() >= 1) {
			final String time = times.get(0);
			currentInfo = packets.get(time);
			RedPacketOpenRequest.getInstance().get(new DataLoadedListener() {

				@Override
				public void onSuccess(String code, String codemessge,
						int totalPage, Object datas) {
				}

				@Override
				public void onSuccess(String code, String codemessge,
						Object datas) {
					// Every reply shows the cover; codes 1 and 10920 fill the grabbed panel with
					// author and description, 10930 fills the missed panel and head image, 10900
					// and 10910 only toast, and any other code shows nothing more.
					rlCover.setVisibility(View.VISIBLE);
					if (code.equals("1") || code.equals("10920")) {
						ToolUtil.Toast(cxt, "您抢到红包啦");
						llGrabed.setVisibility(View.VISIBLE);
						llNoGrabed.setVisibility(View.GONE);
						tvName.setText("来自“" + currentInfo.author + "”的红包");
						tvDesc.setText(currentInfo.description);
					} else if (code.equals("10900")) {
						ToolUtil.Toast(cxt, "您来晚了一步，红包已经被抢完啦！");
					} else if (code.equals("10910")) {
						ToolUtil.Toast(cxt, "您来晚了一步，红包已经被抢完啦");
					} else if (code.equals("10930")) {
						ToolUtil.Toast(cxt, "您来晚了一步，红包已经被抢完啦");
						llNoGrabed.setVisibility(View.VISIBLE);
						llGrabed.setVisibility(View.GONE);
						tvName1.setText("来自“" + currentInfo.author + "”的红包");
						tvDesc1.setText(currentInfo.description);
						ImageTools.setHeadImage(ivHead, currentInfo.icon);
					}
					MineFragment.sendMineInfoChangeReciver(cxt);
					// The packet leaves both maps for every server reply, but not in onFailure, so
					// a network failure keeps it queued for the next click.
					times.remove(time);
					packets.remove(time);
				}

				@Override
				public void onFailure(String code, String codemessge) {
					ToolUtil.Toast(cxt, "网络不给力，抢红包失败啦！");
				}
			}, currentInfo.id);
		}
	}
}
