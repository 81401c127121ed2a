/*
 * Lets the user pick the app language from a list and, when the choice really changes, stores its
 * code under "lan_conf" and restarts the app. onCreate reads the row labels and the saved code,
 * then maps that code to a row in LanguageUtil.LANS. Tapping a row only moves the check mark. The
 * confirm button then does one of three things: it finishes when nothing changed, shows a dialog
 * to signed-in users, or restarts. Confirming in the dialog clears the stored account fields
 * before the restart.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("InflateParams")
public class LanguageActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Main label for each row; its length sets the row count, and a row's position is used
	 * directly as an index into LanguageUtil.LANS, so both arrays are read in that order.
	 */
	private String[] mArrLans;
	/**
	 * Second label for each row, read at the same position as mArrLans.
	 */
	private String[] mArrLansFollow;
	
	private SharedPreferences mSpf;
	
	/**
	 * Code saved when the screen opened; the confirm handler compares the selection against it to
	 * tell whether anything changed.
	 */
	private String mOriLan;
	/**
	 * Selected row; stays at the field default 0 when no entry in LanguageUtil.LANS matches the
	 * saved code.
	 */
	private int mCurrentChoice;
	
	private ListView mListView;
	private LanguageAdapter mAdapter;
	
	private ConfirmChangeDialog mConfirmChangeDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.language_layout);
		
		mArrLans = getResources().getStringArray(R.array.arrays_language);
		mArrLansFollow = getResources().getStringArray(R.array.arrays_language_follow_system);
		
		mSpf = ((AppContext)(getApplication())).getSharedPreferences();
		
		mOriLan = mSpf.getString("lan_conf", "zh_CN");
		// Case-insensitive linear search that stops at the first match.
		for(int i = 0, len = LanguageUtil.LANS.length; i < len; i ++){
			if(LanguageUtil.LANS[i].equalsIgnoreCase(mOriLan)){
				mCurrentChoice = i;
				break;
			}
		}
		
		buildComponents();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_setting_reset_btn:
			mConfirmChangeDialog.dismiss();
			onConfirmChange();
			break;

		case R.id.dialog_setting_cancel_btn:
			mConfirmChangeDialog.dismiss();
			break;
			
		case R.id.second_topbar_btnleft:
			
			// Back leaves without touching the stored language.
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.second_topbar_btnright1:
			// Counts as no change when the selected code equals the saved one, or when the saved
			// value is "lan_auto" and LanguageUtil.getAutoLan() resolves to the selected code. In
			// both cases the code is still written, so an automatic setting becomes explicit
			// without a restart.
			if(LanguageUtil.LANS[mCurrentChoice].equalsIgnoreCase(mOriLan)
					|| (mOriLan.equalsIgnoreCase("lan_auto")
							&& LanguageUtil.getAutoLan().equalsIgnoreCase(LanguageUtil.LANS[mCurrentChoice]))){
				mSpf.edit().putString("lan_conf", LanguageUtil.LANS[mCurrentChoice]).commit();
				setResult(RESULT_CANCELED);
				finish();
			}else{
				// A user_id above 0 is treated as signed in, and onConfirmChange clears the
				// account before restarting; with 0 or no saved id the restart happens at once.
				if(mSpf.getInt("user_id", 0) > 0)
					mConfirmChangeDialog.show();
				else onSetLanguage();
			}
			break;
		}
	}
	
	private void buildComponents(){
		((ImageView)findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);
		((TextView)findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_lan_title));
		
		Button btnRight = (Button)findViewById(R.id.second_topbar_btnright1);
		btnRight.setText(getString(R.string.str_lan_opt_confirm));
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		
		mListView = (ListView)findViewById(R.id.language_listview);
		mAdapter = new LanguageAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the index changes; notifyDataSetChanged redraws the rows so the check mark
				// moves.
				mCurrentChoice = position;
				mAdapter.notifyDataSetChanged();
			}
		});
		
		// Built once and reused by show and dismiss in onClick; its two buttons send their clicks
		// back to this activity's onClick.
		mConfirmChangeDialog = new ConfirmChangeDialog(this,R.style.StyleCommonDialogTheme);
	}
	
	private void onSetLanguage(){

		ImageLoader.getInstance().resume();
		
		// commit() writes synchronously, so the new code is stored before the process is killed
		// below.
		mSpf.edit().putString("lan_conf", LanguageUtil.LANS[mCurrentChoice]).commit();
		
		//停止播放
		Controller.getInstance().getMainActivity().mSpecialOperationUtil.stopPlay();
		
		//重启程序，写的有点罗嗦，只要调用MainActivity即可
		android.os.Process.killProcess(android.os.Process.myPid());
		System.gc();
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
		//结束进程
		System.exit(0);
	}
	
	private void onConfirmChange(){
		// Resets every stored account field to its signed-out value; user_id 0 is the value the
		// confirm handler reads as signed out.
		mSpf.edit().putInt("user_id", 0).commit();
		mSpf.edit().putString("user_token", "").commit();
		mSpf.edit().putString("user_nickname", "").commit();
		mSpf.edit().putString("user_avatar", "").commit();
		mSpf.edit().putInt("user_gender", 2).commit();
		mSpf.edit().putString("user_email", "").commit();
		mSpf.edit().putLong("sync_lately_time", 0).commit();

		onSetLanguage();
	}
	
	/**
	 * One row per mArrLans entry; getItem and getItemId return placeholders because the click
	 * listener reads only the position.
	 */
	private class LanguageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mArrLans.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Standard view recycling: the holder is stored as the row's tag, so findViewById runs
			// once per inflated row.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.language_lvitem, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.language_lvitem_title);
				holder.titleFollow = (TextView)convertView.findViewById(R.id.language_lvitem_title1);
				holder.choice = (ImageView)convertView.findViewById(R.id.language_lvitem_choice);
				convertView.setTag(holder);
			}else holder = (ViewHolder)convertView.getTag();
			
			holder.title.setText(mArrLans[position]);
			holder.titleFollow.setText(mArrLansFollow[position]);
			
			// GONE is set explicitly because a recycled row may still show the mark from its
			// earlier position.
			if(position == mCurrentChoice) holder.choice.setVisibility(View.VISIBLE);
			else holder.choice.setVisibility(View.GONE);
			
			return convertView;
		}
		
		private class ViewHolder{
			TextView title;
			TextView titleFollow;
			ImageView choice;
		}
	}
	
	/**
	 * Bottom-style confirmation dialog whose buttons are handled by the activity's onClick rather
	 * than by the dialog itself.
	 */
	private class ConfirmChangeDialog extends Dialog{

		private View mCustomView;
		
		public ConfirmChangeDialog(Context context, int theme) {
			super(context, theme);
			init();
		}
		
		private void init(){
			mCustomView = getLayoutInflater().inflate(R.layout.dialog_setting_reset, null);
			((TextView)mCustomView.findViewById(R.id.dialog_setting_title)).
				setText(getString(R.string.confirm_change_language));
			((Button)mCustomView.findViewById(R.id.dialog_setting_cancel_btn)).setOnClickListener(LanguageActivity.this);
			Button btn = (Button)mCustomView.findViewById(R.id.dialog_setting_reset_btn);
			btn.setText(getString(R.string.str_lan_opt_confirm));
			btn.setOnClickListener(LanguageActivity.this);
			
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			// Uses the shorter display side as the width; for example, a 1280x800 display gives
			// 800 in either orientation.
			width = width > height ? height : width;
			
			setContentView(mCustomView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

			Window dialogWindow = getWindow();
			dialogWindow.setWindowAnimations(R.style.StyleBottomMenu);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
			lp.x = 0;
			lp.y = height;
			mCustomView.setFocusableInTouchMode(true);
			onWindowAttributesChanged(lp);

			// Touching outside dismisses the dialog without reaching onClick, so the language
			// stays unchanged.
			setCanceledOnTouchOutside(true);
		}
	}
}
