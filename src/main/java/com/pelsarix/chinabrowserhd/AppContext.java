package com.pelsarix.chinabrowserhd;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import cn.soltetro.lib.SolteTroApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelsarix.chinabrowserhd.common.Constant;
import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.dao.CommonDao;
import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * The application: the one preferences store, the signed-in user, the content language and the
 * image options; sets up the image loader, the notification manager and, on the first run, the
 * default skins.
 */
public class AppContext extends Application {
	/**
	 * Every preference read in this class goes through this one file; renaming it loses the stored
	 * user id, token and settings.
	 */
	private static final String SPF_NAME = "chinabrowser";

	public DisplayImageOptions mImgOptionsDefault;
	public DisplayImageOptions mImgOptionsApp;
	public DisplayImageOptions mImgOptionsAvatar;
	public DisplayImageOptions mImgOptionsWeb;
	/** 无痕浏览，为true时不记录历史 */
	public boolean mSeamless;

	@Override
	public void onCreate() {
		super.onCreate();
		// One placeholder serves every kind of image, so the four options are the same object.
		mImgOptionsDefault = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).build();
		mImgOptionsApp = mImgOptionsDefault;
		mImgOptionsAvatar = mImgOptionsDefault;
		mImgOptionsWeb = mImgOptionsDefault;
		// The image loader must be set up before any image is shown, so it is done here, before
		// any activity opens.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(mImgOptionsDefault).build());
		Controller.getInstance().setNotificationManager(
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
		mSeamless = getSharedPreferences().getBoolean(Constant.CONF_BROWSER_SEAMLESS, false);

		CommonDao commonDao = new CommonDao(this);
		// Skins are filled in only when resetSkin is on and no skin in use has a file name.
		if (Constant.resetSkin && commonDao.getUsedSkin().getFilename() == null) {
			commonDao.initSkins();
		}
		// Closed whether or not skins were set up.
		commonDao.close();

		// The radio library's globals: its context, its folder and its file-name prefix.
		SolteTroApplication.mContext = this;
		SolteTroApplication.gFileFolder = getFilesDir().getAbsolutePath();
		// Ends with the separator, so a file name can be appended directly: the files folder plus
		// "/" plus the name.
		SolteTroApplication.gFilePath = SolteTroApplication.gFileFolder + File.separator;
		SolteTroApplication.gJoyFmString = "radio";
	}

	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
	}

	/** 当前用户id，未登录为0 */
	public int getUid() {
		// 0 is what a signed-out user gets.
		return getSharedPreferences().getInt(Constant.USER_ID, 0);
	}

	public String getToken() {
		// An empty string when no token is stored.
		return getSharedPreferences().getString(Constant.USER_TOKEN, "");
	}

	/** 内容语言，LanguageUtil.LANS 的写法 */
	public String getLan() {
		return LanguageUtil.getRequestLan(this);
	}
}
