/*
 * Shows an exit confirmation dialog whose two checkboxes decide whether browsing history is
 * cleared and whether the dialog is skipped next time. Both choices are kept in the app
 * SharedPreferences under "exit_clear" and "exit_noprompt", the same keys ExitSetActivity edits.
 * When "exit_noprompt" is already true, onCreate clears history if "exit_clear" is set and returns
 * RESULT_OK at once. Otherwise the dialog waits: confirm runs onExit, while cancel and the back
 * key only finish, leaving the default RESULT_CANCELED.
 */
package com.pelsarix.chinabrowserhd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.dao.BookmarkDao;
import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * for whole exit
 */
public class ExitActivity extends Activity implements View.OnClickListener {

	private SharedPreferences mSpf;

	private CheckBox mClearCbx;
	private TextView mClearTv;
	private CheckBox mNoPromptCbx;
	private TextView mNoPromptTv;
	private Button mCancelBtn;
	private Button mConfirmBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_exit);

		mSpf = ((AppContext)getApplicationContext()).getSharedPreferences();
		// Skip-prompt path: the history step and RESULT_OK match what onExit does when the user
		// confirms.
		if (mSpf.getBoolean("exit_noprompt", false)) {
			if (mSpf.getBoolean("exit_clear", false)) {
				BookmarkDao dao = new BookmarkDao(this);
				dao.clearHistory();
			}
			setResult(RESULT_OK);
			// finish() does not return from onCreate, so the window layout and listeners below are
			// still set up on the closing activity.
			finish();
		}
		
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		buildComponents();
	}

	private void buildComponents() {

		mClearCbx = (CheckBox) findViewById(R.id.dialog_exit_clearhistory_cbx);
		mClearTv = (TextView) findViewById(R.id.dialog_exit_clearhistory_tv);
		mNoPromptCbx = (CheckBox) findViewById(R.id.dialog_exit_noprompt_cbx);
		mNoPromptTv = (TextView) findViewById(R.id.dialog_exit_noprompt_tv);
		mCancelBtn = (Button) findViewById(R.id.dialog_exit_no_btn);
		mConfirmBtn = (Button) findViewById(R.id.dialog_exit_yes_btn);

		// The checkboxes toggle themselves and fall through onClick with no matching case; the
		// text labels are made clickable so that tapping them flips the box beside them.
		mClearCbx.setOnClickListener(this);
		mNoPromptCbx.setOnClickListener(this);
		mClearTv.setOnClickListener(this);
		mNoPromptTv.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);

		// Only the clear box is restored from preferences. The no-prompt box stays unchecked
		// because the dialog normally stays open only when that preference is false.
		mClearCbx.setChecked(mSpf.getBoolean("exit_clear", false));
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.dialog_exit_clearhistory_tv:
			mClearCbx.setChecked(!(mClearCbx.isChecked()));
			break;
		case R.id.dialog_exit_noprompt_tv:
			mNoPromptCbx.setChecked(!(mNoPromptCbx.isChecked()));
			break;
		case R.id.dialog_exit_no_btn:
			finish();
			// Passing 0 as the enter animation gives no animation for the screen underneath, and
			// the dialog fades out.
			overridePendingTransition(0, R.anim.anim_alpha_out);
			break;
		case R.id.dialog_exit_yes_btn:
			onExit();
			break;
		}
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.anim_alpha_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Saves the chosen options, clears history if asked and closes with RESULT_OK.
	 */
	private void onExit() {
		
		boolean isClear = mClearCbx.isChecked();
		boolean isNoPrompt = mNoPromptCbx.isChecked();

		// Each value is written with its own synchronous commit, so both are stored before history
		// is cleared and the activity finishes.
		mSpf.edit().putBoolean("exit_clear", isClear).commit();
		mSpf.edit().putBoolean("exit_noprompt", isNoPrompt).commit();

		if (isClear) {
			BookmarkDao dao = new BookmarkDao(this);
			dao.clearHistory();
		}

		setResult(RESULT_OK);
		finish();
		overridePendingTransition(0, R.anim.anim_alpha_out);
	}

}
