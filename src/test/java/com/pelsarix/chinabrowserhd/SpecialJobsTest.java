/*
 * Tests the schedule feature of the home page against a StubServer. setUp builds MainActivity,
 * takes the pager page that holds the mode list, and waits until the server's two recommended
 * modes and the programme catalogue are loaded. One test goes through the add-mode screens, each
 * built from the intent its parent started, with results fed back by hand; it then opens the new
 * mode and plays it. The other test writes a programme through the DAO, starts the alarm's service
 * until a notification appears, and then follows both the prompt and the notification's tap.
 */
package com.pelsarix.chinabrowserhd;

import static com.pelsarix.chinabrowserhd.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.SpecialOperationUtil;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;
import com.pelsarix.chinabrowserhd.special.SpecialAlarmService;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import server.StubServer;

/** The personalised schedule on home page 2, its FM play button and the reminder alarm. */
@RunWith(RobolectricTestRunner.class)
public class SpecialJobsTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private StubServer mServer;
	/**
	 * The controller is kept, not just the activity, so that a later test can deliver a new intent
	 * to the running MainActivity.
	 */
	private ActivityController<MainActivity> mMainController;
	private MainActivity mMain;
	private View mPage;

	@Before
	public void setUp() throws Exception {
		mServer = new StubServer(0, new File("stubs/server/data"), mTmp.newFolder());
		mServer.start();
		System.setProperty("app.server", mServer.getBaseUrl());
		mMainController = Robolectric.buildActivity(MainActivity.class).setup();
		mMain = mMainController.get();
		// mPage is the view that MainLooper.page gives for the pager and the mode list's id; the
		// later lookups search this view. The wait then holds each test back until both the modes
		// and the catalogue have loaded.
		mPage = MainLooper.page(mMain.mHomePageModule.mHomePageMain.getViewPager(), R.id.special_mode_listview);
		// the server's recommended modes and its programme catalogue
		waitFor(() -> modes().getCount() == 2 && Controller.getInstance().getProgramDatas() != null
				&& !Controller.getInstance().getProgramDatas().isEmpty());
	}

	@After
	public void tearDown() {
		// Stops any playback that a test started before its server goes away.
		mMain.mSpecialOperationUtil.stopPlay();
		System.clearProperty("app.server");
		mServer.stop();
	}

	@Test
	public void addedModeIsListedOpenedAndItsFmPlays() {
		mPage.findViewById(R.id.special_add_btn).performClick();
		ShadowActivity.IntentForResult add = shadowOf(mMain).getNextStartedActivityForResult();
		SpecialAddEditActivity addScreen = Robolectric.buildActivity(SpecialAddEditActivity.class, add.intent).setup().get();
		addScreen.findViewById(R.id.special_addmode_select_program).performClick();
		// The programme picker is started without a result, so after confirming it the add screen
		// is told by hand that it returned RESULT_OK with the pick intent.
		Intent pick = shadowOf(addScreen).getNextStartedActivity();
		SpecialProgramsActivity programs = Robolectric.buildActivity(SpecialProgramsActivity.class, pick).setup().get();
		final ListView stations = (ListView) programs.findViewById(R.id.special_select_fm_listview);
		waitFor(() -> stations.getAdapter().getCount() > 0);
		// The row is built straight from the adapter, so its choice icon is clicked without the
		// list being laid out; the top bar's right button then confirms the pick.
		stations.getAdapter().getView(0, null, stations).findViewById(R.id.special_program_lvitem_section_choice_iv).performClick();
		programs.findViewById(R.id.third_topbar_right_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(programs).getResultCode());
		shadowOf(addScreen).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals("Stand-in FM", text(addScreen.findViewById(R.id.special_addmode_addprogram_tv)));
		// every day starts checked; yesterday is dropped (the programme stays on today)
		int[] days = { R.id.special_addmode_sun_cbx, R.id.special_addmode_mon_cbx, R.id.special_addmode_tue_cbx,
				R.id.special_addmode_wed_cbx, R.id.special_addmode_thu_cbx, R.id.special_addmode_fri_cbx,
				R.id.special_addmode_sat_cbx };
		for (int day : days) {
			assertTrue(((CheckBox) addScreen.findViewById(day)).isChecked());
		}
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and days starts at Sunday, so adding 5
		// and taking the rest after dividing by 7 gives yesterday's index. On Monday that is (2 +
		// 5) % 7 = 0, Sunday; on Sunday it is (1 + 5) % 7 = 6, Saturday.
		int yesterday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		addScreen.findViewById(days[yesterday]).performClick();
		assertEquals("保存", text(addScreen.findViewById(R.id.second_topbar_btnright1)));
		addScreen.findViewById(R.id.second_topbar_btnright1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(addScreen).getResultCode());
		// The added mode reaches MainActivity's list only once MainActivity is handed the add
		// screen's result.
		shadowOf(mMain).receiveResult(add.intent, Activity.RESULT_OK, null);

		String name = mMain.getString(R.string.str_mode_defaultname);
		// The count is three: the server's two modes and the new one.
		assertEquals(3, modes().getCount());
		int row = 0;
		// The new mode's row is found by its default name, since its position among the modes is
		// not fixed.
		while (!name.equals(text(modes().getView(row, null, null).findViewById(R.id.special_mode_lvitem_title)))) {
			row++;
		}
		ListView list = (ListView) mPage.findViewById(R.id.special_mode_listview);
		list.performItemClick(null, row, 0);
		Intent scan = shadowOf(mMain).getNextStartedActivity();
		SpecialScanActivity scanScreen = Robolectric.buildActivity(SpecialScanActivity.class, scan).setup().get();
		ListView scanned = (ListView) scanScreen.findViewById(R.id.special_scanprograms_listview);
		View scannedRow = scanned.getAdapter().getView(0, null, scanned);
		assertEquals("Stand-in FM", text(scannedRow.findViewById(R.id.special_scanprograms_lvitem_title_tv)));
		// The expected repeat has bit n for the day at index n of days, so unticking yesterday
		// removes 1 << yesterday. If yesterday is Saturday (6), that subtracts 64 from
		// REPEAT_EVERYDAYS.
		assertEquals(DateUtil.repeat2RepeatStr(mMain, SpecialEntity.REPEAT_EVERYDAYS - (1 << yesterday)),
				text(scannedRow.findViewById(R.id.special_scanprograms_lvitem_repeat_tv)));

		// the new mode becomes the open one: its programme (starting this minute) is on now
		modes().getView(row, null, null).findViewById(R.id.special_mode_lvitem_choice).performClick();
		assertEquals("Stand-in FM", text(mPage.findViewById(R.id.special_program_current_tv)));
		// The play button starts the current programme, which must be the new mode's FM station.
		mPage.findViewById(R.id.special_play_iv).performClick();
		assertEquals(SpecialOperationUtil.STATUS.PLAYING, mMain.mSpecialOperationUtil.mPlayStatus);
		assertEquals("Stand-in FM", mMain.mSpecialOperationUtil.getCurrentEntity().getTitle());
	}

	@Test
	public void reminderAlarmNotifiesAndThePromptPlaysTheProgramme() {
		// Starting MainActivity leaves a repeating alarm: its interval is 1000 ms and its
		// PendingIntent starts SpecialAlarmService.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mMain.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(1000, alarm.getIntervalMs());
		Intent start = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(SpecialAlarmService.class.getName(), start.getComponent().getClassName());

		// a user mode, opened, whose FM programme starts two seconds from now, every day
		SpecialEntity station = Controller.getInstance().getProgramDatas().get(0).get(0);
		SpecialEntity mode = new SpecialEntity();
		mode.setName("Now");
		int mid = mMain.mSpecialDao.addMode(mode);
		mMain.mSpecialDao.selectedMode(mid);
		SpecialEntity programme = new SpecialEntity();
		programme.setMid(mid);
		programme.setPid(station.getPkid());
		programme.setPid_server(station.getPkid_server());
		programme.setTime(DateUtil.getNowTime2Second() + 2);
		programme.setRepeat(SpecialEntity.REPEAT_EVERYDAYS);
		mMain.mSpecialDao.addModeProgram(programme, 0, false);

		// the alarm starts the service each second
		ServiceController<SpecialAlarmService> service = Robolectric.buildService(SpecialAlarmService.class, start).create();
		final NotificationManager notifications = (NotificationManager) mMain.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> {
			service.startCommand(0, 0);
			return !shadowOf(notifications).getAllNotifications().isEmpty();
		});
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// Tapping the notification reopens MainActivity, with extras that mark the schedule module
		// and an FM programme.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("specialmodule", tap.getStringExtra("specialmodule"));
		assertEquals(SpecialEntity.TYPE_FM, tap.getIntExtra("type", 0));

		// The prompt is started from the application context, so it is read from the application's
		// shadow rather than from MainActivity's.
		Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SpecialPromptActivity promptScreen = Robolectric.buildActivity(SpecialPromptActivity.class, prompt).setup().get();
		assertTrue(text(promptScreen.findViewById(R.id.prompt_title_tv)).contains("Stand-in FM"));
		// Confirming the prompt must cancel the notification. Playback is then checked after one
		// second of main looper time has run.
		promptScreen.findViewById(R.id.prompt_do_btn).performClick();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(SpecialOperationUtil.STATUS.PLAYING, mMain.mSpecialOperationUtil.mPlayStatus);
		assertEquals("Stand-in FM", mMain.mSpecialOperationUtil.getCurrentEntity().getTitle());

		// tapping the notification instead brings the home page's schedule forward, not the
		// stream as a web page
		mMainController.newIntent(tap);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the new intent, the pager shows page 2 and the flipper its child 0, while the FM
		// stream keeps playing.
		assertEquals(2, mMain.mHomePageModule.mHomePageMain.getViewPager().getCurrentItem());
		assertEquals(0, mMain.mHomePageModule.getHomepageViewFlipper().getDisplayedChild());
		assertEquals(SpecialOperationUtil.STATUS.PLAYING, mMain.mSpecialOperationUtil.mPlayStatus);
	}

	/**
	 * The adapter is looked up again on every call, since its rows change as modes load and are
	 * added.
	 */
	private ListAdapter modes() {
		return ((ListView) mPage.findViewById(R.id.special_mode_listview)).getAdapter();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
