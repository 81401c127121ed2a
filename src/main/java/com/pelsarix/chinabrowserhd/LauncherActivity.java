/*
 * Splash screen that shows one launcher image from a list of entries, picking the next entry on
 * each launch, and finishes itself once one of several timers fires. The cached list is shown
 * first, then the same request runs again on a worker thread and its result is applied through
 * mHandler. Timers, image callbacks, an empty list and the 15 s limit all set the shared flag
 * mFinished. A polling thread waits for that flag and then asks the main thread to finish. When
 * the stored version code is older than the installed one, GuiderActivity is also started.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.entity.LauncherEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

@SuppressLint("HandlerLeak")
public class LauncherActivity extends Activity{
	
	/**
	 * Hard upper limit on the splash, in milliseconds.
	 */
	private final int DURINGTIME = 15 * 1000;
	
	private ImageView mLauncherIv;
	private volatile boolean mFinished = false;
	
	private AppContext mAppContext;
	private SharedPreferences mSpf;
	
	/**
	 * Rotating position in the entry list, persisted as "launcher_show_index".
	 */
	private int mShowIndex = 0;
	
	private Thread mThread;
	
	private boolean requestSuccess = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.launcher_layout);
		
		int versionCodeG = ((AppContext)getApplicationContext()).getSharedPreferences().getInt("app_versioncode", 0);
		// A missing stored version reads as 0, so a first install also opens the guide screen.
		if(versionCodeG < CommonUtil.getVersionCode(this)){
			startActivity(new Intent(this, GuiderActivity.class));
		}
		
		buildComponents();
		
		mAppContext = ((AppContext)getApplicationContext());
		mSpf = mAppContext.getSharedPreferences();
		// The default of -1 makes the first launch start at 0; a saved 2 with three entries
		// becomes 3 and is wrapped to 0 in reloadCache.
		mShowIndex = mSpf.getInt("launcher_show_index", -1) + 1;
		
		nextListener();
		
		//显示缓存
		List<LauncherEntity> entities = ApiClient.requestLauncher(((AppContext)getApplicationContext()), false);
		reloadCache(entities);

		requestApi();
	}
	
	private void buildComponents(){
		mLauncherIv = (ImageView)findViewById(R.id.launcher_layout_icon);
	}
	
	private void reloadCache(List<LauncherEntity> entities){
		// No entries means nothing to show, so the splash ends at once.
		if(entities.size() <= 0)
			mFinished = true;
		else {
			// Wraps an index past the end back to the first entry, then saves it so the next
			// launch advances by one.
			if(mShowIndex > entities.size() - 1) mShowIndex = 0;
			mSpf.edit().putInt("launcher_show_index", mShowIndex).commit();
			ImageLoader.getInstance().displayImage(entities.get(mShowIndex).getImg_v(), 
					mLauncherIv, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// Fallback: 10 s after loading starts, the splash ends unless a
							// completed image has already set requestSuccess. reloadCache can run
							// twice, once for the cache and once for the fresh list, and each run
							// starts its own timers.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if(!requestSuccess)
										mFinished = true;
								}
							}, 10 * 1000);
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							
						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							//延迟三秒
							mLauncherIv.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									mFinished = true;
									requestSuccess = true;
								}
							}, 3000);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
		}
	}
	
	private void requestApi(){
		// Interrupts a still-running earlier request before starting a new one.
		if(mThread != null && mThread.isAlive()){
			mThread.interrupt();
		}
		
		mThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<LauncherEntity> entities = ApiClient.requestLauncher(((AppContext)getApplicationContext()), true);
				// The list is handed to the main thread because reloadCache updates views.
				Message msg = mHandler.obtainMessage();
				msg.obj = entities;
				mHandler.sendMessage(msg);
			}
		});
		
		mThread.start();
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Any exception from casting or applying the list is dropped, leaving the timers to
			// end the splash.
			try {
				List<LauncherEntity> data = (List<LauncherEntity>)msg.obj;
				reloadCache(data);
			} catch (Exception e) {}
		};
	};
	
	/**
	 * mFinished is set on the main thread and polled here by a separate thread, so it is volatile.
	 * The 15 s post makes sure the loop always exits.
	 */
	private void nextListener(){
		//超时15秒
		mLauncherIv.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mFinished = true;
			}
		}, DURINGTIME);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(!mFinished){}
				// finish() is posted to the main thread through mHandlerNext rather than called
				// from this worker thread.
				mHandlerNext.sendEmptyMessage(0);
			}
		}).start();
	}
	
	private Handler mHandlerNext = new Handler(){
		public void handleMessage(Message msg) {
			finish();
		};
	};
}
