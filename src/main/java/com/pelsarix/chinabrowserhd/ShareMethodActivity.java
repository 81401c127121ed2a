/*
 * Shows a grid of share methods and returns the user's choice to the caller through setResult. The
 * list is first filled by ApiClient.requestShareMethod with false on the main thread. It is then
 * filled again with true on a background thread, whose result reaches mHandler and replaces
 * mEntities on the main thread. Picking a grid item returns RESULT_OK with its shareType. The save
 * button, shown only when the cansave extra is true, returns RESULT_OK with save set to true;
 * close and back finish without setting a result.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.entity.ShareMethodEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享方式选择界面
 */
@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShareMethodActivity extends Activity implements OnClickListener{

	private final String TAG = "ShareMethodActivity";
	private GridView mGridView;
	private ShareGVAdapter mAdapter;
	private LinearLayout mLayoutParent,mLayoutChild;
	private Button mBtnClose;
	private Button mBtnSave; // 保存图片的按钮
	private List<ShareMethodEntity> mEntities = new ArrayList<ShareMethodEntity>();
	/**
	 * Created on the main thread with the activity, so handleMessage and the adapter refresh run
	 * there. msg.obj carries the list from the background request, and any exception thrown while
	 * reloading is caught and ignored.
	 */
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
				reloadShareMethod((List<ShareMethodEntity>)msg.obj);
			} catch (Exception e) {
			}
		};
	};
	private Thread mThread;
	private boolean mCanSave;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharemethod_layout);
		
		// Read before buildComponents, which uses it to choose the dialog-style padding, the
		// rounded background and the visible save button.
		mCanSave = getIntent().getBooleanExtra("cansave", false);
		
		buildComponents();
		
		// This first load, with false, fills the grid synchronously; the background request with
		// true replaces the list later.
		List<ShareMethodEntity> entities = ApiClient.requestShareMethod((AppContext)getApplicationContext(), false);
		reloadShareMethod(entities);
		requestShareMethod();
	}

	/**
	 * 初始化组件
	 */
	private void buildComponents() {
		mBtnSave = (Button) findViewById(R.id.sharemethod_layout_savepicture_btn);
		mBtnSave.setOnClickListener(this);
		mBtnClose = (Button) findViewById(R.id.sharemethod_layout_close_btn);
		mBtnClose.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.sharemethod_layout_gridview);
		mAdapter = new ShareGVAdapter();
		mGridView.setAdapter(mAdapter);
		mLayoutParent = (LinearLayout) findViewById(R.id.sharemethod_layout_parent);
		mLayoutChild = (LinearLayout) findViewById(R.id.sharemethod_layout_child);
		if(mCanSave){
			int padding = (int) getResources().getDimension(R.dimen.sharemethod_dialogview_padding);
			mLayoutParent.setPadding(padding, padding, padding, padding);
			mLayoutChild.setBackgroundResource(R.drawable.shape_white_roundcorner);
			mBtnSave.setVisibility(View.VISIBLE);
		}
		// The position indexes mEntities, the same list the adapter shows, so the returned
		// shareType matches the tapped cell.
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent();
				intent.putExtra("shareType", mEntities.get(position).getShareType());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sharemethod_layout_close_btn:
			finish();
			break;
		case R.id.sharemethod_layout_savepicture_btn:
			// ScreenShotActivity checks for RESULT_OK and reads this extra before it saves.
			setResult(RESULT_OK,new Intent().putExtra("save", true));
			finish();
			break;
		}
	}
	
	/**
	 * 刷新分享方式
	 */
	private void reloadShareMethod(List<ShareMethodEntity> entities){
		// Replaces the list in place so the adapter, which reads mEntities directly, sees the new
		// entries; entities must be non-null for addAll.
		mEntities.clear();
		mEntities.addAll(entities);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 请求分享方式，并刷新界面
	 */
	private void requestShareMethod(){
		// If an earlier request thread is still running, it is sent an interrupt before the new
		// thread replaces the reference.
		if(mThread != null && mThread.isAlive()){
			mThread.interrupt();
		}
		
		mThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread and hands the list to mHandler instead of touching the
				// adapter here.
				List<ShareMethodEntity> entities = ApiClient.requestShareMethod((AppContext)getApplicationContext(),true);
				Message msg = mHandler.obtainMessage();
				msg.obj = entities;
				mHandler.sendMessage(msg);
			}
		});
		
		mThread.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// Back is consumed here: the activity finishes with the portrait transition animations and
		// returns true without calling super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.anim_portrait_in, R.anim.anim_portrait_out);
			back = true;
		}else{
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	/**
	 * 分享方式GridView的Adapter
	 */
	private class ShareGVAdapter extends BaseAdapter{
		/**
		 * The count and the positions come straight from mEntities; getItem and getItemId return
		 * placeholders.
		 */
		@Override
		public int getCount() {
			return mEntities.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New cells cache their icon and title views in a ViewHolder tag; recycled cells reuse
			// that tag and only rebind the text and image.
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.sharemethod_layout_gvitem, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.sharemethod_layout_gvitem_icon);
				viewHolder.title = (TextView) convertView.findViewById(R.id.sharemethod_layout_gvitem_title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// ImageLoader loads the icon from the entity's icon value into the cell
			// asynchronously, using the app's default display options.
			ShareMethodEntity entity = mEntities.get(position);
			viewHolder.title.setText(entity.getTitle());
			// 加载图片
			ImageLoader.getInstance().displayImage(entity.getIcon(), viewHolder.icon, ((AppContext)getApplicationContext()).mImgOptionsDefault);
			
			return convertView;
		}
		
		private class ViewHolder{
			ImageView icon;
			TextView title;
		}
	}
}
