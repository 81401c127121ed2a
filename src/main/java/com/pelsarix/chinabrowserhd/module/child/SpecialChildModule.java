/*
 * Drives the personal-mode panel of the main screen: a list of modes and a header showing the
 * current and upcoming program of the open mode. reloadDatas fills the list from the local DAO,
 * then starts two worker threads that fetch the mode list and the program lists from the server
 * and post them to two main-thread handlers. Each change to the mode list calls
 * reloadOpenModeProgram, which reads today's entries of the open mode from the DAO and picks the
 * current and next entry by time. Long-press stores a row index in mModeSelIndex and shows a
 * dialog whose buttons come back to onClick, and onRenameMode later reuses that same index.
 * Playback state is shared with the activity through mActivity.mSpecialOperationUtil.
 */
package com.pelsarix.chinabrowserhd.module.child;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.BaseActivity;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.RenameActivity;
import com.pelsarix.chinabrowserhd.SpecialAddEditActivity;
import com.pelsarix.chinabrowserhd.SpecialScanActivity;
import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.SpecialOperationUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.common.sync.SyncUtil;
import com.pelsarix.chinabrowserhd.components.CustomListView;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * HandlerLeak covers the two anonymous Handler fields, and InflateParams covers the inflations
 * with a null parent.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class SpecialChildModule implements View.OnClickListener
{
	// Row chosen by the last long-press; the delete button, rename button and onRenameMode all
	// index mEntitiesMode with it, so the list must not change between the long-press and those
	// uses.
	private int mModeSelIndex;
	private AnimationDrawable animationDrawable;

	private MainActivity mActivity;
	private View mView;
	private LayoutInflater mInflater;
	private ModelAdapter mAdapterModel;
	private List<SpecialEntity> mEntitiesMode = new ArrayList<SpecialEntity>();
	// refreshUIAfterReload stops at the first entry later than now, so it relies on these entries
	// being in ascending time order.
	private List<SpecialEntity> mEntitiesOpen = new ArrayList<SpecialEntity>();

	private TextView mFmNameTv;
	private TextView mProgramCurrentTv;
	private TextView mProgramNextTv;
	private CommonDialog mDialogCommon;

	private ImageView mAddBtn;
	private CustomListView mListViewModel;
	private ImageView mFmPlayIv;
	private ImageView mFmHzIv;
	
	// Each request method interrupts its previous thread if it is still alive before starting a
	// new one.
	private Thread mThreadDefault; 
	private Thread mThreadProgram; 

	// Created with no Looper argument, so it runs on the thread that built the module; the list
	// and adapter are only touched there. Any exception in the update is swallowed.
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				mEntitiesMode.clear();
				// The server list replaces whatever reloadModeList last put into the list.
				mEntitiesMode.addAll((List<SpecialEntity>) msg.obj);
				mAdapterModel.notifyDataSetChanged();
				reloadOpenModeProgram();
			} catch (Exception e)
			{
			}
		}
	};
	
	// Receives one list of program entries per inner list; a null result is turned into an empty
	// outer list, so the Controller singleton never gets null.
	@SuppressWarnings("unchecked")
	private Handler mHandleProgram = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            List<List<SpecialEntity>> entitiesAll = (List<List<SpecialEntity>>) msg.obj;
            if (entitiesAll == null){
            	entitiesAll = new ArrayList<List<SpecialEntity>>();
            }
            Controller.getInstance().setProgramDatas(entitiesAll);
        };
    };

	// The view must already hold every id looked up in init, and reloadDatas starts both network
	// threads before the constructor returns.
	public SpecialChildModule(MainActivity activity, View view)
	{
		this.mActivity = activity;
		this.mView = view;
		mInflater = LayoutInflater.from(mActivity);
		init();
		//获取默认的个性化配置---线程获取
		reloadDatas();
	}

	// The local copy is shown at once; the two server results arrive later through the handlers.
	public void reloadDatas()
	{
		reloadModeList();//重新加载数据库条数
		requestModeList();//重新从服务器获取
		updateProgramList();//重新从服务器获取
	}

	private void init()
	{
		mAddBtn = (ImageView) mView.findViewById(R.id.special_add_btn);
		mAddBtn.setOnClickListener(this);

		mListViewModel = (CustomListView) mView.findViewById(R.id.special_mode_listview);
		mAdapterModel = new ModelAdapter();
		mListViewModel.setAdapter(mAdapterModel);
		// One dialog instance is built here and reused for every long-press.
		mDialogCommon = new CommonDialog(mActivity, R.style.StyleCommonDialogTheme);

		mListViewModel.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SpecialEntity entity = mEntitiesMode.get(position);
				Intent intent = new Intent(mActivity, SpecialScanActivity.class);
				// The scan screen gets the recommendation flag and both keys: pkid is the local
				// key and pkid_server is the server key.
				intent.putExtra("sys_recommend", entity.getSys_recommend());
				intent.putExtra("mid", entity.getPkid());
				//服务器为个性化推荐的pkid
				intent.putExtra("mid_server", entity.getPkid_server());
				intent.putExtra("name", entity.getName());
				mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_SPECIAL_SCAN_PROGRAM);
			}
		});

		mListViewModel.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				//不是系统推荐的才对用修改和删除
				if (mEntitiesMode.get(position).getSys_recommend() == 0)
				{
					mModeSelIndex = position;
					mDialogCommon.show();
				}
				return true;
			}
		});

		mFmPlayIv = (ImageView) mView.findViewById(R.id.special_play_iv);
		mFmNameTv = (TextView) mView.findViewById(R.id.special_fmname_tv);
		mProgramCurrentTv = (TextView) mView.findViewById(R.id.special_program_current_tv);
		mProgramNextTv = (TextView) mView.findViewById(R.id.special_program_next_tv);
		mFmPlayIv.setOnClickListener(this);

		mFmHzIv = (ImageView) mView.findViewById(R.id.special_fm_hz_iv);
		// The image's drawable must be an AnimationDrawable or this cast throws; it starts stopped
		// until resetFmStatus sees PLAYING.
		animationDrawable = (AnimationDrawable) mFmHzIv.getDrawable();
		animationDrawable.stop();
	}

	// Handles the module's own buttons and, because CommonDialog registers this object as their
	// listener, the three dialog buttons too.
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.special_play_iv:
			onOpenFM();
			break;
		case R.id.special_add_btn:
			Intent intent = new Intent(mActivity, SpecialAddEditActivity.class);
			intent.putExtra("action", SpecialAddEditActivity.ACTION_ADD_MODE);
			mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_SPECIAL_ADD_MODE);
			break;
		case R.id.dialog_common_btn1:
			// Deletes by the local key, then rereads the DAO so the list and program header lose
			// the mode.
			mActivity.mSpecialDao.deleteMode(mEntitiesMode.get(mModeSelIndex).getPkid());
			reloadModeList();
			mDialogCommon.dismiss();
			break;
		case R.id.dialog_common_btn2:
			mDialogCommon.dismiss();
			// The dialog is dismissed first; the new name comes back through the activity result
			// for REQUESTCODE_SPECIAL_RENAME_MODE.
			Intent intentRename = new Intent(mActivity, RenameActivity.class);
			intentRename.putExtra("rename", mEntitiesMode.get(mModeSelIndex).getName());
			mActivity.startActivityForResult(intentRename, BaseActivity.REQUESTCODE_SPECIAL_RENAME_MODE);
			break;
		case R.id.dialog_common_cancel_btn:
			mDialogCommon.dismiss();
			break;
		default:
			break;
		}
	}

	//更新播放状态
	public void resetFmStatus(SpecialEntity entity, boolean isPlay)
	{
		// A null entity leaves the header as it is; getFm() must be non-null here because of
		// trim().
		if (entity != null)
		{// 开启了个性化FM
			mFmPlayIv.setImageResource(isPlay ? R.drawable.fm_stop_selector : R.drawable.fm_play_selector);
			if (!mProgramCurrentTv.getText().toString().equalsIgnoreCase(entity.getTitle()))
			{
				mProgramCurrentTv.setText(entity.getTitle());
			}
			
			mFmNameTv.setText(entity.getFm());
			mFmNameTv.setVisibility(entity.getFm().trim().length() > 0 ? View.VISIBLE : View.INVISIBLE);

			// The animation follows the shared play status, not the isPlay argument.
			if (mActivity.mSpecialOperationUtil.mPlayStatus == SpecialOperationUtil.STATUS.PLAYING)
			{
				animationDrawable.start();
			} else
			{
				animationDrawable.stop();
			}
		}
	}

	private void requestModeList()
	{
		if(mThreadDefault != null && mThreadDefault.isAlive()){
			mThreadDefault.interrupt();
		}
		
		mThreadDefault = new Thread(new Runnable(){
			@Override
			public void run()
			{
				// The result is posted as it stands, including null, and mHandler deals with it.
				List<SpecialEntity> entities = ApiClient.requestSpecialModeRec(	(AppContext) mActivity.getApplicationContext(), true);
				Message msg = mHandler.obtainMessage();
				msg.obj = entities;
				mHandler.sendMessage(msg);
			}
		});
		mThreadDefault.start();
	}

	//重新加载数据库
	public void reloadModeList()
	{
		// The size check passes for any list, so even an empty one clears the displayed modes.
		List<SpecialEntity> entities = mActivity.mSpecialDao.getModeList();
		if (entities.size() >= 0)
		{
			mEntitiesMode.clear();
			mEntitiesMode.addAll(entities);
			mAdapterModel.notifyDataSetChanged();
			//重载当前时间的节目单
			reloadOpenModeProgram();
		}
	}

	//修改完成后更新
	public void onRenameMode(String rename)
	{
		//修改数据库
		SpecialEntity entity = mEntitiesMode.get(mModeSelIndex);
		// The in-memory entry is renamed before saving, so the adapter shows the new name without
		// a reload; a sync runs only if SyncUtil allows it.
		entity.setName(rename);
		mActivity.mSpecialDao.renameMode(entity);
		
		mAdapterModel.notifyDataSetChanged();
		//检查是否需要同步
		if (SyncUtil.isSyncSpecial(mActivity, false))
		{
			SyncUtil.syncSpecialMode(true, true, true);
		}
	}

	// 开启模式FM
	private void onOpenFM()
	{
		// Toggling needs a current entity with a non-blank link; otherwise a "no program" toast is
		// shown and playback is left alone.
		if (mActivity.mSpecialOperationUtil.getCurrentEntity() != null
				&& mActivity.mSpecialOperationUtil.getCurrentEntity().getLink().trim().length() > 0)
		{
			if (mActivity.mSpecialOperationUtil.mPlayStatus == SpecialOperationUtil.STATUS.PLAYING)
			{
				mActivity.mSpecialOperationUtil.pausePlay();
			} else
			{
				mActivity.mSpecialOperationUtil.startPlay();
			}
			//刷新首页预览FM的播放状态
			mActivity.mHomePageModule.mHomePageChildCate.resetPlayStatus();
		} else
		{
			ToastHelper.makeText(mActivity, R.string.str_special_none_program, ToastHelper.LENGTH_SHORT).show();
		}
	}

	private class ModelAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Rows are read straight from mEntitiesMode by position.
			return mEntitiesMode.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A recycled row reuses its ViewHolder; only a new row is inflated and looked up.
			if (view == null)
			{
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.special_mode_lvitem, null);
				holder.title = (TextView) view.findViewById(R.id.special_mode_lvitem_title);
				holder.choice = (ImageView) view.findViewById(R.id.special_mode_lvitem_choice);
				holder.line = view.findViewById(R.id.special_mode_lvitem_line);
				view.setTag(holder);
			} else
			{
				holder = (ViewHolder) view.getTag();
			}

			//设置列表数据
			SpecialEntity entity = mEntitiesMode.get(position);
			holder.title.setText(entity.getName());

			//设置选中状态
			if (entity.getOpen() == 1)
			{
				holder.choice.setImageResource(R.drawable.special_model_choice_yes);
			} else
			{
				holder.choice.setImageResource(R.drawable.special_model_choice_no);
			}

			// Hides the divider on the last row: with 3 modes, only position 2 hides it.
			if (position == mEntitiesMode.size() - 1)
			{
				holder.line.setVisibility(View.GONE);
			} else
			{
				holder.line.setVisibility(View.VISIBLE);
			}

			//选择选项监听
			holder.choice.setTag(position);
			holder.choice.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//选中当前项，其他数据库为未选中
					int position = Integer.parseInt(v.getTag().toString());
					// After the DAO marks this mode, reloadModeList redraws every row's choice
					// mark and recomputes the program header.
					mActivity.mSpecialDao.selectedMode(mEntitiesMode.get(position).getPkid());
					reloadModeList();
				}
			});
			return view;
		}

		private class ViewHolder
		{
			TextView title;
			ImageView choice;
			View line;
		}
	}

	// 模式操作（删除/重命名）对话框
	private class CommonDialog extends Dialog
	{
		private View mCommonView;

		public CommonDialog(Context context, int theme)
		{
			super(context, theme);
			init();
		}

		@SuppressWarnings("deprecation")
		private void init()
		{
			// Width is the smaller screen side: at 1280x800 it is 800, so the dialog is as wide as
			// the portrait screen even in landscape.
			int menuW = mActivity.mWidth;
			if (mActivity.mWidth > mActivity.mHeight)
				menuW = mActivity.mHeight;
			mCommonView = getLayoutInflater().inflate(R.layout.dialog_common, null);
			((Button) mCommonView.findViewById(R.id.dialog_common_btn1)).setOnClickListener(SpecialChildModule.this);
			((Button) mCommonView.findViewById(R.id.dialog_common_btn1)).setTextColor(Color.RED);
			((Button) mCommonView.findViewById(R.id.dialog_common_btn2)).setOnClickListener(SpecialChildModule.this);
			((Button) mCommonView.findViewById(R.id.dialog_common_cancel_btn)).setOnClickListener(SpecialChildModule.this);
			setContentView(mCommonView, new ViewGroup.LayoutParams(menuW, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = getWindow();
			window.setWindowAnimations(R.style.StyleBottomMenu);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// Sets offset y to the activity height and applies it through
			// onWindowAttributesChanged, with the bottom-menu animation.
			wl.y = mActivity.mHeight;
			mCommonView.setFocusableInTouchMode(true);
			onWindowAttributesChanged(wl);
			setCanceledOnTouchOutside(true);
		}
	}

	// ----------------------------------------------  模式详情打开展示
	public void reloadOpenModeProgram(){
		// The query is keyed by today's weekday repeat value, so the open mode's entries change
		// from day to day.
		List<SpecialEntity> list = mActivity.mSpecialDao.getOpenFM(DateUtil.getNowWeek2Repeat());
		Log.e("个性化", "重载显示数据..." + list.size());
		//没有重载出数据时保留上一次的数据
		if(list != null && list.size() > 0){
			mEntitiesOpen.clear();
			mEntitiesOpen.addAll(list);
		}
		// Runs even when nothing was reloaded, so current and next still move forward with the
		// clock over the kept entries.
		refreshUIAfterReload();
	}
	
	// 头部切换到里面要刷新一下（应该确保不再子线程中展示）
	public void refreshUIAfterReload()
	{
		//重载数据，展示当前和下一条
		SpecialEntity entityCurrent = null;
		SpecialEntity entityNext = null;
		
		// Compared directly with entity getTime(), so both must be in the same units.
		int current = DateUtil.getNowTime2Second();

		if(mEntitiesOpen.size() > 0){
			// With times 100, 200, 300: at 250 current is 200 and next is 300; at 50 current is
			// null and next is 100; at 400 current is 300 and next is null.
			for (SpecialEntity entity : mEntitiesOpen)
			{
				//取下最后一个小于等于当前时间的数据，为正在播放的数据
				if (entity.getTime() <= current)
				{
					entityCurrent = entity;
				}
				//立刻判断出下一条数据
				if (entity.getTime() > current)
				{
					entityNext = entity;
					break;
				}
			}
		}
		
		//先配置在播放
		if(mActivity.mSpecialOperationUtil.mPlayStatus != SpecialOperationUtil.STATUS.PLAYING){
			mActivity.mSpecialOperationUtil.setCurrentEntity(entityCurrent);
			if (entityCurrent != null)
			{
				if (!mProgramCurrentTv.getText().toString().equalsIgnoreCase(entityCurrent.getTitle()))
				{
					mProgramCurrentTv.setText(entityCurrent.getTitle());
				}
				//需要显示FM
				if (entityCurrent.getFm().trim().length() > 0)
				{
					mFmNameTv.setText(entityCurrent.getFm());
					mFmNameTv.setVisibility(View.VISIBLE);
				} else
				{
					mFmNameTv.setVisibility(View.INVISIBLE);
				}
			} else
			{
				mProgramCurrentTv.setText(mActivity.getString(R.string.str_special_none_program));
				mFmNameTv.setVisibility(View.INVISIBLE);
			}
		}

		//再配置下一条预告数据
		if (entityNext != null)
		{
			// Example shape: forecast prefix, then formatHourMinute of the time, "-", then the
			// title; setText runs only when this text differs, ignoring case.
			StringBuilder title = new StringBuilder("");
			title.append(mActivity.getString(R.string.str_special_nextprogram_forecast));
			title.append(DateUtil.formatHourMinute(entityNext.getTime())).append("-").append(entityNext.getTitle());
			if (!mProgramNextTv.getText().toString().equalsIgnoreCase(title.toString()))
			{
				mProgramNextTv.setText(title.toString());
			}
		} else
		{
			mProgramNextTv.setText(mActivity.getString(R.string.str_special_none_program));
		}

	}

	// Same interrupt-then-restart pattern as requestModeList, but the result goes to
	// mHandleProgram and ends up in Controller rather than in this module's lists.
	private void updateProgramList(){
		if(mThreadProgram != null && mThreadProgram.isAlive()){
			mThreadProgram.interrupt();
		}
		mThreadProgram = new Thread(new Runnable(){
			@Override
			public void run()
			{
				List<List<SpecialEntity>> entitiesAll = ApiClient.requestSpecialProgram((AppContext) mActivity.getApplicationContext(), true);
				Message msg = mHandleProgram.obtainMessage();
				msg.obj = entitiesAll;
				mHandleProgram.sendMessage(msg);
			}
		});
		mThreadProgram.start();
	}
}
