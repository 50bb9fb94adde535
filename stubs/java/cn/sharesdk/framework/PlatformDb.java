// Stand-in for ShareSDK's PlatformDb: the authorised account of a platform.
package cn.sharesdk.framework;

public class PlatformDb {

	private String userId;
	private String token;
	private String userName;
	private String userIcon;

	/**
	 * Values are fixed here; ShareSDK reads them from stored account data.
	 */
	PlatformDb(String userId, String token, String userName, String userIcon) {
		this.userId = userId;
		this.token = token;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
