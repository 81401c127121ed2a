/*
 * Shows the about screen, with a back button, rows that open the help, feedback and introduction
 * pages through OtherActivity, and the installed version name. A version check runs an HTTP GET on
 * a worker thread and posts the raw response to mHandler, which parses the JSON on the main thread
 * and either toasts a message or fills and shows the update dialog. The dialog widget fields are
 * assigned inside CommonDialog.init, so the dialog must be built in buildComponents before
 * onShowVersion or onStartUpdate use them. Confirming the dialog registers a download of the new
 * package with Controller, targeting the SD card's Download folder, and stores the file name in
 * shared preferences.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.common.NetAccessUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.download.DownloadInfo;
import com.pelsarix.chinabrowserhd.download.DownloadItem;
import com.pelsarix.chinabrowserhd.download.DownloadUtil;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because mHandler is an anonymous inner Handler that holds the
 * activity, and InflateParams because the dialog layout is inflated with a null parent.
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class AboutActivity extends BaseActivity implements View.OnClickListener{
    
    private static final String TAG = "AboutActivity";
    
    /* -------- AppContext Object -------- */
    private AppContext mAppContext;
    
    /* -------- Widget -------- */
    private CommonDialog mCommonDialog;
    // These four dialog widgets are assigned by CommonDialog.init, not by onCreate, so they stay
    // null until the dialog has been constructed.
    private TextView mDialogName;
    private TextView mdialogDes;
    private Button mDialogBtnYes;
    private Button mDialogBtnNo;
    
    /* -------- Object Instance -------- */
    private Thread mThread;
    
    /* -------- Local Variable -------- */
    private String mUrl = "";
    // mName, mDes and mUrl hold the newer version last reported by the server; handleMessage sets
    // them just before onShowVersion reads them.
    private String mName = "";
    private String mDes = "";
    
    /* -------- Handler -------- */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String resultMsg;
            try {
                String result = msg.obj.toString();
                JSONObject object = new JSONObject(result);
                if(object.getInt("error") == 0){
                    // An empty resultMsg means no toast, which is the path taken when the dialog
                    // is shown.
                    resultMsg = "";
                    JSONObject objectVersion = object.getJSONObject("data");
                    try {
                        int versionCode = objectVersion.getInt("versionCode");
                        // For example, if the server reports 12 and the installed versionCode is
                        // 11, the dialog is shown; with 11 or lower the "already latest" toast is
                        // used.
                        if(versionCode > CommonUtil.getVersionCode(AboutActivity.this)){
                            mName = objectVersion.getString("versionName");
                            mDes = objectVersion.getString("descr");
                            mUrl = objectVersion.getString("url");
                            onShowVersion();
                        } else {
                            resultMsg = getString(R.string.toast_checkupdate_last);
                        }
                    } catch (Exception ex) {
                        resultMsg = getString(R.string.toast_checkupdate_failure);
                        Log.e(TAG, "新版本检查异常", ex);
                    }
                } else {
                    resultMsg = object.getString("msg");
                }
            } catch (Exception ex) {
                resultMsg = getString(R.string.toast_checkupdate_failure);
                Log.e(TAG, "新版本检查异常", ex);
            }
            
            // The toast is skipped when resultMsg is empty or only whitespace, which also covers a
            // blank server "msg".
            if(resultMsg.trim().length() > 0){
                ToastHelper.makeText(AboutActivity.this, resultMsg, ToastHelper.LENGTH_SHORT).show();
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about_layout);
        
        // The cast requires the application class to be AppContext; onCheckUpdate reads the
        // request host from mAppContext.
        mAppContext = (AppContext) getApplicationContext();
        // The dialog is created here so that its widget fields exist before any check result
        // reaches handleMessage.
        buildComponents();
    }
    
    /**
     * 创建组件
     */
    private void buildComponents(){
        /* TopBar */
        ((ImageView) findViewById(R.id.second_topbar_btnleft)).setOnClickListener(AboutActivity.this);
        ((TextView)findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_about_title));
        
        ((LinearLayout) findViewById(R.id.aboutlayout_helpcenter)).setOnClickListener(AboutActivity.this);
        ((LinearLayout) findViewById(R.id.aboutlayout_feedback)).setOnClickListener(AboutActivity.this);
        ((LinearLayout) findViewById(R.id.aboutlayout_introduction)).setOnClickListener(AboutActivity.this);
        ((TextView) findViewById(R.id.aboutlayout_version)).setText(CommonUtil.getVersionName(AboutActivity.this));
        
        /* Menu Dialog */
        mCommonDialog = new CommonDialog(AboutActivity.this, R.style.StyleCommonDialogTheme);
    }

    @Override
    public void onClick(View v) {
        // This switch receives clicks both from the page rows and from the dialog buttons, because
        // CommonDialog.init registers the activity as their listener too.
        switch (v.getId()) {
            case R.id.second_topbar_btnleft:
                AboutActivity.this.finish();
                break;
            case R.id.aboutlayout_helpcenter:
                OtherActivity.openOtherUrl(AboutActivity.this, OtherActivity.OTHER_HELP);
                break;
            case R.id.aboutlayout_feedback:
                OtherActivity.openOtherUrl(AboutActivity.this, OtherActivity.OTHER_FEEDBACK);
                break;
            case R.id.aboutlayout_introduction:
                //打开关于页面
                OtherActivity.openOtherUrl(AboutActivity.this, OtherActivity.OTHER_INTRO);
                break;
            case R.id.dialog_checkupdate_update_btn:
                onStartUpdate();
                mCommonDialog.dismiss();
                break;
            case R.id.dialog_checkupdate_cancel_btn:
                mCommonDialog.dismiss();
                break;
            default:
                break;
        }
    }
    
    private void onStartUpdate(){
        // The tag was set by onShowVersion to mUrl, and it becomes the DownloadInfo path, while
        // the URL object itself is built from mUrl further down.
        String url = mDialogBtnYes.getTag().toString();
        String filename = String.format(getString(R.string.str_checkupdate_download_filename),  mName);
        if(!FileUtil.isSDCardMounting()){
            ToastHelper.makeText(AboutActivity.this, R.string.toast_sdcark_not_mounting, ToastHelper.LENGTH_SHORT).show();
        } else {
            // Files go into the SD card's /Download/ folder, and nothing is queued when the card
            // is not mounted.
            String localPath = FileUtil.getSDCardPath("/Download/");
            DownloadInfo mInfo = new DownloadInfo();
            mInfo.setPath(url);
            mInfo.setFilename(filename);
            mInfo.setLocalpath(localPath + File.separator + mInfo.getFilename());
            mInfo.setTaskid(DownloadUtil.getTaskId());
            
            File fileApk = new File(mInfo.getLocalpath());
            // If the name is taken, the loop tries name(i).ext for i from 0 to 199 and stops at
            // the first free one. For example, "app.apk" splits into extension "apk" and base
            // "app", so it tries "app(0).apk", then "app(1).apk", and so on. If all 200 exist,
            // "app(199).apk" is kept.
            if(fileApk.exists()){
                for (int i = 0; i < 200; i++) {
                    String[] filenames = filename.split("\\.");
                    String[] newnames = filename.split("\\."+filenames[filenames.length-1]);
                    mInfo.setFilename(newnames[0] + "(" + i + ")." + filenames[filenames.length - 1]);
                    mInfo.setLocalpath(localPath + File.separator + mInfo.getFilename());
                    if(!new File(mInfo.getLocalpath()).exists()){
                        break;
                    }
                }
            }
            try {
                // If mUrl is malformed, the URL is left unset and only a stack trace is printed,
                // but the download item is still created and registered.
                mInfo.setUrl(new URL(mUrl));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            DownloadItem mDowloadItem = new DownloadItem(AboutActivity.this, mInfo);
            // The item is registered with Controller before it starts, so Controller already
            // tracks it while it runs.
            Controller.getInstance().addDownloadItems(mDowloadItem);

            /* 保存下载信息 */
            try {
                // The preference stores the formatted name held in filename, not the possibly
                // suffixed name set on mInfo.
                mDowloadItem.startDownload();
                //记录下载信息到Preference
                ((AppContext) getApplicationContext()).getSharedPreferences().edit()
                        .putString("version_update_download_localpath", filename).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 检查版本更新
     */
    private void onCheckUpdate(){
        // Any still-running earlier check is interrupted before mThread is replaced, so the field
        // always points at the newest check.
        if(mThread != null && mThread.isAlive()){
            mThread.interrupt();
        }
        // The host depends on LanguageUtil, while the path and query are fixed.
        final String url = String.format("%s/zhie/index.php?m=index&a=check_version&device=android", LanguageUtil.getRequestHost(mAppContext));
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The response is posted unchanged, even when it is null, and handleMessage's
                // catch handles a bad or missing body.
                String result = new NetAccessUtil(AboutActivity.this).doHttpGet(url);
                Message msg = mHandler.obtainMessage();
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });
        mThread.start();
    }
    
    /**
     * 显示新版本提示
     */
    private void onShowVersion(){
        mDialogName.setText(String.format(getString(R.string.toast_checkupdate_update_name),  mName));
        // An empty or whitespace-only description falls back to the default text.
        mdialogDes.setText((mDes.trim().length() > 0)? mDes : getString(R.string.str_checkupdate_des_default));
        // The download URL is stored on the confirm button so onStartUpdate can read it back from
        // the tag.
        mDialogBtnYes.setTag(mUrl);
        mCommonDialog.show();
    }
    
    /**
     * 新版本提示对话框
     */
    private class CommonDialog extends Dialog {
        
        private View mCommonView;
        
        /**
         * The constructor calls init at once, so building the dialog also fills the outer
         * activity's dialog widget fields.
         */
        public CommonDialog(Context context, int theme) {
            super(context, theme);
            init();
        }
        
        private void init() {
            mCommonView = getLayoutInflater().inflate(R.layout.dialog_checkupdate_prompt, null);
            mDialogName = (TextView)mCommonView.findViewById(R.id.dialog_checkupdate_versionname);
            mdialogDes = (TextView)mCommonView.findViewById(R.id.dialog_checkupdate_versiondes);
            mdialogDes = (TextView)mCommonView.findViewById(R.id.dialog_checkupdate_versiondes);
            mDialogBtnYes = (Button)mCommonView.findViewById(R.id.dialog_checkupdate_update_btn);
            mDialogBtnNo = (Button)mCommonView.findViewById(R.id.dialog_checkupdate_cancel_btn);
            
            /* 事件绑定 */
            mDialogBtnYes.setOnClickListener(AboutActivity.this);
            mDialogBtnNo.setOnClickListener(AboutActivity.this);
            
            int menuWidth;
            // The width is the shorter of mWidth and mHeight, so 1280×800 gives 800 and the dialog
            // keeps the short side's width in either orientation.
            if(mWidth > mHeight){
                menuWidth = mHeight;
            } else {
                menuWidth = mWidth;
            }
            setContentView(mCommonView, new LinearLayout.LayoutParams(menuWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            Window window = getWindow();
            window.setWindowAnimations(R.style.StyleBottomMenu);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            // Setting y to mHeight, together with the StyleBottomMenu animation, places the window
            // at the bottom; onWindowAttributesChanged then applies the changed parameters.
            wl.y = mHeight;
            
            mCommonView.setFocusableInTouchMode(true);
            
            onWindowAttributesChanged(wl);
            // Tapping outside the dialog dismisses it, just like the cancel button.
            setCanceledOnTouchOutside(true);
        }
        
    }

}
