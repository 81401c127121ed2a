/*
 * Dialog that offers the same two page toggles, bookmark or unbookmark and add to or remove from
 * the home-screen grid, as a bottom menu sized to the smaller screen dimension. The themed
 * constructor inflates the layout, sets its width, animation and window position, and creates the
 * DAOs. prepareShow stores the title and url, asks both DAOs for the current state, updates the
 * labels, icons and text-color selectors, then shows the dialog. onClick performs the add or
 * remove chosen by that cached state and dismisses. After each action the address bar's favorite
 * button, the bookmark sync or the home-screen grid is refreshed.
 */
package com.pelsarix.chinabrowserhd.module;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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
public class FavoriteOperationModule2 extends Dialog implements View.OnClickListener {
	
	private final static String TAG = "FavoriteOperationModule2";
	
	private View mView;
	
	private MainActivity mActivity;
	private BookmarkDao mBookmarkDao;
	private AppScreenDao mAppScreenDao;
	
	//控件
	private RelativeLayout mFavorClick, mHomeClick;
	
	//重要参数
	private boolean mExistFavor = false;//判断是否为书签收藏
	/**
	 * Above 0 this is the existing home-screen entry's id, used for deletion; 0 or below means the
	 * next tap adds the page.
	 */
	private int mExistHomeId = 0;//判断是否为主屏应用
	private String mTitle = "", mUrl = "";//当前操作的标题和链接
	
	/**
	 * This constructor sets up nothing beyond the base Dialog, so prepareShow and onClick need the
	 * themed constructor instead.
	 */
	public FavoriteOperationModule2(Context context) {
		super(context);
	}
	
	/**
	 * The context is cast to MainActivity, so only that activity can be passed here.
	 */
	public FavoriteOperationModule2(Context context, int theme) {
		super(context,theme);
		
		mActivity = (MainActivity)context;
		// Inflated with no parent; the size comes from the layout params given to setContentView
		// below.
		mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_favorite_operation2, null);
		
		/**
		 * 将布局设置到dialog中，宽度取屏幕宽高中较小的值
		 */
		int menuWidth = mActivity.mWidth;
		// For example, a 1280 by 800 screen yields a menu width of 800, so the menu keeps the same
		// width in either orientation.
		if (mActivity.mWidth > mActivity.mHeight) {
			menuWidth = mActivity.mHeight;
		}
		
