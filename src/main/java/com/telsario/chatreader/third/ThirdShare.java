/*
 * Shares content through one shared instance: share stores the listener, registers this object on
 * the Platform and passes the ShareParams, and the Platform's callbacks are then filtered to the
 * share action and relayed. Cancel, success and error map to cancel, share and fail on the
 * listener. The stored listener is replaced on every call, so only the most recent caller hears
 * results.
 */
package com.telsario.chatreader.third;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 第三方分享
 * 
 */
public class ThirdShare implements PlatformActionListener {

	private static ThirdShare share;
	private ThirdShareListener mListener;

	public static ThirdShare getInstance() {
		if (share == null) {
			share = new ThirdShare();
		}
		return share;
	}

	public void share(Platform plat, Platform.ShareParams sparam,
			ThirdShareListener listener) {
		mListener = listener;
		plat.setPlatformActionListener(this);
		plat.share(sparam);
		plat.setPlatformActionListener(this);
		plat.showUser(null);
	}

	/**
	 * 第三方分享接口回调
	 * 
	 */
	public interface ThirdShareListener {

		/**
		 * 分享取消
		 * 
		 * @param msg
		 *            提示消息
		 * @param action
		 *            操作码
		 */
		public void cancel(String msg, int action);

		/**
		 * 第三方分享成功
		 * 
		 * @param res
		 *            返回结果
		 * @param action
		 *            操作码
		 */
		public void share(HashMap<String, Object> res, int action);

		/**
		 * 第三方分享失败
		 * 
		 * @param action
		 *            发生错误的操作码
		 * @param t
		 *            用于捕获错误信息
		 */
		public void fail(Throwable t, int action);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		if (action == Platform.ACTION_SHARE) {
			// Cancellation sends a fixed prompt text, while success below forwards the Platform's
			// result map unchanged.
			mListener.cancel("取消分享", action);
		}
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_SHARE) {
			mListener.share(res, action);
		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		if (action == Platform.ACTION_SHARE) {
			mListener.fail(t, action);
		}
	}

}
