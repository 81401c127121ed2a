/*
 * Search screen with a text field above a ViewFlipper of two grids. A TextWatcher on the field
 * flips to the second child whenever the text has non-blank content, and back to the first when it
 * is blank. Both grids are filled from hard-coded label arrays, through EveryoneAdapter and
 * KeyAdapter. The cancel button hides the keyboard and finishes.
 */
package com.pelsarix.chinabrowserhd;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhdforchongqing.R;

public class ApplicationSearchActivity extends BaseActivity implements View.OnClickListener{
	private Button mBtnExchange;
	private Button mBtnOpr;
	private EditText mEdtKey;
	private GridView mGVEvery;
	private GridView mGVKey;
	private EveryoneAdapter mAdapterEvery;
	private KeyAdapter mAdapterKey;
	
	private LayoutInflater mInflater;
	/**
	 * Labels for EveryoneAdapter, one grid cell per entry in array order; its getCount is this
	 * array's length.
	 */
	private String[] mEntitiesEvery = new String[]{"读者","考驾照","新浪","搞笑段子","笑话","购物","视频","科技","生活","社交"};
	/**
	 * Labels for KeyAdapter, one grid cell per entry; its getCount is this array's length.
	 */
	private String[] mEntitiesKey = new String[]{"QQ浏览器","浏览器","浏览网页","ES文件浏览器","UC浏览器","4G浏览器","欧朋浏览器","猎豹浏览器极速版","搜狗浏览器","2345浏览器","火狐浏览器"};
	
	private ViewFlipper mVFAppSearch;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appscreen_search_layout);
		buildComponents();
	}
	
	private void buildComponents(){
		mInflater = getLayoutInflater();
		mBtnOpr = (Button) findViewById(R.id.appscreen_search_cancel);
		mBtnOpr.setOnClickListener(this);
		
		mBtnExchange = (Button) findViewById(R.id.appscreen_search_exchange);
		
		mBtnExchange.setOnClickListener(this);
		
		mVFAppSearch = (ViewFlipper) findViewById(R.id.appscreen_search_viewflipper);
		
		mGVEvery = (GridView) findViewById(R.id.appscreen_search_everyone_gridview);
		mAdapterEvery = new EveryoneAdapter();
		mGVEvery.setAdapter(mAdapterEvery);
		
		mGVKey = (GridView) findViewById(R.id.appscreen_search_key_gridview);
		mAdapterKey = new KeyAdapter();
		mGVKey.setAdapter(mAdapterKey);
		
		mEdtKey = (EditText) findViewById(R.id.appscreen_search_input);
		mEdtKey.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
				// The trimmed length decides the child: "  " shows child 0, while " a" shows child
				// 1. This runs on every change, including deletions, so clearing the field returns
				// to child 0.
				if(str.toString().trim().length()>0){
					mVFAppSearch.setDisplayedChild(1);
				}else{
					mVFAppSearch.setDisplayedChild(0);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the cancel id has a case; clicks from any other view, including the exchange
		// button, do nothing here.
		switch (v.getId()) {
		case R.id.appscreen_search_cancel:
			CommonUtil.hideKeyBoard(ApplicationSearchActivity.this, mEdtKey);
			this.finish();
			break;
		}
	}

	private class EveryoneAdapter extends BaseAdapter{
		
		public EveryoneAdapter() {
		}
		
		@Override
		public int getCount() {
			return mEntitiesEvery.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View v = null;
			ViewHolder holder = null;
			// Inflates a cell and tags it with its holder on first use; a recycled cell gives its
			// holder back through the tag.
			if(convertView == null){
				holder = new ViewHolder();
				v = mInflater.inflate(R.layout.appscreen_search_everyone_gvitem, null);
				holder.title = (TextView) v.findViewById(R.id.appscreen_search_gvitem_title);
				v.setTag(holder);
			}else{
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			// Each bind picks a fresh random background, so a cell that is recycled or rebound
			// while scrolling can change color.
			holder.title.setText(mEntitiesEvery[position]);
			holder.title.setBackgroundColor(CommonUtil.getRandomColor());
			
			return v;
		}
		

		private class ViewHolder{
			TextView title;
		}
	}
	

	private class KeyAdapter extends BaseAdapter{
		
		public KeyAdapter() {
		}
		
		@Override
		public int getCount() {
			return mEntitiesKey.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View v = null;
			ViewHolder holder = null;
			// Uses the same inflate-or-reuse pattern; the icon and button are cached, but only the
			// title is set from mEntitiesKey.
			if(convertView == null){
				holder = new ViewHolder();
				v = mInflater.inflate(R.layout.appscreen_search_key_gvitem, null);
				holder.icon = (ImageView) v.findViewById(R.id.appscreen_searchkey_gvitem_icon);
				holder.title = (TextView) v.findViewById(R.id.appscreen_searchkey_gvitem_title);
				holder.click = (Button) v.findViewById(R.id.appscreen_searchkey_gvitem_click);
				v.setTag(holder);
			}else{
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}

			holder.title.setText(mEntitiesKey[position]);
			
			return v;
		}
		

		private class ViewHolder{
			ImageView icon;
			TextView title;
			Button click;
		}
	}
}
