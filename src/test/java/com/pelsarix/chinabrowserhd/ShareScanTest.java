/*
 * Drives MainActivity under Robolectric against a StubServer that each test starts with its own
 * data folder; the server's URL reaches the app through the app.server system property, which is
 * set before the activity is built. Robolectric does not carry results between activities, so each
 * screen that MainActivity opens is built by hand from the intent it started, clicked, and its
 * result handed back through receiveResult. The share tests read their outcome from the intents
 * started afterwards and from the toast view that toastText finds in the window manager. The scan
 * test chains three screens this way and checks the URL that the browser loads.
 */
package com.pelsarix.chinabrowserhd;

import static com.pelsarix.chinabrowserhd.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelsarix.chinabrowserhd.adapter.MenuVPAdapter;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import server.StubServer;

/** Sharing the current page and scanning a QR code, through MainActivity and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScanTest {
	/**
	 * JUnit's TemporaryFolder gives each test a new writable folder for the server, and deletes it
	 * after the test.
	 */
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private StubServer mServer;
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		// ToastHelper lives for the process; each test is a new process here, so the toast an
		// earlier test left in its window manager is dropped
		ReflectionHelpers.setStaticField(ToastHelper.class, "instance", null);
		// The port is given as 0, so the URL is read back from getBaseUrl after start rather than
		// built here.
		mServer = new StubServer(0, new File("stubs/server/data"), mTmp.newFolder());
		mServer.start();
		// This must come before MainActivity is built, so that the requests it makes while
		// starting go to this server.
		System.setProperty("app.server", mServer.getBaseUrl());
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops what MainActivity started during setup, so that getNextStartedActivity in a test
		// sees only what that test's own clicks open.
		shadowOf(mMain).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		// Removes the toast view so that it does not stay in the window manager that toastText
		// scans.
		ToastHelper.getInstance(RuntimeEnvironment.getApplication()).removeView();
		System.clearProperty("app.server");
		mServer.stop();
	}

	@Test
	public void emailAndMessageOpenTheMailAndSmsComposersWithThePage() {
		// the start page has no title or URL, so the app's name and home URL are shared
		String page = mMain.getString(R.string.app_name) + " " + mMain.getString(R.string.app_home_url);
		// the server's share methods are Email (type 18 in the stand-in's data), Message (19), Sina Weibo (1)
		shareWithMethod(0);
		// Email is picked first; the next intent MainActivity starts after handling the result
		// must be the mail composer.
		Intent mail = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(page, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(mMain.getString(R.string.str_sharefrom_result_success), toastText());

		// The message composer takes the page in the sms_body extra, not in EXTRA_TEXT.
		shareWithMethod(1);
		Intent sms = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertEquals(page, sms.getStringExtra("sms_body"));
	}

	@Test
	public void sinaWeiboSharesOnlyWithASignedInUser() {
		// No user is stored for the platform yet, so the same pick shows the failure toast.
		shareWithMethod(2);
		assertEquals(mMain.getString(R.string.str_sharefrom_result_failure), toastText());

		// With a user stored in the platform's database, the pick now succeeds and starts no
		// activity.
		ShareSDK.getPlatform(SinaWeibo.NAME).getDb().putUser("sina-7", "sina-token", 7200, "Sina Reader", "");
		shareWithMethod(2);
		assertEquals(mMain.getString(R.string.str_sharefrom_result_success), toastText());
		assertNull(shadowOf(mMain).getNextStartedActivity());
	}

	/** Menu → share, picks the share method at position in the sheet and hands the pick back to MainActivity. */
	private void shareWithMethod(int position) {
		// The share sheet is not run by Robolectric, so it is built from the intent MainActivity
		// started for a result. The same intent is passed back to receiveResult so that the
		// request code matches.
		ViewPager menu = (ViewPager) mMain.findViewById(R.id.mainlayout_menu_viewpager);
		((MenuVPAdapter) menu.getAdapter()).clickEvent("share");
		Intent open = shadowOf(mMain).getNextStartedActivityForResult().intent;
		ShareMethodActivity sheet = Robolectric.buildActivity(ShareMethodActivity.class, open).setup().get();
		final GridView grid = (GridView) sheet.findViewById(R.id.sharemethod_layout_gridview);
		// The sheet's methods arrive from the server asynchronously, so the click waits until the
		// grid holds more than position items; position 2 needs a count of 3.
		waitFor(() -> grid.getAdapter().getCount() > position);
		grid.performItemClick(null, position, 0);
		ShadowActivity sheetShadow = shadowOf(sheet);
		assertTrue(sheet.isFinishing());
		// Clears the intents left from opening the sheet, so the caller sees only what handling
		// the result starts.
		shadowOf(mMain).clearNextStartedActivities();
		shadowOf(mMain).receiveResult(open, sheetShadow.getResultCode(), sheetShadow.getResultIntent());
		// Runs the main-thread work posted while MainActivity handled the result, so the caller
		// can check its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scannedUrlFromTheAlbumOpensInTheBrowser() throws Exception {
		String url = "http://www.example.com/scanned";
		mMain.findViewById(R.id.searchbar_qrcode_btn).performClick();
		// The QR button opens EqcodeResultActivity, which in turn starts EqcodeCaptureActivity for
		// a result; each one is built from the intent that its parent started.
		Intent openResult = shadowOf(mMain).getNextStartedActivityForResult().intent;
		Activity result = Robolectric.buildActivity(EqcodeResultActivity.class, openResult).setup().get();
		Intent openCapture = shadowOf(result).getNextStartedActivityForResult().intent;
		Activity capture = Robolectric.buildActivity(EqcodeCaptureActivity.class, openCapture).setup().get();
		capture.findViewById(R.id.ercode_capture_pic).performClick();
		Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// the album answers with a content Uri whose image holds the QR code
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver serves the generated PNG for the picked Uri, so the capture
		// screen decodes a real QR image.
		shadowOf(capture.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(qrPng(url)));
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(capture.isFinishing());
		// Results travel back up the chain by hand, from capture to result to MainActivity, each
		// one paired with the intent that started it.
		shadowOf(result).receiveResult(openCapture, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals(url, ((TextView) result.findViewById(R.id.eqcode_result_tv)).getText().toString());
		assertTrue(result.isFinishing());
		shadowOf(mMain).receiveResult(openResult, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());

		// The decoded URL must be the last URL loaded by the home page's current WebView.
		assertEquals(url, shadowOf(mMain.mHomePageModule.mHomePageWebView.getCurrentWebView()).getLastLoadedUrl());
	}

	/**
	 * ZXing encodes the text as a 200 by 200 module matrix. Set modules are painted black and the
	 * rest white, and the result is returned as PNG bytes; the NATIVE graphics mode lets the
	 * bitmap hold real pixels.
	 */
	private static byte[] qrPng(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The text of the toast ToastHelper has put in the window manager, or null. */
	static String toastText() {
		// Views are matched by the title in their layout params. The first match is cast to
		// TextView, so any other view with that title would throw ClassCastException.
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl shadow = Shadow.extract(wm);
		for (View view : shadow.getViews()) {
			if ("ToastHelper".contentEquals(((WindowManager.LayoutParams) view.getLayoutParams()).getTitle())) {
				return ((TextView) view).getText().toString();
			}
		}
		return null;
	}
}
