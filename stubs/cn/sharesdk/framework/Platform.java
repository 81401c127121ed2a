/*
 * Stand-in for ShareSDK's Platform (not the real service). Email and ShortMessage hand the text
 * the app set (and its title, as the subject) to the device's mail and SMS composers (mailto:,
 * smsto:) and answer onComplete once handed on. Every other platform needs an account: its
 * share() and authorize() answer onError ("not signed in") unless a test has put a user in
 * getDb(); nothing is sent to it. Answers come through the listener on the main thread. Written
 * from the calls in MainActivity, UserLoginActivity and ApiClient.
 */
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
		Intent compose = null;
		if (mName.equals("Email")) {
			compose = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
					.putExtra(Intent.EXTRA_SUBJECT, params.mTitle).putExtra(Intent.EXTRA_TEXT, params.mText);
		} else if (mName.equals("ShortMessage")) {
			compose = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", params.mText);
		}
		if (compose == null) {
			answer(ACTION_SHARE, notSignedIn());
			return;
		}
		Throwable failure = null;
		try {
			ShareSDK.getContext().startActivity(compose.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			failure = e;
		}
		answer(ACTION_SHARE, failure);
	}

	/**
	 * Opens no sign-in page, unlike ShareSDK's authorize, which shows the platform's login.
	 */
	public void authorize() {
		answer(ACTION_AUTHORIZING, notSignedIn());
	}

	/** Null if a user is on this platform, else the "not signed in" failure. */
	private Throwable notSignedIn() {
		String token = mDb.getToken();
		return token != null && token.length() > 0 ? null : new Throwable("not signed in: " + mName);
	}

	/** Answers onComplete, or onError with failure if there is one. */
	private void answer(final int action, final Throwable failure) {
		final PlatformActionListener listener = mListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (failure == null) {
						listener.onComplete(Platform.this, action, new HashMap<String, Object>());
					} else {
						listener.onError(Platform.this, action, failure);
					}
				}
			});
		}
	}

	/**
	 * What the app sets before a share; each platform class has its own subclass. Only the text
	 * and title reach a composer; the image, links and site have nowhere to go.
	 */
	public static class ShareParams {
		public int shareType;
		private String mText;
		private String mTitle;

		public void setText(String text) {
			mText = text;
		}

		public void setImagePath(String imagePath) {
		}

		public void setTitle(String title) {
			mTitle = title;
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}

		public void setUrl(String url) {
		}
	}
}
