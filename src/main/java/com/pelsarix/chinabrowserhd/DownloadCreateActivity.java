/*
 * Shows a dialog-sized window where the user confirms or edits the file name for a download URL
 * passed in the launching intent, then starts that download. On confirm it checks the SD card and
 * reduces the typed name to a single path segment. It then builds a DownloadInfo under the card's
 * Download folder, picks a name that does not collide, registers a DownloadItem with the
 * Controller and starts it. When the intent brings its own file name, the download counts as a
 * version update, and its name is saved to the app's shared preferences once it starts.
 */
package com.pelsarix.chinabrowserhd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.download.DownloadInfo;
import com.pelsarix.chinabrowserhd.download.DownloadItem;
import com.pelsarix.chinabrowserhd.download.DownloadUtil;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载文件命名
 */
public class DownloadCreateActivity extends Activity implements View.OnClickListener {
	private EditText mFileNameEdt;
	private Button mCancelBtn;
	private Button mConfirmBtn;
	
	private String mDownloadUrl = "";
	
	/**
	 * Set only when the intent supplied a non-empty file name; it decides whether the started
	 * download's name is recorded for version update.
	 */
	private boolean mIsVersionUpdate = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_create);
		
		//设置宽度
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buildComponents();
	}
	
	/**组建化*/
	private void buildComponents(){
		mFileNameEdt = (EditText) findViewById(R.id.download_create_filename_edt);
		mCancelBtn = (Button) findViewById(R.id.download_create_no_btn);
		mConfirmBtn = (Button) findViewById(R.id.download_create_yes_btn);
		
		mCancelBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		
		//下载文件的url和名称关联
		mDownloadUrl = getIntent().getStringExtra("url");
		// The intent must carry a "filename" extra; an empty one means the name is taken from the
		// URL instead.
		if(getIntent().getStringExtra("filename").length() <= 0){
			mFileNameEdt.setText(DownloadUtil.getFileName(mDownloadUrl));
		}else{
			mFileNameEdt.setText(getIntent().getStringExtra("filename"));
			mIsVersionUpdate = true;
		}
		mFileNameEdt.requestFocus();
		CommonUtil.showKeyBoardForce(DownloadCreateActivity.this, mFileNameEdt);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.download_create_no_btn:
				CommonUtil.hideKeyBoard(DownloadCreateActivity.this, mFileNameEdt);
				finish();
				break;
			case R.id.download_create_yes_btn:
				onStartDownload();
				break;
			default:
		}
	}
	
	/** 开始下载 */
	private void onStartDownload(){
		//确保SDCARD在的情况下下载
		if(!FileUtil.isSDCardMounting()){
			ToastHelper.makeText(DownloadCreateActivity.this, R.string.toast_sdcark_not_mounting, ToastHelper.LENGTH_SHORT).show();
			return;
		}
		// getName keeps only the last path segment of what was typed, so "a/b/app.apk" becomes
		// "app.apk" and the file goes directly into the Download folder.
		String downloadFilename = new File(mFileNameEdt.getText().toString()).getName();
		if(downloadFilename.trim().length() <= 0 || ".".equals(downloadFilename) || "..".equals(downloadFilename)){
			ToastHelper.makeText(DownloadCreateActivity.this, R.string.str_download_please_input_name, ToastHelper.LENGTH_SHORT).show();
			return;
		}
		
		String localPath = FileUtil.getSDCardPath("/Download/");
		DownloadInfo info = new DownloadInfo();
		info.setPath(mDownloadUrl);
		info.setFilename(downloadFilename);
		info.setLocalpath(localPath + File.separator + info.getFilename());
		info.setTaskid(DownloadUtil.getTaskId());
		File file = new File(info.getLocalpath());
		if(file.exists()) {
			// Tries up to 200 numbered names. For "app.apk", strs is [app, apk] and strs1 is
			// [app], giving "app(0).apk", then "app(1).apk", and so on, stopping at the first that
			// does not exist; if all exist, the "(199)" name is kept.
			for(int i=0;i<200;i++) {
				String[] strs = downloadFilename.split("\\.");
				String[] strs1 = downloadFilename.split("\\.".concat(strs[strs.length - 1]));
				//修改文件名称
				info.setFilename(strs1[0]+"(" + i + ")."+strs[strs.length - 1]);
				info.setLocalpath(localPath + File.separator + info.getFilename());
				File file1 = new File(info.getLocalpath());
				if(!file1.exists()) {
					break;
				}
			}
		}
		// A malformed URL only prints the trace; the item is still created and started without a
		// URL set.
		try {
			info.setUrl(new URL(mDownloadUrl));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		DownloadItem item = new DownloadItem(this, info);

		// The item is registered before it starts, so it stays in the Controller's list even if
		// startDownload throws.
		Controller.getInstance().addDownloadItems(item);
		try{
			item.startDownload();
			//如果是版本更新需要记录到本地
			if(mIsVersionUpdate){
				((AppContext)getApplicationContext()).getSharedPreferences()
				.edit().putString("version_update_download_localpath", downloadFilename).commit();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		CommonUtil.hideKeyBoard(DownloadCreateActivity.this, mFileNameEdt);
		finish();
	}
	
}
