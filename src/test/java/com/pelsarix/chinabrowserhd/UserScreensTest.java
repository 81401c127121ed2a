/*
 * Goes through the account screens against a StubServer started for each test. Each screen is
 * built by hand from the intent its parent started, text and clicks go in as a user would enter
 * them, and results come back through receiveResult. Success is read from the app's shared
 * preferences, such as user_id and user_nickname, and from which screen is started next. Server
 * replies arrive later, so the tests wait for a view to be enabled again or for an activity to be
 * started. tearDown clears the QQ user that the platform test stores.
 */
package com.pelsarix.chinabrowserhd;

import static com.pelsarix.chinabrowserhd.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.StubServer;

/** Register, sign in and profile, typed into the app's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserScreensTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private StubServer mServer;
	private MainActivity mMain;
	private SharedPreferences mSpf;

	@Before
	public void setUp() throws Exception {
		// ToastHelper lives for the process; each test is a new process here, so the toast an
		// earlier test left in its window manager is dropped
		ReflectionHelpers.setStaticField(ToastHelper.class, "instance", null);
		mServer = new StubServer(0, new File("stubs/server/data"), mTmp.newFolder());
		mServer.start();
		System.setProperty("app.server", mServer.getBaseUrl());
		// These are the preferences the app keeps the signed-in user in; the tests read them
		// directly to check sign-in and sign-out.
		mSpf = ((AppContext) RuntimeEnvironment.getApplication()).getSharedPreferences();
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(mMain).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		ToastHelper.getInstance(RuntimeEnvironment.getApplication()).removeView();
		ShareSDK.getPlatform(QQ.NAME).getDb().putUser(null, null, 0, null, null);
		System.clearProperty("app.server");
		mServer.stop();
	}

	@Test
	public void registeredUserEditsTheProfileAndSignsInAgain() {
		UserLoginActivity login = openLogin();
		click(login, R.id.user_login_register_btn);
		Intent openRegister = shadowOf(login).getNextStartedActivity();
		final Activity register = Robolectric.buildActivity(UserRegisterActivity.class, openRegister).setup().get();
		type(register, R.id.user_register_username_edt, "reader@example.com");
		type(register, R.id.user_register_nickname_edt, "Reader");
		type(register, R.id.user_register_password_edt, "secret1");
		// the agreement box starts ticked
		click(register, R.id.user_register_confirm_btn);
		// The register screen finishes once the server has answered. Its result code is then
		// passed to the login screen, which opens the profile screen next.
		waitFor(() -> register.isFinishing());
		shadowOf(login).receiveResult(openRegister, shadowOf(register).getResultCode(), null);

		Activity profile = next(login, UserControllerActivity.class);
		assertEquals("Reader", text(profile, R.id.user_name_tv));
		click(profile, R.id.user_update_userinfo);
		Activity info = next(profile, UserInfoActivity.class);
		assertEquals("Reader", text(info, R.id.userinfo_nickname_tv));
		click(info, R.id.userinfo_nickname_alter);
		type(info, R.id.userinfo_nickname_edt, "Reader Two");
		click(info, R.id.userinfo_nickname_layout_save);
		// The nickname is saved through the server, so the label changes only after the server's
		// reply.
		waitFor(() -> "Reader Two".equals(text(info, R.id.userinfo_nickname_tv)));

		click(profile, R.id.user_controller_logout_layout);
		// Signing out asks for confirmation in a dialog, and its reset button confirms; after that
		// user_id reads as 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_setting_reset_btn).performClick();
		assertEquals(0, mSpf.getInt("user_id", 0));
		// the login screen keeps the account's name; a wrong password signs nobody in
		final UserLoginActivity again = (UserLoginActivity) next(profile, UserLoginActivity.class);
		type(again, R.id.user_login_password_edt, "secret2");
		click(again, R.id.user_login_confirm_btn);
		// The confirm button being enabled again shows that the rejected request is done, so its
		// effects can be checked.
		waitFor(() -> again.findViewById(R.id.user_login_confirm_btn).isEnabled());
		assertEquals(0, mSpf.getInt("user_id", 0));
		assertNull(shadowOf(again).getNextStartedActivity());

		type(again, R.id.user_login_password_edt, "secret1");
		click(again, R.id.user_login_confirm_btn);
		// peek leaves the started intent in place, so that next() can still consume it and check
		// its class.
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		// the nickname comes back from the server, which kept the profile edit
		assertEquals("secret1", mSpf.getString("user_password", ""));
		assertEquals("Reader Two", text(next(again, UserControllerActivity.class), R.id.user_name_tv));
	}

	@Test
	public void passwordAndNicknameWithSignsRegister() {
		UserLoginActivity login = openLogin();
		click(login, R.id.user_login_register_btn);
		final Activity register = next(login, UserRegisterActivity.class);
		type(register, R.id.user_register_username_edt, "reader@example.com");
		type(register, R.id.user_register_nickname_edt, "Tom & Jerry");
		type(register, R.id.user_register_password_edt, "pass=word1");
		click(register, R.id.user_register_confirm_btn);
		// The enabled confirm button marks the end of the request, after which the register screen
		// must be finishing.
		waitFor(() -> register.findViewById(R.id.user_register_confirm_btn).isEnabled());
		assertTrue(register.isFinishing());
		assertEquals("reader@example.com", mSpf.getString("user_username", ""));
		assertEquals("Tom & Jerry", mSpf.getString("user_nickname", ""));
	}

	@Test
	public void platformSignInLogsInOnlyASignedInPlatform() {
		// the default language is zh_CN, whose first platform button is QQ
		final UserLoginActivity login = openLogin();
		click(login, R.id.user_login_qq_btn);
		// Runs the main-thread work from the click, so the checks below see that nothing started
		// and nobody signed in.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(0, mSpf.getInt("user_id", 0));

		// Stores a signed-in QQ user in the platform's database; the same button then signs into
		// the app and opens the profile screen.
		ShareSDK.getPlatform(QQ.NAME).getDb().putUser("qq-42", "qq-token", 7200, "QQ Reader", "");
		click(login, R.id.user_login_qq_btn);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(mSpf.getInt("user_id", 0) > 0);
		assertEquals("QQ Reader", mSpf.getString("user_nickname", ""));
		assertTrue(mSpf.getString("user_token", "").length() > 0);
		Intent opened = shadowOf(login).getNextStartedActivity();
		assertEquals(UserControllerActivity.class.getName(), opened.getComponent().getClassName());
	}

	/** Menu "account" with nobody signed in opens the login screen. */
	private UserLoginActivity openLogin() {
		ViewPager menu = (ViewPager) mMain.findViewById(R.id.mainlayout_menu_viewpager);
		((MenuVPAdapter) menu.getAdapter()).clickEvent("account");
		return (UserLoginActivity) next(mMain, UserLoginActivity.class);
	}

	/** Builds the activity that was started next, after checking that it is of that class. */
	private static Activity next(Activity from, Class<? extends Activity> type) {
		// Consumes the next started intent. With none started, getComponent throws
		// NullPointerException, and an intent for another class fails the assert.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks a view as a user can: only when it is enabled. */
	private static void click(Activity activity, int id) {
		// A disabled view fails here instead of taking a click that a user could not make.
		assertTrue(activity.findViewById(id).isEnabled());
		activity.findViewById(id).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
