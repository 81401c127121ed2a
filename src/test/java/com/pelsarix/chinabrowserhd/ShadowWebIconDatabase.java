package com.pelsarix.chinabrowserhd;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: Robolectric has no WebView provider behind WebIconDatabase.getInstance(), which
 * MainActivity opens at start. This hands out an icon database that keeps no icons, as a WebView
 * of Android 35 does. Registered for every run in robolectric.properties.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
	/**
	 * Every method does nothing and listeners are never called, so a page never receives an icon.
	 */
	private static final WebIconDatabase NO_ICONS = new WebIconDatabase() {
		public void open(String path) {
		}

		public void close() {
		}

		public void removeAllIcons() {
		}

		public void requestIconForPageUrl(String url, IconListener listener) {
		}

		public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
		}

		public void retainIconForPageUrl(String url) {
		}

		public void releaseIconForPageUrl(String url) {
		}
	};

	/**
	 * getInstance() returns the same database every time.
	 */
	@Implementation
	protected static WebIconDatabase getInstance() {
		return NO_ICONS;
	}
}
