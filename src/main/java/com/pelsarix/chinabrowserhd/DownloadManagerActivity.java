/*
 * Lists the Controller's downloads in two sections, in progress and finished, and lets the user
 * delete, clear or re-download them through one bottom dialog. Events from the
 * DownloadEventController singleton arrive through onDownloadEvent, which passes progress and
 * finish events to a Handler so the list is updated on the thread that created the activity.
 * reloadDownloadList rebuilds mDownloadItems, the list the adapter shares, from the Controller
 * each time tasks change. Delete buttons act on mItemsOpt, which onDelete fills, and clear buttons
 * act on the whole displayed list. Each removal or re-download updates the Controller list and the
 * DownloadDao, then reloads.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.download.DownloadAdapter;
import com.pelsarix.chinabrowserhd.download.DownloadDao;
import com.pelsarix.chinabrowserhd.download.DownloadEventController;
import com.pelsarix.chinabrowserhd.download.DownloadInfo;
import com.pelsarix.chinabrowserhd.download.DownloadItem;
import com.pelsarix.chinabrowserhd.download.IDownloadEventListener;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表
 * 1.可单个删除
 */
@SuppressLint("InflateParams")
public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener,IDownloadEventListener{
	private ListView mListView;
	private Button mLeftBtn;
	private Button mRightBtn;
	/**
	 * Built once in buildComponents; its init also fills mDialogViewDelete and mDialogViewClear,
	 * so onClear and onDelete need it to exist first.
	 */
	private CommonDialog mCommonDialog;
	//对话框部分清除部分
	private LinearLayout mDialogViewDelete;
	private LinearLayout mDialogViewClear;
	
	/**
	 * Shares mDownloadItems, which reloadDownloadList clears and refills in place, so the adapter
	 * sees changes without being replaced.
	 */
	private DownloadAdapter mAdapter;
	//正常显示状态下的数据对象集合
	private List<DownloadItem> mDownloadItems = new ArrayList<DownloadItem>();
	//多选状态下的操作暂时存储对象
	private List<DownloadItem> mItemsOpt = new ArrayList<DownloadItem>();
	
	private DownloadDao mDownloadDao;
	
	/**标志位：更新进度条*/
	private static final int HANDLE_DOWNLOAD_PROGRESS = 1;
	/**标志位：下载暂停*/
	@SuppressWarnings("unused")
	private static final int HANDLE_DOWNLOAD_PAUSE = 2;
	/**标志位：下载完成*/
	private static final int HANDLE_DOWNLOAD_FINISHED = 3;
	/**标志位：重置列表*/
	private static final int HANDLE_DOWNLOAD_RESETLIST = 0;
	
	/**
	 * Created with no explicit Looper, so messages run on the thread that builds the activity;
	 * progress refreshes one row in place, while finish and reset rebuild the whole list.
	 */
	private Handler mDownloadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLE_DOWNLOAD_RESETLIST: 
					reloadDownloadList();
					break;
				case HANDLE_DOWNLOAD_PROGRESS: 
					DownloadItem downloadItem = (DownloadItem) msg.obj;
					refreshDownloadListItem(downloadItem);
					break;
				case HANDLE_DOWNLOAD_FINISHED: 
					reloadDownloadList();
					break;
				default:
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_layout);
		
		// The DAO deletes a task's stored record by task id; the listener registered next is
		// removed again in onDestroy, so the singleton stops calling this activity once it is
		// destroyed.
		mDownloadDao = new DownloadDao(this);
		//注册下载事件监听者
		DownloadEventController.getInstance().addDownloadListener(this);
		buildComponents();
		reloadDownloadList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		//注销下载事件监听者
		DownloadEventController.getInstance().removeDownloadListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_download_delete_onlytask_btn: 
				onRemoveDownload(mItemsOpt, false);
				mCommonDialog.dismiss();
				break;
			case R.id.dialog_download_delete_andfile_btn: 
				onRemoveDownload(mItemsOpt, true);
				mCommonDialog.dismiss();
				break;
			// Re-download deletes each chosen task and its file, then restarts it under the same
			// task id and path.
			case R.id.dialog_download_delete_redownload_btn:
				onReDowload(mItemsOpt);
				mCommonDialog.dismiss();
				
				break;
			case R.id.dialog_download_clear_onlytask_btn:
				onRemoveDownload(mDownloadItems, false);
				mCommonDialog.dismiss();
				break;
			case R.id.dialog_download_clear_andfile_btn:
				onRemoveDownload(mDownloadItems, true);
				mCommonDialog.dismiss();
				break;
			case R.id.dialog_download_cancel_btn:
				mCommonDialog.dismiss();
				break;
			case R.id.second_topbar_btnleft:
				finish();
				break;
			case R.id.second_topbar_btnleft1:
				onClear();
				break;
			case R.id.second_topbar_btnright1:
				// The right button toggles edit mode based on the adapter's current state.
				onEdit(!mAdapter.isEdit());
				break;
			default:
				
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while editing only leaves edit mode; otherwise it behaves as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK && mAdapter.isEdit()){
			onEdit(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**组建化 */
	private void buildComponents(){
		TextView titleTv = (TextView) findViewById(R.id.second_topbar_titlecenter);
		titleTv.setText(getString(R.string.str_download_title));
		
		ImageView backBtn = (ImageView) findViewById(R.id.second_topbar_btnleft);
		backBtn.setOnClickListener(this);
		
		mLeftBtn = (Button)findViewById(R.id.second_topbar_btnleft1);
		mRightBtn = (Button)findViewById(R.id.second_topbar_btnright1);
		
		mRightBtn.setText(getString(R.string.str_download_edit));
		mRightBtn.setVisibility(View.VISIBLE);
		
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.download_listview);
		mAdapter = new DownloadAdapter(this, mDownloadItems);
		mListView.setAdapter(mAdapter);
		
		mCommonDialog = new CommonDialog(this, R.style.StyleCommonDialogTheme);
	}
	
	/** 重新加载下载列表
	 * 1.先将下载列表中数据清空
	 * 2.刷新下载列表
	 * */
	private void reloadDownloadList(){
		//从控制器中获取下载列表
		List<DownloadItem> downloadItems = Controller.getInstance().getDownloadItems();
		// Rebuilds the list in the form [in-progress header, in-progress items, finished header,
		// finished items], where an item with intervalIndex 1 counts as finished. With 3 running
		// and 2 done, it holds 7 entries, and the headers show the counts 3 and 2.
		mDownloadItems.clear();
		//临时数据
		List<DownloadItem> itemsEd = new ArrayList<DownloadItem>();
		List<DownloadItem> itemsIng = new ArrayList<DownloadItem>();
		for(DownloadItem item : downloadItems){
			if(item.mDownloadInfo.getIntervalIndex() == 1){
				itemsEd.add(item);
			}else{
				itemsIng.add(item);
			}
		}
		
		// Header rows are synthetic DownloadItems marked as intervals, carrying the formatted
		// section title as their file name.
		DownloadInfo info = new DownloadInfo();
		info.setFilename(String.format(getString(R.string.str_download_during), itemsIng.size()));
		info.setInterval(true);
		info.setIntervalIndex(0);
		DownloadItem item = new DownloadItem(this, info);
		mDownloadItems.add(item);
		mDownloadItems.addAll(itemsIng);
		
		DownloadInfo info1 = new DownloadInfo();
		info1.setFilename(String.format(getString(R.string.str_download_already), itemsEd.size()));
		info1.setInterval(true);
		info1.setIntervalIndex(1);
		DownloadItem item1 = new DownloadItem(this, info1);
		mDownloadItems.add(item1);
		mDownloadItems.addAll(itemsEd);
		
		
		//更新状态
		mAdapter.setEditStatus(mAdapter.isEdit());
		// A size of 2 means only the two headers are present and there are no downloads, so the
		// list is hidden.
		mListView.setVisibility(mDownloadItems.size() <= 2 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onDownloadEvent(String eventType, Object obj) {
		// Pause, resume and remove events are ignored, and DOWNLOAD_RESETLIST reloads directly on
		// the calling thread instead of going through the handler.
		Message msg = Message.obtain();
		if("DOWNLOAD_PROGRESS".equals(eventType)){
			msg.what = HANDLE_DOWNLOAD_PROGRESS;
			msg.obj = obj;
			mDownloadHandler.sendMessage(msg);
		}else if ("DOWNLOAD_PAUSE".equals(eventType) || "DOWNLOAD_RESUME".equals(eventType)) {
			//不处理
		}else if ("DOWNLOAD_FINISHED".equals(eventType)) {
			msg.what = HANDLE_DOWNLOAD_FINISHED;
			msg.obj = obj;
			mDownloadHandler.sendMessage(msg);
		}else if ("DOWNLOAD_RESETLIST".equals(eventType)) {
			reloadDownloadList();
		}else if ("DOWNLOAD_REMOVE".equals(eventType)) {
			//不处理
		}
	}
	
	/**更新下载列表UI
	 * @param downloadItem 下载项目*/
	private void refreshDownloadListItem(DownloadItem downloadItem){
		// Looks up the row's views in the adapter's per-item maps; each update has its own catch,
		// so a missing view skips just that field and the others still update.
		DownloadInfo downloadInfo = downloadItem.mDownloadInfo;
		TextView title = mAdapter.getDownloadTitle().get(downloadItem);
		TextView size = mAdapter.getDownloadSize().get(downloadItem);
		TextView status = mAdapter.getDownloadStatus().get(downloadItem);
		ProgressBar progress = mAdapter.getDownloadProgress().get(downloadItem);
		try{
			title.setText(downloadInfo.getFilename());
		}catch(Exception e){}
		try{
			size.setText(downloadInfo.getFinished());
		}catch(Exception e){}
		try{
			status.setText(downloadInfo.getSpeed());
		}catch(Exception e){}
		try{
			progress.setProgress(downloadInfo.getProgress());
		}catch(Exception e){}
	}
	
	/** 是否处在编辑状态
	 * @param status true：显示删除按钮
	 * 				false：隐藏删除按钮*/
	private void onEdit(boolean status) {
		// In edit mode the back icon is replaced by the clear button and the right button reads
		// finished; leaving edit mode reverses both.
		mAdapter.setEditStatus(status);
		if(status){//显示删除按钮
			((ImageView) findViewById(R.id.second_topbar_btnleft)).setVisibility(View.GONE);
			mLeftBtn.setVisibility(View.VISIBLE);
			mRightBtn.setText(getString(R.string.str_download_finished));
		} else {
			((ImageView) findViewById(R.id.second_topbar_btnleft)).setVisibility(View.VISIBLE);
			mLeftBtn.setVisibility(View.GONE);
			mRightBtn.setText(getString(R.string.str_download_edit));
		}
	}
	
	/** 清空下载列表 */
	private void onClear() {
		// Both panels live in one dialog; only the clear panel is shown here.
		mDialogViewClear.setVisibility(View.VISIBLE);
		mDialogViewDelete.setVisibility(View.GONE);
		
		mCommonDialog.show();
	}
	
	/**
	 * 删除任务
	 * @param item 下载条目*/
	public void onDelete(DownloadItem item) {
		// mItemsOpt is reset each time, so a null item leaves it empty, and the delete buttons
		// then act on nothing.
		mItemsOpt.clear();
		if (item != null) {
			mItemsOpt.add(item);
		}
		
		mDialogViewClear.setVisibility(View.GONE);
		mDialogViewDelete.setVisibility(View.VISIBLE);
		
		mCommonDialog.show();
		
	}
	
	/**重新下载（先删除，再重新下载）
	 * @param downloadItems 重新下载的任务列表*/
	private void onReDowload(List<DownloadItem> downloadItems){
		//获取SD卡路径
		FileUtil.getSDCardPath("/Download/");
		for(DownloadItem item : downloadItems){
			//1.删除下载任务
			DownloadInfo info = item.mDownloadInfo;
			// The old task is stopped, its record and file are deleted and it is dropped from the
			// Controller. Only then is a fresh info with zero bytes done built under the same task
			// id, name and local path.
			item.removeDownload();
			mDownloadDao.removeById(info.getTaskid());
			//重新下载，顺便将已经存在的文件删除
			File file = new File(info.getLocalpath());
			file.delete();
			Controller.getInstance().getDownloadItems().remove(item);
			
			//2.重新下新下载
			DownloadInfo infoNew = new DownloadInfo();
			infoNew.setFiledone(0);
			infoNew.setPath(info.getPath());
			infoNew.setFilename(info.getFilename());
			infoNew.setLocalpath(info.getLocalpath());
			infoNew.setTaskid(info.getTaskid());
			// An invalid URL or a failing start is ignored, and the new item stays registered in
			// the Controller.
			try {
				infoNew.setUrl(new URL(infoNew.getPath()));
			} catch (Exception e) {
			}
			DownloadItem item1 = new DownloadItem(this, infoNew);

			Controller.getInstance().addDownloadItems(item1);
			try{
				item1.startDownload();
			}catch(Exception e){
			}
		}
		//3.重置下载任务列表
		reloadDownloadList();
	}
	
	/**删除任务
	 * @param downloadItems 删除的下载任务列表
	 * @param removeFile 是否删除已经下载的文件*/
	private void onRemoveDownload(List<DownloadItem> downloadItems, boolean removeFile){
		// For each item the task is stopped and its DAO record removed. The local file is deleted
		// only when removeFile is true, and the item is then dropped from the Controller list
		// before a single reload at the end.
		for(DownloadItem item : downloadItems){
			//1.删除下载任务
			DownloadInfo info = item.mDownloadInfo;
			item.removeDownload();
			mDownloadDao.removeById(info.getTaskid());
			
			//2.删除已经下载的文件
			if(removeFile){
				File downloadFile = new File(info.getLocalpath());
				if(downloadFile != null){
					downloadFile.delete();
				}
			}
			Controller.getInstance().getDownloadItems().remove(item);
		}
		//3.重置下载列表
		reloadDownloadList();
	}
	
	/** 对话框 */
	private class CommonDialog extends Dialog {
		private View mCommonView;
		
		public CommonDialog(Context context, int theme) {
			super(context, theme);
			init();
		}

		private void init() {
			mCommonView = getLayoutInflater().inflate(R.layout.download_opt, null);
			
			mDialogViewDelete = (LinearLayout) mCommonView.findViewById(R.id.dialog_download_delete);
			mDialogViewClear = (LinearLayout) mCommonView.findViewById(R.id.dialog_download_clear);
			((Button)mCommonView.findViewById(R.id.dialog_download_delete_onlytask_btn)).setOnClickListener(DownloadManagerActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_download_delete_andfile_btn)).setOnClickListener(DownloadManagerActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_download_delete_redownload_btn)).setOnClickListener(DownloadManagerActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_download_clear_onlytask_btn)).setOnClickListener(DownloadManagerActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_download_clear_andfile_btn)).setOnClickListener(DownloadManagerActivity.this);
			((Button)mCommonView.findViewById(R.id.dialog_download_cancel_btn)).setOnClickListener(DownloadManagerActivity.this);
			
			// The width is the smaller of mWidth and mHeight, for example 800 for 1280 by 800, so
			// the dialog keeps the same width in either orientation.
			int menuWidth = mWidth;
			if (mWidth > mHeight) {
				menuWidth = mHeight;
			}
			
			this.setContentView(mCommonView, new LinearLayout.LayoutParams(menuWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			Window window = this.getWindow();
			window.setWindowAnimations(R.style.StyleBottomMenu);
			// The window is placed at x 0 and y mHeight, and the attributes are reapplied through
			// onWindowAttributesChanged; touching outside closes it.
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = mHeight;
			
			mCommonView.setFocusableInTouchMode(true);
			this.onWindowAttributesChanged(wl);
			this.setCanceledOnTouchOutside(true);
		}
	}
}
