/*
 * Runs a third-party login through one shared instance: authorize clears any account the Platform
 * already holds, registers this object as its action listener and asks for the user's profile, and
 * the Platform then reports back through onComplete, onError or onCancel. Only results for the
 * user-info action are passed on, so callbacks for any other action are dropped. The listener from
 * the latest authorize call is kept in mlistener and receives every later callback, so overlapping
 * logins share whichever listener was set last.
 */
package com.telsario.chatreader.third;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import java.util.HashMap;

/**
 * 第三方登录
 * 
 */
public class ThirdLogin implements PlatformActionListener {

	private static ThirdLogin login;
	private ThirdLoginListener mlistener;

	public static ThirdLogin getInstance() {
		if (login == null) {
			login = new ThirdLogin();
		}
		return login;
	}

	/**
	 * 第三方授权并获取用户信息
	 * 
	 * @param plat
	 * @param listener
	 */
	public void authorize(Platform plat, ThirdLoginListener listener) {
		mlistener = listener;
		// An account the Platform already holds is removed first, so the profile request runs
		// against a new authorization.
		if (plat.isValid()) {
			plat.removeAccount();
		}
		plat.setPlatformActionListener(this);
		plat.showUser(null);
	}

	/**
	 * 第三方登录接口回调
	 * 
	 */
	public interface ThirdLoginListener {
		/**
		 * 第三方登录成功
		 * 
		 * userId: 第三方登录信息中的userID参数 thirdId: 第三方登录信息中的token参数
		 * userName: 第三方登录信息中的userName参数 userIcon:
		 * 第三方登录信息中的userIcon参数
		 * 
		 */
		public void thirdLogin(String userId, String thirdId, String userName,
				String userIcon);
		/**
		 * 第三方登录失败
		 * 
		 * @param action
		 *            发生错误的操作码
		 * @param t
		 *            用于捕获错误信息
		 */
		public void thirdLoginFail(Throwable t, int action);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {

		if (action == Platform.ACTION_USER_INFOR) {
			// The values come from the Platform's PlatformDb rather than from res, and the token
			// fills the thirdId argument.
			PlatformDb db = plat.getDb();
			mlistener.thirdLogin(db.getUserId(), db.getToken(),
					db.getUserName(), db.getUserIcon());
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			mlistener.thirdLoginFail(t, action);
		}
		t.printStackTrace();

	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			// A cancel is reported as a failure with a null Throwable, so implementations of
			// thirdLoginFail must handle t being null.
			mlistener.thirdLoginFail(null, action);
		}
	}

}
