/*
 * Shows a page with a back button and a start button. The back button closes the page with
 * RESULT_CANCELED. The start button raises a flag on the shared Controller, opens the app's home
 * URL with a browsable VIEW intent, and closes this page at once.
 */
package com.pelsarix.chinabrowserhd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 设置默认浏览器页面：打开一个网址，让用户在系统的选择框里选本浏览器并设为始终使用
 */
public class BrowserDefaultSetActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browser_default_set);

		buildComponents();
	}

	private void buildComponents() {
		TextView topbar_title = (TextView) findViewById(R.id.second_topbar_titlecenter);
		topbar_title.setText(getString(R.string.str_browser_default_set));

		// 返回按钮
		ImageView topbar_btnleft = (ImageView) findViewById(R.id.second_topbar_btnleft);
		topbar_btnleft.setOnClickListener(this);

		// 启动设置默认浏览器按钮
		Button start_set = (Button) findViewById(R.id.browser_default_set_btn);
		start_set.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_topbar_btnleft:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.browser_default_set_btn:
			onStartSet();
			break;
		}
	}

	/**
	 * 启动设置默认浏览器：MainActivity 回到前台时看到此标记，打开设置页检查结果
	 */
	private void onStartSet() {
		// The flag is set before the intent is sent, so it is already up by the time this app
		// comes back to the front.
		Controller.getInstance().setTurnToBrowserDefaultActivity(true);
		// The intent names no package, so any installed browser may handle it; the address comes
		// from a string resource.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_home_url)));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		startActivity(intent);
		// The page does not wait for the outcome of the chooser, because the flag carries what
		// comes next.
		finish();
	}
}
