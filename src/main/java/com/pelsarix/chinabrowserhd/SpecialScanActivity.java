/*
 * Shows and manages the scheduled programs of one special mode, picked by the "mid" and
 * "mid_server" extras, which SpecialDao loads into mEntities and ScanAdapter renders as rows. When
 * sys_recommend is 0 the top-right button toggles an edit state that swaps each row's on/off
 * switch for a delete icon. Leaving edit state, flipping a switch, or an OK result from the
 * add/edit screen starts a special-mode sync when SyncUtil reports it is enabled. When
 * sys_recommend is 1 the add row is hidden, row taps do nothing, and the button turns every
 * program on. A sync bar shows the logged-in user and sync progress, and the activity is
 * registered with the Controller singleton only between onCreate and onDestroy.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.common.sync.SyncController;
import com.pelsarix.chinabrowserhd.common.sync.SyncUtil;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.dao.SpecialDao;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows and the dialog body are inflated with a null parent, which this annotation silences.
 */
@SuppressLint("InflateParams")
public class SpecialScanActivity extends BaseActivity implements View.OnClickListener {

	// UI
	private Button mOptBtn;
	/**
	 * Row that opens the add-program screen; hidden for official modes.
	 */
	private LinearLayout mSelectProgram;
	private ListView mListView;
	/**
	 * Bottom dialog whose delete, edit and cancel buttons all report to this activity's onClick;
	 * the delete and edit cases read the chosen row index from mListView's tag.
	 */
	private CommonDialog mDialogCommon;

	// Sync Manager UI
	private ImageView mSyncAvatar;
	/**
	 * Views of the sync bar, refreshed by onSetLoginStatus and onSetSyncStatus.
	 */
	private TextView mSyncUsername,mSyncStatus;
	private Button mSyncStart;
	private ProgressBar mSyncStatusProgressBar;

	// Opertation
	private SharedPreferences mSpf;
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	private SpecialDao mSpecialDao;

	// Data
	private String mModeName = "";
	/** 0:normal,1=official */
	private int mSys_recommend;
	/**
	 * Local and server ids of the mode; both go to every DAO lookup and are forwarded to the
	 * add/edit screen.
	 */
	private int mMid;
	private int mMid_Server;
	private ScanAdapter mAdapter;
	/**
	 * Same list instance for the whole lifetime: reloadList clears and refills it in place, so the
	 * adapter always reads current data.
	 */
	private List<SpecialEntity> mEntities = new ArrayList<>();

