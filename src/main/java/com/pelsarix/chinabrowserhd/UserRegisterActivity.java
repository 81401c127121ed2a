/*
 * Collects a username, nickname and password, checks them locally, and sends a register request on
 * a background thread through ApiClient.requestUser. The reply is posted to handlerRegister on the
 * main thread. The confirm button follows the agreement checkbox, and a second checkbox switches
 * the password field between hidden and visible text. When the reply carries an error code from
 * 1001 to 1008, the main activity refreshes its user data and this screen finishes with RESULT_OK,
 * which UserLoginActivity treats as a completed sign-in.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.common.StringUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.entity.UserEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 用户注册
 */

@SuppressLint("HandlerLeak")
public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText mUsernameEdt;
	private EditText mNicknameEdt;
	private EditText mPasswordEdt;

	private Button mConfirmBtn;
	private Button mAgreeBtn;
	private Button mAgreementBtn;
	
	private CheckBox mAgreeCbx;
	private CheckBox mVisPwdCbx;
	
	/**
	 * Worker for the current register request; a newer request interrupts it before replacing it.
	 */
	private Thread mRegisterThread;
	public Dialog mProgressDialog;
	public ProgressBar mProgressBar;
	public TextView mProgressText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_layout);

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

	/**
	 * 创建组件
	 */
	private void buildComponents() {
		((TextView) findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_user_rgister));
		((ImageView) findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);
		
		mUsernameEdt = (EditText) findViewById(R.id.user_register_username_edt);
		mNicknameEdt = (EditText) findViewById(R.id.user_register_nickname_edt);
		mPasswordEdt = (EditText) findViewById(R.id.user_register_password_edt);
		mVisPwdCbx = (CheckBox) findViewById(R.id.user_register_password_visible_cbx);
		mAgreeCbx = (CheckBox) findViewById(R.id.user_register_agree_cbx);
		mAgreeBtn = (Button) findViewById(R.id.user_register_agree_btn);
		mAgreementBtn = (Button) findViewById(R.id.user_register_agreement_btn);
		mConfirmBtn = (Button) findViewById(R.id.user_register_confirm_btn);
		
		mAgreeBtn.setOnClickListener(this);
		mAgreementBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		
		// The confirm button's enabled state follows this checkbox and changes only when the box
		// is toggled, including through the agree text button.
		mAgreeCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConfirmBtn.setEnabled(isChecked);
			}
		});
		mVisPwdCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows plain text; unchecked restores the text class with the password
				// variation, which hides the characters. setSelection then puts the cursor after
				// the last character.
				mPasswordEdt.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mPasswordEdt.setSelection(mPasswordEdt.getText().length());
			}
		});
		
		// Built once and shown around each register request; touches outside the dialog do not
		// close it.
		mProgressDialog = new Dialog(UserRegisterActivity.this, R.style.StyleCommonDialogTheme);
		View view = UserRegisterActivity.this.getLayoutInflater().inflate(R.layout.progress_custom, null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_custom_progressbar);
		mProgressText = (TextView) view.findViewById(R.id.progress_custom_progresstext);
		mProgressText.setVisibility(View.VISIBLE);
		mProgressDialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.second_topbar_btnleft :
				CommonUtil.hideKeyBoard(UserRegisterActivity.this, mUsernameEdt);
				finish();
				break;
			case R.id.user_register_agree_btn :
				// Flipping the checkbox fires its listener, which enables or disables the confirm
				// button.
				mAgreeCbx.setChecked(!mAgreeCbx.isChecked());
				break;
			case R.id.user_register_agreement_btn:
				OtherActivity.openOtherUrl(this, OtherActivity.OTHER_USERPROTOCOL);
				break;
			case R.id.user_register_confirm_btn :
				doRegister();
				break;
		}
	}

	/**
	 * Checks run in this order and stop at the first failure with a toast: blank username, blank
	 * nickname, blank password, trimmed password length outside 6 to 16, then a username that is
	 * neither an email nor a mobile number. Lengths use the trimmed text, but the untrimmed
	 * password is what gets sent. For example, " abcde " has length 7 but trims to 5 and is
	 * rejected, while "abcdef" passes.
	 */
	private void doRegister() {
		String username = mUsernameEdt.getText().toString();
		String nickname = mNicknameEdt.getText().toString();
		String passwd = mPasswordEdt.getText().toString();
		
		if (username.trim().length() <= 0) {
			ToastHelper.makeText(UserRegisterActivity.this, R.string.str_please_input_username, ToastHelper.LENGTH_SHORT).show();
			mUsernameEdt.requestFocus();
			CommonUtil.showKeyBoardForce(UserRegisterActivity.this, mUsernameEdt);
			return;
		}
		if (nickname.trim().length() <= 0) {
			ToastHelper.makeText(UserRegisterActivity.this, R.string.str_please_input_nickname, ToastHelper.LENGTH_SHORT).show();
			mNicknameEdt.requestFocus();
			CommonUtil.showKeyBoardForce(UserRegisterActivity.this, mNicknameEdt);
			return;
		}
		if (passwd.trim().length() <= 0) {
			ToastHelper.makeText(UserRegisterActivity.this, R.string.str_please_input_password, ToastHelper.LENGTH_SHORT).show();
			mPasswordEdt.requestFocus();
			CommonUtil.showKeyBoardForce(UserRegisterActivity.this, mUsernameEdt);
			return;
		}
		if (passwd.trim().length() < 6 || passwd.trim().length() > 16) {
			ToastHelper.makeText(UserRegisterActivity.this, R.string.str_please_password_limit, ToastHelper.LENGTH_SHORT).show();
			mPasswordEdt.requestFocus();
			CommonUtil.showKeyBoardForce(UserRegisterActivity.this, mUsernameEdt);
			return;
		}
		if (!StringUtil.isEmail(username) && !StringUtil.isMobileNO(username)) {
			ToastHelper.makeText(UserRegisterActivity.this, R.string.str_please_username_limit, ToastHelper.LENGTH_SHORT).show();
			return;
		}
		CommonUtil.hideKeyBoard(UserRegisterActivity.this, mUsernameEdt);
		
		UserEntity entity = new UserEntity();
		entity.setReqType("register");
		entity.setUsername(username);
		entity.setNickname(nickname);
		entity.setPasswd(passwd);
		// The device is set to "android" for registrations; the login requests in
		// UserLoginActivity do not set it.
		entity.setDevice("android");
		requestRegister(entity);
	}

	private void requestRegister(final UserEntity entity) {
		// Controls are disabled and the dialog is shown before the thread starts, so no second
		// register can be tapped while one is pending.
		enableBtnStatus(false);
		if (mProgressDialog != null && !mProgressDialog.isShowing()) mProgressDialog.show();
		if (mRegisterThread != null && mRegisterThread.isAlive()) {
			mRegisterThread.interrupt();
		}
		mRegisterThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Passes null for the platform, as the form login in UserLoginActivity does.
				UserEntity returnEntity = ApiClient.requestUser((AppContext) getApplicationContext(), entity, null);
				Message msg = handlerRegister.obtainMessage();
				msg.obj = returnEntity;
				handlerRegister.sendMessage(msg);
			}
		});
		mRegisterThread.start();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		}
	}

	/**
	 * Disables or re-enables every control that can start a request or change the agreement state;
	 * the text fields stay editable.
	 */
	private void enableBtnStatus(boolean enable) {
		mConfirmBtn.setEnabled(enable);
		mVisPwdCbx.setEnabled(enable);
		
		mAgreeBtn.setEnabled(enable);
		mAgreeCbx.setEnabled(enable);
		mAgreementBtn.setEnabled(enable);
	}
	/**
	 * Bound to the main looper at construction; it runs for each reply, success or not, and
	 * restores the controls before showing the server message.
	 */
	private Handler handlerRegister = new Handler() {
		public void handleMessage(Message msg) {
			enableBtnStatus(true);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			UserEntity user = (UserEntity) msg.obj;
			ToastHelper.makeText(UserRegisterActivity.this, user.getMsg(), ToastHelper.LENGTH_SHORT).show();
			// Only codes 1001 through 1008 inclusive finish the screen, and RESULT_OK makes
			// UserLoginActivity.onActivityResult open the account screen and close itself. Other
			// codes keep the form filled for another try.
			if (user.getError() >= 1001 && user.getError() <= 1008) {
				Controller.getInstance().getMainActivity().resetUIDataByUser();
				
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	};
}
