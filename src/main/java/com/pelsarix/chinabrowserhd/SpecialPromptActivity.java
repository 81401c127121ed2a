/*
 * Shows a small prompt window tied to a notification and, on confirm, hands its program to the
 * running main activity. onCreate continues only when the controller holds a main activity;
 * otherwise the prompt closes at once. It then rebuilds the program from intent extras, fills in
 * the title and action button, and closes itself after 15 seconds. The action button cancels the
 * notification given in the noId extra, then routes by program type.
 */
package com.pelsarix.chinabrowserhd;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

public class SpecialPromptActivity extends Activity implements View.OnClickListener {
	
	private int mNotificationId;
	private SpecialEntity mEntity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.specialprompt_layout);
		
		// onClick acts on the main activity, so without one the prompt closes without showing
		// anything.
		if (Controller.getInstance().getMainActivity() != null) {
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			buildComponents();
			
			((RelativeLayout) findViewById(R.id.prompt_layout)).setVisibility(View.VISIBLE);
			// Auto-dismiss after 15000 ms whether or not the user acts.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 15000);
		}else {
			finish();
		}
	}
	
	private void buildComponents() {
		Intent intent = getIntent();
		
		// Missing extras fall back to defaults: noId, time and catid to 0, and type to TYPE_WEB.
		mNotificationId = intent.getIntExtra("noId", 0);
		
		mEntity = new SpecialEntity();
		mEntity.setTime(intent.getIntExtra("time", 0));
		mEntity.setTitle(intent.getStringExtra("title"));
		mEntity.setLink(intent.getStringExtra("link"));
		mEntity.setFm(intent.getStringExtra("fm"));
		mEntity.setFmKey(intent.getStringExtra("fmkey"));
		mEntity.setRecommend_catid(intent.getIntExtra("catid", 0));
		mEntity.setType(intent.getIntExtra("type", SpecialEntity.TYPE_WEB));
		
		String time = DateUtil.formatHourMinute(mEntity.getTime());
		// Example shape: the formatted time, two spaces, then a format string holding the title.
		// FM programs use the listen text, and every other type uses the open text.
		String title = time + "  "
				+ String.format(getString(mEntity.getType() == SpecialEntity.TYPE_FM ? R.string.str_special_click_listen : R.string.str_special_click_open), mEntity.getTitle());
		
		((TextView) findViewById(R.id.prompt_title_tv)).setText(title);
		
		((Button) findViewById(R.id.prompt_cancel_btn)).setOnClickListener(this);
		Button nextBtn = (Button) findViewById(R.id.prompt_do_btn);
		nextBtn.setText(getString(
				mEntity.getType() == SpecialEntity.TYPE_FM ? R.string.str_special_listen_now : R.string.str_special_read_now));
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.prompt_cancel_btn:
				finish();
				break;
			
			// FM programs go to the main activity's special operation helper. REC_CAT opens the
			// news category, and WEB loads the link, each then bringing MainActivity forward. Any
			// other type only cancels the notification and closes.
			case R.id.prompt_do_btn:
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(mNotificationId);
				
				if (mEntity.getType() == SpecialEntity.TYPE_FM) {
					Controller.getInstance().getMainActivity().mSpecialOperationUtil.setPromptSpecialEntitiy(mEntity);
					Controller.getInstance().getMainActivity().mSpecialOperationUtil.promptNextDo();
				} else if (mEntity.getType() == SpecialEntity.TYPE_REC_CAT){
					Controller.getInstance().getMainActivity().mHomePageModule.mHomePageChildNews.showNews(mEntity.getRecommend_catid(), mEntity.getTitle());
    			    startActivity(new Intent(this, MainActivity.class));
				} else if (mEntity.getType() == SpecialEntity.TYPE_WEB){
					Controller.getInstance().getMainActivity().mHomePageModule.mHomePageWebView.turnToWebSite(mEntity.getLink(), false);
    			    startActivity(new Intent(this, MainActivity.class));
				}
				finish();
				break;

			default:
				break;
		}
	}
}
