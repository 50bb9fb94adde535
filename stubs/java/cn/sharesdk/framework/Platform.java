// Stand-in for ShareSDK's Platform: showUser authorises and reports the account kept in
// ShareSDK; share reports complete and sends nothing. Like the SDK, results arrive on a
// background thread.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_WEBPAGE = 4;

	private static final HashMap<String, Boolean> authorized = new HashMap<String, Boolean>();

	private PlatformActionListener listener;

	public Platform(Context context) {
	}

	public abstract String getName();

	public boolean isValid() {
		synchronized (authorized) {
			return Boolean.TRUE.equals(authorized.get(getName()));
		}
	}

	public void removeAccount() {
		synchronized (authorized) {
			authorized.remove(getName());
		}
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		this.listener = l;
	}

	public PlatformDb getDb() {
		return ShareSDK.getAccount(getName());
	}

	/**
	 * The account argument is ignored and nothing is fetched from the platform: the result is
	 * always the account that ShareSDK holds here, and onError is never called. The SDK's showUser
	 * asks the platform for the user's data and reports failures through onError.
	 */
	public void showUser(String account) {
		synchronized (authorized) {
			authorized.put(getName(), Boolean.TRUE);
		}
		PlatformDb db = getDb();
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.getUserId());
		res.put("nickname", db.getUserName());
		res.put("icon", db.getUserIcon());
		report(ACTION_USER_INFOR, res);
	}

	public void share(ShareParams params) {
		report(ACTION_SHARE, new HashMap<String, Object>());
	}

	private void report(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		}, "ShareSDK-" + getName()).start();
	}

	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String imageUrl;
		private String imagePath;
		private String site;
		private String siteUrl;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
