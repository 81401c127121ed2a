/*
 * Hosts the result of a QR code scan, launching EqcodeCaptureActivity for a result as soon as it
 * is created. A URL result is returned to the caller at once, while other text is shown with copy,
 * search and rescan actions. Search returns a URL built from the current search engine, and
 * cancelling either the scan or this page returns RESULT_CANCELED.
 */
package com.pelsarix.chinabrowserhd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.common.AnimUtil;
import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.common.StringUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 二维码结果页面
 * 1.用来显示二维码的结果
 * 2.二维码的结果复制
 * 3.二维码的结果搜索
 */
public class EqcodeResultActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request code used for both the first scan and any rescan, and matched in onActivityResult.
	 */
	public static final int REQUEST_ERCODECAPTURE = 1;
	private TextView mResultTv;
	private Button mCancelBtn;
	private Button mCopyBtn;
	private Button mSearchBtn;
	private RelativeLayout mResultLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eqcode_result_layout);
		
		Intent intent = new Intent(EqcodeResultActivity.this, EqcodeCaptureActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The scan starts before the views are found; the result layout is only made visible once
		// text comes back.
		startActivityForResult(intent, REQUEST_ERCODECAPTURE);
		
		buildComponents();
	}
	
	private void buildComponents(){
		((ImageView)findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);
		
		TextView titleTv = ((TextView)findViewById(R.id.second_topbar_titlecenter));
		titleTv.setText(getString(R.string.str_ercode_result_title));
		
		Button reEqcodeBtn = (Button)findViewById(R.id.second_topbar_btnright1);
		reEqcodeBtn.setText(getString(R.string.str_ercode_result_again));
		reEqcodeBtn.setVisibility(View.VISIBLE);
		reEqcodeBtn.setOnClickListener(this);
		
		mResultTv = (TextView) findViewById(R.id.eqcode_result_tv);
		mCancelBtn = (Button)findViewById(R.id.eqcode_result_cancel_btn);
		mCopyBtn = (Button)findViewById(R.id.eqcode_result_copy_btn);
		mSearchBtn = (Button)findViewById(R.id.eqcode_result_search_btn);
		
		mCancelBtn.setOnClickListener(this);
		mCopyBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		
		mResultLayout = (RelativeLayout)findViewById(R.id.eqcode_result_layout);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.eqcode_result_cancel_btn:
			case R.id.second_topbar_btnleft: 
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.eqcode_result_copy_btn:
				// Copies exactly the text shown, which is the last scan result.
				CommonUtil.clipboardCopy(EqcodeResultActivity.this, mResultTv.getText().toString());
				ToastHelper.makeText(EqcodeResultActivity.this, R.string.toast_content_copy_already, ToastHelper.LENGTH_SHORT).show();
				break;
			case R.id.eqcode_result_search_btn:
				// The search URL is the current engine prefix with the scanned text appended, encoded
				// but for its spaces. It needs the main activity to be held by the controller.
				String url = Controller.getInstance().getMainActivity().mEngineSelectorModule.mEngineStr + Uri.encode(mResultTv.getText().toString(), " ");
				// The caller receives the search URL under the "result" key, the same key used for
				// direct URL results.
				Intent intent = new Intent();
				intent.putExtra("result", url);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.second_topbar_btnright1:
				//重新扫描文件
				Intent intent1 = new Intent(EqcodeResultActivity.this, EqcodeCaptureActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent1, REQUEST_ERCODECAPTURE);
				break;
			default:
		}
	}
	
	/**当扫描完成执行这里 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_ERCODECAPTURE:
				if(resultCode == RESULT_OK){
					// The capture activity must return its decoded text under the "result" extra.
					String content = data.getExtras().getString("result");
					mResultTv.setText(content);
					// A URL result is passed straight back to the caller; the lines after finish
					// still run, but the page is closing.
					if(StringUtil.isUrl(content)){
						Intent intent = new Intent();
						intent.putExtra("result", content);
						setResult(RESULT_OK, intent);
						finish();
					}
					mResultLayout.setVisibility(View.VISIBLE);
					mResultLayout.setAnimation(AnimUtil.setAlphaAnim(0.6f, 1.0f, 300));
				}else if (resultCode == RESULT_CANCELED) {
					//点击了取消
					setResult(RESULT_CANCELED);
					finish();
				}
				
				break;
			default:
		}
	}
}
