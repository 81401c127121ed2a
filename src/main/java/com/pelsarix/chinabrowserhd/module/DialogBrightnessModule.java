/*
 * Shows a dialog with a seek bar that sets the brightness of the activity's own window. One
 * SetDialog is built in the constructor and reused on each showBrightnessDialog call. The bar
 * starts at the saved "app_brightness" value, or at the system brightness when nothing is saved.
 * Every progress change is applied to the window at once through setScreenBrightness. The value is
 * written to preferences only when a user drag ends, and the isSeekTouch flag shared by the start
 * and stop callbacks controls that write.
 */
package com.pelsarix.chinabrowserhd.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhdforchongqing.R;

@SuppressLint("InflateParams")
public class DialogBrightnessModule {

    private MainActivity mActivity;
    // 设置
    private SetDialog mSetDialog;
    // 是否触摸了seek
    private boolean isSeekTouch = false;

    public DialogBrightnessModule(MainActivity activity) {
        mActivity = activity;

        init();
    }

    private void init() {
        // The dialog is built once here, so its width and position come from the activity size at
        // construction and are not recomputed on later shows.
        mSetDialog = new SetDialog(mActivity, R.style.StyleCommonDialogTheme);
    }

    public void showBrightnessDialog() {
        mSetDialog.show();
    }

    /**
     * 获得当前屏幕亮度值 0--255
     */

    public static int getScreenBrightness(Activity activity) {

        // Stays 0 when the setting cannot be found, because the exception is swallowed.
        int screenBrightness = 0;

        ContentResolver contentResolver = activity.getContentResolver();

        try {

            screenBrightness = Settings.System.getInt(contentResolver,

                    Settings.System.SCREEN_BRIGHTNESS);

        } catch (Settings.SettingNotFoundException e) {
        }

        return screenBrightness;

    }

    /**
     * 设置当前屏幕亮度值 0--255
     */

    public static void setScreenBrightness(Activity activity, int brightness) {

        WindowManager.LayoutParams params = activity.getWindow()
                .getAttributes();

        // Window brightness is a 0..1 fraction, so the 0..255 value is scaled; for example, 128
        // gives about 0.502. The float divisor matters: integer division would turn every value
        // below 255 into 0.
        params.screenBrightness = brightness / 255.0F;
        activity.getWindow().setAttributes(params);
    }

    // 设置窗口
    private class SetDialog extends Dialog {
        private View mSetView;

        public SetDialog(Context context, int theme) {
            super(context, theme);

            // 初始化设置视图
            init();
        }

        private void init() {
            mSetView = getLayoutInflater().inflate(R.layout.dialog_brightness, null);

            final int displayW = mActivity.mWidth;
            final int displayH = mActivity.mHeight;
            // The dialog takes the shorter screen side as its width, so on a 1920x1080 landscape
            // screen it is 1080 wide.
            int menuWidth = displayW;
            if (displayW > displayH) {
                // 横屏时
                menuWidth = displayH;
            }
            setContentView(mSetView, new LinearLayout.LayoutParams(menuWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

            Window window = this.getWindow();
            window.setWindowAnimations(R.style.StyleBottomMenu);// 设置窗口弹出动画
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            // A vertical offset equal to the display height places the dialog toward the bottom
            // edge, which matches the bottom-menu animation set above.
            wl.y = displayH;
            mSetView.setFocusableInTouchMode(true);
            onWindowAttributesChanged(wl);
            setCanceledOnTouchOutside(true);

            final SeekBar mSeekBar = (SeekBar) mSetView
                    .findViewById(R.id.dialogview_brightness_seekbar);
            mSeekBar.setMax(255);

            // The stored value and its fallback, the system brightness, both run 0..255.
            int progress = ((AppContext) mActivity.getApplicationContext()).getSharedPreferences()
                    .getInt("app_brightness", getScreenBrightness(mActivity));
            // The listener is attached only after this call, so this initial value moves the bar
            // without changing window brightness.
            mSeekBar.setProgress(progress);

            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only a stop that follows a start saves. The flag is then cleared, so a stop
                    // without a new start writes nothing.
                    if (isSeekTouch) {
                        int value = mSeekBar.getProgress();
                        ((AppContext) mActivity.getApplicationContext()).getSharedPreferences()
                                .edit().putInt("app_brightness", value).commit();
                        isSeekTouch = false;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    isSeekTouch = true;
                }

                // Every change, from a drag or from code, is applied live but not saved here.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This runs on every change, including the initial setProgress.
                    setScreenBrightness(mActivity, progress);
                }
            });
        }
    }

}
