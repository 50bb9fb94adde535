/*
 * Holds the action names and extra keys for the app's broadcasts and wraps registering receivers
 * and sending intents for them. Senders and receivers match only through these strings and the
 * extra keys written here ("pay_result", "userId", "status", "bids" or "bid", "flag", "from"), so
 * a receiver must read the same key its sender wrote. Registration goes through
 * Context.registerReceiver, so the caller owns the receiver and must unregister it on the same
 * Context.
 */
package com.telsario.chatreader.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 广播
 * 
 */
public class BroadcastComm {
	/** 退出 **/
	public static final String EXIT_ACTIVITY_BROADCAST = "exit_activity_broascast";

	/** 支付结果广播 **/
	public static final String PAY_RESULT_BROADCAST = "pay_result_broadcast";

	/**
	 * Extra key under which sendPayResultBroadCast stores the result code string.
	 */
	public static final String PAY_RESULT = "pay_result";

	public static final String PAY_SUCCESS = "9000";
	public static final String PAY_WAITTING = "8000";
	public static final String PAY_FAIL = "0";

	/** 书架删除 **/
	public static final String BOOKSHELF_DELETE = "bookshelf_delete";

	/** 评论添加成功 **/
	public static final String COMMENT_CHANGE = "comment_change";

	/** 抢红包广播 **/
	public static final String GRAB_REDENVELOPE_BROADCAST = "grab_redenvelope_broadcast";

	/** 关注广播 **/
	public static final String ATTENTION_BROADCAST = "attention_broadcast";
	
	/** 网络切换广播 **/
	public static final String NERWORK_CHANGE_BROADCAST = "nerwork_change_broadcast";
	
	/** 等待抢红包广播 **/
	public static final String WAIT_GRAB_REDENVELOPE_BROADCAST = "wait_grab_redenvelope_broadcast";
	
	/** 个推广播 **/
	public static final String GETUI_BROADCAST = "getui_broadcast";
	
	/** 刷新首页数据 **/
	public static final String REFLESH_HOME_DATA = "reflesh_home_data";

	/**
	 * 注册支付结果接收器
	 * 
	 * @param cxt
	 * @param receiver
	 */
	public static void rigisterPayResultReceiver(Context cxt,
			BroadcastReceiver receiver) {
		// The filter holds only PAY_RESULT_BROADCAST, so this registration delivers no other
		// action to the receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PAY_RESULT_BROADCAST);
		cxt.registerReceiver(receiver, intentFilter);
	}

	/**
	 * 发送支付结果广播
	 * 
	 */
	public static void sendPayResultBroadCast(Context cxt, String resultCode) {
		Intent intent = new Intent();
		intent.setAction(BroadcastComm.PAY_RESULT_BROADCAST);
		intent.putExtra(BroadcastComm.PAY_RESULT, resultCode);
		cxt.sendBroadcast(intent);
	}

	/**
	 * 发送关注广播
	 * 
	 */
	public static void sendAttentionBroadCast(Context cxt, String userID,
			String attentionStatus) {
		Intent intent = new Intent();
		intent.setAction(BroadcastComm.ATTENTION_BROADCAST);
		intent.putExtra("userId", userID);
		intent.putExtra("status", attentionStatus);
		cxt.sendBroadcast(intent);
	}

	/**
	 * 注册广播接收器
	 * 
	 */
	public static void rigisterReceiver(Context cxt, String filterAction,
			BroadcastReceiver receiver) {
		// Each filter carries one action, so listening to several actions takes one call per
		// action.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(filterAction);
		cxt.registerReceiver(receiver, intentFilter);
	}

	/**
	 * 发送广播
	 * 
	 */
	public static void sendBroadCast(Context cxt, String filterAction,
			String key, String values) {
		Intent intent = new Intent();
		intent.setAction(filterAction);
		// Only one string extra can be attached; the two-argument overload below sends the action
		// with no extras.
		intent.putExtra(key, values);
		cxt.sendBroadcast(intent);
	}

	/**
	 * 书架变更发送
	 * 
	 * @param ctx
	 * 
	 */
	public static void sendBookshelfChangeBroadCast(Context ctx, String[] id,
			int flag, String from) {
		// The array form writes the ids under "bids" while the single-id form below writes "bid",
		// so a BOOKSHELF_DELETE receiver must check both keys to cover both senders.
		Intent intent = new Intent(BroadcastComm.BOOKSHELF_DELETE);
		intent.putExtra("bids", id);
		intent.putExtra("flag", flag);
		intent.putExtra("from", from);
		ctx.sendBroadcast(intent);
	}

	/**
	 * 书架变更发送
	 * 
	 * @param ctx
	 * 
	 */
	public static void sendBookshelfChangeBroadCast(Context ctx, String id,
			int flag, String from) {
		Intent intent = new Intent(BroadcastComm.BOOKSHELF_DELETE);
		intent.putExtra("bid", id);
		intent.putExtra("flag", flag);
		intent.putExtra("from", from);
		ctx.sendBroadcast(intent);
	}
	
	/**
	 * 发送广播
	 * 
	 */
	public static void sendBroadCast(Context cxt, String filterAction
			) {
		Intent intent = new Intent();
		intent.setAction(filterAction);
		cxt.sendBroadcast(intent);
	}
}