	// Tag
	/** edit status switcher */
	private boolean mEdit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_scanprograms);
		// Lets the Controller reach this screen; cleared again in onDestroy.
		Controller.getInstance().setSpecialScanActivity(this);

		mSpf = ((AppContext) getApplicationContext()).getSharedPreferences();
		mSpecialDao = new SpecialDao(this);

		// Absent extras default to 0, so an intent without sys_recommend is treated as an editable
		// mode and one without mid looks up mode 0.
		mSys_recommend = getIntent().getIntExtra("sys_recommend", 0);
		mModeName = getIntent().getStringExtra("name");
		mMid = getIntent().getIntExtra("mid", 0);
		try {
			mMid_Server = getIntent().getIntExtra("mid_server", 0);
		} catch (NullPointerException e) {
		}

		// Must run before reloadList, because reloadList calls notifyDataSetChanged on mAdapter,
		// which is created here.
		buildComponents();
		reloadList();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.second_topbar_btnleft:// back
			finish();
			break;

		case R.id.second_topbar_btnright1:// switch edit status
			// For official modes this button is labelled reset, and -1 tells responseSwitch to
			// open every program.
			if (mSys_recommend == 1)
				responseSwitch(-1);
			else {
				// After the toggle mEdit is false only when edit mode was just left, so deletions
				// made while editing are synced once on finish.
				changeEditStatus(!mEdit);
				if (!mEdit && SyncUtil.isSyncSpecial(this, false)){
					SyncUtil.syncSpecialMode(true, true, true);
				}
			}
			break;

		case R.id.special_scanprograms_addprogram:// add a special program
			// Leaves edit mode so the list shows switches again on return.
			changeEditStatus(false);
			intent = new Intent(SpecialScanActivity.this,
					SpecialAddEditActivity.class);
			intent.putExtra("action", SpecialAddEditActivity.ACTION_ADD_PROGRAM);
			intent.putExtra("mid", mMid);
			intent.putExtra("mid_server", mMid_Server);
			intent.putExtra("name", mModeName);
			startActivityForResult(intent, REQUESTCODE_ADD_PROGRAM);
			break;
			
		case R.id.dialog_common_btn1:// delete
			mDialogCommon.dismiss();
			int position0 = Integer.parseInt(mListView.getTag().toString());
			// Deletes by local pkid, then rebuilds the list from the database rather than removing
			// the row in memory.
			mSpecialDao.deleteModeProgramById(mEntities.get(position0)
					.getPkid());
			reloadList();
			break;
			
		case R.id.dialog_common_btn2:// edit
			mDialogCommon.dismiss();
			int position1 = Integer.parseInt(mListView.getTag().toString());
			intent = new Intent(SpecialScanActivity.this,
					SpecialAddEditActivity.class);
			intent.putExtra("action", SpecialAddEditActivity.ACTION_EDT_PROGRAM);
			// Passes the program's stored fields so the editor opens prefilled; the mode name is
			// only for display there.
			intent.putExtra("pkid", mEntities.get(position1).getPkid());
			intent.putExtra("pkid_server", mEntities.get(position1)
					.getPkid_server());
			intent.putExtra("mid", mMid);
			intent.putExtra("mid_server", mMid_Server);
			intent.putExtra("pid", mEntities.get(position1).getPid());
			intent.putExtra("time", mEntities.get(position1).getTime());
			intent.putExtra("repeat", mEntities.get(position1).getRepeat());
			intent.putExtra("name", mModeName);
			startActivityForResult(intent, REQUESTCODE_EDT_PROGRAM);
			break;
			
		case R.id.dialog_common_cancel_btn:
			mDialogCommon.dismiss();
			break;
			
		case R.id.special_scanprograms_sync_avatar_iv:
			onTurnSyncManager();
			break;
			
		case R.id.special_scanprograms_sync_btn:
			onStartSyncByClick();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case REQUESTCODE_ADD_PROGRAM:// add
		case REQUESTCODE_EDT_PROGRAM:// edit
			// Only an OK result reloads and syncs; a cancelled add or edit leaves the list as it
			// was.
			if (resultCode == RESULT_OK) {
				reloadList();
				if(SyncUtil.isSyncSpecial(this, false))
					SyncUtil.syncSpecialMode(true, true, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * monitor back key down,for dismiss edit status
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while editing only leaves edit mode and consumes the key; otherwise the default
		// handling closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mEdit) {
			changeEditStatus(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Re-read on each resume because the user may have logged in or out on the login or
		// account screen.
		onSetLoginStatus();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSpecialDao != null) {
			mSpecialDao.close();
		}
		Controller.getInstance().setSpecialScanActivity(null);
		// Tells the home page special module to reload its open programs so changes made here show
		// there; this chain assumes the main activity is still registered.
		Controller.getInstance().getMainActivity().mHomePageModule.mHomePageMain.mSpecialModule
				.reloadOpenModeProgram();
	}
	
	/**
	 * init component views
	 */
	private void buildComponents() {
		// init dialog
		mDialogCommon = new CommonDialog(this, R.style.StyleCommonDialogTheme);

		((TextView) findViewById(R.id.second_topbar_titlecenter)).setText(mModeName);

		ImageView mTitleLeft = (ImageView) findViewById(R.id.second_topbar_btnleft);
		mTitleLeft.setOnClickListener(this);

		mOptBtn = (Button) findViewById(R.id.second_topbar_btnright1);
		mOptBtn.setVisibility(View.VISIBLE);
		mOptBtn.setOnClickListener(this);
		// Editable modes start with the edit label, official ones with the reset label.
		mOptBtn.setText(getString(mSys_recommend == 0 ? R.string.str_specialprogram_edit : R.string.str_specialprogram_reset));

		mListView = (ListView) findViewById(R.id.special_scanprograms_listview);
		mAdapter = new ScanAdapter();
		mListView.setAdapter(mAdapter);

		mSelectProgram = (LinearLayout) findViewById(R.id.special_scanprograms_addprogram);
		mSelectProgram.setOnClickListener(this);
		mSelectProgram.setVisibility(mSys_recommend == 1 ? View.GONE : View.VISIBLE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				// Row taps open the editor only outside edit mode and only for non-official modes.
				if (!mEdit && mSys_recommend != 1) {
					Intent intent = new Intent(SpecialScanActivity.this, SpecialAddEditActivity.class);
					intent.putExtra("action", SpecialAddEditActivity.ACTION_EDT_PROGRAM);
					intent.putExtra("pkid", mEntities.get(position).getPkid());
					intent.putExtra("pkid_server", mEntities.get(position).getPkid_server());
					intent.putExtra("mid", mMid);
					intent.putExtra("mid_server", mMid_Server);
					intent.putExtra("pid", mEntities.get(position).getPid());
					// Unlike the dialog's edit path, this one also forwards the program's server
					// pid.
					intent.putExtra("pid_server", mEntities.get(position).getPid_server());
					intent.putExtra("time", mEntities.get(position).getTime());
					intent.putExtra("repeat", mEntities.get(position).getRepeat());
					intent.putExtra("name", mModeName);
					startActivityForResult(intent, REQUESTCODE_EDT_PROGRAM);
				}
			}
		});
		
		mSyncAvatar = (ImageView) findViewById(R.id.special_scanprograms_sync_avatar_iv);
		mSyncUsername = (TextView) findViewById(R.id.special_scanprograms_sync_username_tv);
		mSyncStatus = (TextView) findViewById(R.id.special_scanprograms_sync_status_tv);
		mSyncStatusProgressBar = (ProgressBar) findViewById(R.id.special_scanprograms_sync_status_progressbar);
		mSyncStart = (Button) findViewById(R.id.special_scanprograms_sync_btn);
		mSyncStart.setOnClickListener(this);
		mSyncAvatar.setOnClickListener(this);
		mSyncAvatar.setOnClickListener(this);
	}
	
	/**
	 * reload the programs of this mode
	 */
	private void reloadList() {
		// Programs are selected by both mode ids; the result replaces the cached list.
		List<SpecialEntity> entities = mSpecialDao.getModeProgramByModeId(
				mMid, mMid_Server);
		mEntities.clear();
		mEntities.addAll(entities);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * change edit status and update ui.
	 * 
	 * @param edit
	 *            edit status or not
	 */
	private void changeEditStatus(boolean edit) {
		mEdit = edit;
		mAdapter.notifyDataSetChanged();
		// The label follows the state: finished while editing, edit otherwise.
		mOptBtn.setText(getString(mEdit ? R.string.str_specialprogram_finished : R.string.str_specialprogram_edit));
	}

	/**
	 * toggle the switcher of one program, or open all programs when position
	 * is negative
	 * 
	 * @param position
	 */
	private void responseSwitch(int position) {
		if (position >= 0) {

			// Only 1 counts as open, so 1 becomes 0 and any other value, such as 0, becomes 1.
			int open = mEntities.get(position).getOpen() == 1 ? 0 : 1;
			mEntities.get(position).setOpen(open);
			// Persists the new flag for this program using its pkid and its own mode id.
			mSpecialDao.openModeProgram(mEntities.get(position).getPkid(), open, mEntities.get(position).getMid());

		} else {
			// Opening all programs is done with one DAO call given pkid 0 and the mode id taken
			// from the first entry. It is skipped when the list is empty, since there is nothing
			// to open. The in-memory flags are then set to 1 so the list matches
			// without a reload.
			if (!mEntities.isEmpty())
				mSpecialDao.openModeProgram(0, 1, mEntities.get(0).getMid());
			for (SpecialEntity entity : mEntities) {
				entity.setOpen(1);
			}
		}
		// Rows read getOpen at bind time, so refreshing the adapter redraws the switch images.
		mAdapter.notifyDataSetChanged();
		
		// Every switch change, single or all, is pushed when special sync is enabled.
		if (SyncUtil.isSyncSpecial(this, false))
			SyncUtil.syncSpecialMode(true, true, true);
	}
	
	/**
	 * custom common dialog
	 */
	private class CommonDialog extends Dialog {
		private View mCommonView;
		
		public CommonDialog(Context context, int theme) {
			super(context, theme);
			init();
		}
		
		private void init(){
			// Dialog width is the smaller of mWidth and mHeight; for example 1280 by 800 gives
			// 800.
			int menuW = mWidth;
			if (mWidth > mHeight) {
				menuW = mHeight;
			}
			mCommonView = getLayoutInflater().inflate(R.layout.dialog_common, null);
			((Button) mCommonView.findViewById(R.id.dialog_common_btn1)).setOnClickListener(SpecialScanActivity.this);
			((Button) mCommonView.findViewById(R.id.dialog_common_btn1)).setTextColor(Color.RED);
			((Button) mCommonView.findViewById(R.id.dialog_common_btn2)).setOnClickListener(SpecialScanActivity.this);
			((Button) mCommonView.findViewById(R.id.dialog_common_btn2)).setText(SpecialScanActivity.this.getString(R.string.str_specialprogram_edit));
			((Button) mCommonView.findViewById(R.id.dialog_common_cancel_btn)).setOnClickListener(SpecialScanActivity.this);
			
			// Fixed width with content height, so the buttons size the dialog vertically.
			setContentView(mCommonView, new ViewGroup.LayoutParams(menuW, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = this.getWindow();
			window.setWindowAnimations(R.style.StyleBottomMenu);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// Places the window at x 0 and y mHeight; these values take effect through
			// onWindowAttributesChanged below.
			wl.y = mHeight;
			
			mCommonView.setFocusableInTouchMode(true);
			onWindowAttributesChanged(wl);
			// Tapping outside the dialog dismisses it like the cancel button.
			setCanceledOnTouchOutside(true);
		}
	}

	/**
	 * scan adapter
	 */
	private class ScanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getItem returns null and getItemId returns 0, so every caller indexes mEntities
			// directly by position.
			return mEntities.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.special_scanprograms_lvitem, null);
				holder.time = (TextView) convertView
						.findViewById(R.id.special_scanprograms_lvitem_time_tv);
				holder.title = (TextView) convertView
						.findViewById(R.id.special_scanprograms_lvitem_title_tv);
				holder.repeat = (TextView) convertView
						.findViewById(R.id.special_scanprograms_lvitem_repeat_tv);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.special_scanprograms_lvitem_delete_iv);
				holder.open = (ImageView) convertView
						.findViewById(R.id.special_scanprograms_lvitem_open_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SpecialEntity entity = mEntities.get(position);
			holder.title.setText(entity.getTitle().trim());
			// The stored time is formatted as hour and minute by DateUtil.
			holder.time.setText(DateUtil.formatHourMinute(entity.getTime()));
			holder.repeat.setText(entity.getRepeat_str());

			// Edit mode shows the delete icon in place of the switch, never both.
			if (mEdit) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.open.setVisibility(View.GONE);
			} else {
				holder.delete.setVisibility(View.GONE);
				holder.open.setVisibility(View.VISIBLE);
			}

			// Only an open value of 1 shows the opened image.
			if (entity.getOpen() == 1) {
				holder.open.setImageResource(R.drawable.switcher_opened);
			} else {
				holder.open.setImageResource(R.drawable.switcher_closed);
			}

			// The position tag is rewritten on every bind because recycled views keep the old one,
			// and the listener reads the tag when clicked, not when bound.
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					// Row delete icons remove the program at once, without the confirmation
					// dialog, then reload.
					mSpecialDao.deleteModeProgramById(mEntities.get(position).getPkid());
					reloadList();
				}
			});

			holder.open.setTag(position);
			holder.open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					responseSwitch(position);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView time, title, repeat;
			ImageView delete, open;
		}
	}

	
	/**
	 * sync manager
	 */
	private void onSetLoginStatus() {
		// Avatar URL and nickname come from preferences and default to empty strings when logged
		// out.
		ImageLoader.getInstance().displayImage(mSpf.getString("user_avatar", ""), mSyncAvatar, ((AppContext) getApplicationContext()).mImgOptionsAvatar);
		mSyncUsername.setText(mSpf.getString("user_nickname", ""));
		// A user id above 0 means logged in; INVISIBLE rather than GONE keeps the bar's layout
		// stable.
		int uid = mSpf.getInt("user_id", 0);
		mSyncAvatar.setVisibility(uid > 0 ? View.VISIBLE : View.INVISIBLE);
		mSyncUsername.setVisibility(uid > 0 ? View.VISIBLE : View.INVISIBLE);
		mSyncStatus.setVisibility(uid > 0 ? View.VISIBLE : View.INVISIBLE);
		// Shows the syncing state whenever SyncController has unfinished sync work.
		if (SyncController.getInstance().isAllCompleteSync()) {
			onSetSyncStatus(false);
		} else {
			onSetSyncStatus(true);
		}
	}

	/**
	 * start to synchronize special modes, or go to login / sync settings
	 */
	private void onStartSyncByClick() {
		// Checks run in order: not logged in opens login; sync still running only shows progress;
		// special sync switched off shows a toast and opens the account screen; otherwise a
		// special sync starts.
		if (mSpf.getInt("user_id", 0) <= 0) {
			startActivity(new Intent(SpecialScanActivity.this,
					UserLoginActivity.class));
		} else if (!SyncController.getInstance().isAllCompleteSync()) {
			onSetSyncStatus(true);
		} else if (mSpf.getInt("sync_content_special", 0) == 0) {// check synchronize switcher
			ToastHelper.makeText(this, R.string.sync_you_have_not_set_special, ToastHelper.LENGTH_SHORT).show();
			onTurnSyncManager();
		} else {
			SyncUtil.syncSpecialMode(true, true, true);
		}
	}

	/**
	 * set textview sync status
	 * 
	 * @param isSyncing
	 *            is synchronizing or not
	 */
	public void onSetSyncStatus(boolean isSyncing) {
		// While syncing, the start button is disabled and hidden and the progress bar takes its
		// place.
		if (isSyncing) {
			mSyncStatus.setText(getString(R.string.str_sync_ing));
			mSyncStatus.setTextColor(getResources().getColor(R.color.color_text_blue));
			mSyncStart.setEnabled(false);
			mSyncStart.setVisibility(View.INVISIBLE);
			mSyncStatusProgressBar.setVisibility(View.VISIBLE);
		} else {
			// A stored time of 0 means never synced and shows the not-synced text; any other value
			// is shown as a friendly relative time.
			long synctime = mSpf.getLong("sync_lately_time", 0);
			mSyncStatus.setText(String.format(getString(R.string.str_sync_lately), synctime == 0 ? getString(R.string.sync_you_have_not_sync) : DateUtil.getFriendlyTime(this,synctime)));
			mSyncStatus.setTextColor(getResources().getColor(R.color.color_graymore));
			mSyncStart.setEnabled(true);
			mSyncStart.setVisibility(View.VISIBLE);
			mSyncStatusProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * complete synchronize
	 */
	public void onCompleteSyncAll() {

		// set synchronize time
		long now = System.currentTimeMillis();
		// commit writes the time synchronously so onSetSyncStatus below reads the new value.
		mSpf.edit().putLong("sync_lately_time", now).commit();
		onSetSyncStatus(false);
		
		// Re-reads the mode after sync; null means it no longer matches these ids, so the screen
		// closes with RESULT_CANCELED instead of showing stale programs.
		SpecialEntity entity = mSpecialDao.getModeByPkid(mMid, mMid_Server);
		if(entity != null){
			mModeName = entity.getName();
			((TextView) findViewById(R.id.second_topbar_titlecenter)).setText(mModeName);
			reloadList();
		}else{
			ToastHelper.makeText(SpecialScanActivity.this, R.string.sync_mode_hadbeen_changed, ToastHelper.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	private void onTurnSyncManager(){
		Intent intent;
		// Logged-in users go to the account screen, others to login; both use REQUESTCODE_ACCOUNT,
		// which onActivityResult handles only through its default branch.
		if (mSpf.getInt("user_id", 0) > 0) {
			intent = new Intent(SpecialScanActivity.this, UserControllerActivity.class);
		} else {
			intent = new Intent(SpecialScanActivity.this, UserLoginActivity.class);
		}
		startActivityForResult(intent, REQUESTCODE_ACCOUNT);
	}
}
