/*
 * Settings screen for the two exit preferences that ExitActivity reads, "exit_clear" and
 * "exit_noprompt". Each checkbox is loaded from the shared preferences, and onCheckedChanged
 * writes every later change straight back. Tapping a whole row flips its box, and that change then
 * triggers the write.
 */
package com.pelsarix.chinabrowserhd;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarix.chinabrowserhdforchongqing.R;

public class ExitSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private SharedPreferences mAppSpf;
	
	private CheckBox mClearCbx;
	private CheckBox mNopromptCbx;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.exit_set_layout);
		
		mAppSpf = ((AppContext) getApplication()).getSharedPreferences();
		
		buildComponents();
	}
	
	private void buildComponents() {
		
		((ImageView) findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);
		((TextView) findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_set_exit));
		((LinearLayout)findViewById(R.id.exit_set_clear)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.exit_set_noprompt)).setOnClickListener(this);
		
		mClearCbx = ((CheckBox) findViewById(R.id.exit_set_clear_cbx));
		mNopromptCbx = ((CheckBox) findViewById(R.id.exit_set_noprompt_cbx));
		
		mClearCbx.setChecked(mAppSpf.getBoolean("exit_clear", false));
		mNopromptCbx.setChecked(mAppSpf.getBoolean("exit_noprompt", false));
		
		// Listeners are attached after the initial setChecked calls, so loading the stored values
		// does not trigger a write.
		mClearCbx.setOnCheckedChangeListener(this);
		mNopromptCbx.setOnCheckedChangeListener(this);
	}
	
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.exit_set_clear: //清除历史记录
			// The new state is based on the stored value rather than the box. The two stay equal
			// because every change to the box is committed in onCheckedChanged.
			mClearCbx.setChecked(!(mAppSpf.getBoolean("exit_clear", false)));
			break;
		case R.id.exit_set_noprompt: //直接退出，不提示
			mNopromptCbx.setChecked(!(mAppSpf.getBoolean("exit_noprompt", false)));
			break;
		case R.id.second_topbar_btnleft:
			// The back icon always reports RESULT_CANCELED, because the changes are already saved
			// as they happen.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		
	}

	public void onCheckedChanged(CompoundButton button, boolean check) {
		
		switch (button.getId()) {
		
		case R.id.exit_set_clear_cbx: //清除历史记录
			mAppSpf.edit().putBoolean("exit_clear", check).commit();
			break;
		
		case R.id.exit_set_noprompt_cbx: //直接退出，不提示
			mAppSpf.edit().putBoolean("exit_noprompt", check).commit();
			break;
		}
	}

}
