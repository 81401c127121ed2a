/*
 * Runs a screen that does one of three things, chosen by the "action" intent extra: create a named
 * mode with one scheduled program, add a program to an existing mode, or edit an existing
 * mode-program row. onCreate fills the two-digit hour and minute labels, then buildComponents
 * wires the time wheels, weekday boxes and name field; in edit mode it also calls recoverContent
 * to restore the stored program, repeat bits and start time. The program is picked in
 * SpecialProgramsActivity and shared through Controller's selected program, which this screen
 * reads on result and on save, and clears in onDestroy. saveModeProgram validates the input,
 * builds mEntitySave and checks for a same-time conflict, then either saves at once or shows the
 * confirm dialog, whose confirm button runs saveByMethod with the mSaveMethod and mRepeatId left
 * behind.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.components.wheelview.TosAdapterView;
import com.pelsarix.chinabrowserhd.components.wheelview.TosGallery;
import com.pelsarix.chinabrowserhd.components.wheelview.WheelTextView;
import com.pelsarix.chinabrowserhd.components.wheelview.WheelView;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.dao.SpecialDao;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * One onClick serves the top bar buttons, the program picker row and both dialog buttons, so view
 * ids from several layouts share a single switch.
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class SpecialAddEditActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 时间轮盘Adapter
	 */
	private class TimeWheelAdapter extends BaseAdapter {
		/**
		 * Starts as a value in dip; the constructor replaces it with pixels, and every wheel row
		 * gets this fixed height.
		 */
		int mHeight = 40;

		/**
		 * Row labels; a null array yields zero rows through getCount.
		 */
		String[] mData = null;

		/**
		 * Constructor
		 * 
		 * @param data
		 */
		public TimeWheelAdapter(String data[]) {

			mHeight = WheelTextView.dipToPx(SpecialAddEditActivity.this, mHeight);
			mData = data;
		}

		@Override
		public int getCount() {
			return mData != null ? mData.length : 0;
		}

		@Override
		public View getItem(int arg0) {
			// Builds a fresh, unrecycled row view instead of returning the label string.
			return getView(arg0, null, null);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WheelTextView textView = null;
			// Size, gravity and layout params are applied only to newly created rows; a recycled
			// row keeps its earlier styling, including sizes changed by mWheelListener, and only
			// its text is replaced.
			if (convertView == null) {
				convertView = new WheelTextView(SpecialAddEditActivity.this);
				convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				textView = (WheelTextView) convertView;
				textView.setTextSize(16f);
				textView.setGravity(Gravity.CENTER);
			}
			String text = mData[position];
			// A recycled convertView is assumed to be a WheelTextView made by this adapter.
			textView = textView == null ? (WheelTextView) convertView : textView;
			textView.setText(text);
			return convertView;
		}
	}

	/**
	 * 保存类型
	 */
	private enum SAVE {
		/**
		 * The ADD_ values insert a new mode-program row and the EDT_ values update the existing
		 * one; both COVER values also delete the conflicting row whose id is in mRepeatId.
		 */
		ADD_NORMAL, EDT_NORMAL, ADD_COVER, EDT_COVER
	}

	// Values of the "action" extra; a missing extra falls back to ACTION_ADD_MODE.
	public final static int ACTION_ADD_MODE = 1;
	public final static int ACTION_ADD_PROGRAM = 2;
	public final static int ACTION_EDT_PROGRAM = 3;
	private int mAction = ACTION_ADD_MODE;
	private SpecialDao mSpecialDao;
	private WheelView mHourWheel;
	private TimeWheelAdapter mHourAdapter;

	private WheelView mMinuteWheel;
	private TimeWheelAdapter mMinuteAdapter;

	private CheckBox mCbxMon;
	private CheckBox mCbxTue;
	private CheckBox mCbxWed;
	private CheckBox mCbxThu;
	private CheckBox mCbxFri;
	private CheckBox mCbxSat;
	private CheckBox mCbxSun;
	// Each field holds either its day's repeat bit or 0, and saveModeProgram ORs all seven into
	// the saved repeat mask.
	private int rMon;
	private int rTue;
	private int rWed;
	private int rThu;
	private int rFri;
	private int rSat;
	private int rSun;

	private EditText mNameEdt;
	private String mModeName = "";
	private LinearLayout mAddProgram;
	private TextView mProgramTv;

	// Filled by initDateSource with "00".."23" and "00".."59", so a wheel position indexes
	// straight into its label.
	private String[] mHours = new String[24];
	private String[] mMinutes = new String[60];

	private int mRepeat;// 重复
	private int mPid;// 节目id
	private int mPid_server;
	// Seconds since midnight, read from the extras in edit mode and split into hour and minute in
	// recoverContent.
	private int mTime;// 节目起始播出时间
	private int mPkid; // 节目pkid
	private int mPkid_server;
	private int mMid;// 模式id
	private int mMid_Server;

	private CommonDialog mDialog;
	private Button mDialogTitle;
	private Button mDialogYes;
	private Button mDialogNo;

	// Set by saveModeProgram and read by saveByMethod, possibly later, after the user confirms the
	// dialog.
	private SAVE mSaveMethod;
	private SpecialEntity mEntitySave = new SpecialEntity();

	// Id of a row already scheduled at the same time; values above 0 mean a conflict, and it is
	// reset to -1 at the start of each save.
	private int mRepeatId = -1;
	// 每天对应的重复位：周日1，周一2，周二4 ... 周六64
	private CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The box's id picks which day field toggles between its bit and 0; other ids are
			// ignored.
			switch (buttonView.getId()) {
			case R.id.special_addmode_mon_cbx:
				rMon = isChecked ? SpecialEntity.REPEAT_MON : 0;
				break;
			case R.id.special_addmode_tue_cbx:
				rTue = isChecked ? SpecialEntity.REPEAT_TUE : 0;
				break;
			case R.id.special_addmode_wed_cbx:
				rWed = isChecked ? SpecialEntity.REPEAT_WED : 0;
				break;
			case R.id.special_addmode_thu_cbx:
				rThu = isChecked ? SpecialEntity.REPEAT_THU : 0;
				break;
			case R.id.special_addmode_fri_cbx:
				rFri = isChecked ? SpecialEntity.REPEAT_FRI : 0;
				break;
			case R.id.special_addmode_sat_cbx:
				rSat = isChecked ? SpecialEntity.REPEAT_SAT : 0;
				break;
			case R.id.special_addmode_sun_cbx:
				rSun = isChecked ? SpecialEntity.REPEAT_SUN : 0;
				break;
			}
		}
	};

	private TosAdapterView.OnItemSelectedListener mWheelListener = new TosAdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {

			((WheelTextView) view).setTextSize(17.0f);

			// The row's tag is parsed as its index among the parent's children, which is how the
			// two neighbours are found and shrunk to 15 while the selected row grows to 17.
			int curPosition = Integer.parseInt(view.getTag().toString());
			int count = parent.getChildCount();
			// The bounds checks keep neighbour lookups inside the child range; for example, with 5
			// children and curPosition 4, only child 3 is shrunk.
			if (curPosition < count - 1) {
				((WheelTextView) parent.getChildAt(curPosition + 1)).setTextSize(15.0f);
			}

			if (curPosition > 0) {
				((WheelTextView) parent.getChildAt(curPosition - 1)).setTextSize(15.0f);
			}
		}

		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_addmode);
		mAction = getIntent().getIntExtra("action", ACTION_ADD_MODE);
		mSpecialDao = new SpecialDao(this);
		// Must run before buildComponents, because the adapters are built from mHours and
		// mMinutes.
		initDateSource();
		buildComponents();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_topbar_btnleft:
			CommonUtil.hideKeyBoard(this, mNameEdt);
			finish();
			break;
		case R.id.second_topbar_btnright1:
			saveModeProgram();
			break;
		case R.id.special_addmode_select_program:
			Intent intent = new Intent(this, SpecialProgramsActivity.class);
			// The chosen program comes back through Controller, and onActivityResult handles it.
			startActivityForResult(intent, REQUESTCODE_SELECT_PROGRAM);
			break;
		case R.id.dialog_common_cancel_btn:
			mDialog.dismiss();
			break;
		case R.id.dialog_common_btn2:
			// saveByMethod also finishes the activity; the dialog is dismissed afterwards.
			saveByMethod();
			mDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE_SELECT_PROGRAM:
			if (resultCode == RESULT_OK) {
				try {
					// Any exception here, such as a null selected program, is swallowed and leaves
					// the screen unchanged.
					SpecialEntity entity = Controller.getInstance().getSelectedProgram();
					mProgramTv.setText(entity.getTitle());
					((Button) findViewById(R.id.special_addmode_hour_wheelview_enable)).setVisibility(entity
							.getP_pkid() > 0 ? View.VISIBLE : View.GONE);
					((Button) findViewById(R.id.special_addmode_minute_wheelview_enable)).setVisibility(entity
							.getP_pkid() > 0 ? View.VISIBLE : View.GONE);
					// Only programs with a positive p_pkid show the two enable buttons and move
					// the wheels to their start time; for example, time 75600 gives hour 21 and
					// minute 0.
					if (entity.getP_pkid() > 0) {
						int date = entity.getTime();
						int hour = date / 3600;
						int minute = date % 3600 / 60;
						mHourWheel.setSelection(hour, true);
						mMinuteWheel.setSelection(minute, true);
					}
				} catch (Exception e) {
				}
			}
			break;
		default:
			break;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu statistics sessions are paired: resumed here and paused in onPause.
		StatService.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSpecialDao != null) {
			mSpecialDao.close();
		}
		// The shared selection is cleared so the next screen starts empty, and the main activity's
		// special module is asked to reload its open mode programs.
		Controller.getInstance().setSelectedProgram(null);
		Controller.getInstance().getMainActivity().mHomePageModule.mHomePageMain.mSpecialModule
				.reloadOpenModeProgram();
	}

	private void initDateSource() {
		// The "00" pattern pads to two digits, so 7 becomes "07".
		DecimalFormat df = new DecimalFormat("00");
		int i = 0;
		for (i = 0; i <= 23; i++) {
			mHours[i] = df.format(i);
		}
		for (i = 0; i <= 59; i++) {
			mMinutes[i] = df.format(i);
		}
	}

	@SuppressWarnings("deprecation")
	private void buildComponents() {
		Button btnSaveMode = (Button) findViewById(R.id.second_topbar_btnright1);
		btnSaveMode.setVisibility(View.VISIBLE);
		btnSaveMode.setOnClickListener(this);
		ImageView ivBack = (ImageView) findViewById(R.id.second_topbar_btnleft);
		ivBack.setOnClickListener(this);

		// 小时转盘
		mHourWheel = (WheelView) findViewById(R.id.special_addmode_hour_wheelview);
		mHourWheel.setOnItemSelectedListener(mWheelListener);
		// 这里需要注意，对应选项的alpha属性是不能够用受TextView控制的。
		mHourWheel.setUnselectedAlpha(0.34f);
		// Cycling lets the wheel wrap, for example from 23 back to 00.
		mHourWheel.setScrollCycle(true);
		mHourAdapter = new TimeWheelAdapter(mHours);
		mHourWheel.setAdapter(mHourAdapter);

		// 分钟转盘
		mMinuteWheel = (WheelView) findViewById(R.id.special_addmode_minute_wheelview);
		mMinuteWheel.setOnItemSelectedListener(mWheelListener);
		// 这里需要注意，对应选项的alpha属性是不能够用受TextView控制的。
		mMinuteWheel.setUnselectedAlpha(0.34f);
		mMinuteWheel.setScrollCycle(true);
		mMinuteAdapter = new TimeWheelAdapter(mMinutes);
		mMinuteWheel.setAdapter(mMinuteAdapter);
		// The wheels default to the current time; edit mode overrides this in recoverContent, and
		// a picked program with a positive p_pkid overrides it in onActivityResult.
		Date date = new Date();
		int hour = DateUtil.getHour(date);
		int minute = DateUtil.getMinute(date);
		mHourWheel.setSelection(hour, true);
		mMinuteWheel.setSelection(minute, true);
		mAddProgram = (LinearLayout) findViewById(R.id.special_addmode_select_program);
		mAddProgram.setOnClickListener(this);
		mProgramTv = (TextView) findViewById(R.id.special_addmode_addprogram_tv);
		mNameEdt = (EditText) findViewById(R.id.special_addmode_name_edt);
		mNameEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard action key triggers a save; returning false lets the default editor
				// handling go on.
				saveModeProgram();
				return false;
			}
		});
		mCbxMon = (CheckBox) findViewById(R.id.special_addmode_mon_cbx);
		mCbxTue = (CheckBox) findViewById(R.id.special_addmode_tue_cbx);
		mCbxWed = (CheckBox) findViewById(R.id.special_addmode_wed_cbx);
		mCbxThu = (CheckBox) findViewById(R.id.special_addmode_thu_cbx);
		mCbxFri = (CheckBox) findViewById(R.id.special_addmode_fri_cbx);
		mCbxSat = (CheckBox) findViewById(R.id.special_addmode_sat_cbx);
		mCbxSun = (CheckBox) findViewById(R.id.special_addmode_sun_cbx);
		mCbxMon.setOnCheckedChangeListener(mCheckedListener);
		mCbxTue.setOnCheckedChangeListener(mCheckedListener);
		mCbxWed.setOnCheckedChangeListener(mCheckedListener);
		mCbxThu.setOnCheckedChangeListener(mCheckedListener);
		mCbxFri.setOnCheckedChangeListener(mCheckedListener);
		mCbxSat.setOnCheckedChangeListener(mCheckedListener);
		mCbxSun.setOnCheckedChangeListener(mCheckedListener);
		// Every day bit is preset, so a day counts as repeating until its box reports an unchecked
		// change.
		rMon = SpecialEntity.REPEAT_MON;
		rTue = SpecialEntity.REPEAT_TUE;
		rWed = SpecialEntity.REPEAT_WED;
		rThu = SpecialEntity.REPEAT_THU;
		rFri = SpecialEntity.REPEAT_FRI;
		rSat = SpecialEntity.REPEAT_SAT;
		rSun = SpecialEntity.REPEAT_SUN;

		switch (mAction) {
		case ACTION_ADD_MODE:
			((TextView) findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_special_add_mode));
			mNameEdt.setText(getString(R.string.str_mode_defaultname));
			break;
		case ACTION_ADD_PROGRAM:
			((TextView) findViewById(R.id.second_topbar_titlecenter))
					.setText(getString(R.string.str_special_add_program));
			// Adding to an existing mode needs its ids; a missing extra yields 0.
			mMid = getIntent().getIntExtra("mid", 0);
			try {
				mMid_Server = getIntent().getIntExtra("mid_server", 0);
			} catch (NullPointerException ex) {
			}
			mModeName = getIntent().getStringExtra("name");
			mNameEdt.setText(mModeName);
			// The mode name comes from the caller and is locked, so the uniqueness check in
			// saveModeProgram applies only to new modes.
			mNameEdt.setEnabled(false);
			break;
		case ACTION_EDT_PROGRAM:
			((TextView) findViewById(R.id.second_topbar_titlecenter))
					.setText(getString(R.string.str_special_edt_program));
			mPkid = getIntent().getIntExtra("pkid", 0);
			try {
				mPkid_server = getIntent().getIntExtra("pkid_server", 0);
			} catch (NullPointerException ex) {
			}
			mMid = getIntent().getIntExtra("mid", 0);
			try {
				mMid_Server = getIntent().getIntExtra("mid_server", 0);
			} catch (NullPointerException ex) {
			}
			mPid = getIntent().getIntExtra("pid", 0);
			try {
				mPid_server = getIntent().getIntExtra("pid_server", 0);
			} catch (NullPointerException ex) {
			}
			mTime = getIntent().getIntExtra("time", 0);
			mRepeat = getIntent().getIntExtra("repeat", 0);
			mModeName = getIntent().getStringExtra("name");
			mNameEdt.setText(mModeName);
			mNameEdt.setEnabled(false);
			// Must come after the extras above, because recoverContent uses mPid, mPid_server,
			// mRepeat and mTime.
			recoverContent();
			break;
		default:
			break;
		}
		// Created last; CommonDialog.init routes its confirm and cancel buttons back to this
		// activity's onClick.
		mDialog = new CommonDialog(this, R.style.StyleCommonDialogTheme);
	}

	@SuppressWarnings("deprecation")
	private void recoverContent() {
		// The program is loaded by the pid values and put into Controller, so saving works without
		// opening the picker.
		SpecialEntity program = mSpecialDao.getProgramByPkid(mPid, mPid_server);
		// 还原节目
		Controller.getInstance().setSelectedProgram(program);
		mProgramTv.setText(program.getTitle());
		// 重复与转盘
		int v = mRepeat & SpecialEntity.REPEAT_MON;
		mCbxMon.setChecked(v == SpecialEntity.REPEAT_MON);
		rMon = v == SpecialEntity.REPEAT_MON ? SpecialEntity.REPEAT_MON : 0;
		v = mRepeat & SpecialEntity.REPEAT_TUE;
		mCbxTue.setChecked(v == SpecialEntity.REPEAT_TUE);
		rTue = v == SpecialEntity.REPEAT_TUE ? SpecialEntity.REPEAT_TUE : 0;
		v = mRepeat & SpecialEntity.REPEAT_WED;
		mCbxWed.setChecked(v == SpecialEntity.REPEAT_WED);
		rWed = v == SpecialEntity.REPEAT_WED ? SpecialEntity.REPEAT_WED : 0;
		v = mRepeat & SpecialEntity.REPEAT_THU;
		mCbxThu.setChecked(v == SpecialEntity.REPEAT_THU);
		rThu = v == SpecialEntity.REPEAT_THU ? SpecialEntity.REPEAT_THU : 0;
		v = mRepeat & SpecialEntity.REPEAT_FRI;
		mCbxFri.setChecked(v == SpecialEntity.REPEAT_FRI);
		rFri = v == SpecialEntity.REPEAT_FRI ? SpecialEntity.REPEAT_FRI : 0;
		v = mRepeat & SpecialEntity.REPEAT_SAT;
		mCbxSat.setChecked(v == SpecialEntity.REPEAT_SAT);
		rSat = v == SpecialEntity.REPEAT_SAT ? SpecialEntity.REPEAT_SAT : 0;
		v = mRepeat & SpecialEntity.REPEAT_SUN;
		mCbxSun.setChecked(v == SpecialEntity.REPEAT_SUN);
		rSun = v == SpecialEntity.REPEAT_SUN ? SpecialEntity.REPEAT_SUN : 0;
		// Splits seconds into wheel positions; for example, 30600 gives hour 8 and minute 1800 /
		// 60 = 30.
		int hour = mTime / 3600;
		int minute = mTime % 3600 / 60;
		mHourWheel.setSelection(hour, true);
		mMinuteWheel.setSelection(minute, true);
		((Button) findViewById(R.id.special_addmode_hour_wheelview_enable)).setVisibility(program.getP_pkid() > 0 ? View.VISIBLE
				: View.GONE);
		((Button) findViewById(R.id.special_addmode_minute_wheelview_enable)).setVisibility(program.getP_pkid() > 0 ? View.VISIBLE
				: View.GONE);
	}

	// Checks run in order: a non-blank name, a selected program, then for new modes a unique name;
	// each failure shows a toast and stops.
	private void saveModeProgram() {
		mSaveMethod = SAVE.ADD_NORMAL;
		mRepeatId = -1;
		String name = mNameEdt.getText().toString();
		// A name made only of spaces is rejected, and focus and the keyboard go back to the field.
		if (name.trim().length() <= 0) {
			ToastHelper.makeText(SpecialAddEditActivity.this, R.string.str_specialmode_hint_title, ToastHelper.LENGTH_SHORT)
					.show();
			mNameEdt.requestFocus();
			CommonUtil.showKeyBoard(SpecialAddEditActivity.this, mNameEdt);
		} else {
			CommonUtil.hideKeyBoard(SpecialAddEditActivity.this, mNameEdt);
			if (Controller.getInstance().getSelectedProgram() == null) {
				ToastHelper
						.makeText(SpecialAddEditActivity.this, R.string.str_special_please_select_program,
								ToastHelper.LENGTH_SHORT).show();
				return;
			}

			// --------创建模式--------
			// ----名字是否重复----
			if (mAction == ACTION_ADD_MODE) {
				boolean flag = mSpecialDao.isModeNameExist(name);
				if (flag) {
					ToastHelper.makeText(SpecialAddEditActivity.this, R.string.str_specialmode_exist, ToastHelper.LENGTH_SHORT)
							.show();
					return;
				}
			}

			// A new entity is built on each attempt, so values from a cancelled dialog do not
			// carry over.
			mEntitySave = new SpecialEntity();
			mEntitySave.setName(name);
			mEntitySave.setSys_recommend(0);

			// ----1加入模式----
			if (mAction == ACTION_ADD_MODE) {
				// The mode row is inserted here, before the conflict check, and addMode's return
				// value becomes the mode id for the program row.
				mMid = mSpecialDao.addMode(mEntitySave);
			}
			// ----1加入模式结束----

			// ----2加入模式节目----
			SpecialEntity entityProgram = Controller.getInstance().getSelectedProgram();
			mEntitySave.setMid(mMid);
			mEntitySave.setMid_server(mMid_Server);
			// The program row refers to the selected program by its pkid and server pkid.
			mEntitySave.setPid(entityProgram.getPkid());
			mEntitySave.setPid_server(entityProgram.getPkid_server());
			// The time is built from the labels under the wheel selections, for example "08" and
			// "30".
			mEntitySave.setTime(DateUtil.hourMinute2Timestamp(mHours[mHourWheel.getSelectedItemPosition()],
					mMinutes[mMinuteWheel.getSelectedItemPosition()]));
			mEntitySave.setRepeat(rMon | rTue | rWed | rThu | rFri | rSat | rSun);
			mEntitySave.setOpen(entityProgram.getOpen());
			mEntitySave.setUpdatetime(DateUtil.getNowTimestamp());
			// Looks up a row scheduled at the same time; the result decides the save method below.
			mRepeatId = mSpecialDao.isModeProgramExistOnSameTime(mEntitySave);

			// check conflict
			if (mAction == ACTION_ADD_PROGRAM || mAction == ACTION_ADD_MODE) {
				// When adding, any conflict asks the user to confirm covering the existing row.
				if (mRepeatId > 0) {
					mSaveMethod = SAVE.ADD_COVER;
					mDialog.show();
				} else {
					mSaveMethod = SAVE.ADD_NORMAL;
					saveByMethod();
				}
			} else if (mAction == ACTION_EDT_PROGRAM) {
				mEntitySave.setPkid(mPkid);
				mEntitySave.setPkid_server(mPkid_server);

				// 冲突判断
				if (mRepeatId > 0) {
					// When editing, a match with the row being edited is not a conflict, so it
					// saves normally.
					if (mRepeatId != mPkid) {
						mSaveMethod = SAVE.EDT_COVER;
						mDialog.show();
					} else {
						mSaveMethod = SAVE.EDT_NORMAL;
						saveByMethod();
					}
				} else {
					mSaveMethod = SAVE.EDT_NORMAL;
					saveByMethod();
				}
			}
		}
	}

	// The update time is refreshed because the dialog may have delayed this call; the COVER
	// methods write first and then delete the conflicting row, and every path ends with RESULT_OK
	// and finish.
	private void saveByMethod() {
		mEntitySave.setUpdatetime(DateUtil.getNowTimestamp());
		if (SAVE.ADD_NORMAL == mSaveMethod) {

			mSpecialDao.addModeProgram(mEntitySave, 0, false);
		} else if (SAVE.ADD_COVER == mSaveMethod) {

			mSpecialDao.addModeProgram(mEntitySave, 0, false);
			mSpecialDao.deleteModeProgramById(mRepeatId);

		} else if (SAVE.EDT_NORMAL == mSaveMethod) {

			mSpecialDao.updateModeProgram(mEntitySave);
		} else if (SAVE.EDT_COVER == mSaveMethod) {

			mSpecialDao.updateModeProgram(mEntitySave);
			mSpecialDao.deleteModeProgramById(mRepeatId);
		}
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 确认、取消Dialog
	 */
	private class CommonDialog extends Dialog {
		private View mCommonView;

		public CommonDialog(Context context, int theme) {
			super(context, theme);
			init();
		}

		private void init() {
			// The dialog width is the smaller screen side; for example, 1280 by 800 gives 800.
			int mMenuW = mWidth;
			if (mWidth > mHeight) {
				mMenuW = mHeight;
			}
			mCommonView = getLayoutInflater().inflate(R.layout.dialog_common, null);
			mDialogTitle = (Button) mCommonView.findViewById(R.id.dialog_common_btn1);
			mDialogTitle.setText(getString(R.string.str_special_cover));
			// The disabled first button serves as the dialog's title label.
			mDialogTitle.setEnabled(false);
			mDialogYes = (Button) mCommonView.findViewById(R.id.dialog_common_btn2);
			// Confirm and cancel are handled by the activity's onClick, which calls saveByMethod
			// or dismisses the dialog.
			mDialogYes.setOnClickListener(SpecialAddEditActivity.this);
			mDialogYes.setText(getString(R.string.str_special_confirm));
			mDialogYes.setTextColor(getResources().getColor(R.color.color_text_blue));
			mDialogNo = (Button) mCommonView.findViewById(R.id.dialog_common_cancel_btn);
			mDialogNo.setOnClickListener(SpecialAddEditActivity.this);

			setContentView(mCommonView, new ViewGroup.LayoutParams(mMenuW, ViewGroup.LayoutParams.WRAP_CONTENT));

			Window dialogWindow = getWindow();
			dialogWindow.setWindowAnimations(R.style.StyleBottomMenu);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.x = 0; // 新位置X坐标
			// The window is offset vertically by mHeight and uses the bottom-menu animation set
			// above.
			lp.y = mHeight; // 新位置Y坐标
			mCommonView.setFocusableInTouchMode(true);

			// The changed attributes only take effect once they are passed back to the window
			// here.
			onWindowAttributesChanged(lp);
			setCanceledOnTouchOutside(true);
		}
	}
}
