/*
 * Shows a toast-like TextView by adding it straight to the WindowManager as a TYPE_TOAST window
 * and removing it after a delay. One lazily created instance holds the text, duration, view and
 * window parameters. makeText fills in the text and duration; show() takes down any window still
 * attached, re-adds the view and posts timerRunnable to remove it after mDuration milliseconds.
 * Because the instance is shared, a later makeText and show replaces the text of a toast already
 * on screen and restarts its timer.
 */
package com.pelsarix.chinabrowserhd.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.pelsarix.chinabrowserhdforchongqing.R;

public class ToastHelper{

    /**
     * Milliseconds, passed straight to postDelayed in show().
     */
    public static final int LENGTH_LONG = 3500;
    public static final int LENGTH_SHORT = 2000;
    
    private static ToastHelper instance = null;

    private String mToastContent = "";
    /**
     * Without setDuration the delay is 0, so the view is removed as soon as the posted task runs.
     */
    private int mDuration = 0;
    private int mAnimStyleId = android.R.style.Animation_Toast;
    
    private Context mContext;
    private TextView mToastView;
    private WindowManager mWindowManager;
    private LayoutParams mWindowParams;
    private Handler mHandler;
    
    /**
     * A single final Runnable lets removeView cancel the pending removal with removeCallbacks, so
     * an old timer cannot take down a newer toast.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            removeView();
        }
    };
    
    private ToastHelper(Context cxt){
        // The application context is preferred so the long-lived singleton does not hold an
        // Activity. The given context is used only if this returns null.
        Context tempCtx = cxt.getApplicationContext();
        this.mContext = (tempCtx == null) ? cxt : tempCtx;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        init();
    }
    
    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore cxt.
     */
    public static ToastHelper getInstance(Context cxt) {
        if (null == instance) {
            instance = new ToastHelper(cxt);
        }
        return instance;
    }
    
    private void init() {
        mWindowParams = new LayoutParams();
        // NOT_FOCUSABLE and NOT_TOUCHABLE let touches and key input pass through to the app
        // underneath.
        mWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWindowParams.alpha = 1.0f;
        mWindowParams.width = LayoutParams.WRAP_CONTENT;
        mWindowParams.height = LayoutParams.WRAP_CONTENT;
        mWindowParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.type = LayoutParams.TYPE_TOAST;
        mWindowParams.setTitle("ToastHelper");
        mWindowParams.packageName = mContext.getPackageName();
        mWindowParams.windowAnimations = mAnimStyleId;
        // With BOTTOM gravity, y lifts the toast above the bottom edge by a fifth of the screen
        // width. On a screen 1080 pixels wide that is 216 pixels.
        mWindowParams.y = mContext.getResources().getDisplayMetrics().widthPixels/5;
    }

    private TextView getDefaultToastView() {
        // The root of custom_toastview must be a TextView, or this cast throws.
        TextView view = (TextView)LayoutInflater.from(mContext).inflate(R.layout.custom_toastview, null);
        view.setText(mToastContent);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setFocusable(false);
        view.setClickable(false);
        view.setFocusableInTouchMode(false);
        return view;
    }
    
    public void show() {
        // WindowManager.addView throws if the view is still attached, so the old window has to be
        // gone first.
        removeView(); //先移除旧的 
        if(mToastView == null){
            mToastView = getDefaultToastView();
        }
        mToastView.setVisibility(View.GONE);
        mToastView.setVisibility(View.VISIBLE);
        mToastView.setText(mToastContent);
 
        // Gravity is resolved against the view's layout direction each time, because a view passed
        // to setView may differ from the default one.
        mWindowParams.gravity = GravityCompat.getAbsoluteGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, ViewCompat.getLayoutDirection(mToastView));
        mWindowManager.addView(mToastView, mWindowParams); //添加新的
        
        // The Handler is created on the thread of the first show(), and removals run on that
        // thread.
        if(mHandler==null){
            mHandler = new Handler();
        }
        mHandler.postDelayed(timerRunnable, mDuration);
    }
    
    public void removeView(){
        // Does nothing if the view was never added or is already gone, so calling it twice is
        // harmless.
        if(mToastView != null && mToastView.getParent()!=null){
            mWindowManager.removeView(mToastView);
            mHandler.removeCallbacks(timerRunnable);
        }
    }

    public static ToastHelper makeText(Context cxt, String content, int duration) {
        ToastHelper helper = ToastHelper.getInstance(cxt);
        helper.setDuration(duration);
        helper.setContent(content);
        return helper;
    }
    
    public static ToastHelper makeText(Context cxt, int resId, int duration) {
        ToastHelper helper = ToastHelper.getInstance(cxt);
        helper.setDuration(duration);
        helper.setContent(cxt.getString(resId));
        return helper;
    }
    
    public ToastHelper setContent(String content){
        mToastContent = content;
        return this;
    }
    
    public ToastHelper setDuration(int duration){
        mDuration = duration;
        return this;
    }
    
    /**
     * The window picks this up on the next addView in show(), not on a toast already showing.
     */
    public ToastHelper setAnimation(int animStyleId){
        mAnimStyleId = animStyleId;
        mWindowParams.windowAnimations = mAnimStyleId;
        return this;
    }
    
    /**
     * show() only sets the text on a supplied view, so the view keeps the rest of its own styling.
     */
    public ToastHelper setView(TextView view){
        mToastView = view ;
        return this;
    }
}
