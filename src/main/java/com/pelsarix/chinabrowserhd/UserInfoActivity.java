/*
 * Lets the signed-in user view and edit an avatar, nickname and gender, all read from and written
 * back to the app's shared preferences. A new avatar comes from the camera or the gallery, is
 * scaled and shown in an on-page crop layer, and the crop is saved to an internal file. Every save
 * runs doSaveUserInfo, which posts a form to the member edit endpoint on a background thread and
 * hands the reply string to mHandler. On the main thread, mHandler parses that JSON, copies any
 * returned user fields into preferences and shows the server message. Gender is held as a 1-based
 * index into the gender string array, shared by the wheel listener, the dialog and the upload.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.common.BitmapZoom;
import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.common.ImageUtil;
import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.common.NetAccessUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.components.wheelview.TosAdapterView;
import com.pelsarix.chinabrowserhd.components.wheelview.TosGallery;
import com.pelsarix.chinabrowserhd.components.wheelview.WheelTextView;
import com.pelsarix.chinabrowserhd.components.wheelview.WheelView;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.edmodo.cropper.CropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 功能：用户信息管理
 */
@SuppressLint({ "InflateParams", "HandlerLeak" }) 
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	// Request codes passed to startActivityForResult and matched in onActivityResult; RESULT_CROP
	// is not used in this class.
	private static final int RESULT_PHOTO = 0;
	private static final int RESULT_ALBUM = 1;
	private static final int RESULT_CROP = 2;
	private static final String TAG = "UserInfoActivity";

	/**全局变量*/
	private SharedPreferences mSpf;
	// Application object that supplies the shared preferences and the avatar image-loader options.
	private AppContext mAppContext;

	/**布局相关变量*/
	private ImageView mAvatarIv;
	private TextView mNicknameTv;
	private TextView mGenderTv;
	private MethodDialog mMethodDialog;

	/**头像剪切布局*/
	private LinearLayout mCropLayout;
	private CropImageView mCropImageView;
	private Button mCropBackBtn, mCropYesBtn;

	/**昵称编辑布局*/
	private LinearLayout mNicknameLayout;
	private EditText mNicknameEdt;

	/**性别编辑布局*/
	private GenderDialog mGenderDialog;
	// 1-based gender index, so the label shown is mArrGender[index - 1] (clamped at 0); the wheel
	// listener sets it and it is uploaded as is.
	private int mCurrIndexGender;

	/**头像缓存图片及路径*/
	private Bitmap mTempBitmap;
	// Image path for the avatar flow: the cache file the camera writes to, replaced by the picked
	// file's path after a gallery pick.
	private String mTempPath;

	/**查询进度提示框*/
	public Dialog mProgressDialog;
	// Progress dialog parts, built in buildComponents; the text is set per save type before the
	// dialog is shown.
	public ProgressBar mProgressBar;
	public TextView mProgressText;

	/**各个系统常量*/
	private String[] mArrGender;
	private int[] mArrGenderMark;

	/** OnCreate */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_layout);
		mAppContext = (AppContext) getApplicationContext();
		// Falls back to 3 when no gender is stored, which displays mArrGender[2].
		mCurrIndexGender = mAppContext.getSharedPreferences().getInt("user_gender", 3);
		mSpf = mAppContext.getSharedPreferences();
		// buildComponents must run first, because prepare fills the views and reads mArrGender
		// that it sets up.
		buildComponents();
		prepare();
	}

	/** onResume */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/** onPause */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/** 事件处理 */
	@Override
	public void onClick(View v) {
		// One listener serves the page, both dialogs and the crop and nickname layers, dispatching
		// on the clicked view's id.
		switch (v.getId()) {
			case R.id.userinfo_avatar_layout:
				mMethodDialog.show();
				break;
			// btn1 carries the album label and btn2 the photo label, so false opens the gallery
			// and true opens the camera.
			case R.id.dialog_common_btn1:
				mMethodDialog.dismiss();
				choiceMethod(false);
				break;
			case R.id.dialog_common_btn2:
				mMethodDialog.dismiss();
				choiceMethod(true);
				break;
			case R.id.dialog_common_cancel_btn:
				mMethodDialog.dismiss();
				break;
			case R.id.avatar_croplayout_back_btn:
				mCropLayout.setVisibility(View.GONE);
				break;
			// The crop must be written to avatar.jpg before the upload starts, because
			// doSaveUserInfo reads that same file.
			case R.id.avatar_croplayout_yes_btn:
				handleCroped();
				doSaveUserInfo(SAVE.AVATAR);
				break;
			case R.id.userinfo_nickname_alter:
				mNicknameLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.userinfo_nickname_layout_back:
				// Cancelling the nickname edit restores the saved nickname, so unsaved typing is
				// dropped.
				mNicknameEdt.setText(mAppContext.getSharedPreferences().getString("user_nickname", ""));
				mNicknameLayout.setVisibility(View.GONE);
				CommonUtil.hideKeyBoard(this, mNicknameEdt);
				break;
			case R.id.userinfo_nickname_layout_save:
				doSaveUserInfo(SAVE.NICKNAME);
				break;
			case R.id.userinfo_gender:
				mGenderDialog.show();
				// The 1-based index becomes a 0-based wheel position; for example, a stored 2
				// selects row 1.
				mWheelViewGender.setSelection(Math.max(0, mCurrIndexGender - 1), true);
				break;
			case R.id.dialog_topbar_finish:
				// The label comes from the wheel's current choice, so it updates before the server
				// replies.
				mGenderTv.setText(mArrGender[Math.max(0, mCurrIndexGender - 1)]);
				mGenderDialog.dismiss();
				doSaveUserInfo(SAVE.GENDER);
				break;
			case R.id.second_topbar_btnleft:
				finish();
				break;
			default:
				break;
		}
	}

	/** 返回键处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the crop layer first, then the nickname layer (restoring the saved text),
		// and only then falls through to default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCropLayout.isShown()) {
				mCropLayout.setVisibility(View.GONE);
			} else if (mNicknameLayout.isShown()) {
				mNicknameEdt.setText(mAppContext.getSharedPreferences().getString("user_nickname", ""));
				mNicknameLayout.setVisibility(View.GONE);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** 处理拍照或相册返回的结果 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes other than photo and album fall straight through to the superclass call.
		switch (requestCode) {
			case RESULT_PHOTO:
				if (resultCode == RESULT_OK) {
					try {
						// Read failures are only logged, and handleCroping still runs with
						// whatever mTempBitmap already held.
						mTempBitmap = ImageUtil.bytes2Bitmap(FileUtil.readStream(new FileInputStream(mTempPath)), null);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					handleCroping();
				}
				break;
			case RESULT_ALBUM:
				if (resultCode == RESULT_OK) {
					// Resolves the picked content URI to a file path through the media DATA
					// column; if the lookup throws, a failure toast is shown and cropping is
					// skipped.
					Uri originalUri = data.getData();
					try {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = managedQuery(originalUri, proj, null, null, null);
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						mTempPath = actualimagecursor.getString(actual_image_column_index);
					} catch (Exception e) {
						ToastHelper.makeText(this, R.string.str_skin_toast_add_failure, 2500).show();
						break;
					}
					try {
						mTempBitmap = ImageUtil.bytes2Bitmap(FileUtil.readStream(new FileInputStream(mTempPath)), null);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Both calls scale and show the same bitmap, so the crop layer ends up visible
					// either way.
					handleCroping();
					handleCroping();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// //////////////////////////////////////////////////////////////////////
	// ////////////////////////////私有方法////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////
	/** 界面元素初始化 */
	private void buildComponents() {
		((ImageView) findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);
		((TextView) findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_userinfo_title));

		mAvatarIv = (ImageView) findViewById(R.id.userinfo_avatar_iv);
		mNicknameTv = (TextView) findViewById(R.id.userinfo_nickname_tv);
		mGenderTv = (TextView) findViewById(R.id.userinfo_gender_tv);
		((LinearLayout) findViewById(R.id.userinfo_avatar_layout)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.userinfo_gender)).setOnClickListener(this);
		mArrGender = getResources().getStringArray(R.array.array_gender);
		mArrGenderMark = getResources().getIntArray(R.array.array_gender_mark);
		mGenderDialog = new GenderDialog(this, R.style.StyleCommonDialogTheme);
		// The default capture target is the SD cache directory path with "_avatar.jpg" appended.
		mTempPath = FileUtil.getSDCachePath() + "_avatar.jpg";
		mMethodDialog = new MethodDialog(this, R.style.StyleCommonDialogTheme);
		mCropLayout = (LinearLayout) findViewById(R.id.avatar_croplayout);
		mCropImageView = (CropImageView) findViewById(R.id.avatar_croplayout_cropimageview);
		// A fixed ratio keeps the crop box square.
		mCropImageView.setFixedAspectRatio(true);
		mCropBackBtn = (Button) findViewById(R.id.avatar_croplayout_back_btn);
		mCropYesBtn = (Button) findViewById(R.id.avatar_croplayout_yes_btn);
		mCropBackBtn.setOnClickListener(this);
		mCropYesBtn.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.userinfo_nickname_alter)).setOnClickListener(this);
		mNicknameLayout = (LinearLayout) findViewById(R.id.userinfo_nickname_layout);
		mNicknameEdt = (EditText) findViewById(R.id.userinfo_nickname_edt);
		((ImageView) findViewById(R.id.userinfo_nickname_layout_back)).setOnClickListener(this);
		((Button) findViewById(R.id.userinfo_nickname_layout_save)).setOnClickListener(this);

		// The progress dialog cannot be dismissed by touching outside it; only mHandler closes it.
		mProgressDialog = new Dialog(this, R.style.StyleCommonDialogTheme);
		View _progress_view = getLayoutInflater().inflate(R.layout.progress_custom, null);
		mProgressBar = (ProgressBar) _progress_view.findViewById(R.id.progress_custom_progressbar);
		mProgressText = (TextView) _progress_view.findViewById(R.id.progress_custom_progresstext);
		mProgressText.setVisibility(View.VISIBLE);
		mProgressDialog.addContentView(_progress_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	/** 系统准备 */
	private void prepare() {
		// The avatar loads from the stored URL; an empty string falls back to what
		// mImgOptionsAvatar defines.
		ImageLoader.getInstance().displayImage(mAppContext.getSharedPreferences().getString("user_avatar", ""), mAvatarIv, mAppContext.mImgOptionsAvatar);
		mGenderTv.setText(mArrGender[Math.max(0, mCurrIndexGender - 1)]);
		mNicknameTv.setText(mAppContext.getSharedPreferences().getString("user_nickname", ""));
		mNicknameEdt.setText(mAppContext.getSharedPreferences().getString("user_nickname", ""));
	}

	/** 处理网络返回 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread for each reply from doSaveUserInfo; it closes the progress
			// dialog and the nickname layer before parsing.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (mNicknameLayout.isShown()) {
				mNicknameLayout.setVisibility(View.GONE);
			}
			try {
				// A null reply makes toString throw, which lands in the outer catch and shows the
				// update-failure toast.
				JSONObject data = new JSONObject(msg.obj.toString());
				int _code = data.getInt("error");
				String _msg = data.getString("msg");
				// Only an "error" value of 1008 stores the returned "data" object; the server
				// "msg" is toasted in every parsed case.
				if (_code == 1008) {
					JSONObject _muser = data.getJSONObject("data");
					SharedPreferences.Editor _edt = mSpf.edit();
					// Each field sits in its own try, so a missing key skips just that field, and
					// each put is committed on its own.
					try {
						_edt.putInt("user_id", _muser.getInt("id")).commit();
					} catch (Exception e) {
					}
					try {
						_edt.putString("user_token", _muser.getString("token")).commit();
					} catch (Exception e) {
					}
					try {
						_edt.putString("user_username", _muser.getString("username")).commit();
					} catch (Exception e) {
					}
					try {
						_edt.putString("user_nickname", _muser.getString("nickname")).commit();
					} catch (Exception e) {
					}
					try {
						_edt.putString("user_avatar", _muser.getString("avatar")).commit();
					} catch (Exception e) {
					}
					try {
						_edt.putInt("user_gender", _muser.getInt("gender")).commit();
					} catch (Exception e) {
					}

					// Only the nickname label is refreshed here; the gender label was already set
					// on click, and the avatar view was set from the crop.
					mNicknameTv.setText(mAppContext.getSharedPreferences().getString("user_nickname", ""));
				}
				// Shows the server's message text whatever the code was.
				ToastHelper.makeText(UserInfoActivity.this, _msg, ToastHelper.LENGTH_SHORT).show();
			} catch (Exception e) {
				// Shown when the reply is not JSON or lacks "error" or "msg".
				ToastHelper.makeText(UserInfoActivity.this, R.string.str_userinfo_update_failure, ToastHelper.LENGTH_SHORT).show();
			}
		}
	};

	/** 数据处理 */
	enum SAVE{AVATAR, NICKNAME, GENDER}
	private Thread mThread;
	// Builds a form body of uid, token and pwd plus one field chosen by type, and posts it off the
	// main thread.
	private void doSaveUserInfo(final SAVE type) {
		final String _nickname = mNicknameEdt.getText().toString();
		// A blank or whitespace-only nickname blocks every save type, not only nickname saves.
		if (_nickname.trim().length() <= 0) {
			ToastHelper.makeText(this, R.string.str_please_input_nickname, ToastHelper.LENGTH_SHORT).show();
		} else {
			CommonUtil.hideKeyBoard(this, mNicknameEdt);
			// The avatar save shows its own progress text; nickname and gender saves share the
			// other one.
			mProgressText.setText(getString(type == SAVE.AVATAR ? R.string.str_userinfo_confirm_avatar : R.string.str_userinfo_confirm_other));
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			// interrupt only signals the earlier thread; it can still post and deliver its own
			// reply.
			if (mThread != null && mThread.isAlive()) {
				mThread.interrupt();
			}
			mThread = new Thread(new Runnable() {
				public void run() {
					// The request host comes from LanguageUtil, with a fixed path and query
					// appended.
					String strUrl = String.format("%s/zhie/index.php?m=member&a=edit", LanguageUtil.getRequestHost((AppContext) getApplicationContext()));
					StringBuilder content = new StringBuilder();
					// The user id defaults to 0 and is sent unencoded; the string values are
					// URL-encoded.
					content.append("uid=").append(mSpf.getInt("user_id", 0));
					content.append("&token=").append(encodeParam(mSpf.getString("user_token", "")));
					content.append("&pwd=").append(encodeParam(mSpf.getString("user_password", "")));
					if (type == SAVE.AVATAR) {
						String strAvatarFile = FileUtil.getInternalSkinPath(UserInfoActivity.this) + "avatar.jpg";
						// Reads the cropped avatar.jpg written by handleCroped and turns it into a
						// Base64 string, with 150 and 150 passed as the size.
						String strFile = ImageUtil.getFile2StrBase64(strAvatarFile, 150, 150);
						content.append("&avatar=").append(encodeParam(strFile));
					} else if (type == SAVE.NICKNAME) {
						content.append("&nickname=").append(encodeParam(_nickname));
					} else if (type == SAVE.GENDER) {
						content.append("&gender=").append(mCurrIndexGender);
					}
					NetAccessUtil access = new NetAccessUtil(UserInfoActivity.this);
					// Blocking POST on this worker thread; the result string, possibly null, goes
					// to mHandler unparsed.
					String result = access.doHttpPost(strUrl, content.toString());
					{
						// obtainMessage binds the message to mHandler, so sendMessage delivers it
						// on the main thread.
						Message msg = mHandler.obtainMessage();
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}
			});
			mThread.start();
		}
	}

	// URL-encodes as UTF-8 and passes null through unchanged. UTF-8 is always supported, so the
	// fallback that returns the raw value should not run.
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** 选择打开相机或者相册 */
	public void choiceMethod(boolean flag) {
		// The camera writes full-size output to mTempPath through EXTRA_OUTPUT, and the gallery
		// pick returns a content URI in the result data.
		if (flag) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempPath)));
			startActivityForResult(intent, RESULT_PHOTO);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, RESULT_ALBUM);
		}
	}

	private void handleCroping() {
		int w = mWidth;
		// The crop area is the inherited screen size minus the bottom bar; for example, 1080x1920
		// with a 144 px bar gives bounds of 1080x1776.
		int h = mHeight - (int) getResources().getDimension(R.dimen.bottombar_height);
		mTempBitmap = BitmapZoom.bitmapZoomBySize(mTempBitmap, w, h);
		mCropImageView.setImageBitmap(mTempBitmap);
		mCropLayout.setVisibility(View.VISIBLE);
	}

	private void handleCroped() {
		// Returns null when nothing can be cropped, which leaves the crop layer open and shows the
		// failure toast.
		mTempBitmap = mCropImageView.getCroppedImage();
		if (mTempBitmap != null) {
			// Saves to the internal skin path as avatar.jpg, the file the avatar upload reads.
			FileUtil.bitmap2File(FileUtil.getInternalSkinPath(this) + "avatar.jpg", mTempBitmap);
			mAvatarIv.setImageBitmap(mTempBitmap);
			mCropLayout.setVisibility(View.GONE);
		} else {
			ToastHelper.makeText(this, R.string.str_skin_toast_add_failure, 2500).show();
		}
	}

	// Bottom sheet offering the album or camera; its buttons report to the activity's onClick.
	private class MethodDialog extends Dialog {
		private View mMethodView;
		public MethodDialog(Context context, int theme) {
			super(context, theme);
			init();
		}

		private void init() {
			mMethodView = getLayoutInflater().inflate(R.layout.dialog_common, null);
			((Button) mMethodView.findViewById(R.id.dialog_common_cancel_btn)).setOnClickListener(UserInfoActivity.this);
			Button btn1 = (Button) mMethodView.findViewById(R.id.dialog_common_btn1);
			Button btn2 = (Button) mMethodView.findViewById(R.id.dialog_common_btn2);
			btn1.setText(getString(R.string.str_skin_dialog_add_album));
			btn2.setText(getString(R.string.str_skin_dialog_add_photo));
			btn1.setOnClickListener(UserInfoActivity.this);
			btn2.setOnClickListener(UserInfoActivity.this);

			int _w = getWindowManager().getDefaultDisplay().getWidth();
			int _h = getWindowManager().getDefaultDisplay().getHeight();
			// The width is the shorter screen side, so it stays the same in portrait and
			// landscape; for example, 1920x1080 gives 1080.
			int _wd = _w > _h ? _h : _w;

			setContentView(mMethodView, new LinearLayout.LayoutParams(_wd, LinearLayout.LayoutParams.WRAP_CONTENT));
			Window window = getWindow();
			window.setWindowAnimations(R.style.StyleBottomMenu);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// A y offset equal to the screen height places the window toward the bottom, and
			// StyleBottomMenu supplies the animation.
			wl.y = _h;
			mMethodView.setFocusableInTouchMode(true);
			this.onWindowAttributesChanged(wl);
			this.setCanceledOnTouchOutside(true);
		}
	}

	private class GenderDialog extends Dialog {
		private View mCommonView;
		public GenderDialog(Context context, int theme) {
			super(context, theme);
			init();
		}
		private void init() {
			mCommonView = getLayoutInflater().inflate(R.layout.dialog_setting_common, null);
			((TextView) mCommonView.findViewById(R.id.dialog_topbar_title)).setText(getString(R.string.str_userinfo_gender_selector));
			Button _btn = (Button) mCommonView.findViewById(R.id.dialog_topbar_finish);
			_btn.setText(getString(R.string.str_userinfo_save));
			_btn.setOnClickListener(UserInfoActivity.this);
			((LinearLayout) mCommonView.findViewById(R.id.dialog_fontsize_layout)).setVisibility(View.GONE);
			mWheelViewGender = (WheelView) mCommonView.findViewById(R.id.dialog_common_wheelview);
			// Builds the wheel over mArrGender, so wheel row i matches gender index i + 1.
			mWheelAdapter = new WheelViewAdapter(mArrGender);
			mWheelViewGender.setAdapter(mWheelAdapter);
			mWheelViewGender.setUnselectedAlpha(0.34f);
			mWheelViewGender.setScrollCycle(false);
			// The listener fields must be initialised before GenderDialog is built; as instance
			// fields, they are set before onCreate runs.
			mWheelViewGender.setOnItemSelectedListener(mWheelListener);

			int _w = getWindowManager().getDefaultDisplay().getWidth();
			int _h = getWindowManager().getDefaultDisplay().getHeight();
			int _wd = _w > _h ? _h : _w;
			setContentView(mCommonView, new LinearLayout.LayoutParams(_wd, LinearLayout.LayoutParams.WRAP_CONTENT));
			Window window = getWindow();
			window.setWindowAnimations(R.style.StyleBottomMenu);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = _h;
			mCommonView.setFocusableInTouchMode(true);
			this.onWindowAttributesChanged(wl);
			this.setCanceledOnTouchOutside(true);
		}
	}

	/** WheelView配置 */
	private WheelView mWheelViewGender;
	private WheelViewAdapter mWheelAdapter;
	private TosAdapterView.OnItemSelectedListener mWheelListener = new TosAdapterView.OnItemSelectedListener() {
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			((WheelTextView) view).setTextSize(17);
			// The position comes from the view's tag, not the position argument, and is then used
			// to enlarge the selected row to 17 and shrink its neighbours to 15.
			int index = Integer.parseInt(view.getTag().toString());
			int cnt = parent.getChildCount();
			if (index < cnt - 1)
				((WheelTextView) parent.getChildAt(index + 1)).setTextSize(15);
			if (index > 0)
				((WheelTextView) parent.getChildAt(index - 1)).setTextSize(15);
			// Converts back to the 1-based index used by display and upload.
			mCurrIndexGender = index + 1;
		}

		public void onNothingSelected(TosAdapterView<?> parent) {}
	};

	private class WheelViewAdapter extends BaseAdapter {
		/**
		 * Row height, given in dp and converted to pixels in the constructor.
		 */
		int mHeight = 40;
		String[] mData = null;

		public WheelViewAdapter(String[] data) {
			// Converts 40 dp to pixels for the current screen.
			mHeight = WheelTextView.dipToPx(UserInfoActivity.this, mHeight);
			this.mData = data;
		}

		public int getCount() {
			return mData != null ? mData.length : 0;
		}

		public View getItem(int index) {
			// Builds a fresh view on each call, since no convertView is passed.
			return getView(index, null, null);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View convertView, ViewGroup arg2) {
			TextView tv = null;
			// A new row is a centred WheelTextView at size 16; a reused row only has its text
			// replaced.
			if (convertView == null) {
				convertView = new WheelTextView(UserInfoActivity.this);
				convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				tv = (TextView) convertView;
				tv.setTextSize(16);
				tv.setGravity(Gravity.CENTER);
			}
			String text = mData[position];
			if (tv == null) {
				tv = (TextView) convertView;
			}
			tv.setText(text);
			return convertView;
		}
	}
}
