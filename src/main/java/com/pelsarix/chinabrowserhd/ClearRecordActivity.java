/*
 * Lets the user pick which kinds of browsing data to clear, remembers each pick in the app's
 * SharedPreferences and clears the picked data on a worker thread. Each checkbox change is
 * committed under its own key, recovery restores the boxes from those keys, and tapping a row
 * toggles its box. The confirm button opens ClearDialog. Its reset button shows the progress
 * dialog and starts StartClear, which acts on the scan-history, page-cache, cookies and form
 * options. StartClear then messages a handler that hides the progress dialog and shows a success
 * toast. The checkbox and dialog fields are shared between the UI thread and StartClear.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.common.sync.SyncUtil;
import com.pelsarix.chinabrowserhd.components.webview.CustomWebView;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.dao.BookmarkDao;
import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 清空浏览器记录操作界面
 */

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ClearRecordActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**************************************************
     ************************************************** 
     ****************************** 生命周期 **********************
     ************************************************** 
     *************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_record_layout);

        // 首选项
        mAppSpf = ((AppContext) getApplication()).getSharedPreferences();
        // Runs after mAppSpf is set because recovery and the checkbox listeners both use it.
        buildComponents();
    }

    private void buildComponents() {
        // ************************ 顶部栏 ****************************

        // 左侧按钮 返回按钮
        ImageView topbar_btnleft = (ImageView) findViewById(R.id.second_topbar_btnleft);
        topbar_btnleft.setOnClickListener(this);
        // 中间标题
        TextView topbar_title = (TextView) findViewById(R.id.second_topbar_titlecenter);
        topbar_title.setText(getString(R.string.str_set_clearrecord));

        // 右侧按钮
        Button right1 = (Button) findViewById(R.id.second_topbar_btnright1);
        // Shown from the start; resetStatus later hides it when none of the four options
        // StartClear acts on is checked.
        right1.setVisibility(View.VISIBLE);
        right1.setText(getString(R.string.str_clear_record_confirm));
        right1.setOnClickListener(this);

        // *********************** 用户触摸框 **************************

        // 输入记录
        LinearLayout inputhistory = (LinearLayout) findViewById(R.id.clear_record_inputhistory);
        inputhistory.setOnClickListener(this);
        // 搜索记录
        LinearLayout searchhistory = (LinearLayout) findViewById(R.id.clear_record_searchhistory);
        searchhistory.setOnClickListener(this);
        // 扫描历史记录
        LinearLayout clear_scanhistory = (LinearLayout) findViewById(R.id.clear_record_scanhistory);
        clear_scanhistory.setOnClickListener(this);
        // 网页缓存
        LinearLayout pagecache = (LinearLayout) findViewById(R.id.clear_record_pagecache);
        pagecache.setOnClickListener(this);
        // 清空Cookies
        LinearLayout cookies = (LinearLayout) findViewById(R.id.clear_record_cookies);
        cookies.setOnClickListener(this);
        // 清空主页设置数据
        LinearLayout homedata = (LinearLayout) findViewById(R.id.clear_record_homedata);
        homedata.setOnClickListener(this);
        // 清空账号密码
        LinearLayout formpwd = (LinearLayout) findViewById(R.id.clear_record_formpwd);
        formpwd.setOnClickListener(this);
        // Flash 数据缓存
        LinearLayout flashcache = (LinearLayout) findViewById(R.id.clear_record_flashcache);
        flashcache.setOnClickListener(this);

        // 用户触摸框选项
        // 输入记录选项
        mCbxInput = (CheckBox) findViewById(R.id.clear_record_inputhistory_cbx);
        // 搜索历史记录选项
        mCbxSearch = (CheckBox) findViewById(R.id.clear_record_searchhistory_cbx);
        // 扫描历史记录
        mCbxScan = (CheckBox) findViewById(R.id.clear_record_scanhistory_cbx);
        // 网页缓存选项
        mCbxPage = (CheckBox) findViewById(R.id.clear_record_pagecache_cbx);
        // Cookies选项
        mCbxCookies = (CheckBox) findViewById(R.id.clear_record_cookies_cbx);
        // 主页设置数据
        mCbxHome = (CheckBox) findViewById(R.id.clear_record_homedata_cbx);
        // 账号密码 - 会话Cookie
        mCbxForm = (CheckBox) findViewById(R.id.clear_record_formpwd_cbx);
        // Flash 缓存
        mCbxFlash = (CheckBox) findViewById(R.id.clear_record_flashcache_cbx);

        // 设置状态同步跟进
        mCbxInput.setOnCheckedChangeListener(this);
        mCbxSearch.setOnCheckedChangeListener(this);
        mCbxScan.setOnCheckedChangeListener(this);
        mCbxPage.setOnCheckedChangeListener(this);
        mCbxCookies.setOnCheckedChangeListener(this);
        mCbxHome.setOnCheckedChangeListener(this);
        mCbxForm.setOnCheckedChangeListener(this);
        mCbxFlash.setOnCheckedChangeListener(this);

        // ********************** 状态交互对话框 *********************
        mClearDialog = new ClearDialog(this, R.style.StyleCommonDialogTheme);
        // 进度条
        mProgressDialog = new Dialog(this, R.style.StyleCommonDialogTheme);
        // The progress dialog is built once here and reused for every clear, with its text fixed
        // to the in-progress string.
        LayoutInflater inflate = getLayoutInflater();
        View view = inflate.inflate(R.layout.progress_custom, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_custom_progressbar);
        mProgressText = (TextView) view.findViewById(R.id.progress_custom_progresstext);

        mProgressText.setVisibility(View.VISIBLE);
        mProgressText.setText(getString(R.string.str_clear_record_ing));
        mProgressDialog.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 不可以取消
        mProgressDialog.setCanceledOnTouchOutside(false);

        // Listeners are already attached, so each box that recovery actually changes fires
        // onCheckedChanged, which commits the same value again and runs resetStatus.
        recovery();
    }

    private void recovery() {
        // setChecked fires the listener only when the state changes. Boxes start unchecked, so a
        // stored true fires it and a stored false does not. If every key is false or missing,
        // resetStatus is not called here and the confirm button keeps the visibility set above.
        mCbxInput.setChecked(mAppSpf.getBoolean("clear_inputhistory", false));
        mCbxSearch.setChecked(mAppSpf.getBoolean("clear_searchhisoty", false));
        mCbxScan.setChecked(mAppSpf.getBoolean("clear_scanhistory", false));
        mCbxPage.setChecked(mAppSpf.getBoolean("clear_pagecache", false));
        mCbxCookies.setChecked(mAppSpf.getBoolean("clear_cookies", false));
        mCbxHome.setChecked(mAppSpf.getBoolean("clear_homedata", false));
        mCbxForm.setChecked(mAppSpf.getBoolean("clear_formpwd", false));
        mCbxFlash.setChecked(mAppSpf.getBoolean("clear_flashcache", false));
    }

    /**************************************************
     ************************************************** 
     ******************* 点击监听跟进者 ********************
     ************************************************** 
     *************************************************/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // *********************** 顶部栏 **************************
            case R.id.second_topbar_btnleft:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.second_topbar_btnright1:
                // Only shows the confirmation; nothing is cleared until its reset button is
                // tapped.
                mClearDialog.show();
                break;
            // ******************** 用户触摸框 *************************
            case R.id.clear_record_inputhistory:
                // Sets the box to the opposite of its stored key, and onCheckedChanged keeps that
                // key equal to the box, so this toggles it. For example, a stored true unchecks
                // the box and the listener then commits false.
                mCbxInput.setChecked((mAppSpf.getBoolean(
                        "clear_inputhistory", false)) ? false : true);
                break;
            case R.id.clear_record_searchhistory:
                mCbxSearch.setChecked((mAppSpf.getBoolean(
                        "clear_searchhisoty", false)) ? false : true);
                break;
            case R.id.clear_record_scanhistory:
                mCbxScan.setChecked((mAppSpf.getBoolean("clear_scanhistory",
                        false)) ? false : true);
                break;
            case R.id.clear_record_pagecache:
                mCbxPage.setChecked((mAppSpf.getBoolean("clear_pagecache",
                        false)) ? false : true);
                break;
            case R.id.clear_record_cookies:
                mCbxCookies.setChecked((mAppSpf.getBoolean("clear_cookies",
                        false)) ? false : true);
                break;
            case R.id.clear_record_homedata:
                mCbxHome.setChecked((mAppSpf.getBoolean("clear_homedata",
                        false)) ? false : true);
                break;
            case R.id.clear_record_formpwd:
                mCbxForm.setChecked((mAppSpf.getBoolean("clear_formpwd",
                        false)) ? false : true);
                break;
            case R.id.clear_record_flashcache:
                mCbxFlash.setChecked((mAppSpf.getBoolean("clear_flashcache",
                        false)) ? false : true);
                break;
            // ********************* 对话框事件 **************************
            case R.id.dialog_setting_reset_btn:
                // 立即清除
                mClearDialog.dismiss();
                // Shown before the thread starts so it is up while StartClear runs; StartClear's
                // handler dismisses it.
                if (mProgressDialog != null) {
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                }
                // A new StartClear is created here on the UI thread, which binds its handler field
                // to the main looper.
                new StartClear().start();
                break;
            case R.id.dialog_setting_cancel_btn:
                mClearDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**************************************************
     ************************************************** 
     ********************* 复选框跟进者 **********************
     ************************************************** 
     *************************************************/

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        // ********************** 选项事件 ***************************
            case R.id.clear_record_inputhistory_cbx:
                // commit writes synchronously, so each key is stored before resetStatus runs. The
                // key names must match those read in recovery and onClick.
                mAppSpf.edit().putBoolean("clear_inputhistory", isChecked)
                        .commit();
                break;
            case R.id.clear_record_searchhistory_cbx:
                mAppSpf.edit().putBoolean("clear_searchhisoty", isChecked)
                        .commit();
                break;
            case R.id.clear_record_scanhistory_cbx:
                mAppSpf.edit().putBoolean("clear_scanhistory", isChecked)
                        .commit();
                break;
            case R.id.clear_record_pagecache_cbx:
                mAppSpf.edit().putBoolean("clear_pagecache", isChecked)
                        .commit();
                break;
            case R.id.clear_record_cookies_cbx:
                mAppSpf.edit().putBoolean("clear_cookies", isChecked)
                        .commit();
                break;
            case R.id.clear_record_homedata_cbx:
                mAppSpf.edit().putBoolean("clear_homedata", isChecked)
                        .commit();
                break;
            case R.id.clear_record_formpwd_cbx:
                mAppSpf.edit().putBoolean("clear_formpwd", isChecked).commit();
                break;
            case R.id.clear_record_flashcache_cbx:
                mAppSpf.edit().putBoolean("clear_flashcache", isChecked)
                        .commit();
                break;
            default:
                break;
        }

        // Runs for every box change, including those caused by recovery and by row taps.
        resetStatus();
    }

    /**
     * 重置立即清除掉为可见状态
     */
    private void resetStatus() {
        // Only these four options decide visibility, the same four StartClear acts on. For
        // example, with only input history checked the button is hidden.
        if (mCbxScan.isChecked() || mCbxPage.isChecked()
                || mCbxCookies.isChecked() || mCbxForm.isChecked()) {
            // 转成可见状态
            Button right1 = (Button) findViewById(R.id.second_topbar_btnright1);
            right1.setVisibility(View.VISIBLE);
        } else {
            Button right1 = (Button) findViewById(R.id.second_topbar_btnright1);
            right1.setVisibility(View.INVISIBLE);
        }
    }

    /**************************************************
     ************************************************** 
     ************************* 对话框 **********************
     ************************************************** 
     *************************************************/

    private class ClearDialog extends Dialog {
        private View mCommonView;

        public ClearDialog(Context context, int resource) {
            super(context, resource);
            init();
        }

        private void init() {
            // The dialog width is the shorter of mWidth and mHeight, e.g. 1080 for a 1080x1920
            // screen in either orientation.
            int menuW = mWidth;
            if (mWidth > mHeight) {
                menuW = mHeight;
            }

            // 加载布局文件
            mCommonView = getLayoutInflater().inflate(
                    R.layout.dialog_setting_reset, null);
            TextView title = (TextView) mCommonView
                    .findViewById(R.id.dialog_setting_title);
            title.setText(getString(R.string.str_clear_record_prompt));

            Button button = (Button) mCommonView
                    .findViewById(R.id.dialog_setting_reset_btn);
            // Both dialog buttons report to the activity's onClick, which tells them apart by id.
            button.setOnClickListener(ClearRecordActivity.this);
            // 文字颜色设置
            button.setTextColor(Color.RED);
            button.setText(getString(R.string.str_clear_record_confirm));

            // The same variable is reused for the cancel button, which onClick handles by only
            // dismissing the dialog.
            button = (Button) mCommonView
                    .findViewById(R.id.dialog_setting_cancel_btn);
            button.setOnClickListener(ClearRecordActivity.this);

            // 将布局设置给Dialog
            setContentView(mCommonView, new ViewGroup.LayoutParams(menuW,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // 获得当前窗体
            Window window = this.getWindow();

            // The window attributes fetched below are edited in place, with x 0 and y mHeight,
            // then applied through onWindowAttributesChanged.
            window.setWindowAnimations(R.style.StyleBottomMenu);
            // 获得窗体参数
            WindowManager.LayoutParams wl = window.getAttributes();

            wl.x = 0;
            // 显示的高度
            wl.y = mHeight;

            mCommonView.setFocusableInTouchMode(true);
            // 设置window属性
            this.onWindowAttributesChanged(wl);
            // 设置触摸对话框意外的地方取消对话框 --- 点击其他区域，对话框消除
            this.setCanceledOnTouchOutside(true);
        }
    }

    /*************************************************
     ************************************************* 
     ****************** 多线程启动器 ******************
     ************************************************* 
     ************************************************/
    /**
     * 数据处理统一通知入口
     */
    private class StartClear extends Thread {
        @Override
        public void run() {
            // Reads checkbox state from this worker thread; the boxes are only read here, never
            // changed.
            if (mCbxScan.isChecked()) {
                BookmarkDao dao = new BookmarkDao(
                        ClearRecordActivity.this);
                // History is cleared directly on the worker thread, and sync runs afterwards only
                // when SyncUtil.isSyncHistory reports it.
                dao.clearHistory();
                // 需要时同步历史记录
                if (SyncUtil.isSyncHistory(
                        ClearRecordActivity.this, false)) {
                    SyncUtil.syncHistory(true, false, false);
                }
            }

            // Web缓存
            if (mCbxPage.isChecked()) {
                // WebView takes calls only on the UI thread; this runs there before the success
                // message below
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 清除所有的浏览窗口历史记录及缓存
                        ViewFlipper webviews = Controller.getInstance()
                                .getMainActivity().mHomePageModule.mHomePageWebView
                                .getViewFlipperWebView();
                        // Every child of the flipper is cast to CustomWebView. clearCache(true)
                        // also removes cached files on disk, and clearHistory empties each view's
                        // back/forward list.
                        int len = webviews.getChildCount();

                        CustomWebView webView;

                        for (int i = 0; i < len; i++) {
                            webView = (CustomWebView) webviews.getChildAt(i);
                            webView.clearCache(true);
                            webView.clearHistory();
                        }
                    }
                });
            }

            // Cookies 
            if (mCbxCookies.isChecked()) {
                // Cookies数据删除
                CookieSyncManager.createInstance(ClearRecordActivity.this);
                // CookieSyncManager.createInstance must run before getInstance, which throws
                // otherwise; the form branch repeats it so either branch works on its own.
                CookieSyncManager.getInstance().startSync();
                CookieManager cm = CookieManager.getInstance();

                // Removes every cookie, which also covers the session cookies the form option
                // removes.
                cm.removeAllCookie();
            }

            if (mCbxForm.isChecked()) {
                CookieSyncManager.createInstance(ClearRecordActivity.this);
                CookieSyncManager.getInstance().startSync();
                CookieManager cm = CookieManager.getInstance();
                // Removes only session cookies and leaves persistent ones in place.
                cm.removeSessionCookie();
            }

            // Sent whichever options were checked, even none, so the progress dialog gets
            // dismissed and the toast shown.
            mHandler.sendEmptyMessage(0);
        }

        /**
         * Created when StartClear is constructed on the UI thread, so handleMessage runs there,
         * where dismissing the dialog and showing a toast are allowed.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Checks isShowing because only outside touches are blocked, so the back key may
                // already have closed the dialog.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                ToastHelper.makeText(
                        ClearRecordActivity.this,
                        R.string.str_clear_record_success,
                        ToastHelper.LENGTH_SHORT).show();
            }
        };
    }

    /*************************************************
     ************************************************* 
     ****************** 私有对象成员 *****************
     ************************************************* 
     ************************************************/
    // 首选项
    private SharedPreferences mAppSpf;
    // 删除选项
    private CheckBox mCbxInput;
    // Each of these boxes, like mCbxInput, mirrors one preference key through onCheckedChanged.
    private CheckBox mCbxSearch;
    private CheckBox mCbxScan;
    private CheckBox mCbxPage;
    private CheckBox mCbxCookies;
    private CheckBox mCbxHome;
    private CheckBox mCbxForm;
    private CheckBox mCbxFlash;

    private ClearDialog mClearDialog;

    // Shared with StartClear's handler, which dismisses it once clearing has finished.
    public Dialog mProgressDialog;

    public ProgressBar mProgressBar;

    public TextView mProgressText;
}
