/*
 * Signs a user in, either with an account and password typed into the form or through a ShareSDK
 * third-party platform: QQ and Sina Weibo when the app language is zh_CN, Facebook and Twitter
 * otherwise. Both paths meet in doLogin, which builds a UserEntity and hands it to requestLogin. A
 * background thread then calls ApiClient.requestUser and posts the returned entity to handlerLogin
 * on the main thread. Platform results arrive through onComplete, onCancel or onError, are
 * forwarded to handleMessage, and re-enter doLogin only when the platform holds a non-empty token.
 * A registration started from here that returns RESULT_OK skips the login and opens
 * UserControllerActivity directly.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.common.StringUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.entity.UserEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.HashMap;

/**
 * 用户登录
 */

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class UserLoginActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback {
	private static final String TAG = "UserLoginActivity";

	// Application object cast once in onCreate; its getLan value decides which third-party
	// platforms the two social buttons use.
	private AppContext mAppContext;

	private EditText mAccountEdt;
	private EditText mPasswordEdt;

	private Button mConfirmBtn;
	private Button mRegisterBtn;
	private Button mForgetpwdBtn;
	private Button mAccessQQBtn;
	private Button mAccessSinaBtn;

	private Button mSyncFavBtn;
	private Button mSyncTabBtn;
	private Button mSyncMoreBtn;

	// Worker for the current login request; it is replaced on each request and interrupted on
	// destroy or when a newer request starts.
	private Thread mLoginThread;
	public Dialog mProgressDialog;
	public ProgressBar mProgressBar;
	public TextView mProgressText;

	// Confirmation dialog for wiping the saved credentials; its two buttons send their clicks back
	// to this activity's onClick.
	private ClearLoginInfoDialog mClearLoginInfoDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_layout);
		// Must be assigned before buildComponents, which reads the language from it to pick the
		// social button images.
		mAppContext = (AppContext) getApplicationContext();

		buildComponents();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the register request is handled: a successful registration counts as signed in, so
		// the user goes straight to the account screen and this screen closes.
		switch (requestCode) {
			case REQUESTCODE_REGISTER :
				if (resultCode == Activity.RESULT_OK) {
					Intent intent = new Intent(UserLoginActivity.this, UserControllerActivity.class);
					startActivity(intent);
					finish();
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Asks a login thread that is still running to stop when the screen is destroyed.
		if (mLoginThread != null && mLoginThread.isAlive()) {
			mLoginThread.interrupt();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.second_topbar_btnleft :
				CommonUtil.hideKeyBoard(UserLoginActivity.this, mAccountEdt);
				finish();
				break;
			case R.id.user_login_confirm_btn :
				// Null selects the account-and-password path in doLogin.
				doLogin(null);
				break;
			case R.id.user_login_clearinfo_iv :
				// Offers to clear credentials only when a username is stored; with an empty stored
				// value the tap does nothing.
				if (((AppContext) getApplicationContext()).getSharedPreferences().getString("user_username", "").length() > 0) {
					mClearLoginInfoDialog.show();
				}
				break;
			case R.id.user_login_register_btn :
				Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
				startActivityForResult(intent, REQUESTCODE_REGISTER);
				break;
			case R.id.user_login_qq_btn :
				// Uses the same language check as buildComponents, so the platform launched
				// matches the logo set on the button there.
				if (mAppContext.getLan().equalsIgnoreCase("zh_CN")) {
					onHelpOauth(QQ.NAME);
				} else {
					onHelpOauth(Facebook.NAME);
				}

				break;
			case R.id.user_login_sina_btn :
				if (mAppContext.getLan().equalsIgnoreCase("zh_CN")) {
					onHelpOauth(SinaWeibo.NAME);
				} else {
					onHelpOauth(Twitter.NAME);
				}
				
				break;
			case R.id.dialog_setting_cancel_btn :
				mClearLoginInfoDialog.dismiss();
				break;
			case R.id.dialog_setting_reset_btn :
				mClearLoginInfoDialog.dismiss();
				onClearLoginInfo();
				break;
		}
	}

	// Starts third-party authorization for the named platform; the outcome comes back
	// asynchronously through onComplete, onCancel or onError on this activity.
	private void onHelpOauth(String platformName) {
		Platform sina = ShareSDK.getPlatform(this, platformName);
		sina.setPlatformActionListener(this);
		sina.authorize();
	}

	/**
	 * 创建组件
	 */
	private void buildComponents() {
		((TextView) findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_user_login));
		((ImageView) findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);

		mAccountEdt = (EditText) findViewById(R.id.user_login_username_edt);
		mPasswordEdt = (EditText) findViewById(R.id.user_login_password_edt);
		mConfirmBtn = (Button) findViewById(R.id.user_login_confirm_btn);
		mRegisterBtn = (Button) findViewById(R.id.user_login_register_btn);
		mForgetpwdBtn = (Button) findViewById(R.id.user_login_forgetpwd_btn);
		mAccessQQBtn = (Button) findViewById(R.id.user_login_qq_btn);
		mAccessSinaBtn = (Button) findViewById(R.id.user_login_sina_btn);
		mSyncFavBtn = (Button) findViewById(R.id.user_login_sync_fav_btn);
		mSyncTabBtn = (Button) findViewById(R.id.user_login_sync_tab_btn);
		mSyncMoreBtn = (Button) findViewById(R.id.user_login_sync_more_btn);
		
		// Outside zh_CN the QQ and Sina buttons keep their ids and click handling but show
		// Facebook and Twitter logos, matching the platforms onClick picks.
		if (!mAppContext.getLan().equalsIgnoreCase("zh_CN")) {
			mAccessQQBtn.setBackgroundResource(R.drawable.logo_facebook);
			mAccessSinaBtn.setBackgroundResource(R.drawable.logo_twitter);
		}

		mConfirmBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		mForgetpwdBtn.setOnClickListener(this);
		mAccessQQBtn.setOnClickListener(this);
		mAccessSinaBtn.setOnClickListener(this);
		mSyncFavBtn.setOnClickListener(this);
		mSyncTabBtn.setOnClickListener(this);
		mSyncMoreBtn.setOnClickListener(this);

		// INVISIBLE keeps the button's space in the layout, unlike GONE.
		mForgetpwdBtn.setVisibility(View.INVISIBLE);

		// Built once here and shown or dismissed around every login request; touches outside the
		// dialog do not close it.
		mProgressDialog = new Dialog(UserLoginActivity.this, R.style.StyleCommonDialogTheme);
		View view = UserLoginActivity.this.getLayoutInflater().inflate(R.layout.progress_custom, null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_custom_progressbar);
		mProgressText = (TextView) view.findViewById(R.id.progress_custom_progresstext);
		mProgressText.setVisibility(View.VISIBLE);
		mProgressDialog.addContentView(view,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCanceledOnTouchOutside(false);

		// Prefills the form from the stored username and password; absent keys give empty fields.
		mAccountEdt.setText(((AppContext) getApplicationContext()).getSharedPreferences().getString(
				"user_username", ""));
		mPasswordEdt.setText(((AppContext) getApplicationContext()).getSharedPreferences().getString(
				"user_password", ""));

		mClearLoginInfoDialog = new ClearLoginInfoDialog(this, R.style.StyleCommonDialogTheme);
		((ImageView) findViewById(R.id.user_login_clearinfo_iv)).setOnClickListener(this);
	}

	// On the form path, checks run in a fixed order: blank username, blank password, then a
	// username that is neither an email nor a mobile number. Each failure shows a toast and
	// returns without a request. Whitespace-only input counts as blank because of trim; for
	// example, "   " has a trimmed length of 0. A non-null platform skips all checks, sets only
	// the sdklogin request type and passes plat on to requestLogin.
	private void doLogin(Platform plat) {
		UserEntity userEntity = new UserEntity();
		if (plat == null) {
			String username = mAccountEdt.getText().toString();
			String passwd = mPasswordEdt.getText().toString();
			if (username.trim().length() <= 0) {
				ToastHelper.makeText(UserLoginActivity.this, R.string.str_please_input_username,
						ToastHelper.LENGTH_SHORT).show();
				mAccountEdt.requestFocus();
				CommonUtil.showKeyBoardForce(UserLoginActivity.this, mAccountEdt);
				return;
			}
			if (passwd.trim().length() <= 0) {
				ToastHelper.makeText(UserLoginActivity.this, R.string.str_please_input_password,
						ToastHelper.LENGTH_SHORT).show();
				mPasswordEdt.requestFocus();
				CommonUtil.showKeyBoardForce(UserLoginActivity.this, mAccountEdt);
				return;
			}
			if (!StringUtil.isEmail(username) && !StringUtil.isMobileNO(username)) {
				ToastHelper.makeText(UserLoginActivity.this, R.string.str_please_username_limit,
						ToastHelper.LENGTH_SHORT).show();
				return;
			}
			CommonUtil.hideKeyBoard(UserLoginActivity.this, mAccountEdt);

			userEntity.setReqType("login");
			userEntity.setUsername(username);
			userEntity.setPasswd(passwd);
		} else {
			userEntity.setReqType("sdklogin");
		}
		requestLogin(userEntity, plat);
	}
	
	private void requestLogin(final UserEntity entity, final Platform plat) {
		// Buttons are disabled and the progress dialog is shown before the thread starts, so no
		// further request can be tapped until handlerLogin re-enables them.
		enableBtnStatus(false);
		if (mProgressDialog != null && !mProgressDialog.isShowing()) mProgressDialog.show();
		// An older thread that is still running is interrupted before the field is replaced.
		if (mLoginThread != null && mLoginThread.isAlive()) {
			mLoginThread.interrupt();
		}
		mLoginThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; the result is posted through handlerLogin so all view
				// work happens on the thread that created the handler.
				UserEntity returnEntity = ApiClient.requestUser((AppContext) getApplicationContext(), entity, plat);
				Message msg = handlerLogin.obtainMessage();
				msg.obj = returnEntity;
				handlerLogin.sendMessage(msg);
			}
		});
		mLoginThread.start();
	}

	// Toggles the controls that can start a request or open registration; the sync buttons are not
	// touched.
	private void enableBtnStatus(boolean enable) {
		mConfirmBtn.setEnabled(enable);
		mAccessQQBtn.setEnabled(enable);
		mAccessSinaBtn.setEnabled(enable);
		mForgetpwdBtn.setEnabled(enable);

		mRegisterBtn.setEnabled(enable);
	}

	// Created with the no-argument constructor during field initialisation, so it is bound to the
	// main thread's looper and handles the login thread's results there.
	private Handler handlerLogin = new Handler() {
		public void handleMessage(Message msg) {
			// Controls are re-enabled and the dialog is dismissed on every result, success or not,
			// before the server message is shown.
			enableBtnStatus(true);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			UserEntity user = (UserEntity) msg.obj;
			ToastHelper.makeText(UserLoginActivity.this, user.getMsg(), ToastHelper.LENGTH_SHORT).show();
			// Only error codes 1001 through 1008 inclusive proceed: the main activity refreshes
			// its user data and the account screen opens with auto_sync set to true. Any other
			// code leaves the user on this form after the toast.
			if (user.getError() >= 1001 && user.getError() <= 1008) {
				Controller.getInstance().getMainActivity().resetUIDataByUser();

				Intent intent = new Intent(UserLoginActivity.this, UserControllerActivity.class);
				intent.putExtra("auto_sync", true);
				startActivity(intent);
				// This screen closes 500 ms after the account screen is started, not in the same
				// step.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						UserLoginActivity.this.finish();
					}
				}, 500L);
			}
		}
	};

	// All three platform callbacks post the same message, with arg1 set to 1 and the platform as
	// obj. handleMessage therefore decides by the token stored on the platform, not by which
	// callback fired.
	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		// UIHandler receives this activity as the Handler.Callback, so the message arrives in
		// handleMessage below.
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Platform plat = (Platform) msg.obj;
		switch (msg.arg1) {
			case 1 :
				// A null or whitespace-only token means no usable authorization, so no login
				// request is sent.
				if (plat.getDb().getToken() != null && plat.getDb().getToken().trim().length() > 0) {
					doLogin(plat);
				}
				break;
		}
		return false;
	}

	// Blanks the stored username and password values rather than removing the keys, then empties
	// both fields. A later tap on the clear icon sees a zero-length username and does not reopen
	// the dialog.
	private void onClearLoginInfo() {
		SharedPreferences.Editor editor = ((AppContext) getApplicationContext()).getSharedPreferences().edit();
		editor.putString("user_username", "").commit();
		editor.putString("user_password", "").commit();
		mAccountEdt.setText("");
		mPasswordEdt.setText("");
	}

	// Bottom-menu style confirmation dialog, built entirely in its constructor.
	private class ClearLoginInfoDialog extends Dialog {
		private View mCustomView;

		public ClearLoginInfoDialog(final Context context, final int theme) {
			super(context, theme);
			init();
		}

		// 初始化
		private void init() {
			mCustomView = getLayoutInflater().inflate(R.layout.dialog_setting_reset, null);
			((TextView) mCustomView.findViewById(R.id.dialog_setting_title)).setText(getString(R.string.confirm_clear_login_info));

			Button cancelBtn = ((Button) mCustomView.findViewById(R.id.dialog_setting_cancel_btn));
			cancelBtn.setOnClickListener(UserLoginActivity.this);

			Button confirmBtn = ((Button) mCustomView.findViewById(R.id.dialog_setting_reset_btn));
			confirmBtn.setText(getString(R.string.str_lan_opt_confirm));
			confirmBtn.setOnClickListener(UserLoginActivity.this);

			// The content width is the shorter display side: full width in portrait, but capped at
			// the height in landscape. For example, a 1280 by 800 landscape display gives 800.
			int displayW = UserLoginActivity.this.getWindowManager().getDefaultDisplay().getWidth();
			int displayH = UserLoginActivity.this.getWindowManager().getDefaultDisplay().getHeight();
			int menuWidth = displayW;
			if (displayW > displayH) menuWidth = displayH;

			setContentView(mCustomView, new LinearLayout.LayoutParams(menuWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

			Window window = getWindow();
			window.setWindowAnimations(R.style.StyleBottomMenu);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// The y offset is set to the full display height, and the changed attributes are
			// reapplied through onWindowAttributesChanged.
			wl.y = displayH;
			mCustomView.setFocusableInTouchMode(true);
			onWindowAttributesChanged(wl);
			setCanceledOnTouchOutside(true);
		}
	};
}
