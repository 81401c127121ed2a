/*
 * Stand-in for ShareSDK's Platform (not the real service). Nothing is sent anywhere: share()
 * keeps the parameters the app set and answers onComplete; authorize() answers onError ("not
 * signed in") unless a test has put a user in getDb(). Answers come through the listener on the
 * main thread. Written from the calls in MainActivity, UserLoginActivity and ApiClient.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;

	// Action codes handed to the listener.
	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_SHARE = 9;

	private final String mName;
	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;
	private ShareParams mShareParams;

	Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void share(ShareParams params) {
		mShareParams = params;
		final PlatformActionListener listener = mListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			});
		}
	}

	public void authorize() {
		final PlatformActionListener listener = mListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					String token = mDb.getToken();
					if (token != null && token.length() > 0) {
						listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
					} else {
						listener.onError(Platform.this, ACTION_AUTHORIZING, new Throwable("not signed in: " + mName));
					}
				}
			});
		}
	}

	/** The last parameters handed to share(). */
	public ShareParams getShareParams() {
		return mShareParams;
	}

	/** What the app sets before a share; each platform class has its own subclass. */
	public static class ShareParams {
		public int shareType;
		private String mText;
		private String mImagePath;
		private String mTitle;
		private String mTitleUrl;
		private String mSite;
		private String mSiteUrl;
		private String mUrl;

		public void setText(String text) {
			mText = text;
		}

		public String getText() {
			return mText;
		}

		public void setImagePath(String imagePath) {
			mImagePath = imagePath;
		}

		public String getImagePath() {
			return mImagePath;
		}

		public void setTitle(String title) {
			mTitle = title;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setTitleUrl(String titleUrl) {
			mTitleUrl = titleUrl;
		}

		public String getTitleUrl() {
			return mTitleUrl;
		}

		public void setSite(String site) {
			mSite = site;
		}

		public String getSite() {
			return mSite;
		}

		public void setSiteUrl(String siteUrl) {
			mSiteUrl = siteUrl;
		}

		public String getSiteUrl() {
			return mSiteUrl;
		}

		public void setUrl(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}
}
