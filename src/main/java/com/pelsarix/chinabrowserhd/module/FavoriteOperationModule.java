/*
 * Popup window, anchored below a view, that offers two toggles for one page: bookmark or
 * unbookmark it, and add it to or remove it from the home-screen app grid. prepareShow has to be
 * called before each display: it stores the title and url, asks both DAOs whether the page is
 * already saved, sets the labels and icons to match, then shows the popup. onClick runs the add or
 * remove chosen from those cached states, then dismisses the popup. Favorite changes refresh the
 * address bar's favorite button and start a bookmark sync when favorite syncing is on. Home-screen
 * changes reload the app grid.
 */
package com.pelsarix.chinabrowserhd.module;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.StringUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.common.sync.SyncUtil;
import com.pelsarix.chinabrowserhd.dao.AppScreenDao;
import com.pelsarix.chinabrowserhd.dao.BookmarkDao;
import com.pelsarix.chinabrowserhd.entity.AppEntity;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 首页-添加到收藏、收藏夹 点击弹出层
 * */
public class FavoriteOperationModule extends PopupWindow implements View.OnClickListener {
	private final static String TAG = "FavoriteOperationModule";
	
	private View mView;
	
	private MainActivity mActivity;
	private BookmarkDao mBookmarkDao;
	private AppScreenDao mAppScreenDao;
	
	//控件
	private RelativeLayout mFavorClick, mHomeClick;
	
	//重要参数
	private boolean mExistFavor = false;//判断是否为书签收藏
	/**
	 * Holds the value isExistApp returned; above 0 means the page is already on the home screen
	 * and this id is the one deleted, while 0 or below means the next tap adds it.
	 */
	private int mExistHomeId = 0;//判断是否为主屏应用
	private String mTitle = "", mUrl = "";//当前操作的标题和链接
	
	/**
	 * This constructor leaves the activity, view, DAOs and buttons unset; prepareShow and onClick
	 * rely on the four-argument constructor having set them.
	 */
	public FavoriteOperationModule(Context context) {
		super(context);
	}
	
	public FavoriteOperationModule(MainActivity activity, View contentView, int width, int height) {
		super(contentView, width, height);
		mActivity = activity;
		mView = contentView;
		
		// A background drawable is set together with outside-touchable and focusable so the popup
		// closes when the user taps outside it.
		setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        
        mBookmarkDao = new BookmarkDao(mActivity);
	    mAppScreenDao = new AppScreenDao(mActivity);
		
		// Runs after the DAOs exist; it only binds the two buttons from the content view.
		init();
	}
	
	//初始化
	private void init() {
		mFavorClick = (RelativeLayout)mView.findViewById(R.id.dialog_favoroperation_add);
		mHomeClick = (RelativeLayout)mView.findViewById(R.id.dialog_favoroperation_addtohome);
		
		mFavorClick.setOnClickListener(this);
		mHomeClick.setOnClickListener(this);
	}

	//点击事件处理
	@Override
	public void onClick(View v) {
		// Each button's action depends on the state cached by the last prepareShow, not on a fresh
		// query.
		switch (v.getId()) {
		case R.id.dialog_favoroperation_add:
			if (!mExistFavor) {
				addToFavorite();
			} else {
				removeFromFavorite();
			}
			break;
		case R.id.dialog_favoroperation_addtohome:
			// Zero or a negative id means no home-screen entry was found, so the tap adds one.
			if (mExistHomeId <= 0) {
				addToHome();
			} else {
				removeFromHome();
			}
			break;
		}
		
		// Dismisses after either action, so the next display needs prepareShow again to refresh
		// the state.
		dismiss();
	}
	
