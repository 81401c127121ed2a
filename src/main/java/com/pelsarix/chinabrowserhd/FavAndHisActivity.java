/*
 * Hosts the favorites and history pages in a ViewFlipper, and each page is driven by its own
 * module built on the shared root view. A single bottom-menu CommonDialog holds button groups for
 * history items, favorites, folders and clearing history. All of its buttons route to this
 * activity's onClick, which acts on the entity the relevant module reports through getEntityOpt. A
 * header shows the login and sync state from the shared preferences and SyncController. The
 * activity registers itself with Controller while it exists. Opening a URL either returns it to
 * the caller or loads it in a background tab of the main activity.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.common.Constant;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.common.sync.SyncController;
import com.pelsarix.chinabrowserhd.common.sync.SyncUtil;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.dao.AppScreenDao;
import com.pelsarix.chinabrowserhd.entity.AppEntity;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhd.module.FavAndHis2Favorite;
import com.pelsarix.chinabrowserhd.module.FavAndHis2History;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("InflateParams")
public class FavAndHisActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Child positions in mCommonContain. showCommonDialog shows the chosen one together with the
	 * container's last child.
	 */
	public static final int DIALOGINDEX_HISEDT = 0;
	public static final int DIALOGINDEX_FAVEDT = 1;
	public static final int DIALOGINDEX_FOLDEREDT = 2;
	public static final int DIALOGINDEX_HISCLEAR = 3;
	
	/**
	 * Child positions of mViewFlipper: page 0 is favorites and page 1 is history.
	 */
	private static final int INDEX_FAVORITE = 0;
	private static final int INDEX_HISTORY = 1;
	
	private View mView;
	
	private ViewFlipper mViewFlipper;
	
	public CommonDialog mCommonDialog;
	
	private RadioButton mRbtnFav;
	private RadioButton mRbtnHis;
	public Button mBtnOpt;
	
	/**
	 * Assigned inside CommonDialog.init, which runs when buildComponents constructs the dialog.
	 * showCommonDialog therefore depends on buildComponents having run.
	 */
	private LinearLayout mCommonContain;
	
	private ImageView mSyncAvatar;
	private TextView mSyncUsername;
	private TextView mSyncStatus;
	private ProgressBar mSyncStatusProgressBar;
	private Button mSyncStart;
	
	private SharedPreferences mSpf;

	private FavAndHis2History mHistoryModule;
	private FavAndHis2Favorite mFavoriteModule;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mView = getLayoutInflater().inflate(R.layout.favandhis_layout, null);
		setContentView(mView);
		
		// The registration is cleared in onDestroy, so Controller holds this activity only while
		// it is alive.
		Controller.getInstance().setFavAndHisActivity(this);
		
		mSpf = ((AppContext)getApplicationContext()).getSharedPreferences();

		buildComponents();
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		
		super.onResume();
		StatService.onResume(this);
		
		// Runs on every resume, so returning from the login or account screens refreshes the
		// avatar, name and sync state.
		onSetLoginStatus();
		
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		Controller.getInstance().setFavAndHisActivity(null);
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// For request 0 with RESULT_OK: when the section list is showing, only the sections
		// reload. When items are showing, the items reload, and the sections reload too if the
		// result's "pid" is 0 or absent (getIntExtra defaults to 0). For example, pid 5 reloads
		// only the items, while pid 0 reloads both.
		case 0:
			
			if (resultCode == RESULT_OK) {
				if (mFavoriteModule.mFavListViewFlipper.getDisplayedChild() == FavAndHis2Favorite.INDEX_SECTION) {
					mFavoriteModule.reloadListSection();
				} else {
					mFavoriteModule.reloadListItem();
					if (data.getIntExtra("pid", 0) <= 0) {
						mFavoriteModule.reloadListSection();
					}
				}
			} 
			break;
			
		case 1:

			if (resultCode == RESULT_OK) {
				mFavoriteModule.reloadListSection();
			}

			break;
			
			
		default:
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
			// Back first leaves favorite edit mode and consumes the key. Only when not editing
			// does it fall through to the default behaviour.
			if (mViewFlipper.getDisplayedChild() == INDEX_FAVORITE && mFavoriteModule.isEdit()) {
				mFavoriteModule.setEditStatus(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.third_topbar_left_iv:
			// The left icon backs out one level at a time: first it leaves edit mode, then it
			// returns from a folder's items to the section list with pid and syncPid reset to 0,
			// and only then does it finish with RESULT_CANCELED.
			if (mViewFlipper.getDisplayedChild() == INDEX_FAVORITE && mFavoriteModule.isEdit()) {
				mFavoriteModule.setEditStatus(false);
			} else {
				if (mFavoriteModule.mFavListViewFlipper.getDisplayedChild() == FavAndHis2Favorite.INDEX_ITEM) {
					mFavoriteModule.mFavListViewFlipper.setDisplayedChild(FavAndHis2Favorite.INDEX_SECTION);
					mFavoriteModule.setPid(0);
					mFavoriteModule.setSyncPid(0);
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
			break;

		case R.id.third_topbar_right_btn:
			// The right button's meaning depends on the page: on history it asks to clear all
			// history, and on favorites it toggles edit mode. Its label is switched in the two
			// radio-button cases.
			if (mViewFlipper.getDisplayedChild() == INDEX_HISTORY) {
				showCommonDialog(DIALOGINDEX_HISCLEAR);
			} else {
				if (mFavoriteModule.isEdit()) {
					mFavoriteModule.setEditStatus(false);
				} else {
					if (!(mFavoriteModule.isEdit())) {
						mFavoriteModule.setEditStatus(true);
					}
				}
			}
			break;
			
		case R.id.third_topbar_left_rbtn:
			mRbtnFav.setChecked(true);
			mViewFlipper.setDisplayedChild(INDEX_FAVORITE);
			mBtnOpt.setText(getString(R.string.str_favhis_edit));
			break;
		case R.id.third_topbar_right_rbtn:
			// Leaving favorites turns off edit mode, so the favorites page is not still editing
			// when the user switches back.
			mFavoriteModule.setEditStatus(false);
			mRbtnHis.setChecked(true);
			mViewFlipper.setDisplayedChild(INDEX_HISTORY);
			mBtnOpt.setText(getString(R.string.str_favhis_clear));
			break;

		// Each menu button dismisses the dialog first and then acts on the entity the module
		// stored when the menu was opened.
		case R.id.dialog_favhis_backopenhis_btn: //历史记录的后台打开
			mCommonDialog.dismiss();
			openUrl(mHistoryModule.getEntityOpt().getUrl(), true);
			break;
		case R.id.dialog_favhis_deletehis_btn: //删除此历史记录
			mCommonDialog.dismiss();
			onDeleteHistory(mHistoryModule.getEntityOpt(), false);
			break;
		case R.id.dialog_favhis_his2fav_btn: //历史记录添加至收藏夹
			mCommonDialog.dismiss();
			mHistoryModule.add2Favorite(mHistoryModule.getEntityOpt());
			break;
		case R.id.dialog_favhis_addtopfirsthis_btn: //历史记录添加至首页
			mCommonDialog.dismiss();
			add2AppScreen(mHistoryModule.getEntityOpt());
			break;
		case R.id.dialog_favhis_backopenfav_btn: //收藏的后台打开
			mCommonDialog.dismiss();
			openUrl(mFavoriteModule.getEntityOpt().getUrl(), true);
			break;
		case R.id.dialog_favhis_deletefav_btn: //删除此收藏
			mCommonDialog.dismiss();
			mFavoriteModule.deleteItem(mFavoriteModule.getEntityOpt());
			
			break;
		case R.id.dialog_favhis_edtfav_btn: //编辑此收藏
			mCommonDialog.dismiss();
			mFavoriteModule.editItem(mFavoriteModule.getEntityOpt(), false);
			break;
		case R.id.dialog_favhis_addtofirstfav_btn: //收藏添加至首页
			mCommonDialog.dismiss();
			add2AppScreen(mFavoriteModule.getEntityOpt());
			break;
		case R.id.dialog_favhis_deletefolder_btn: //删除此收藏夹
			mCommonDialog.dismiss();
			mFavoriteModule.deleteFolder(mFavoriteModule.getEntityOpt());
			break;
		case R.id.dialog_favhis_edtfolder_btn: //编辑此收藏夹
			mCommonDialog.dismiss();
			mFavoriteModule.editItem(mFavoriteModule.getEntityOpt(), true);
			break;
		case R.id.dialog_favhis_clearhistory_btn: //清空所有历史记录
			mCommonDialog.dismiss();
			// A null entity with doClear set to true asks the history module to remove every entry
			// instead of a single one.
			onDeleteHistory(null, true);
			break;
		case R.id.dialog_favhis_cancel_btn: //取消
			mCommonDialog.dismiss();
			break;
		
		case R.id.favhist_sync_avatar_iv:
			onTurnSyncManager();
			break;
		case R.id.favhist_sync_btn:
			onStartSyncByClick();
			break;
		}
	}

	private void buildComponents() {
		
		((ImageView)findViewById(R.id.third_topbar_left_iv)).setOnClickListener(this);
		mBtnOpt = ((Button)findViewById(R.id.third_topbar_right_btn));
		mBtnOpt.setOnClickListener(this);
		
		mViewFlipper = (ViewFlipper) findViewById(R.id.favandhis_layout_viewflipper);
		
		mRbtnFav = (RadioButton) findViewById(R.id.third_topbar_left_rbtn);
		mRbtnHis = (RadioButton) findViewById(R.id.third_topbar_right_rbtn);
		mRbtnFav.setOnClickListener(this);
		mRbtnHis.setOnClickListener(this);

		mHistoryModule = new FavAndHis2History(this, mView);
		mFavoriteModule = new FavAndHis2Favorite(this, mView);
		
		mCommonDialog = new CommonDialog(this, R.style.StyleCommonDialogTheme);
		
		mSyncAvatar = ((ImageView)findViewById(R.id.favhist_sync_avatar_iv));
		mSyncUsername = ((TextView)findViewById(R.id.favhist_sync_username_tv));
		mSyncStatus = ((TextView)findViewById(R.id.favhist_sync_status_tv));
		mSyncStatusProgressBar = ((ProgressBar)findViewById(R.id.favhist_sync_status_progressbar));
		mSyncStart = ((Button)findViewById(R.id.favhist_sync_btn));
		
		mSyncStart.setOnClickListener(this);
		mSyncAvatar.setOnClickListener(this);
	}

	/**
	 * Deletes one history entry (or all of them) and syncs history when enabled.
	 */
	private void onDeleteHistory(BookmarkEntity entity, boolean doClear) {
		
		// The list is updated locally first. A history sync follows only when
		// SyncUtil.isSyncHistory returns true.
		mHistoryModule.deleteAndReload(entity, doClear);
		
		if (SyncUtil.isSyncHistory(this, false)) {
			SyncUtil.syncHistory(true, false, false);
		}
	}
	
	private void onSetLoginStatus() {
		
		ImageLoader.getInstance().displayImage(mSpf.getString("user_avatar", ""), mSyncAvatar, ((AppContext) getApplicationContext()).mImgOptionsAvatar);
		mSyncUsername.setText(mSpf.getString("user_nickname", ""));
		
		// A user_id of 0 or less means nobody is logged in, so the avatar, name and status are
		// hidden while the sync button stays visible.
		int uid = mSpf.getInt("user_id", 0);
		mSyncAvatar.setVisibility(uid <= 0 ? View.INVISIBLE : View.VISIBLE);
		mSyncUsername.setVisibility(uid <= 0 ? View.INVISIBLE : View.VISIBLE);
		mSyncStatus.setVisibility(uid <= 0 ? View.INVISIBLE : View.VISIBLE);
		
		// The header shows the running state unless SyncController reports that every sync has
		// completed.
		if (SyncController.getInstance().isAllCompleteSync()) onSetSyncStatus(false);
		else onSetSyncStatus(true);
	}
	
	private void onStartSyncByClick() {
		
		int uid = mSpf.getInt("user_id", 0);
		
		// A tap while logged out opens the login screen instead of syncing.
		if (uid <= 0) {
			
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
		} else {
			
			// While a sync is still running the tap does nothing. The button is also disabled by
			// onSetSyncStatus(true).
			if (SyncController.getInstance().isAllCompleteSync()) {
				
				// If the current page's content type is switched off in the sync settings (the
				// stored value is 0), the user is told so and sent to the account screen instead
				// of syncing.
				if (mViewFlipper.getDisplayedChild() == INDEX_HISTORY && mSpf.getInt("sync_content_history", 0) == 0) {
					ToastHelper.makeText(this, R.string.sync_you_have_not_set_history, ToastHelper.LENGTH_SHORT).show();
					onTurnSyncManager();
				} else if (mViewFlipper.getDisplayedChild() == INDEX_FAVORITE && mSpf.getInt("sync_content_favorite", 0) == 0) {
					ToastHelper.makeText(this, R.string.sync_you_have_not_set_favorite, ToastHelper.LENGTH_SHORT).show();
					onTurnSyncManager();
				} else {
					
					// Only the content of the page on display is synced: history on the history
					// page, bookmarks otherwise.
					if (mViewFlipper.getDisplayedChild() == INDEX_HISTORY) SyncUtil.syncHistory(true, true, true);
					else SyncUtil.syncBookmark(true, true, true);
				}
			}
		}
	}
	
	/**
	 * 
	 * @param status true while a sync is running
	 */
	public void onSetSyncStatus(boolean status) {
		
		if (status) {
			mSyncStatus.setText(getString(R.string.str_sync_ing));
			mSyncStatus.setTextColor(getResources().getColor(R.color.color_text_blue));
			mSyncStart.setEnabled(false);
			mSyncStart.setVisibility(View.INVISIBLE);
			
			mSyncStatusProgressBar.setVisibility(View.VISIBLE);
		} else {
			
			// A stored value of 0 means no sync has finished yet and shows the not-synced text.
			// Any other value is the millisecond time saved by onCompleteSyncAll, shown as a
			// friendly time.
			long synctime = mSpf.getLong("sync_lately_time", 0);
			mSyncStatus.setText(String.format(getString(R.string.str_sync_lately), synctime == 0 ? getString(R.string.sync_you_have_not_sync) : DateUtil.getFriendlyTime(this, synctime)));
			mSyncStatus.setTextColor(getResources().getColor(R.color.color_graymore));
			mSyncStart.setEnabled(true);
			mSyncStart.setVisibility(View.VISIBLE);
			
			mSyncStatusProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	public void onCompleteSyncAll() {
		
		// Both lists reload because a completed sync may have changed either of them.
		mHistoryModule.reloadList();
		mFavoriteModule.reloadList();
		
		long synctime = System.currentTimeMillis();
		
		mSpf.edit().putLong("sync_lately_time", synctime).commit();
		
		onSetSyncStatus(false);
	}
	
	private void onTurnSyncManager() {
		
		int uid = mSpf.getInt("user_id", 0);
		
		Intent intent = null;
		// Logged-out users go to the login screen and logged-in users go to the account
		// controller, both started for a result.
		if (uid <= 0) {
			intent = new Intent(this, UserLoginActivity.class);
		} else {
			intent = new Intent(this, UserControllerActivity.class);
		}
		startActivityForResult(intent, REQUESTCODE_ACCOUNT);
	}
	
	/**
	 * Shows the bottom menu with only the given section and the last row visible.
	 * @param index
	 */
	public void showCommonDialog(int index) {
		
		// Every group is hidden and then only the requested one is shown, plus the last child. For
		// example, index 3 (DIALOGINDEX_HISCLEAR) shows child 3 and the final child.
		int len = mCommonContain.getChildCount();
		for (int i = 0; i < len; i++) {
			mCommonContain.getChildAt(i).setVisibility(View.GONE);
		}
		mCommonContain.getChildAt(index).setVisibility(View.VISIBLE);
		mCommonContain.getChildAt(mCommonContain.getChildCount() - 1).setVisibility(View.VISIBLE);
		mCommonDialog.show();
	}
	
	/**
	 * 
	 * @param url
	 * @param isBackground
	 */
	public void openUrl(String url, boolean isBackground) {
		
		// In the foreground case the URL goes back to the caller as the "url" extra with "back"
		// set to false, and this screen closes. In the background case it stays open and the main
		// activity's web view opens the page.
		if (!isBackground) {
			Intent data = new Intent();
			data.putExtra("url", url);
			data.putExtra("back", isBackground);
			setResult(RESULT_OK, data);
			finish();
		} else {
			// The tab count is the number of children in the main activity's web view flipper. No
			// new tab is opened once that count reaches Constant.LIMIT_TABS.
			int len = Controller.getInstance().getMainActivity().mHomePageModule.mHomePageWebView.getViewFlipperWebView().getChildCount();
			if (len >= Constant.LIMIT_TABS) {
				ToastHelper.makeText(Controller.getInstance().getMainActivity(), R.string.str_tabmanager_limit_create, ToastHelper.LENGTH_SHORT).show();
			} else {
				Controller.getInstance().getMainActivity().mHomePageModule.mHomePageWebView.openUrlOnBack(url);
			}
		}
	}
	
	/**
	 * 
	 * @param entity
	 */
	public void add2AppScreen(BookmarkEntity entity) {
		
		AppScreenDao dao = new AppScreenDao(this);
		
		AppEntity appEntity = new AppEntity();
		appEntity.setTitle(entity.getTitle());
		appEntity.setLink(entity.getUrl());
		appEntity.setType("web");
		appEntity.setIcon(entity.getFavicon());
		
		// An existing entry is looked up by type "web" and URL. A positive id means it is already
		// on the app screen, so nothing is added.
		int appid = dao.isExistApp("web", entity.getUrl(), "");
		if (appid > 0) { //已经存在于列表中
			ToastHelper.makeText(this, R.string.str_favhis_dialog_addtofirst_failure, ToastHelper.LENGTH_SHORT).show();
		} else {
			dao.addApp(appEntity);
			ToastHelper.makeText(this, R.string.str_favhis_dialog_addtofirst_success, ToastHelper.LENGTH_SHORT).show();
			// Only after a successful add is the main activity's app screen reloaded.
			Controller.getInstance().getMainActivity().mHomePageModule.mHomePageMain.mAppModule.reloadAppScreen();
		}
		// The DAO is closed on both the duplicate and the added path.
		dao.close();
	}

	/**
	 * 自定义的
	 * 
	 */
	private class CommonDialog extends Dialog {

		private View mCommonView;
		
		public CommonDialog(Context context, int theme) {

			super(context, theme);
			init();
		}

		/**
		 * Inflates the menu, points the outer activity's mCommonContain at its container and wires
		 * every button to the activity's onClick.
		 */
		private void init() {
			
			mCommonView = getLayoutInflater().inflate(R.layout.dialog_favhis_common, null);
			
			mCommonContain = ((LinearLayout)mCommonView.findViewById(R.id.dialog_favhis_view_contain));
			
			((Button)mCommonView.findViewById(R.id.dialog_favhis_backopenhis_btn)).setOnClickListener(FavAndHisActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_favhis_deletehis_btn)).setOnClickListener(FavAndHisActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_favhis_his2fav_btn)).setOnClickListener(FavAndHisActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_favhis_addtopfirsthis_btn)).setOnClickListener(FavAndHisActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_favhis_backopenfav_btn)).setOnClickListener(FavAndHisActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_favhis_deletefav_btn)).setOnClickListener(FavAndHisActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_favhis_edtfav_btn)).setOnClickListener(FavAndHisActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_favhis_addtofirstfav_btn)).setOnClickListener(FavAndHisActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_favhis_deletefolder_btn)).setOnClickListener(FavAndHisActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_favhis_edtfolder_btn)).setOnClickListener(FavAndHisActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_favhis_clearhistory_btn)).setOnClickListener(FavAndHisActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_favhis_cancel_btn)).setOnClickListener(FavAndHisActivity.this);
			
			// The menu width is the smaller screen side, so it does not stretch across a landscape
			// screen. For example, a 1280×800 screen gives a width of 800.
			int menuWidth = mWidth;
			if (mWidth > mHeight) menuWidth = mHeight;
			setContentView(mCommonView, new LinearLayout.LayoutParams(menuWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			Window window = getWindow();
			window.setWindowAnimations(R.style.StyleBottomMenu);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// x and y are set on the window attributes, y to the full height, and applied through
			// onWindowAttributesChanged together with the bottom-menu animation.
			wl.y = mHeight;

			mCommonView.setFocusableInTouchMode(true);
			onWindowAttributesChanged(wl);
			// Tapping outside the menu cancels it, just like the cancel button.
			setCanceledOnTouchOutside(true);
		}
	}
	
}
