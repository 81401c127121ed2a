/*
 * Creates or edits either a bookmark folder or a bookmark entry. The view index extra picks which
 * ViewFlipper form is shown. onCreate copies the parent ids, the entry id, the sort value, a
 * prefill title and URL and the createBookmark flag from the launching intent, and buildComponents
 * wires the listeners and prefills the form. The Save button or the keyboard's Done action goes to
 * saveFolder or saveBookmark; each validates the input, writes through BookmarkDao (an update when
 * an entry id is known, otherwise an add), starts a bookmark sync if favorite sync is on, sets the
 * result and closes. Choosing a folder is handed to FavoriteSelectFolderActivity, and its
 * pid/syncpid result replaces the current parent.
 */
package com.pelsarix.chinabrowserhd;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.StringUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.common.sync.SyncUtil;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.dao.BookmarkDao;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

public class FavoriteCreateActivity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {
	private final String TAG = FavoriteCreateActivity.class.getSimpleName();

	/**
	 * Intent extra key naming the ViewFlipper child to show. INDEX_CREATE_ITEM (0) is the bookmark
	 * form and INDEX_CREATE_FOLDER (1) the folder form, and both values are passed straight to
	 * setDisplayedChild.
	 */
	public static final String VIEW_INDEX = "view_index";
	public static final int INDEX_CREATE_ITEM = 0;
	public static final int INDEX_CREATE_FOLDER = 1;

	private int mViewIndex = 0;

	private ViewFlipper mViewFlipper;

	// folder view
	private EditText mEdtFolder;

	// bookmark
	private EditText mEdtTitle;
	private EditText mEdtLink;
	private RelativeLayout mSelectFolder;
	private TextView mSelectFolderTitle;

	private BookmarkDao mBookmarkDao;

	/**
	 * Id of the entry being edited, where 0 means a new entry is created. mPid and mSyncPid are
	 * the local and synced ids of the parent folder, and 0 in both means the root.
	 */
	private int mBid = 0;
	private int mPid = 0;
	private int mSyncPid = 0;
	/**
	 * Sort value written into every saved entity; it is 10000 when the intent carries no "sort"
	 * extra.
	 */
	private int mSort = 0 ;

