package com.pelsarix.chinabrowserhd.api;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.LoopbackServer;
import com.pelsarix.chinabrowserhd.entity.UserEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J15: a login, sent as UserLoginActivity sends it, stores the account that UserLoginActivity and
 * AppContext read back; a refused login stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientUserTest {

	private LoopbackServer mServer;

	private UserEntity login(String reply) throws Exception {
		mServer = new LoopbackServer(reply.getBytes("UTF-8"));
		System.setProperty("app.server", mServer.host());
		LoopbackServer.onWifi(RuntimeEnvironment.getApplication());
		UserEntity user = new UserEntity();
		user.setReqType("login");
		user.setUsername("a@b.cn");
		user.setPasswd("secret1");
		return ApiClient.requestUser((AppContext) RuntimeEnvironment.getApplication(), user, null);
	}

	@After
	public void tearDown() {
		System.clearProperty("app.server");
		if (mServer != null) {
			mServer.stop();
		}
	}

	@Test
	public void loginStoresTheAccount() throws Exception {
		UserEntity user = login("{\"error\":1001,\"msg\":\"signed in\",\"data\":{\"id\":7,\"token\":\"tk42\","
				+ "\"username\":\"a@b.cn\",\"nickname\":\"Ann\",\"avatar\":\"http://127.0.0.1/a.png\",\"gender\":1,\"email\":\"a@b.cn\"}}");

		assertEquals(1001, user.getError());
		assertEquals("signed in", user.getMsg());
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		assertEquals(7, app.getUid());
		assertEquals("tk42", app.getToken());
		SharedPreferences spf = app.getSharedPreferences();
		assertEquals("a@b.cn", spf.getString("user_username", ""));
		assertEquals("secret1", spf.getString("user_password", ""));
		assertEquals("Ann", spf.getString("user_nickname", ""));
		assertEquals("http://127.0.0.1/a.png", spf.getString("user_avatar", ""));
		assertEquals(1, spf.getInt("user_gender", 0));
	}

	@Test
	public void refusedLoginStoresNothing() throws Exception {
		UserEntity user = login("{\"error\":2002,\"msg\":\"wrong password\"}");

		assertEquals(2002, user.getError());
		assertEquals("wrong password", user.getMsg());
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		assertEquals(0, app.getUid());
		assertEquals("", app.getSharedPreferences().getString("user_password", ""));
	}
}
