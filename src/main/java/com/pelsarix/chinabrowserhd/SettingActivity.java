/*
 * Runs the browser's settings screen: it reads saved preferences into labels and switches, lets
 * the user change them, commits each change to shared preferences at once, and pushes some changes
 * to the main activity through the Controller singleton. onCreate loads the string arrays and the
 * engine list, wires the views and builds both bottom dialogs, then restores state. That order
 * matters: the dialog builder reads mArrCurrent, which init sets, and recoverSetting writes into
 * views that buildComponents finds. Each multi-choice setting goes through one shared dialog:
 * showCommonDialog records a mark and fills either the wheel or the font panel, and the finish
 * button calls saveSetting, which branches on the same mark. Default-browser setup is a chain of
 * three activities, driven by mRequestCode and onActivityResult.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.components.CustomSwitch;
import com.pelsarix.chinabrowserhd.components.wheelview.TosAdapterView;
import com.pelsarix.chinabrowserhd.components.wheelview.TosGallery;
import com.pelsarix.chinabrowserhd.components.wheelview.WheelTextView;
import com.pelsarix.chinabrowserhd.components.wheelview.WheelView;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.entity.EngineEntity;
import com.pelsarix.chinabrowserhd.module.EngineSelectorModule;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Covers inflating the two dialog layouts with a null parent inside CommonDialog and ResetDialog.
 */
