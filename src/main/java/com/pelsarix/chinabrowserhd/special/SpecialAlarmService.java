/*
 * Shows reminders for scheduled special entries. Each start of the service, driven by a repeating
 * alarm, spawns a thread that bumps a shared counter and posts to a handler on every second start.
 * The handler asks SpecialDao for an entry due at the current time and weekday. If no entry with
 * that time was shown during this service instance, it posts a notification, using the counter as
 * its id, and opens SpecialPromptActivity.
 */
package com.pelsarix.chinabrowserhd.special;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.SpecialPromptActivity;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.dao.SpecialDao;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SpecialAlarmService extends Service {
	private static final String TAG = "SpecialAlarmService";
	public static final String ACTION = "com.pelsarix.chinabrowserhd.special.SpecialAlarmService";

	private NotificationManager mManager;
	private Notification mNotification;
	private SpecialDao mSpecialDao;

	/**
	 * Holds the times of entries already notified. It lives only in memory, so it grows with the
	 * service's lifetime and empties when the service is recreated.
	 */
	private List<Integer> mShowedTimes = new ArrayList<Integer>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mSpecialDao = new SpecialDao(this);
		initNotification();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		SpecialAlarmThread mAlarmThread = new SpecialAlarmThread();
		mAlarmThread.start();
	}

	/**
	 * The thread does no waiting of its own, so with the one-second alarm the check runs about
	 * every second start.
	 */
	class SpecialAlarmThread extends Thread {

		@Override
		public void run() {
			count++;
			if (count % 2 == 0)
				mHandler.sendEmptyMessage(0);
		}
	}

	private int count = 0;
	/**
	 * The handler is created during service construction, so it is bound to the main looper and
	 * checkSubscribe runs on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The current count becomes the notification id, for example 2 and then 4, so
			// successive reminders do not replace each other.
			checkSubscribe(count);
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void checkSubscribe(int noId) {
		SpecialEntity subscribeEntity = mSpecialDao.getModeProgramByTime(DateUtil.getNowTime2Second(), DateUtil
				.getNowWeek2Repeat());
		if (subscribeEntity != null) {
			boolean itis = false;
			// Duplicates are found by entry time, so a different entry with an already-shown time
			// is skipped as well.
			for (Integer time : mShowedTimes) {
				if (time == subscribeEntity.getTime()) {
					itis = true;
					break;
				}
			}

			if (!itis) {
				mShowedTimes.add(subscribeEntity.getTime());
				showNotification(subscribeEntity, noId);
			}
		}
	}

	private void initNotification() {

		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	private void showNotification(SpecialEntity subscribeEntity, int noId) {

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("specialmodule", "specialmodule");
		intent.putExtra("noId", noId);
		intent.putExtra("time", subscribeEntity.getTime());
		intent.putExtra("title", subscribeEntity.getTitle());
		intent.putExtra("link", subscribeEntity.getLink());

		// fm类型的
		intent.putExtra("fm", subscribeEntity.getFm());
		intent.putExtra("fmkey", subscribeEntity.getFmKey());
		intent.putExtra("catid", subscribeEntity.getRecommend_catid());
		intent.putExtra("type", subscribeEntity.getType());

		// This object only holds the icon, ticker, defaults and timestamp, which the builder below
		// copies before it replaces the object.
		mNotification = new Notification();
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.tickerText = getString(R.string.app_name);

		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.when = System.currentTimeMillis();

		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

		// FM entries get the listen wording and all other types get the open wording, with the
		// entry title formatted in.
		String contentText = String
				.format(
						getString(subscribeEntity.getType() == SpecialEntity.TYPE_FM ? R.string.str_special_click_listen
								: R.string.str_special_click_open), subscribeEntity.getTitle());
		mNotification = new Notification.Builder(this).setSmallIcon(mNotification.icon).setTicker(mNotification.tickerText)
				.setDefaults(mNotification.defaults).setAutoCancel(true).setWhen(mNotification.when)
				.setContentTitle(getResources().getString(R.string.app_name)).setContentText(contentText).setContentIntent(pi).build();

		mManager.notify(noId, mNotification);
		try {
			Intent dialog = new Intent(getBaseContext(), SpecialPromptActivity.class);

			intent.putExtra("specialmodule", "specialmodule");
			dialog.putExtra("noId", noId);
			dialog.putExtra("time", subscribeEntity.getTime());
			dialog.putExtra("title", subscribeEntity.getTitle());
			dialog.putExtra("link", subscribeEntity.getLink());

			// fm类型的
			dialog.putExtra("fm", subscribeEntity.getFm());
			dialog.putExtra("fmkey", subscribeEntity.getFmKey());
			dialog.putExtra("catid", subscribeEntity.getRecommend_catid());
			dialog.putExtra("type", subscribeEntity.getType());

			// Needed because the activity is started from the application context, not from an
			// activity.
			dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplication().startActivity(dialog);
		} catch (Exception e) {
		}

	}

}