		setContentView(mView, new ViewGroup.LayoutParams(menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		Window window = getWindow();
		// Uses the StyleBottomMenu animation for showing and hiding.
		window.setWindowAnimations(R.style.StyleBottomMenu); //添加动画
		
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;// 新位置X坐标
		// X is 0 and y is the screen height, so the window is offset downward toward the bottom
		// edge.
		wl.y = mActivity.mHeight;// 新位置Y坐标
		
		// 当Window的Attributes改变时系统会调用此函数,可以直接调用以应用上面对窗口参数的更改,也可以用setAttributes
		mView.setFocusableInTouchMode(true);
		// Applies the changed attributes directly instead of going through setAttributes.
		onWindowAttributesChanged(wl);
        
		// A tap outside the dialog cancels it.
		setCanceledOnTouchOutside(true);// 点击窗口外关闭
		
		mBookmarkDao = new BookmarkDao(mActivity);
	    mAppScreenDao = new AppScreenDao(mActivity);
		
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
		// The branch taken depends on the state cached by the last prepareShow.
		switch (v.getId()) {
		case R.id.dialog_favoroperation_add:
			if (!mExistFavor) {
				addToFavorite();
			} else {
				removeFromFavorite();
			}
			break;
		case R.id.dialog_favoroperation_addtohome:
			if (mExistHomeId <= 0) {
				addToHome();
			} else {
				removeFromHome();
			}
			break;
		}
		
		// Closes after either action; reopening needs prepareShow to refresh the state.
		dismiss();
	}
	
	//显示之前准备
	public void prepareShow(String title, String url) {
		mTitle = title;
		mUrl = url;
		// Any result above 0 from isBookmarkExist with -1 as the second argument counts as already
		// bookmarked.
		mExistFavor = mBookmarkDao.isBookmarkExist(url, -1) > 0;
		// Looks up a "web" entry for this url; the returned id decides between add and remove.
		mExistHomeId = mAppScreenDao.isExistApp("web", url, "");
		
		((TextView)mView.findViewById(R.id.dialog_favoroperation_add_title)).setText(
				                                       mActivity.getString(
				                                       mExistFavor ? R.string.str_removefrom_favorite : R.string.str_addto_favorite));
		((TextView)mView.findViewById(R.id.dialog_favoroperation_addtohome_title)).setText(
				                                       mActivity.getString(
				                                       mExistHomeId > 0 ? R.string.str_removefrom_home : R.string.str_addto_home));
		
		((ImageView)mView.findViewById(R.id.dialog_favoroperation_add_icon)).setImageResource(
				                                       mExistFavor ? 
				                                    		   R.drawable.dialog_removefrom_favorite_selector :
				                                    		   R.drawable.dialog_addto_favorite_selector);
		((ImageView)mView.findViewById(R.id.dialog_favoroperation_addtohome_icon)).setImageResource(
				                                       mExistHomeId > 0 ? 
				                                    		   R.drawable.dialog_removefrom_home_selector :
				                                    		   R.drawable.dialog_addto_home_selector);
		
		((TextView)mView.findViewById(R.id.dialog_favoroperation_add_title))
		                                       .setTextColor(mActivity.getResources().getColorStateList(
		                                                            mExistFavor ? 
		                                                            		R.color.common_btntext_blue2gray_selector :
		                                                            		R.color.common_btntext_gray2blue_selector));
		((TextView)mView.findViewById(R.id.dialog_favoroperation_addtohome_title))
		                                       .setTextColor(mActivity.getResources().getColorStateList(
		                                                            mExistHomeId <= 0 ? 
		                                        		                R.color.common_btntext_gray2blue_selector :
		                                        		                R.color.common_btntext_blue2gray_selector));
		
		// Shows the dialog only after every label, icon and color matches the current state.
		show();
	}
	
	//添加到收藏夹
	private void addToFavorite() {
		// Creates a bookmark, not a folder, at parent id 0, with url_origin equal to url and the
		// current timestamp.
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
			// Starts a sync with all three flags true after adding, and only when favorite syncing
			// is enabled.
			SyncUtil.syncBookmark(true, true, true);
		}
	}
	
	//添加到主屏
	private void addToHome() {
		// Saves the page as a "web" app whose icon is the favicon url derived from the page url.
		AppEntity entity = new AppEntity();
		entity.setTitle(mTitle);
		entity.setLink(mUrl);
		entity.setIcon(StringUtil.getFaviconUrl(mUrl));
		entity.setType("web");
		mAppScreenDao.addApp(entity);
		String toastStr = new StringBuilder(mActivity.getString(R.string.str_already))
                                             .append(mActivity.getString(R.string.str_addto_home)).toString();
		ToastHelper.makeText(mActivity, toastStr, ToastHelper.LENGTH_SHORT).show();
		
		// Reloads the home page's app grid so the change appears at once.
		mActivity.mHomePageModule.mHomePageMain.mAppModule.reloadAppScreen();
	}
	
	//删除收藏地址
	private void removeFromFavorite() {
		// Removes bookmarks by url rather than by id.
		mBookmarkDao.deleteBookmark(mUrl);
		String toastStr = new StringBuilder(mActivity.getString(R.string.str_already))
		                                     .append(mActivity.getString(R.string.str_removefrom_favorite)).toString();
		ToastHelper.makeText(mActivity, toastStr, ToastHelper.LENGTH_SHORT).show();
		
		//更新地址栏收藏按钮的状态
		mActivity.mTopBottomModule.setFavoriteStatus(mUrl, false);
				
		//同步收藏夹数据
		if (SyncUtil.isSyncFavorite(mActivity, false)) {
			// A removal starts a sync with only the first flag true.
			SyncUtil.syncBookmark(true, false, false);
		}
	}
	
	//从主屏移除
	private void removeFromHome() {
		// Deletes the home-screen entry whose id prepareShow found, then reloads the grid.
		mAppScreenDao.deleteApp(mExistHomeId);
		String toastStr = new StringBuilder(mActivity.getString(R.string.str_already))
                                             .append(mActivity.getString(R.string.str_removefrom_home)).toString();
		ToastHelper.makeText(mActivity, toastStr, ToastHelper.LENGTH_SHORT).show();
		
		mActivity.mHomePageModule.mHomePageMain.mAppModule.reloadAppScreen();
	}

}
