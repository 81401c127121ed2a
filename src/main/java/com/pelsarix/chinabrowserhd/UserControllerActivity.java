/*
 * Runs the personal-center screen: it shows the signed-in user's avatar, nickname and last sync
 * time, three sync-content switches and a sync-method picker, and offers logout. Every displayed
 * value is read from the app's SharedPreferences, and every change is written back there first.
 * requestSyncSet posts the settings to the server on a worker thread, or fetches them from it. The
 * response comes back through mHandlerSyncSet on the UI thread, which copies the server's values
 * into the same preferences. A pending "sync now" request then redraws the screen and hands off to
 * SyncUtil. The activity registers itself with Controller for its lifetime so that other screens
 * can reach onSetSyncStatus and onCompleteSyncAll.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.common.NetAccessUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.common.sync.SyncController;
import com.pelsarix.chinabrowserhd.common.sync.SyncUtil;
import com.pelsarix.chinabrowserhd.components.CustomSwitch;
import com.pelsarix.chinabrowserhd.components.wheelview.TosAdapterView;
import com.pelsarix.chinabrowserhd.components.wheelview.TosGallery;
import com.pelsarix.chinabrowserhd.components.wheelview.WheelTextView;
import com.pelsarix.chinabrowserhd.components.wheelview.WheelView;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class UserControllerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserControllerActivity";
    
    private AppContext mAppContext;
    // Shared store for all user and sync state on this screen; keys such as "sync_method" and
    // "sync_content_*" are read and written by several methods below.
    private SharedPreferences mSpf;
    
    private ImageView mAvatarIv;
    private TextView mNicknameTv, mSyncTimeTv;
    private LinearLayout mLogout;
    private Button mSyncBtn;
    private ProgressBar mSyncStatusProgressBar;
    
    private LinearLayout mSyncFavorite, mSyncHistory, mSyncSpecial;
    private CustomSwitch mSyncFavoriteSwitch, mSyncHistorySwitch, mSyncSpecialSwitch;
    private LinearLayout mSyncMethod;
    private TextView mSyncMethodTv;
    
    private LinearLayout mMyIpad;
    
    // Labels for the sync method, indexed by the int stored under "sync_method", so any stored
    // value must be a valid index into this array.
    private String[] mArrSyncMethod;
    
    // Set by the sync button or the auto_sync extra; the next settings response consumes it to
    // start a full sync, then clears it.
    private boolean mIsSync = false;
    
    private CommonDialog mCommonDialog;
    private LogoutDialog mLogoutDialog;
    private WheelView mDialogViewWheel;
    private WheelViewAdapter mWheelAdapter;
    
    // Only the most recent settings request thread is kept; requestSyncSet interrupts the previous
    // one if it is still alive.
    private Thread mThreadSyncSet;
    
    // Created without a Looper while the activity is being constructed, so it is bound to the main
    // thread and handleMessage may touch views.
    private Handler mHandlerSyncSet = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            
            try {                
                JSONObject json = new JSONObject(msg.obj.toString());
                // msg.what is 1 for a settings upload and 0 for a fetch; each kind expects a
                // different "error" value before the "data" object is trusted.
                if (json.getInt("error") == (msg.what == 1 ? 1008 : 1001)) {
                    JSONObject data = json.getJSONObject("data");
                    // Each key is committed separately; if any field is missing, the exception
                    // stops the copy part-way and later keys keep their old values.
                    mSpf.edit().putInt("sync_method", data.getInt("sync_style")).commit();
                    mSpf.edit().putInt("sync_content_favorite", data.getInt("sync_bookmark")).commit();
                    mSpf.edit().putInt("sync_content_history", data.getInt("sync_lastvisit")).commit();
                    mSpf.edit().putInt("sync_content_special", data.getInt("sync_reminder")).commit();
                }
            } catch (Exception e) {
                Log.e(TAG, "同步设置请求异常", e);
            }
            
            // Kept outside the try, so a failed or unparsable response (including a null msg.obj)
            // still redraws the screen and starts the pending sync from the stored preferences.
            if (mIsSync) {
                onReshowInformation();
                onStartSyncAll();
                mIsSync = false;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_controller_layout);
        
        // Registers this instance so other components can call onSetSyncStatus or
        // onCompleteSyncAll; onDestroy clears it.
        Controller.getInstance().setUserControllerActivity(this);
        
        mAppContext = (AppContext) this.getApplicationContext();
        mSpf = mAppContext.getSharedPreferences();
        // Must be loaded before buildComponents, because CommonDialog builds its wheel adapter
        // from this array.
        mArrSyncMethod = getResources().getStringArray(R.array.array_sync_method);
        
        buildComponents();
        
        /**
          * @Description: 请求同步设置 
          */
        requestSyncSet(false);
        
        /**
          * @Description: 根据同步列表判断同步状态 
          */
        if (SyncController.getInstance().isAllCompleteSync()) {
            // The initial status depends on whether SyncController still has unfinished sync work,
            // so reopening mid-sync shows the progress bar.
            onSetSyncStatus(false);
        } else {
            onSetSyncStatus(true);
        }
        
        try {            
            // With auto_sync the request is issued a second time with mIsSync set; the new call
            // interrupts the first thread, so this one's response drives the sync.
            if (getIntent().getBooleanExtra("auto_sync", false)) {
                mIsSync = true;
                requestSyncSet(false);
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        
        // Redraws from preferences on every resume, which picks up changes made in
        // UserInfoActivity.
        onReshowInformation();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Unregisters before notifying the favorites/history screen, so that screen sees the sync
        // flow as finished.
        Controller.getInstance().setUserControllerActivity(null);
        
        if (Controller.getInstance().getFavAndHisActivity() != null) {
            Controller.getInstance().getFavAndHisActivity().onCompleteSyncAll();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Finish button of the sync-method dialog: the wheel's current position becomes the new
        // method.
        case R.id.dialog_topbar_finish:
            mCommonDialog.dismiss();
            onSetSyncMethod();
            break;
        
        // Confirm button of the logout dialog.
        case R.id.dialog_setting_reset_btn:
            mLogoutDialog.dismiss();
            onLogout();
            break;
            
        case R.id.dialog_setting_cancel_btn:
            mLogoutDialog.dismiss();
            break;
            
        case R.id.second_topbar_btnleft:
            finish();
            break;
        
        case R.id.user_update_userinfo: {
            Intent intent = new Intent(UserControllerActivity.this, UserInfoActivity.class);
            startActivityForResult(intent, 110);
        } break;
        
        // Does not sync directly; it first refreshes settings from the server, and the handler
        // then starts the sync because mIsSync is true.
        case R.id.user_sync_btn:
            mIsSync = true;
            requestSyncSet(false);
            break;
        
        // The row and its switch both route to the same toggle, so either tap flips the favorite
        // setting once.
        case R.id.user_sync_favorite:
        case R.id.user_sync_favorite_switcher:
            onSetSyncContent(0);
            break;
            
        case R.id.user_sync_history:
        case R.id.user_sync_history_switcher:
            onSetSyncContent(1);
            break;
            
        case R.id.user_sync_special:
        case R.id.user_sync_special_switcher:
            onSetSyncContent(2);
            break;
        
        case R.id.user_sync_method:
            onShowSetDialog();
            break;
        
        case R.id.user_controller_logout_layout:
            mLogoutDialog.show();
            break;
        }
    }
    
    private void buildComponents() {
        ((ImageView) findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);
        ((TextView) findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_personal_center));
        
        mLogout = (LinearLayout) findViewById(R.id.user_controller_logout_layout);
        mLogout.setOnClickListener(this);
        
        mAvatarIv = (ImageView) findViewById(R.id.user_avatar_iv);
        mNicknameTv = (TextView) findViewById(R.id.user_name_tv);
        mSyncTimeTv = (TextView) findViewById(R.id.user_sync_time_tv);
        mSyncBtn = (Button) findViewById(R.id.user_sync_btn);
        mSyncStatusProgressBar = (ProgressBar) findViewById(R.id.user_sync_status_progressbar);
        
        mSyncFavorite = (LinearLayout) findViewById(R.id.user_sync_favorite);
        mSyncFavoriteSwitch = (CustomSwitch) findViewById(R.id.user_sync_favorite_switcher);
        mSyncHistory = (LinearLayout) findViewById(R.id.user_sync_history);
        mSyncHistorySwitch = (CustomSwitch) findViewById(R.id.user_sync_history_switcher);
        mSyncSpecial = (LinearLayout) findViewById(R.id.user_sync_special);
        mSyncSpecialSwitch = (CustomSwitch) findViewById(R.id.user_sync_special_switcher);
        
        mSyncMethod = (LinearLayout) findViewById(R.id.user_sync_method);
        mSyncMethodTv = (TextView) findViewById(R.id.user_sync_method_tv);
        
        mMyIpad = (LinearLayout) findViewById(R.id.user_sync_myipad);
        
        ((LinearLayout) findViewById(R.id.user_update_userinfo)).setOnClickListener(this);
        mSyncBtn.setOnClickListener(this);
        mSyncFavorite.setOnClickListener(this);
        mSyncFavoriteSwitch.setOnClickListener(this);
        mSyncHistory.setOnClickListener(this);
        mSyncHistorySwitch.setOnClickListener(this);
        mSyncSpecial.setOnClickListener(this);
        mSyncSpecialSwitch.setOnClickListener(this);
        mSyncMethod.setOnClickListener(this);
        mMyIpad.setOnClickListener(this);
        
        // Both dialogs are built eagerly; CommonDialog's init assigns mDialogViewWheel, which
        // onShowSetDialog and onSetSyncMethod depend on.
        mCommonDialog = new CommonDialog(this, R.style.StyleCommonDialogTheme);
        mLogoutDialog = new LogoutDialog(this, R.style.StyleCommonDialogTheme);
    }
    
    /**
      * 
      * @Description: 初始化内容
     */
    private void onReshowInformation() {
        // An empty avatar URL (for example after logout) is still passed to the loader, which
        // falls back to the avatar display options.
        ImageLoader.getInstance().displayImage(mSpf.getString("user_avatar", ""), mAvatarIv, mAppContext.mImgOptionsAvatar);
        mNicknameTv.setText(mSpf.getString("user_nickname", ""));        
        long time = mSpf.getLong("sync_lately_time", 0);
        // A stored time of 0 means no sync has happened yet, so an empty string is formatted in
        // place of a friendly time.
        mSyncTimeTv.setText(String.format(getString(R.string.str_sync_lately), (time == 0 ? "" : DateUtil.getFriendlyTime(this, time))));
        
        int position = mSpf.getInt("sync_method", 0);
        // A "sync_method" value received from the server outside the array bounds would throw
        // here.
        mSyncMethodTv.setText(mArrSyncMethod[position]);
        
        // Each content flag is stored as 1 for on and anything else (default 0) for off.
        mSyncFavoriteSwitch.setChecked(mSpf.getInt("sync_content_favorite", 0) == 1 ? true : false);
        mSyncHistorySwitch.setChecked(mSpf.getInt("sync_content_history", 0) == 1 ? true : false);
        mSyncSpecialSwitch.setChecked(mSpf.getInt("sync_content_special", 0) == 1 ? true : false);
    }
    
    /**
      * 
      * @Description: 显示选择同步方式对话框
     */
    private void onShowSetDialog() {
        int position = mSpf.getInt("sync_method", 0);
        // Pre-positions the wheel on the saved method so that pressing finish without scrolling
        // keeps the current value.
        mDialogViewWheel.setSelection(position, true);
        mCommonDialog.show();
    }
    
    private void onSetSyncMethod() {
        // Position doubles as the stored value and the label index, e.g. selecting row 1 stores 1
        // and shows mArrSyncMethod[1].
        int position = mDialogViewWheel.getSelectedItemPosition();
        mSpf.edit().putInt("sync_method", position).commit();
        mSyncMethodTv.setText(mArrSyncMethod[position]);
        
        /**
          * @Description: 设置同步方式后提交到服务器 
          */
        requestSyncSet(true);
    }
    
    /**
      * 
      * @Description: 设置同步内容改动后处理
     */
    private void onSetSyncContent(int mark) {
        // Flips the switch's current state rather than reading the tap, e.g. a checked favorite
        // switch becomes unchecked and stores 0.
        boolean check = true;
        switch (mark) {
        case 0: { // 收藏
            check = !mSyncFavoriteSwitch.isChecked();
            mSpf.edit().putInt("sync_content_favorite", (check ? 1 : 0)).commit();
            mSyncFavoriteSwitch.setChecked(check);
        } break;
        
        case 1: { // 历史
            check = !mSyncHistorySwitch.isChecked();
            mSpf.edit().putInt("sync_content_history", (check ? 1 : 0)).commit();
            mSyncHistorySwitch.setChecked(check);
        } break;
        
        case 2: { // 特殊
            check = !mSyncSpecialSwitch.isChecked();
            mSpf.edit().putInt("sync_content_special", (check ? 1 : 0)).commit();
            mSyncSpecialSwitch.setChecked(check);
        } break;
        }
        
        /**
          * @Description: 设置同步内容后提交到服务器
          */
        requestSyncSet(true);
    }
    
    /**
      * 
      * @Description: 用户同步设置请求
     */
    private void requestSyncSet(final boolean set) {
        // Interrupt only flags the old thread; a response from it that was already queued to the
        // handler can still arrive.
        if (mThreadSyncSet != null) {
            if (mThreadSyncSet.isAlive()) {
                mThreadSyncSet.interrupt();
            }
        }
        
        mThreadSyncSet = new Thread(new Runnable() {

            @Override
            public void run() {
                // A fetch sends only the uid; an upload also sends the token, the four preference
                // values and a current timestamp.
                StringBuilder param = new StringBuilder("uid=" + mAppContext.getUid());
                
                if (set) {                    
                    param.append("&token=").append(mAppContext.getToken());
                    param.append("&sync_bookmark=").append(mSpf.getInt("sync_content_favorite", 0));
                    param.append("&sync_lastvisit=").append(mSpf.getInt("sync_content_history", 0));
                    param.append("&sync_reminder=").append(mSpf.getInt("sync_content_special", 0));
                    param.append("&sync_style=").append(mSpf.getInt("sync_method", 0));
                    param.append("&update_time=").append(DateUtil.getNowTimestamp());
                }
                
                // The set flag selects the update endpoint or the read endpoint on the host chosen
                // by LanguageUtil.
                String url = String.format(set ? "%s/zhie/index.php?m=member&a=usettings&device=android" : "%s/zhie/index.php?m=index&a=settings&device=android", LanguageUtil.getRequestHost(mAppContext), LanguageUtil.getRequestLan(mAppContext));
                
                NetAccessUtil access = new NetAccessUtil(UserControllerActivity.this);
                String   resStatus = access.doHttpPost(url, param.toString());
                
                Message msg = mHandlerSyncSet.obtainMessage();
                // Tells the handler which success code to expect; the raw response string travels
                // as msg.obj.
                msg.what = set ? 1 : 0;
                msg.obj = resStatus;
                mHandlerSyncSet.sendMessage(msg);
            }
        });
        mThreadSyncSet.start();
    }
    
    /**
      * 
      * @Description: 退出登录
     */
    private void onLogout() {
        // Resets the main screen's user-dependent UI before the stored identity is cleared.
        Controller.getInstance().getMainActivity().resetUIDataByUser();
        
        mSpf.edit().putInt("user_id", 0).commit();
        mSpf.edit().putString("user_token", "").commit();
        mSpf.edit().putString("user_nickname", "").commit();
        mSpf.edit().putString("user_avatar", "").commit();
        // Gender is reset to 2 rather than 0, unlike the other numeric fields.
        mSpf.edit().putInt("user_gender", 2).commit();
        mSpf.edit().putString("user_email", "").commit();
        mSpf.edit().putLong("sync_lately_time", 0).commit();
        
        Intent intent = new Intent(UserControllerActivity.this, UserLoginActivity.class);
        startActivity(intent);
        
        // The login screen is started first and this activity finishes 500 ms later on the main
        // thread.
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                UserControllerActivity.this.finish();
            }
        }, 500);
    }
    
    /**
      * 
      * @Description: 同步状态
      * @param set 是否正在同步，以此决定显示文字提示还是进度图
     */
    public void onSetSyncStatus(boolean set) {
        // true shows the "syncing" text in blue with the progress bar and hides the sync button;
        // false restores the button and the last-sync time.
        if (set) {
            mSyncTimeTv.setText(getString(R.string.str_sync_ing));
            mSyncTimeTv.setTextColor(getResources().getColor(R.color.color_text_blue));
            mSyncBtn.setVisibility(View.GONE);
            mSyncStatusProgressBar.setVisibility(View.VISIBLE);
        } else {
            // Unlike onReshowInformation, a zero time here shows the "not synced yet" string
            // instead of an empty one.
            long synctime = mSpf.getLong("sync_lately_time", 0);
            mSyncTimeTv.setText(String.format(getString(R.string.str_sync_lately), (synctime == 0 ? getString(R.string.sync_you_have_not_sync) : DateUtil.getFriendlyTime(this, synctime))));
            mSyncTimeTv.setTextColor(getResources().getColor(R.color.color_graymore));
            mSyncBtn.setVisibility(View.VISIBLE);
            mSyncStatusProgressBar.setVisibility(View.GONE);
        }
    }
    
    /**
      * 
      * @Description: 开始同步过程
     */
    private void onStartSyncAll() {
        // A new sync starts only when SyncController reports no unfinished work, so repeated taps
        // during a sync do nothing.
        if (SyncController.getInstance().isAllCompleteSync()) {
            // Non-short-circuit & evaluates all three switches; the toast appears only when every
            // content type is off.
            if (!mSyncFavoriteSwitch.isChecked() & !mSyncHistorySwitch.isChecked() & !mSyncSpecialSwitch.isChecked()) {
                ToastHelper.makeText(this, R.string.sync_you_have_not_set, ToastHelper.LENGTH_SHORT).show();
            } else {                
                SyncUtil.checkSyncData(this, true);
            }
        }
    }
    
    /**
      * 
      * @Description: 完成同步过程
     */
    public void onCompleteSyncAll() {
        // Called when a full sync ends; it stamps the wall-clock time that later screens format as
        // the last sync time.
        long now = System.currentTimeMillis();
        mSpf.edit().putLong("sync_lately_time", now).commit();
        onSetSyncStatus(false);
    }
    
    // Enlarges the selected wheel entry to 17 and shrinks its immediate neighbours to 15, while
    // the adapter's default size is 16.
    private TosAdapterView.OnItemSelectedListener mWheelListener = new TosAdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
            ((WheelTextView) view).setTextSize(17);
            // The view's tag must hold a decimal index string, or parseInt throws; i is used as a
            // child index within the parent.
            int i = Integer.parseInt(view.getTag().toString());
            int c = parent.getChildCount();
            
            // Bounds checks keep i+1 and i-1 within 0..c-1, e.g. with c = 3 and i = 2 only child 1
            // is resized.
            if (i < c - 1) {
                ((WheelTextView) parent.getChildAt(i + 1)).setTextSize(15);
            }
            
            if (i > 0) {
                ((WheelTextView) parent.getChildAt(i - 1)).setTextSize(15);
            }

        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) { }
    };
    
    // Supplies one centered WheelTextView per sync-method label, each as wide as the wheel and a
    // fixed height tall.
    private class WheelViewAdapter extends BaseAdapter {

        int     mHeight = 40;
        String[]  mData = null;

        public WheelViewAdapter(String[] data) {
            // Converts the 40 dip default into pixels once, so mHeight holds pixels from here on.
            mHeight = WheelTextView.dipToPx(UserControllerActivity.this, mHeight);
            mData = data;
        }
        
        @Override
        public int getCount() {
            return (mData != null ? mData.length : 0);
        }

        @Override
        public View getItem(int pos) {
            // Builds a fresh view instead of returning the label string.
            return getView(pos, null, null);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New views are configured only when nothing is recycled; a reused view keeps its size
            // and gravity and only gets new text.
            if (convertView == null) {
                convertView = new WheelTextView(UserControllerActivity.this);
                convertView.setLayoutParams(new TosGallery.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                ((WheelTextView) convertView).setTextSize(16);
                ((WheelTextView) convertView).setGravity(Gravity.CENTER);
            }
            
            String temp = mData[position];
            
            WheelTextView tv = (WheelTextView) convertView;
            tv.setText(temp);
            
            return convertView;
        }
    }
    
    // Bottom-sheet dialog holding the sync-method wheel; its finish button is routed to the
    // activity's onClick.
    private class CommonDialog extends Dialog {
        View mCommonView;
        
        public CommonDialog(Context context, int theme) {
            super(context, theme);
            init();
        }
        
        private void init() {
            mCommonView = getLayoutInflater().inflate(R.layout.dialog_sync_method, null);
            ((TextView) mCommonView.findViewById(R.id.dialog_topbar_title)).setText(getString(R.string.str_sync_method));
            ((Button) mCommonView.findViewById(R.id.dialog_topbar_finish)).setOnClickListener(UserControllerActivity.this);
            
            // Writes the activity's wheel and adapter fields as a side effect, so they stay null
            // until this dialog is constructed.
            mDialogViewWheel = (WheelView) mCommonView.findViewById(R.id.dialog_common_wheelview);
            mWheelAdapter = new WheelViewAdapter(mArrSyncMethod);
            mDialogViewWheel.setAdapter(mWheelAdapter);
            mDialogViewWheel.setUnselectedAlpha(0.34f);
            mDialogViewWheel.setScrollCycle(false);
            mDialogViewWheel.setOnItemSelectedListener(mWheelListener);

            int deviceWidth  = UserControllerActivity.this.getWindowManager().getDefaultDisplay().getWidth();
            int deviceHeight = UserControllerActivity.this.getWindowManager().getDefaultDisplay().getHeight();
            // Width is the shorter screen side, e.g. 1280x800 gives 800 in either orientation.
            int menuWidth    = deviceWidth > deviceHeight ? deviceHeight : deviceWidth;
            
            setContentView(mCommonView, new LinearLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window w = getWindow();
            w.setWindowAnimations(R.style.StyleBottomMenu);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.x = 0;
            // Places the window at x 0 and a y offset equal to the full screen height, combined
            // with the bottom-menu animation style.
            lp.y = deviceHeight;

            mCommonView.setFocusableInTouchMode(true);
            onWindowAttributesChanged(lp);
            setCanceledOnTouchOutside(true);
        
        }
        
    }
    
    // Logout confirmation sheet with the same sizing and placement as CommonDialog; both buttons
    // are handled by the activity's onClick.
    private class LogoutDialog extends Dialog {
        View mLogoutView;
        
        public LogoutDialog(Context context, int theme) {
            super(context, theme);
            init();
        }
        
        private void init() {
            mLogoutView = getLayoutInflater().inflate(R.layout.dialog_setting_reset, null);
            ((TextView) mLogoutView.findViewById(R.id.dialog_setting_title)).setText(getString(R.string.str_toast_logout_prompt));
            ((Button) mLogoutView.findViewById(R.id.dialog_setting_cancel_btn)).setOnClickListener(UserControllerActivity.this);
            // The confirm button is relabelled with the logout text here rather than keeping the
            // layout's own label.
            Button dialog_setting_reset_btn = ((Button) mLogoutView.findViewById(R.id.dialog_setting_reset_btn));
            dialog_setting_reset_btn.setText(getString(R.string.str_toast_logout_confirm));
            dialog_setting_reset_btn.setOnClickListener(UserControllerActivity.this);

            int deviceWidth  = UserControllerActivity.this.getWindowManager().getDefaultDisplay().getWidth();
            int deviceHeight = UserControllerActivity.this.getWindowManager().getDefaultDisplay().getHeight();
            int menuWidth    = deviceWidth > deviceHeight ? deviceHeight : deviceWidth;
            
            setContentView(mLogoutView, new LinearLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window w = getWindow();
            w.setWindowAnimations(R.style.StyleBottomMenu);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.x = 0;
            lp.y = deviceHeight;

            mLogoutView.setFocusableInTouchMode(true);
            onWindowAttributesChanged(lp);
            setCanceledOnTouchOutside(true);
        
        }
        
    }
}
