// Stand-in for the ShareSDK sign-in/share service (cn.sharesdk.framework.ShareSDK): keeps one
// account per platform (settable by a test) and reports it; sends nothing anywhere.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static Context context;
	private static final Map<String, PlatformDb> accounts = new HashMap<String, PlatformDb>();

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/**
	 * Empty here; ShareSDK itself sets whether cookies are cleared on authorising.
	 */
	public static void removeCookieOnAuthorize(boolean remove) {
	}

	public static Platform getPlatform(String name) {
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		} else if (QZone.NAME.equals(name)) {
			return new QZone(context);
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		return null;
	}

	/** Sets the account that authorising the platform reports (for tests). */
	public static synchronized void setAccount(String platformName, String userId, String token,
			String userName, String userIcon) {
		accounts.put(platformName, new PlatformDb(userId, token, userName, userIcon));
	}

	static synchronized PlatformDb getAccount(String platformName) {
		PlatformDb db = accounts.get(platformName);
		if (db == null) {
			// An unset platform gets a fixed made-up account, with no real sign-in.
			db = new PlatformDb(platformName + "_10001", platformName + "_token_10001",
					platformName + "用户", "");
			accounts.put(platformName, db);
		}
		return db;
	}
}
