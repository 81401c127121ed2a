/*
 * Base for the app's screens. onCreate applies the stored orientation, brightness, full-screen and
 * language settings, and records the orientation and window size, which onConfigurationChanged
 * refreshes. Subclasses call super.onCreate before setContentView, so these settings are in place
 * before their layouts load. It also defines the shared request-code constants.
 */
package com.pelsarix.chinabrowserhd;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.module.DialogBrightnessModule;

public class BaseActivity extends Activity{
	/**
	 * Request codes for subclasses, each value distinct from 0 to 26, so that a returned result
	 * can be told apart by its code.
	 */
	public static final int REQUESTCODE_EQCODE = 0;
	public static final int REQUESTCODE_FAVANDHIS = 1;
	public static final int REQUESTCODE_ACCOUNT = 2;
	public static final int REQUESTCODE_DOWNLOAD = 3;
	public static final int REQUESTCODE_LANGUAGE = 4;
	public static final int REQUESTCODE_SCREENSHOT = 5;
	public static final int REQUESTCODE_SETTING = 6;
	public static final int REQUESTCODE_SKIN = 7;
	public static final int REQUESTCODE_TABLETYPE = 8;
	public static final int REQUESTCODE_ADDAPP = 9;
	
	public static final int REQUESTCODE_SPECIAL_ADD_MODE = 10;
	public static final int REQUESTCODE_SPECIAL_RENAME_MODE = 11;
	public static final int REQUESTCODE_SPECIAL_LIST_PROGRAM = 12;
	public static final int REQUESTCODE_SPECIAL_SCAN_PROGRAM = 13;
	public static final int REQUESTCODE_SHAREMETHOD = 14;
	public static final int REQUESTCODE_TABMANAGER = 15;
	public static final int REQUESTCODE_EXIT = 16;
	public static final int REQUEST_CLEAR = 17;
	public static final int REQUESTCODE_SELECTFOLDER = 18;
	public static final int REQUESTCODE_SET = 19;
	public static final int REQUESTCODE_ALREADY = 20;
	public static final int REQUESTCODE_CLEAR = 21;
	public static final int REQUESTCODE_SELECT_PROGRAM = 22;
	public static final int REQUESTCODE_ADD_PROGRAM = 23;
	public static final int REQUESTCODE_EDT_PROGRAM = 24;
	public static final int REQUESTCODE_REGISTER = 25;
	public static final int REQUESTCODE_EBOOK_SCAN = 26;
	
	/**
	 * Last known orientation and display width and height, public so that subclasses can read
	 * them.
	 */
	public int mOrientation;
	public int mWidth;
	public int mHeight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// "app_turnscreen" stores an index into SettingActivity.mRequestTurnscreen, 0 when unset;
		// the array maps that index to the orientation request.
		int currentIndex = ((AppContext)getApplicationContext()).getSharedPreferences().getInt("app_turnscreen", 0);
		this.setRequestedOrientation(SettingActivity.mRequestTurnscreen[currentIndex]);
		
		
		// Without a stored "app_brightness", the current screen brightness is the default, so the
		// following call reapplies the present level.
		int brightness = ((AppContext)getApplicationContext()).getSharedPreferences().getInt("app_brightness", DialogBrightnessModule.getScreenBrightness(BaseActivity.this));
		DialogBrightnessModule.setScreenBrightness(BaseActivity.this, brightness);
		
		mOrientation = getResources().getConfiguration().orientation;
		mWidth = getWindowManager().getDefaultDisplay().getWidth();
		mHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		boolean isFullScreen = ((AppContext)getApplicationContext()).getSharedPreferences().getBoolean("app_fullscreen", false);
		if(isFullScreen){
			// This flag is set before any subclass calls setContentView.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		LanguageUtil.resetLanguage(getApplication());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The fields are updated before calling super, so a subclass override that calls super
		// first already sees the new values.
		mOrientation = newConfig.orientation;
		mWidth = getWindowManager().getDefaultDisplay().getWidth();
		mHeight = getWindowManager().getDefaultDisplay().getHeight();
		super.onConfigurationChanged(newConfig);
	}
}
