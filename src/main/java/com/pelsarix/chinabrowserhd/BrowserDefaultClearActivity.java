/*
 * Sends the user to the system app-details screen of the current default browser so its defaults
 * can be cleared, and closes once none is left. The package name is looked up in buildComponents
 * and used by the clear button. onResume checks again each time the screen comes back, and when no
 * default browser is found it returns RESULT_OK with a "next" extra of REQUESTCODE_SET.
 */
package com.pelsarix.chinabrowserhd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 清除浏览器默认设置页面
 */
public class BrowserDefaultClearActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Null when no default browser was found at creation; the clear button then does nothing.
	 */
	private String mDefaultBrowserPackageName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browser_default_clear);

		buildComponents();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on first display and again after the settings screen closes, so clearing the
		// default there ends this screen right away.
		if (CommonUtil.getDefaultBrowserPackageName(this) == null) {
			setResult(RESULT_OK, new Intent().putExtra("next", REQUESTCODE_SET));
			this.finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any return from the settings screen closes this screen, whatever resultCode it brings.
		case REQUEST_CLEAR:
			finish();
			break;
		}
	}

	private void buildComponents() {
		TextView topbar_title = (TextView) findViewById(R.id.second_topbar_titlecenter);
		topbar_title.setText(getString(R.string.str_browser_default_clear));

		// 返回按钮
		ImageView topbar_btnleft = (ImageView) findViewById(R.id.second_topbar_btnleft);
		topbar_btnleft.setOnClickListener(this);

		// 启动浏览器清除默认设置按钮
		Button start_clear = (Button) findViewById(R.id.browser_default_clear_btn);
		start_clear.setOnClickListener(this);

		// 获取默认浏览器包名
		mDefaultBrowserPackageName = CommonUtil.getDefaultBrowserPackageName(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_topbar_btnleft:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.browser_default_clear_btn:
			onStartClear();
			break;
		}
	}

	/**
	 * 启动清除浏览器默认设置
	 */
	private void onStartClear() {
		if (mDefaultBrowserPackageName != null) {
			Intent intent = new Intent();
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			// Builds a package:<name> URI, the form the app-details settings action expects.
			intent.setData(Uri.fromParts("package", mDefaultBrowserPackageName, null));
			startActivityForResult(intent, REQUEST_CLEAR);
		}
	}
}