@SuppressLint("InflateParams")
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "SettingActivity";

    /**
     * Application-wide preferences taken from AppContext; every setting on this screen is read and
     * written here, and each write is committed immediately.
     */
    private SharedPreferences mSpf;
    private AppContext mAppContext;

    /** 标题 **/
    private String[] mArrTitle;
    /** 打开方式 **/
    private String[] mArrOpenMethod;
    /** 字体大小 **/
    private String[] mArrFontsize;
    /** 搜索引擎 **/
    private String[] mArrEngines;
    /** 横竖屏 **/
    private String[] mArrTurnscreen;
    /** 表单保存 **/
    private String[] mArrFormsave;
    /** 浏览器UA **/
    private String[] mArrBrowserUA;
    /** 当前数据 **/
    private String[] mArrCurrent;

    /** 显示对话框 **/
    private CommonDialog mDialogCommon;
    private ResetDialog mResetDialog;

    /** 打开方式 **/
    private TextView mOpenMethodTv;
    /** 字体大小 **/
    private TextView mFontsizeTv;
    /** 默认引擎 **/
    private TextView mEngineTv;
    /** 横竖屏 **/
    private TextView mTurnscreenTv;
    /** 表单保存 **/
    private TextView mFormSave;
    /** 浏览器UA **/
    private TextView mBrowserUA;

    /** 个人头像 **/
    private ImageView mAvatarIv;
    /** 用户名称 **/
    private TextView mUsernameTv;

    private CustomSwitch mSwitchLastPage;
    private CustomSwitch mSwitchIntercept;
    private CustomSwitch mSwitchTurnPage;
    private CustomSwitch mSwitchDefault;
    /** 是否接受推送通知 **/
    private CustomSwitch mSwitchPush;

    /** 滚轮控件 **/
    private WheelView mDialogViewWheel;
    /** 滚轮控件 Adapter **/
    private WheelViewAdapter mWheelAdapter;

    /** 通用对话框 标题、完成按钮、容器 **/
    private TextView mDialogTitle;
    private Button mDialogFinish;
    private FrameLayout mLayoutCommon;

    /** 字体大小对话框 **/
    private LinearLayout mLayoutFontsize;
    private WebView mFontScanWV;
    private RadioButton mFontSRbtn;
    private RadioButton mFontMRbtn;
    private RadioButton mFontXRbtn;
    private RadioButton mFontXXRbtn;

    /** 字体大小 **/
    private int mFontPosition;
    /**
     * Indexed by the stored browser_fontsize value 0..3, in the same order as the S, M, X and XX
     * radio buttons; for example, position 2 gives LARGER.
     */
    private final WebSettings.TextSize[] mTextSizes = { WebSettings.TextSize.SMALLER,
            WebSettings.TextSize.NORMAL, WebSettings.TextSize.LARGER, WebSettings.TextSize.LARGEST };

    /** 搜索引擎选择器 **/
    private EngineSelectorModule mEngineSelectorModule;

    /**
     * Indexed by the stored app_turnscreen value: 0 follows the sensor, 1 locks portrait and 2
     * locks landscape; it is applied to both this activity and the main activity.
     */
    public static final int[] mRequestTurnscreen = { ActivityInfo.SCREEN_ORIENTATION_SENSOR,
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE };

    /**
     * Recomputed from the system on every resume by whetherDefaultBrowser.
     */
    private String mDefaultBrowserPackageName = null;
    /**
     * The MARK_* values also index mArrTitle for the dialog title, so their order must match the
     * order of arrays_setting_title.
     */
    private final int MARK_OPENMETHOD = 0;
    private final int MARK_FONTSIZE = 1;
    private final int MARK_ENGINE = 2;
    private final int MARK_TURNSCREEN = 3;
    private final int MARK_FORMSAVE = 4;
    private final int MARK_BROWSERUA = 5;
    /**
     * Set by showCommonDialog and read by saveSetting when finish is pressed, so a save always
     * applies to the dialog that was opened last.
     */
    private int mMark = MARK_OPENMETHOD;

    /**
     * Says which default-browser screen the switch opens next; whetherDefaultBrowser recomputes it
     * on each resume, and onSetDefaultBrowser overwrites it whenever it launches a screen.
     */
    private int mRequestCode = REQUESTCODE_SET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);

        // When the controller asks for it, the "already default" screen opens at once under
        // REQUESTCODE_ALREADY, so its result flows through onActivityResult the same way as a
        // user-started one.
        if (Controller.getInstance().isTurnToBrowserDefaultActivity()) {
            Intent intent = new Intent(SettingActivity.this, BrowserDefaultAlreadyActivity.class);
            startActivityForResult(intent, REQUESTCODE_ALREADY);
        }

        mAppContext = (AppContext) getApplicationContext();
        mSpf = mAppContext.getSharedPreferences();

        // Arrays first, then views and dialogs, then restored values; each step reads fields that
        // the step before it filled.
        init();
        buildComponents();
        recoverSetting();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.second_topbar_btnleft:
            finish();
            break;
        case R.id.setlayout_personal:
            Intent intent;
            // A user_id above 0 counts as logged in; a missing key reads as 0 and opens the login
            // screen. REQUESTCODE_ACCOUNT falls to the default branch of onActivityResult, so the
            // avatar and name are refreshed by onResume instead.
            if (mSpf.getInt("user_id", 0) > 0) {
                intent = new Intent(this, UserControllerActivity.class);
            } else {
                intent = new Intent(this, UserLoginActivity.class);
            }
            startActivityForResult(intent, REQUESTCODE_ACCOUNT);
            break;
        case R.id.setlayout_lastpage_open:
        case R.id.setlayout_lastpage_open_switch:
            // The stored value is the negation of the switch state before the click, and then the
            // switch flips, so both end up equal; a switch that was off stores true and then shows
            // on. The intercept and turn-page cases below follow the same pattern.
            mSpf.edit().putBoolean("browser_lastpageopen", !mSwitchLastPage.isChecked()).commit();
            mSwitchLastPage.setChecked(!mSwitchLastPage.isChecked() ? true : false);
            break;
        case R.id.setlayout_link_openmethod:
            showCommonDialog(MARK_OPENMETHOD);
            break;
        case R.id.setlayout_fontsize:
            showCommonDialog(MARK_FONTSIZE);
            break;
        case R.id.setlayout_default_engine:
            showCommonDialog(MARK_ENGINE);
            break;
        case R.id.setlayout_push:
        case R.id.setlayout_push_switch:
            savePushSet();
            break;
        case R.id.setlayout_intercept:
        case R.id.setlayout_intercept_switch:
            mSpf.edit().putBoolean("browser_adintercept", !mSwitchIntercept.isChecked()).commit();
            mSwitchIntercept.setChecked(!mSwitchIntercept.isChecked() ? true : false);
            break;
        case R.id.setlayout_turnscreen:
            showCommonDialog(MARK_TURNSCREEN);
            break;
        case R.id.setlayout_download:
            Intent download = new Intent(this, DownloadManagerActivity.class);
            startActivity(download);
            break;
        case R.id.setlayout_turnpage:
        case R.id.setlayout_turnpage_switch:
            mSpf.edit().putBoolean("browser_turnpage", !mSwitchTurnPage.isChecked()).commit();
            mSwitchTurnPage.setChecked(!mSwitchTurnPage.isChecked() ? true : false);
            break;
        case R.id.setlayout_saveform:
            showCommonDialog(MARK_FORMSAVE);
            break;
        case R.id.setlayout_clearrecord:
            Intent clearRecord = new Intent(this, ClearRecordActivity.class);
            startActivity(clearRecord);
            break;
        case R.id.setlayout_defaultbrowser:
        case R.id.setlayout_defaultbrowser_switch:
            // Uses the code chosen by the last whetherDefaultBrowser call or by the last launched
            // screen.
            onSetDefaultBrowser(mRequestCode);
            break;
        case R.id.setlayout_browser_ua:
            showCommonDialog(MARK_BROWSERUA);
            break;
        case R.id.setlayout_about:
            Intent about = new Intent(this, AboutActivity.class);
            startActivity(about);
            break;
        case R.id.setlayout_reset:
            mResetDialog.show();
            break;
        case R.id.setlayout_comment:
            // A market: URI with this app's package name opens its store listing; NEW_TASK starts
            // the store in its own task.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
            break;
        case R.id.setlayout_exit:
            Intent exit = new Intent(this, ExitSetActivity.class);
            startActivity(exit);
            break;
        case R.id.dialog_topbar_finish:
            // Saving happens before dismiss, while mMark and the wheel still describe the open
            // dialog.
            saveSetting();
            mDialogCommon.dismiss();
            break;
        case R.id.dialog_fontsize_s_rbtn:
            // The radio buttons only preview the size and set mFontPosition; nothing is stored
            // until finish is pressed.
            scanFontSetting(0);
            break;
        case R.id.dialog_fontsize_m_rbtn:
            scanFontSetting(1);
            break;
        case R.id.dialog_fontsize_x_rbtn:
            scanFontSetting(2);
            break;
        case R.id.dialog_fontsize_xx_rbtn:
            scanFontSetting(3);
            break;
        case R.id.dialog_setting_reset_btn:
            // The reset writes every default first, and then the confirmation dialog closes.
            onReset();
            mResetDialog.dismiss();
            break;
        case R.id.dialog_setting_cancel_btn:
            mResetDialog.dismiss();
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Reloaded on each resume so that changes made in the login or account screens show on
        // return; missing keys give empty strings.
        ImageLoader.getInstance().displayImage(mSpf.getString("user_avatar", ""), mAvatarIv,
                mAppContext.mImgOptionsAvatar);
        mUsernameTv.setText(mSpf.getString("user_username", ""));
        // Checked on each resume, because the system default browser can change while this screen
        // is in the background.
        whetherDefaultBrowser();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The default-browser screens hand control to one another through results: each one
        // returns a "next" request code, and this method opens the matching screen.
        switch (requestCode) {
        case REQUESTCODE_SET:
            if (resultCode == RESULT_OK) {
                // data is read without a null check, so a RESULT_OK from activity 19 has to carry
                // an Intent. "next" is the request code of the screen to open; a missing one reads
                // as 0, which falls to the default branch and opens nothing.
                switch (data.getIntExtra("next", 0)) {
                case REQUESTCODE_ALREADY:
                case REQUESTCODE_CLEAR:
                    // Passes the "next" code on, so the follow-up screen opens and its own result
                    // comes back here under that code.
                    onSetDefaultBrowser(data.getIntExtra("next", 0));
                    break;
                default:
                    break;
                }
            }
            break;
        case REQUESTCODE_ALREADY:
        case REQUESTCODE_CLEAR:
            if (resultCode == RESULT_OK) {
                // An OK from the "already" or "clear" screen that names REQUESTCODE_SET as next
                // continues to the set screen.
                if (data.getIntExtra("next", 0) == REQUESTCODE_SET) {
                    onSetDefaultBrowser(REQUESTCODE_SET);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel, if no browser is the default now (for example, just after the user
                // cleared it), the set screen is offered.
                if (CommonUtil.getDefaultBrowserPackageName(this) == null) {
                    onSetDefaultBrowser(REQUESTCODE_SET);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // Loads the choice labels for each setting; the stored positions and wheel positions are
        // indexes into these arrays.
        mArrTitle = getResources().getStringArray(R.array.arrays_setting_title);
        mArrOpenMethod = getResources().getStringArray(R.array.arrays_openmethod);
        mArrFontsize = getResources().getStringArray(R.array.arrays_fontsize);
        mArrTurnscreen = getResources().getStringArray(R.array.arrays_turnscreen);
        mArrFormsave = getResources().getStringArray(R.array.arrays_formsave);
        mArrBrowserUA = getResources().getStringArray(R.array.arrays_browserua);

        // Shares the main activity's engine module, so an engine chosen here changes the live
        // browser's engine state directly.
        mEngineSelectorModule = Controller.getInstance().getMainActivity().mEngineSelectorModule;

        // 将搜索引擎列表转化为数组
        int size = mEngineSelectorModule.mEntities.size();
        // An empty engine list leaves mArrEngines null; the later engine label lookups then throw
        // inside their try blocks and are skipped.
        if (size > 0) {
            mArrEngines = new String[size];
            for (int i = 0; i < size; i++) {
                mArrEngines[i] = mEngineSelectorModule.mEntities.get(i).getTitle();
            }
        }

        // Starts as the open-method array because the CommonDialog constructor builds its first
        // wheel adapter from mArrCurrent before any dialog is shown.
        mArrCurrent = mArrOpenMethod;
    }

    /**
     * 初始化控件
     */
    private void buildComponents() {
        // Each row and its switch get this activity as their listener, so a tap on either one
        // reaches the same onClick case.
        ImageView left = (ImageView) findViewById(R.id.second_topbar_btnleft);
        left.setOnClickListener(this);
        TextView centerTitle = (TextView) findViewById(R.id.second_topbar_titlecenter);
        centerTitle.setText(getString(R.string.str_set_title));

        // 个人信息
        LinearLayout personal = (LinearLayout) findViewById(R.id.setlayout_personal);
        personal.setOnClickListener(this);
        // 最后浏览页
        LinearLayout lastPage = (LinearLayout) findViewById(R.id.setlayout_lastpage_open);
        lastPage.setOnClickListener(this);
        CustomSwitch lastPageSwitch = (CustomSwitch) findViewById(R.id.setlayout_lastpage_open_switch);
        lastPageSwitch.setOnClickListener(this);
        // 超链接打开方式
        LinearLayout link = (LinearLayout) findViewById(R.id.setlayout_link_openmethod);
        link.setOnClickListener(this);
        // 字体设置
        LinearLayout font = (LinearLayout) findViewById(R.id.setlayout_fontsize);
        font.setOnClickListener(this);
        // 默认搜索引擎
        LinearLayout engine = (LinearLayout) findViewById(R.id.setlayout_default_engine);
        engine.setOnClickListener(this);
        // 接收消息推送
        LinearLayout push = (LinearLayout) findViewById(R.id.setlayout_push);
        push.setOnClickListener(this);
        CustomSwitch pushSwitch = (CustomSwitch) findViewById(R.id.setlayout_push_switch);
        pushSwitch.setOnClickListener(this);
        // 广告拦截
        RelativeLayout intercept = (RelativeLayout) findViewById(R.id.setlayout_intercept);
        intercept.setOnClickListener(this);
        CustomSwitch interceptSwitch = (CustomSwitch) findViewById(R.id.setlayout_intercept_switch);
        interceptSwitch.setOnClickListener(this);
        // 横竖屏切换
        LinearLayout screen = (LinearLayout) findViewById(R.id.setlayout_turnscreen);
        screen.setOnClickListener(this);
        // 下载设置
        LinearLayout download = (LinearLayout) findViewById(R.id.setlayout_download);
        download.setOnClickListener(this);
        // 音量键翻页
        LinearLayout turnpage = (LinearLayout) findViewById(R.id.setlayout_turnpage);
        turnpage.setOnClickListener(this);
        CustomSwitch turnpageSwitch = (CustomSwitch) findViewById(R.id.setlayout_turnpage_switch);
        turnpageSwitch.setOnClickListener(this);
        // 表单保存
        RelativeLayout saveform = (RelativeLayout) findViewById(R.id.setlayout_saveform);
        saveform.setOnClickListener(this);
        // 清空缓存和记录
        LinearLayout clearrecord = (LinearLayout) findViewById(R.id.setlayout_clearrecord);
        clearrecord.setOnClickListener(this);
        // 默认浏览器
        LinearLayout browser = (LinearLayout) findViewById(R.id.setlayout_defaultbrowser);
        browser.setOnClickListener(this);
        CustomSwitch browserSwitch = (CustomSwitch) findViewById(R.id.setlayout_defaultbrowser_switch);
        browserSwitch.setOnClickListener(this);
        // 浏览器UA
        LinearLayout browserua = (LinearLayout) findViewById(R.id.setlayout_browser_ua);
        browserua.setOnClickListener(this);
        // 关于袋鼠
        LinearLayout about = (LinearLayout) findViewById(R.id.setlayout_about);
        about.setOnClickListener(this);
        // 恢复默认
        LinearLayout reset = (LinearLayout) findViewById(R.id.setlayout_reset);
        reset.setOnClickListener(this);
        // 五星好评
        LinearLayout comment = (LinearLayout) findViewById(R.id.setlayout_comment);
        comment.setOnClickListener(this);
        // 退出设置
        LinearLayout exit = (LinearLayout) findViewById(R.id.setlayout_exit);
        exit.setOnClickListener(this);

        mEngineTv = (TextView) findViewById(R.id.setlayout_default_engine_tv);
        mOpenMethodTv = (TextView) findViewById(R.id.setlayout_link_openmethod_tv);
        mFontsizeTv = (TextView) findViewById(R.id.setlayout_fontsize_tv);
        mTurnscreenTv = (TextView) findViewById(R.id.setlayout_turnscreen_tv);
        mFormSave = (TextView) findViewById(R.id.setlayout_saveform_prompt);
        mBrowserUA = (TextView) findViewById(R.id.setlayout_browser_ua_tv);
        // The switches are looked up again and kept in fields; setting the same listener a second
        // time just replaces it.
        mSwitchLastPage = (CustomSwitch) findViewById(R.id.setlayout_lastpage_open_switch);
        mSwitchPush = (CustomSwitch) findViewById(R.id.setlayout_push_switch);
        mSwitchIntercept = (CustomSwitch) findViewById(R.id.setlayout_intercept_switch);
        mSwitchTurnPage = (CustomSwitch) findViewById(R.id.setlayout_turnpage_switch);
        mSwitchDefault = (CustomSwitch) findViewById(R.id.setlayout_defaultbrowser_switch);

        mSwitchLastPage.setOnClickListener(this);
        mSwitchPush.setOnClickListener(this);
        mSwitchIntercept.setOnClickListener(this);
        mSwitchTurnPage.setOnClickListener(this);
        mSwitchDefault.setOnClickListener(this);

        // Both dialogs are built here and not on first use: CommonDialog's init fills
        // mDialogViewWheel, mLayoutCommon, mDialogTitle and the font controls, which
        // showCommonDialog and saveSetting depend on.
        mDialogCommon = new CommonDialog(this, R.style.StyleCommonDialogTheme);
        mResetDialog = new ResetDialog(this, R.style.StyleCommonDialogTheme);

        mAvatarIv = (ImageView) findViewById(R.id.setlayout_personal_avatar_iv);
        mUsernameTv = (TextView) findViewById(R.id.setlayout_personal_username_tv);
    }

    /**
     * 恢复设置项的状态
     */
    private void recoverSetting() {
        // 最后浏览页
        mSwitchLastPage.setChecked(mSpf.getBoolean("browser_lastpageopen", false));
        // 超链接打开方式
        int methodPosition = mSpf.getInt("browser_openmethod", 0);
        // Each stored int is used directly as an array index; a missing key reads as 0 and shows
        // the first entry.
        mOpenMethodTv.setText(mArrOpenMethod[methodPosition]);
        // 字体大小
        int fontsizePosition = mSpf.getInt("browser_fontsize", 0);
        mFontsizeTv.setText(mArrFontsize[fontsizePosition]);
        // 默认搜索引擎
        try {
            // The engine position comes from the shared module, not from preferences; any
            // exception leaves the engine label as it was.
            int enginePosition = mEngineSelectorModule.mEnginePosition;
            mEngineTv.setText(mArrEngines[enginePosition]);
        } catch (Exception e) {
        }
        // 接收消息推送
        mSwitchPush.setChecked(mSpf.getBoolean("app_pushmsg", false));
        // 广告拦截
        mSwitchIntercept.setChecked(mSpf.getBoolean("browser_adintercept", false));
        // 横竖屏切换
        int turnPosition = mSpf.getInt("app_turnscreen", 0);
        mTurnscreenTv.setText(mArrTurnscreen[turnPosition]);
        // 音量键翻页
        mSwitchTurnPage.setChecked(mSpf.getBoolean("browser_turnpage", false));
        // 表单保存
        int formPosition = mSpf.getInt("browser_formkey", 0);
        mFormSave.setText(mArrFormsave[formPosition]);
        // 浏览器UA
        int browseruaPosition = mSpf.getInt("browser_ua", 0);
        mBrowserUA.setText(mArrBrowserUA[browseruaPosition]);
    }

    /**
     * 设置并改变推送开引状态
     */
    private void savePushSet() {
        // Same toggle pattern as the other switches, and then the push service is resumed or
        // stopped to match the new checked state.
        mSpf.edit().putBoolean("app_pushmsg", !mSwitchPush.isChecked()).commit();
        mSwitchPush.setChecked(!mSwitchPush.isChecked());
        if (mSwitchPush.isChecked()) {
            JPushInterface.resumePush(getApplicationContext());
        } else {
            JPushInterface.stopPush(getApplicationContext());
        }
    }

    /**
     * 保存当前所做的设置项
     */
    private void saveSetting() {
        // The wheel position is read for every mark, but the font case replaces it with
        // mFontPosition, because the font panel hides the wheel and only the radio buttons update
        // mFontPosition.
        int currentPosition = mDialogViewWheel.getSelectedItemPosition();
        switch (mMark) {
        case MARK_OPENMETHOD:
            // 超链接打开方式
            mSpf.edit().putInt("browser_openmethod", currentPosition).commit();
            mOpenMethodTv.setText(mArrOpenMethod[currentPosition]);
            break;
        case MARK_FONTSIZE:
            currentPosition = mFontPosition;
            // 字体大小
            mSpf.edit().putInt("browser_fontsize", currentPosition).commit();
            mFontsizeTv.setText(mArrFontsize[currentPosition]);
            // 字体大小布局刷新
            Controller instance = Controller.getInstance();
            // Calls reInitWebViews(false) on the main activity's home-page WebView after the size
            // is stored.
            instance.getMainActivity().mHomePageModule.mHomePageWebView.reInitWebViews(false);
            break;
        case MARK_ENGINE:
            // 默认搜索引擎
            try {
                // Updates the module in order: the position, the link of the chosen entity, its
                // choice flag, selectedEngine, and then the link persisted under the module's own
                // key. An exception at any step silently skips the steps after it.
                mEngineSelectorModule.mEnginePosition = currentPosition;
                EngineEntity entity = mEngineSelectorModule.mEntities.get(currentPosition);
                mEngineSelectorModule.mEngineStr = entity.getLink();
                mEngineSelectorModule.mEntities.get(currentPosition).setEngineChoice(true);
                mEngineSelectorModule.selectedEngine(currentPosition);
                mSpf.edit()
                        .putString(mEngineSelectorModule.mEngineKey, mEngineSelectorModule.mEngineStr)
                        .commit();
                mEngineTv.setText(mArrEngines[currentPosition]);
			} catch (Exception e) {
			}
            break;
        case MARK_TURNSCREEN:
            // 横竖屏切换
            mSpf.edit().putInt("app_turnscreen", currentPosition).commit();
            mTurnscreenTv.setText(mArrTurnscreen[currentPosition]);
            // The orientation is applied to this screen and to the main activity; for example, a
            // stored value of 2 locks both to landscape.
            this.setRequestedOrientation(mRequestTurnscreen[currentPosition]);
            Controller.getInstance().getMainActivity().setRequestedOrientation(mRequestTurnscreen[currentPosition]);
            break;
        case MARK_FORMSAVE:
            // 表单保存
            mSpf.edit().putInt("browser_formkey", currentPosition).commit();
            mFormSave.setText(mArrFormsave[currentPosition]);
            break;
        case MARK_BROWSERUA:
            // 浏览器UA
            mSpf.edit().putInt("browser_ua", currentPosition).commit();
            mBrowserUA.setText(mArrBrowserUA[currentPosition]);

            Controller con = Controller.getInstance();
            // Calls reInitWebViews(true) after a browser UA change, where the font change calls it
            // with false.
            con.getMainActivity().mHomePageModule.mHomePageWebView.reInitWebViews(true);
            break;
        default:
            break;
        }
    }

    /**
     * 1、打开方式；2、字体大小；3、浏览器引擎；4、横竖屏切换；5、表单保存；6、浏览器UA
     *
     * @param mark
     */
    private void showCommonDialog(int mark) {
        // Three passes over the mark: pick the label array, show either the wheel or the font
        // panel, then select the stored value.
        mMark = mark;

        // 设置的通用
        switch (mark) {
        case MARK_OPENMETHOD:
            mArrCurrent = mArrOpenMethod;
            break;
        case MARK_FONTSIZE:
            mArrCurrent = mArrFontsize;
            break;
        case MARK_ENGINE:
            mArrCurrent = mArrEngines;
            break;
        case MARK_TURNSCREEN:
            mArrCurrent = mArrTurnscreen;
            break;
        case MARK_FORMSAVE:
            mArrCurrent = mArrFormsave;
            break;
        case MARK_BROWSERUA:
            mArrCurrent = mArrBrowserUA;
            break;
        default:
            break;
        }

        // 显隐对应控件
        switch (mark) {
        case MARK_FONTSIZE:
            mLayoutCommon.setVisibility(View.GONE);
            mLayoutFontsize.setVisibility(View.VISIBLE);
            break;
        default:
            mLayoutCommon.setVisibility(View.VISIBLE);
            mLayoutFontsize.setVisibility(View.GONE);

            // A new adapter is built on each open because the array changes with the mark; the
            // wheel jumps to the first row and is then moved to the stored choice further down.
            mWheelAdapter = new WheelViewAdapter(mArrCurrent);
            mDialogViewWheel.setAdapter(mWheelAdapter);
            mDialogViewWheel.setSelection(0, true);
            break;
        }

        // 显示默认选择项
        int position = 0;
        switch (mark) {
        case MARK_OPENMETHOD:
            position = mSpf.getInt("browser_openmethod", 0);
            break;
        case MARK_FONTSIZE:
            position = mSpf.getInt("browser_fontsize", 0);
            // mFontPosition is seeded with the stored value, so pressing finish without touching a
            // radio button saves the same size again.
            mFontPosition = position;
            // Previews the stored size; for example, a stored 0 shows SMALLER and checks the S
            // button.
            mFontScanWV.getSettings().setTextSize(mTextSizes[position]);
            switch (position) {
            case 0:
                mFontSRbtn.setChecked(true);
                break;
            case 1:
                mFontMRbtn.setChecked(true);
                break;
            case 2:
                mFontXRbtn.setChecked(true);
                break;
            case 3:
                mFontXXRbtn.setChecked(true);
                break;
            default:
                break;
            }
            break;
        case MARK_ENGINE:
            // The engine dialog opens on the module's current position, not on a stored
            // preference.
            position = mEngineSelectorModule.mEnginePosition;
            break;
        case MARK_TURNSCREEN:
            position = mSpf.getInt("app_turnscreen", 0);
            break;
        case MARK_FORMSAVE:
            position = mSpf.getInt("browser_formkey", 0);
            break;
        case MARK_BROWSERUA:
            position = mSpf.getInt("browser_ua", 0);
            break;
        default:
            break;
        }
        mDialogViewWheel.setSelection(position, true);

        // The title comes from mArrTitle at index mMark; for example, MARK_TURNSCREEN (3) shows
        // the fourth title.
        mDialogTitle.setText(mArrTitle[mMark]);
        mDialogCommon.show();
    }

    /**
     * 预览字体大小选择效果
     *
     * @param position
     *            当前选择项
     */
    private void scanFontSetting(int position) {
        // Called only with 0..3 from the radio-button cases in onClick; it previews the size in
        // the dialog's WebView and leaves preferences untouched.
        mFontPosition = position;
        mFontScanWV.getSettings().setTextSize(mTextSizes[position]);
    }

    /**
     * 重置设置
     */
    private void onReset() {
        // 超链接打开方式
        mSpf.edit().putInt("browser_openmethod", 0).commit();
        // Reset writes each setting's default and its label under the same keys saveSetting uses:
        // open method 0, font size 1 (NORMAL), engine 0, orientation 0, form save 0, UA 0, push
        // on, and every clear and exit flag false.
        mOpenMethodTv.setText(mArrOpenMethod[0]);
        // 字体大小
        mSpf.edit().putInt("browser_fontsize", 1).commit();
        mFontsizeTv.setText(mArrFontsize[1]);
        Controller instance = Controller.getInstance();
        // Rebuilds the main home-page WebViews so the reset font size applies at once.
        instance.getMainActivity().mHomePageModule.mHomePageWebView.reInitWebViews(false);
        
        // 默认搜索引擎
		try {
			// Repeats the engine save steps with the first entry; an exception, such as one from
			// an empty list, skips the rest silently.
			mEngineSelectorModule.mEnginePosition = 0;
			EngineEntity entity = mEngineSelectorModule.mEntities.get(0);
			mEngineSelectorModule.mEngineStr = entity.getLink();
			mEngineSelectorModule.mEntities.get(0).setEngineChoice(true);
			mEngineSelectorModule.selectedEngine(0);
			mSpf.edit().putString(mEngineSelectorModule.mEngineKey, mEngineSelectorModule.mEngineStr).commit();
			mEngineTv.setText(mArrEngines[0]);
		} catch (Exception e) {
		}
        // 横竖屏切换
        mSpf.edit().putInt("app_turnscreen", 0).commit();
        mTurnscreenTv.setText(mArrTurnscreen[0]);
        // Index 0 means the sensor decides orientation again, on both this screen and the main
        // activity.
        this.setRequestedOrientation(mRequestTurnscreen[0]);
        Controller.getInstance().getMainActivity().setRequestedOrientation(mRequestTurnscreen[0]);
        // 表单保存
        mSpf.edit().putInt("browser_formkey", 0).commit();
        mFormSave.setText(mArrFormsave[0]);
        // 浏览器UA
        mSpf.edit().putInt("browser_ua", 0).commit();
        mBrowserUA.setText(mArrBrowserUA[0]);

        // 接收消息推送
        mSpf.edit().putBoolean("app_pushmsg", true).commit();
        // Only the preference and the switch change here; the push service calls made by
        // savePushSet are not repeated.
        mSwitchPush.setChecked(true);
        // 输入痕迹
        mSpf.edit().putBoolean("clear_inputhistory", false).commit();
        // 搜索历史
        mSpf.edit().putBoolean("clear_searchhisoty", false).commit();
        // 浏览记录
        mSpf.edit().putBoolean("clear_scanhistory", false).commit();
        // 页面缓存
        mSpf.edit().putBoolean("clear_pagecache", false).commit();
        // Cookie
        mSpf.edit().putBoolean("clear_cookies", false).commit();
        // 主页数据
        mSpf.edit().putBoolean("clear_homedata", false).commit();
        // 表单密码
        mSpf.edit().putBoolean("clear_formpwd", false).commit();
        // Flash缓存
        mSpf.edit().putBoolean("clear_flashcache", false).commit();
        // 选中并完全退出
        mSpf.edit().putBoolean("exit_clear", false).commit();
        // 选中不再提示
        mSpf.edit().putBoolean("exit_noprompt", false).commit();
    }

    /**
     * 设为默认浏览器
     */
    private void onSetDefaultBrowser(int requestCode) {
        // The code is stored even when it matches no case; in that case no intent is built and
        // nothing is launched.
        mRequestCode = requestCode;
        Intent intent = null;
        switch (mRequestCode) {
        case REQUESTCODE_SET:
            intent = new Intent(SettingActivity.this, BrowserDefaultSetActivity.class);
            break;
        case REQUESTCODE_ALREADY:
            intent = new Intent(SettingActivity.this, BrowserDefaultAlreadyActivity.class);
            break;
        case REQUESTCODE_CLEAR:
            intent = new Intent(SettingActivity.this, BrowserDefaultClearActivity.class);
            break;
        default:
            break;
        }
        if (intent != null) {
            startActivityForResult(intent, mRequestCode);
        }
    }

    /**
     * 判断程序是否袋鼠默认浏览器
     */
    private void whetherDefaultBrowser() {
        // Maps the system default to the next screen: no default opens the set screen, this
        // package opens the "already" screen, and any other package opens the clear screen with
        // the switch off.
        mDefaultBrowserPackageName = null;
        mDefaultBrowserPackageName = CommonUtil.getDefaultBrowserPackageName(this);
        if (mDefaultBrowserPackageName == null) {
            mSwitchDefault.setChecked(false);
            mRequestCode = REQUESTCODE_SET;
        } else if (mDefaultBrowserPackageName.equals(this.getPackageName())) {
            mSwitchDefault.setChecked(true);
            mRequestCode = REQUESTCODE_ALREADY;
        } else {
            mSwitchDefault.setChecked(false);
            mRequestCode = REQUESTCODE_CLEAR;
        }
    }

    /**
     * 底部弹出对话框
     *
     */
    private class CommonDialog extends Dialog {

        /**
         * Holds the inflated layout that contains both the wheel panel and the font panel;
         * showCommonDialog switches between them by visibility.
         */
        private View mCommonView;

        public CommonDialog(Context context, int theme) {
            super(context, theme);

            // Runs from the constructor, so the activity fields it assigns are ready as soon as
            // buildComponents has created the dialog.
            init();
        }

        private void init() {
            mCommonView = getLayoutInflater().inflate(R.layout.dialog_setting_common, null);
            mDialogTitle = (TextView) mCommonView.findViewById(R.id.dialog_topbar_title);
            mDialogFinish = (Button) mCommonView.findViewById(R.id.dialog_topbar_finish);
            mDialogFinish.setText(getString(R.string.str_setting_dialog_finished));
            mDialogFinish.setOnClickListener(SettingActivity.this);

            // 通用对话框
            mLayoutCommon = (FrameLayout) mCommonView.findViewById(R.id.dialog_common_layout);
            // 字体大小对话框
            mLayoutFontsize = (LinearLayout) mCommonView.findViewById(R.id.dialog_fontsize_layout);
            // 字体大小预览
            mFontScanWV = (WebView) mCommonView.findViewById(R.id.dialog_fontsize_scan_webview);
            // The preview HTML is loaded once; scanFontSetting only changes the text size it
            // renders with.
            mFontScanWV.loadData(getString(R.string.str_fontsize_scantext), "text/html; charset=UTF-8", null);
            // 字体大小选中
            mFontSRbtn = (RadioButton) mCommonView.findViewById(R.id.dialog_fontsize_s_rbtn);
            mFontMRbtn = (RadioButton) mCommonView.findViewById(R.id.dialog_fontsize_m_rbtn);
            mFontXRbtn = (RadioButton) mCommonView.findViewById(R.id.dialog_fontsize_x_rbtn);
            mFontXXRbtn = (RadioButton) mCommonView.findViewById(R.id.dialog_fontsize_xx_rbtn);
            mFontSRbtn.setOnClickListener(SettingActivity.this);
            mFontMRbtn.setOnClickListener(SettingActivity.this);
            mFontXRbtn.setOnClickListener(SettingActivity.this);
            mFontXXRbtn.setOnClickListener(SettingActivity.this);

            // 滚轮
            mDialogViewWheel = (WheelView) mCommonView.findViewById(R.id.dialog_common_wheelview);
            // The first adapter uses mArrCurrent, which holds the open-method array at this point;
            // showCommonDialog replaces it on each open.
            mWheelAdapter = new WheelViewAdapter(mArrCurrent);
            mDialogViewWheel.setAdapter(mWheelAdapter);
            mDialogViewWheel.setUnselectedAlpha(0.34f);
            // With cycling off, the wheel stops at its first and last rows.
            mDialogViewWheel.setScrollCycle(false);
            mDialogViewWheel.setOnItemSelectedListener(mWheelListener);

            // The dialog width is the shorter screen side; for example, a 1280x800 landscape
            // screen gives 800, so the width is the same in both orientations.
            int screenwidth = SettingActivity.this.getWindowManager().getDefaultDisplay().getWidth();
            int screenheight = SettingActivity.this.getWindowManager().getDefaultDisplay().getHeight();
            int dialogwidth = screenwidth;
            if (screenwidth > screenheight) {
                dialogwidth = screenheight;
            }

            setContentView(mCommonView, new LinearLayout.LayoutParams(dialogwidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            Window window = getWindow();
            window.setWindowAnimations(R.style.StyleBottomMenu);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            // Sets a y offset equal to the screen height, which pushes the window down, and the
            // bottom-menu animation plays as it appears.
            wl.y = screenheight;
            mCommonView.setFocusableInTouchMode(true);
            onWindowAttributesChanged(wl);
            // An outside tap closes the dialog without saving, since saveSetting runs only from
            // the finish button.
            setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 滚轮选中项放大，相邻项缩小
     */
    private TosAdapterView.OnItemSelectedListener mWheelListener = new TosAdapterView.OnItemSelectedListener() {

        // Enlarges the selected row to 17 and shrinks its immediate neighbours to 15; the row's
        // tag, parsed as an int, serves as its child index, and the bounds checks skip a missing
        // neighbour at the first or last child.
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
            ((WheelTextView) view).setTextSize(17);
            int selectTag = Integer.parseInt(view.getTag().toString());
            int count = parent.getChildCount();
            if (selectTag < count - 1) {
                ((WheelTextView) parent.getChildAt(selectTag + 1)).setTextSize(15);
            }
            if (selectTag > 0) {
                ((WheelTextView) parent.getChildAt(selectTag - 1)).setTextSize(15);
            }
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {
        }
    };

    /**
     * 滚轮Adapter
     */
    private class WheelViewAdapter extends BaseAdapter {

        /**
         * The row height of 40 is converted once in the constructor through WheelTextView.dipToPx,
         * and the result is used for every row.
         */
        int mHeight = 40;
        String[] mData = null;

        public WheelViewAdapter(String[] data) {
            mHeight = WheelTextView.dipToPx(SettingActivity.this, mHeight);
            mData = data;
        }

        @Override
        public int getCount() {
            // A null array, as with an empty engine list, gives a wheel with no rows.
            return mData != null ? mData.length : 0;
        }

        @Override
        public View getItem(int position) {
            // Builds a fresh row view each time instead of returning the label.
            return getView(position, null, null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WheelTextView textView = null;
            // Only new views get the layout height, size 16 and centering; a recycled view just
            // gets new text, so it keeps any size the selection listener gave it.
            if (convertView == null) {
                convertView = new WheelTextView(SettingActivity.this);
                convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                textView = (WheelTextView) convertView;
                textView.setTextSize(16);
                textView.setGravity(Gravity.CENTER);
            }

            String text = mData[position];
            if (textView == null) {
                textView = (WheelTextView) convertView;
            }
            textView.setText(text);

            return convertView;
        }
    }

    /**
     * 重置
     *
     */
    private class ResetDialog extends Dialog {

        /**
         * Uses the same width rule and bottom placement as CommonDialog; its two buttons route to
         * the reset and cancel cases in onClick.
         */
        private View mResetView;

        public ResetDialog(Context context, int theme) {
            super(context, theme);

            init();
        }

        private void init() {
            mResetView = getLayoutInflater().inflate(R.layout.dialog_setting_reset, null);
            Button submit = (Button) mResetView.findViewById(R.id.dialog_setting_reset_btn);
            submit.setOnClickListener(SettingActivity.this);
            Button cancel = (Button) mResetView.findViewById(R.id.dialog_setting_cancel_btn);
            cancel.setOnClickListener(SettingActivity.this);

            int screenwidth = SettingActivity.this.getWindowManager().getDefaultDisplay().getWidth();
            int screenheight = SettingActivity.this.getWindowManager().getDefaultDisplay().getHeight();
            int dialogwidth = screenwidth;
            if (screenwidth > screenheight) {
                dialogwidth = screenheight;
            }

            setContentView(mResetView, new LinearLayout.LayoutParams(dialogwidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            Window window = getWindow();
            window.setWindowAnimations(R.style.StyleBottomMenu);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.y = screenheight;
            mResetView.setFocusableInTouchMode(true);
            onWindowAttributesChanged(wl);
            setCanceledOnTouchOutside(true);
        }
    }
}
