/*
 * Stays open only while a default browser package is found. onCreate shows a failure toast if the
 * Controller flag is set and no default is found, then always clears the flag. onResume finishes
 * with RESULT_OK and "next" set to REQUESTCODE_SET once no default is found. The clear button
 * opens this app's system details page.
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
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhdforchongqing.R;

public class BrowserDefaultAlreadyActivity extends BaseActivity implements
		View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_default_already);
		
		// For example, with the flag true and no default package: the failure toast appears, the
		// flag is cleared, and onResume then finishes with next = REQUESTCODE_SET (19).
		if(Controller.getInstance().isTurnToBrowserDefaultActivity()){
			String name = CommonUtil.getDefaultBrowserPackageName(BrowserDefaultAlreadyActivity.this);
			if(name == null){
				Controller.getInstance().setTurnToBrowserDefaultActivity(false);
				ToastHelper.makeText(BrowserDefaultAlreadyActivity.this, R.string.str_browser_set_failure, ToastHelper.LENGTH_LONG).show();
			}
		}
		
		Controller.getInstance().setTurnToBrowserDefaultActivity(false);		
		
		buildComponents();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the settings page opened by
		// onStartClear, so clearing the default there ends this screen.
		String name = CommonUtil.getDefaultBrowserPackageName(BrowserDefaultAlreadyActivity.this);
		if(name == null){
			setResult(RESULT_OK, new Intent().putExtra("next", REQUESTCODE_SET));
			finish();
		}
	}

	private void buildComponents() {
		((TextView) findViewById(R.id.second_topbar_titlecenter))
				.setText(getString(R.string.str_browser_default_set));
		((ImageView) findViewById(R.id.second_topbar_btnleft))
				.setOnClickListener(this);
		((Button) findViewById(R.id.browser_default_clear_btn))
				.setOnClickListener(this);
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
	 * Opens the system app-details screen for this package, addressed with a package: URI built
	 * from getPackageName().
	 */
	private void onStartClear() {
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivity(intent);
	}
}
