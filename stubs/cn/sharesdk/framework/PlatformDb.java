/*
 * Stand-in for ShareSDK's PlatformDb (not the real service): the signed-in user a Platform
 * holds, read by UserLoginActivity and ApiClient.requestUser. It starts empty ("not signed in");
 * only putUser, which a test calls, puts a user there.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	private String mToken;
	private String mUserId;
	private long mExpiresIn;
	private String mUserName;
	private String mUserIcon;

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserId;
	}

	public long getExpiresIn() {
		return mExpiresIn;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserIcon() {
		return mUserIcon;
	}

	/** For tests: puts a signed-in user on the platform (a null token signs it out again). */
	public void putUser(String userId, String token, long expiresIn, String userName, String userIcon) {
		mUserId = userId;
		mToken = token;
		mExpiresIn = expiresIn;
		mUserName = userName;
		mUserIcon = userIcon;
	}
}
