/*
 * Asks whether to resume unfinished downloads, reusing the download naming layout with its name
 * field hidden and the prompt and confirm button relabelled. Cancel only closes the window;
 * confirm resumes every Controller item in the in-progress state, then closes.
 */
package com.pelsarix.chinabrowserhd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.download.DownloadDao;
import com.pelsarix.chinabrowserhd.download.DownloadItem;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.List;

/**
 * 下载继续提示
 */
public class DownloadPromptActivity extends Activity implements View.OnClickListener {
	private Button mCancelBtn;
	private Button mConfirmBtn;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the download_create layout, so buildComponents hides the file name field instead
		// of using a layout of its own.
		setContentView(R.layout.download_create);
		
		//设置宽度
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buildComponents();
	}
	
	/** 组建化 */
	private void buildComponents(){
		EditText et = (EditText) findViewById(R.id.download_create_filename_edt);
		et.setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.download_prompt_tv)).setText(getString(R.string.str_download_continue_prompt));
		
		mCancelBtn = (Button) findViewById(R.id.download_create_no_btn);
		mConfirmBtn = (Button) findViewById(R.id.download_create_yes_btn);
		mConfirmBtn.setText(getString(R.string.str_download_yes_continue));
		
		mCancelBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.download_create_no_btn: 
				//不下载
				finish();
				break;
			case R.id.download_create_yes_btn://继续下载
				onContinueDownload();
				break;
			default:
		}
	}
	
	/** 继续下载 */
	private void onContinueDownload(){
		// Each in-progress task has its pause flag cleared before startDownload is called. An
		// exception stops the loop, so later items stay paused, but the window still closes.
		try{
			//继续下载
			List<DownloadItem> itemsd = Controller.getInstance().getDownloadItems();
			for(DownloadItem itemd : itemsd){
				if(itemd.mDownloadInfo.getTaskstate() == DownloadDao.DOWNLOAD_MARK_ING){
					itemd.mDownloadInfo.setPause(false);
					itemd.startDownload();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finish();
	}
}