	/**
	 * When true, a URL that already exists in the target folder is refused instead of being merged
	 * into the existing entry.
	 */
	private boolean mCreateBookmark = false;
	private String mTitle = "";
	private String mUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favandhis_create);
		mViewIndex = getIntent().getIntExtra(VIEW_INDEX, INDEX_CREATE_ITEM);
		mBookmarkDao = new BookmarkDao(this);
		mPid = getIntent().getIntExtra("pid", 0);
		mSyncPid = getIntent().getIntExtra("syncpid", 0);
		try {
			mBid = getIntent().getIntExtra("bid", 0);
		} catch (Exception e) {
		}
		try {
			mSort = getIntent().getIntExtra("sort", 10000);
		} catch (Exception e) {
		}
		try {
			mTitle = getIntent().getStringExtra("title");
		} catch (Exception e) {
			mTitle = "";
		}
		try {
			mUrl = getIntent().getStringExtra("url");
		} catch (Exception e) {
			mTitle = "";
		}

		try {
			mCreateBookmark = getIntent().getBooleanExtra("createBookmark", false);
		} catch (Exception e) {
		}
		buildComponents();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel reports RESULT_CANCELED and closes through the same delayed finish the save paths
		// use.
		case R.id.second_topbar_btnleft:
			setResult(RESULT_CANCELED);
			this.commonFinished();
			break;
		case R.id.second_topbar_btnright1:
			if (mViewIndex == INDEX_CREATE_FOLDER) {
				saveFolder();
			} else {
				saveBookmark();
			}
			break;
		case R.id.favhistory_fav_create_select_folder:
			// The current parent ids are passed along so the picker can mark the folder that is
			// selected now; the choice comes back in onActivityResult.
			Intent intent = new Intent(this, FavoriteSelectFolderActivity.class);
			intent.putExtra("pid", mPid);
			intent.putExtra("syncpid", mSyncPid);
			startActivityForResult(intent, REQUESTCODE_SELECTFOLDER);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.favhistory_fav_create_folder_edt:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				saveFolder();
			}
			break;
		case R.id.favhistory_fav_create_link_edt:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				saveBookmark();
			}
			break;
		default:
			break;
		}

		// Returning true consumes every editor action, including actions other than Done.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUESTCODE_SELECTFOLDER:
			if (resultCode == RESULT_OK) {
				// With RESULT_OK the picker always attaches both extras, so the label is refreshed
				// from the new pid.
				mPid = data.getIntExtra("pid", 0);
				mSyncPid = data.getIntExtra("syncpid", 0);
				showSelectFolderName(mPid);
			}
			break;
		default:
			break;
		}
	}

	private void buildComponents() {
		((ImageView) findViewById(R.id.second_topbar_btnleft))
				.setOnClickListener(this);

		((TextView) findViewById(R.id.second_topbar_titlecenter))
				.setText(getString(R.string.str_favhis_fav_editbookmark));
		Button btnSave = (Button) findViewById(R.id.second_topbar_btnright1);
		btnSave.setText(getString(R.string.str_favhis_fav_editbookmark_save));
		btnSave.setOnClickListener(this);
		btnSave.setVisibility(View.VISIBLE);

		mViewFlipper = (ViewFlipper) findViewById(R.id.favhistory_fav_create_viewflipper);
		mEdtFolder = (EditText) findViewById(R.id.favhistory_fav_create_folder_edt);
		mEdtTitle = (EditText) findViewById(R.id.favhistory_fav_create_title_edt);
		mEdtLink = (EditText) findViewById(R.id.favhistory_fav_create_link_edt);
		mEdtFolder.setOnEditorActionListener(this);
		mEdtLink.setOnEditorActionListener(this);
		mSelectFolder = (RelativeLayout) findViewById(R.id.favhistory_fav_create_select_folder);
		mSelectFolder.setOnClickListener(this);
		mSelectFolderTitle = (TextView) findViewById(R.id.favhistory_fav_create_select_folder_tv);
		mSelectFolderTitle.setText("");
		showSelectFolderName(mPid);

		mViewFlipper.setDisplayedChild(mViewIndex);
		// Prefill happens only when a non-blank title was passed, and it goes into whichever form
		// is displayed.
		if (mTitle.trim().length() > 0) {
			if (mViewIndex == INDEX_CREATE_ITEM) {
				mEdtTitle.setText(mTitle);
				mEdtLink.setText(mUrl);
			} else if (INDEX_CREATE_FOLDER == mViewIndex) {
				mEdtFolder.setText(mTitle);
			}
		}
	}

	private void saveFolder() {
		String title = mEdtFolder.getText().toString();
		// A whitespace-only name shows a toast and forces the keyboard onto the folder field.
		// Nothing is saved and the screen stays open.
		if (title.trim().length() <= 0) {
			ToastHelper
					.makeText(this, R.string.str_favhis_toast_input_folder_title, ToastHelper.LENGTH_SHORT)
					.show();
			mEdtFolder.requestFocus();
			CommonUtil.showKeyBoardForce(this, mEdtFolder);
		} else {
			BookmarkEntity bookmarkEntity = new BookmarkEntity();
			bookmarkEntity.setTitle(title);
			bookmarkEntity.setIsfolder(1);
			// Folders saved here are placed at the root (pid 0), whatever mPid is.
			bookmarkEntity.setPid(0);
			bookmarkEntity.setUpdatetime(DateUtil.getNowTimestamp());
			bookmarkEntity.setSort(mSort);
			if (mBid > 0) {
				bookmarkEntity.setBid(mBid);
				// When editing, the stored sync id is carried over so the record keeps its sync
				// identity. If the stored entity cannot be loaded, the NullPointerException is
				// swallowed and the sync id is left unset.
				try {
					bookmarkEntity.setSyncid(mBookmarkDao.getBookmarkEntity(mBid).getSyncid());
				} catch (NullPointerException e) {
				}
				mBookmarkDao.updateBookmark(bookmarkEntity);
			} else {
				mBookmarkDao.addBookmark(bookmarkEntity, false);
			}

			if (SyncUtil.isSyncFavorite(this, false)) {
				SyncUtil.syncBookmark(false, true, true);
			}

			setResult(RESULT_OK);
			commonFinished();
		}
	}

	private void saveBookmark() {
		String title = mEdtTitle.getText().toString();
		String url = mEdtLink.getText().toString();
		// Checks run in order: title first, then link. Each failure focuses the field at fault and
		// keeps the screen open.
		if (title.trim().length() <= 0) {
			ToastHelper.makeText(this,
					R.string.str_favhis_toast_input_bookmark_title, 2500)
					.show();
			mEdtTitle.requestFocus();
			CommonUtil.showKeyBoardForce(this, mEdtTitle);
		} else if (url.trim().length() <= 0) {
			ToastHelper.makeText(this,
					R.string.str_favhis_toast_input_bookmark_link, 2500)
					.show();
			mEdtLink.requestFocus();
			CommonUtil.showKeyBoardForce(this, mEdtLink);
		} else if (url.trim().length() <= 0) {
			mEdtLink.requestFocus();
			CommonUtil.showKeyBoard(this, mEdtLink);
			ToastHelper.makeText(this, R.string.str_appscreen_input_link, ToastHelper.LENGTH_SHORT)
					.show();
		} else {
			if (url.startsWith("http://")
					|| url.startsWith("https://")) {
			} else {
				url = "http://" + url;
			}

			if (!StringUtil.isUrl(url)) {
				mEdtLink.requestFocus();
				CommonUtil.showKeyBoard(this, mEdtLink);
				ToastHelper.makeText(this, R.string.str_appscreen_input_link,
						ToastHelper.LENGTH_SHORT).show();
			} else {
				CommonUtil.hideKeyBoard(this, mEdtTitle);

				// The duplicate lookup uses the synced parent id when it is positive, otherwise
				// the local pid. A result above 0 is the id of an entry that already has this URL.
				int bid = mBookmarkDao.isBookmarkExist(url, mSyncPid > 0 ? mSyncPid
						: mPid);
				if (bid > 0) {
					// In create mode the duplicate is rejected with a toast and the screen stays
					// open.
					if (mCreateBookmark) {
						ToastHelper.makeText(this,
								R.string.str_favhis_toast_bookmark_exist, ToastHelper.LENGTH_SHORT)
								.show();

						return;
					} else {
						// With no entry being edited, the existing duplicate is adopted, so the
						// save below updates it instead of adding a second copy.
						if (mBid <= 0) {
							mBid = bid;
						} else if (mBid != bid) {
							// the edited bookmark now duplicates another one: drop it and update the existing one
							BookmarkEntity bookmarkEntity = mBookmarkDao
									.getBookmarkEntity(mBid);
							mBookmarkDao.deleteBookmark(bookmarkEntity);
							mBid = bid;
						}
					}
				}
				BookmarkEntity bookmarkEntity = new BookmarkEntity();
				bookmarkEntity.setTitle(title);
				bookmarkEntity.setUrl(url);
				bookmarkEntity.setUrl_origin(url);
				bookmarkEntity.setIsfolder(0);
				bookmarkEntity.setPid(mPid);
				bookmarkEntity.setSyncpid(mSyncPid);
				bookmarkEntity.setUpdatetime(DateUtil.getNowTimestamp());
				bookmarkEntity.setSort(mSort);
				if (mBid > 0) {
					bookmarkEntity.setBid(mBid);
					// The edited entry keeps the sync id stored for it.
					bookmarkEntity.setSyncid(mBookmarkDao.getBookmarkEntity(mBid)
							.getSyncid());
					mBookmarkDao.updateBookmark(bookmarkEntity);
				} else {
					mBookmarkDao.addBookmark(bookmarkEntity, false);
				}

				// The parent pid goes back to the caller with the result.
				Intent data = new Intent();
				data.putExtra("pid", mPid);
				setResult(RESULT_OK, data);

				// Passes the saved URL to the main activity's top/bottom bar module through
				// setFavoriteStatus before the sync and the close.
				Controller.getInstance().getMainActivity().mTopBottomModule
						.setFavoriteStatus(url, false);

				if (SyncUtil.isSyncFavorite(this, false)) {
					SyncUtil.syncBookmark(false, true, true);
				}
				commonFinished();
			}
		}
	}

	/**
	 * A pid above 0 is loaded from the DAO and its title is shown. A pid of 0 or less shows the
	 * root folder string.
	 */
	private void showSelectFolderName(int pid) {
		if (pid > 0) {
			BookmarkEntity bookmarkEntity = mBookmarkDao.getBookmarkEntity(pid);
			mSelectFolderTitle.setText(bookmarkEntity.getTitle());
		} else {
			mSelectFolderTitle
					.setText(getString(R.string.str_favhis_selectfolder_root));
		}
	}

	/**
	 * Every exit from this screen runs through here: the keyboard is hidden first, then finish
	 * runs 200 ms later in a runnable posted on the folder field.
	 */
	private void commonFinished() {
		CommonUtil.hideKeyBoard(this, mEdtFolder);
		mEdtFolder.postDelayed(new Runnable() {
			@Override
			public void run() {
				FavoriteCreateActivity.this.finish();
			}
		}, 200);
	}
}