	//显示之前准备
	public void prepareShow(View anchor, String title, String url) {
		mTitle = title;
		mUrl = url;
		// Any result above 0 from isBookmarkExist with -1 as the second argument counts as already
		// bookmarked.
		mExistFavor = mBookmarkDao.isBookmarkExist(url, -1) > 0;
		mExistHomeId = mAppScreenDao.isExistApp("web", url, "");
		
		((TextView)mView.findViewById(R.id.dialog_favoroperation_add_title)).setText(
				                                       mActivity.getString(
				                                       mExistFavor ? R.string.str_removefrom_favorite : R.string.str_addto_favorite));
		((TextView)mView.findViewById(R.id.dialog_favoroperation_addtohome_title)).setText(
				                                       mActivity.getString(
				                                       mExistHomeId > 0 ? R.string.str_removefrom_home : R.string.str_addto_home));
		
		((ImageView)mView.findViewById(R.id.dialog_favoroperation_add_icon)).setImageResource(
				                                       mExistFavor ? 
				                                    		    R.drawable.dialog_favorite_remove :
				                                    		    R.drawable.dialog_favorite_add);
		((ImageView)mView.findViewById(R.id.dialog_favoroperation_addtohome_icon)).setImageResource(
				                                       mExistHomeId > 0 ? 
				                                    		   R.drawable.dialog_favorite_remove_fromhome :
				                                    		   R.drawable.dialog_favorite_add_tohome);
		
		// Drops down from the anchor with a 10-pixel vertical offset.
		showAsDropDown(anchor, 0, 10);
	}
	
	//添加到收藏夹
	private void addToFavorite() {
		// Creates a bookmark, not a folder, at parent id 0, with url_origin equal to url and the
		// current timestamp as its update time.
		BookmarkEntity entity = new BookmarkEntity();
		entity.setTitle(mTitle);
		entity.setUrl(mUrl);
		entity.setUrl_origin(mUrl);
		entity.setIsfolder(0);
		entity.setPid(0);
		entity.setUpdatetime(DateUtil.getNowTimestamp());
		mBookmarkDao.addBookmark(entity, false);
		String toastStr = new StringBuilder(mActivity.getString(R.string.str_already))
                                            .append(mActivity.getString(R.string.str_addto_favorite)).toString();
		ToastHelper.makeText(mActivity, toastStr, ToastHelper.LENGTH_SHORT).show();
		
		//更新地址栏收藏按钮的状态
		mActivity.mTopBottomModule.setFavoriteStatus(mUrl, false);
		
		//同步收藏夹数据
		if (SyncUtil.isSyncFavorite(mActivity, false)) {
			// Starts a sync with all three flags true after an add; a removal passes true, false,
			// false instead.
			SyncUtil.syncBookmark(true, true, true);
		}
	}
	
	//删除收藏地址
	private void removeFromFavorite() {
		// Deletes by url, so every bookmark the DAO matches for this url is affected.
		mBookmarkDao.deleteBookmark(mUrl);
		String toastStr = new StringBuilder(mActivity.getString(R.string.str_already))
		                                     .append(mActivity.getString(R.string.str_removefrom_favorite)).toString();
		ToastHelper.makeText(mActivity, toastStr, ToastHelper.LENGTH_SHORT).show();
		
		//更新地址栏收藏按钮的状态
		mActivity.mTopBottomModule.setFavoriteStatus(mUrl, false);
				
		//同步收藏夹数据
		if (SyncUtil.isSyncFavorite(mActivity, false)) {
			SyncUtil.syncBookmark(true, false, false);
		}
	}
	
	//添加到主屏
	private void addToHome() {
		// Home entries are typed "web", the same type prepareShow passes to isExistApp, and take
		// their icon from the favicon url derived from the page url.
		AppEntity entity = new AppEntity();
		entity.setTitle(mTitle);
		entity.setLink(mUrl);
		entity.setIcon(StringUtil.getFaviconUrl(mUrl));
		entity.setType("web");
		mAppScreenDao.addApp(entity);
		String toastStr = new StringBuilder(mActivity.getString(R.string.str_already))
                                             .append(mActivity.getString(R.string.str_addto_home)).toString();
		ToastHelper.makeText(mActivity, toastStr, ToastHelper.LENGTH_SHORT).show();
		
		// Reloads the home page's app grid so the new entry appears at once.
		mActivity.mHomePageModule.mHomePageMain.mAppModule.reloadAppScreen();
	}
	
	//从主屏移除
	private void removeFromHome() {
		// Deletes by the id found in prepareShow.
		mAppScreenDao.deleteApp(mExistHomeId);
		String toastStr = new StringBuilder(mActivity.getString(R.string.str_already))
                                             .append(mActivity.getString(R.string.str_removefrom_home)).toString();
		ToastHelper.makeText(mActivity, toastStr, ToastHelper.LENGTH_SHORT).show();
		
		mActivity.mHomePageModule.mHomePageMain.mAppModule.reloadAppScreen();
	}

}
