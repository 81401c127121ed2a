/*
 * Lists the open browser tabs as screenshot thumbnails and lets the user switch to a tab, close
 * one, or open a new one. The tabs are web views held in a view flipper by the home page module,
 * which is taken from the main activity. The flipper's children and the module's entity list are
 * read with the same index, so the code treats them as parallel lists. Swipes, the remove button
 * and the counters all go through removeTab. Opening, switching to or creating a tab finishes this
 * screen.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.common.Constant;
import com.pelsarix.chinabrowserhd.common.ImageUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.components.SwipeDismissListView;
import com.pelsarix.chinabrowserhd.components.webview.CustomWebView;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.entity.BookmarkEntity;
import com.pelsarix.chinabrowserhd.module.child.HomePageWebView;
import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 标签管理界面
 * 
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class TabManagerActivity extends BaseActivity implements View.OnClickListener {

	private final String TAB = TabManagerActivity.class.getSimpleName();

	// Tab count label in the bottom bar; mTabNum1 is the one in the top bar, and both are always
	// set together.
	private TextView mTabNum0;
	private TextView mTabNum1;

	private SwipeDismissListView mListView;

	private SwipeDismissLVAdapter mAdapter;

	// Shared module whose flipper children and entity list supply every row, count and screenshot
	// shown here.
	private HomePageWebView mWebViewModule;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabmanager_layout);

		// Must be assigned before buildComponents, because the counters and the adapter read it
		// immediately.
		mWebViewModule = Controller.getInstance().getMainActivity().mHomePageModule.mHomePageWebView;

		// The components must exist before the delayed task runs, since prepareCapture refreshes
		// mAdapter.
		buildComponents();
		// 提交到主线程，延迟10ms后执行
		mListView.postDelayed(new Runnable() {

			public void run() {
				// Runs about 10ms later from the list view's message queue, then fills the
				// thumbnails and refreshes the list.
				prepareCapture();
			}
		}, 10);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Pauses every tab's web view while this screen is shown; onDestroy resumes them again.
		int len = mWebViewModule.getViewFlipperWebView().getChildCount();
		for (int i = 0; i < len; i++) {
			CustomWebView webView = (CustomWebView) mWebViewModule.getViewFlipperWebView().getChildAt(i);
			webView.doPause();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		int len = mWebViewModule.getViewFlipperWebView().getChildCount();
		for (int i = 0; i < len; i++) {
			CustomWebView webView = (CustomWebView) mWebViewModule.getViewFlipperWebView().getChildAt(i);
			webView.doResume();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Stored before anything else so that resetByOrientation sees the new orientation.
		mOrientation = newConfig.orientation;
		super.onConfigurationChanged(newConfig);

		resetByOrientation();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabmanager_topbar_tabnumiv:
		case R.id.tabmanager_bottombar_tabnumiv:

			// Tapping either tab count icon just closes the screen and leaves the current tab
			// unchanged.
			finish();
			break;
		case R.id.tabmanager_topbar_create_btn:
		case R.id.tabmanager_bottombar_create_btn:
			// At the tab limit a toast is shown and the screen stays open; otherwise a new tab is
			// created and the screen closes.
			if (mWebViewModule.getViewFlipperWebView().getChildCount() >= Constant.LIMIT_TABS) {
				ToastHelper.makeText(TabManagerActivity.this, R.string.str_tabmanager_limit_create, ToastHelper.LENGTH_SHORT).show();
				break;
			}
			mWebViewModule.createWebView(null);
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据屏幕方向设置组件
	 */
	private void resetByOrientation() {
		// Portrait shows only the bottom bar and landscape only the top bar; any other value
		// leaves both bars as they are.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			((LinearLayout) this.findViewById(R.id.tabmanager_topbar)).setVisibility(View.GONE);
			((LinearLayout) this.findViewById(R.id.tabmanager_bottombar)).setVisibility(View.VISIBLE);
		} else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			((LinearLayout) this.findViewById(R.id.tabmanager_topbar)).setVisibility(View.VISIBLE);
			((LinearLayout) this.findViewById(R.id.tabmanager_bottombar)).setVisibility(View.GONE);
		}
	}

	private void buildComponents() {
		// main
		mListView = ((SwipeDismissListView) findViewById(R.id.tabmanager_listview));
		mAdapter = new SwipeDismissLVAdapter();
		mListView.setAdapter(mAdapter);

		// topbar
		((ImageView) findViewById(R.id.tabmanager_topbar_tabnumiv)).setOnClickListener(this);
		((Button) findViewById(R.id.tabmanager_topbar_create_btn)).setOnClickListener(this);

		// bottombar
		((ImageView) findViewById(R.id.tabmanager_bottombar_tabnumiv)).setOnClickListener(this);
		((Button) findViewById(R.id.tabmanager_bottombar_create_btn)).setOnClickListener(this);

		mTabNum0 = (TextView) findViewById(R.id.tabmanager_bottombar_tabnumtv);
		mTabNum1 = (TextView) findViewById(R.id.tabmanager_topbar_tabnumtv);
		mTabNum0.setText(String.valueOf(mWebViewModule.getViewFlipperWebView().getChildCount()));
		mTabNum1.setText(String.valueOf(mWebViewModule.getViewFlipperWebView().getChildCount()));

		mListView.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {

			@Override
			public void onDismiss(int dismissPosition) {
				// A swipe dismissal takes the same removal path as the row's remove button.
				removeTab(dismissPosition);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reopens a tab only when it differs from the current one, but closes the screen
				// in either case.
				if (mWebViewModule.getCurrentPostion() != position) {
					mWebViewModule.openWebView(position);
				}
				TabManagerActivity.this.finish();
			}
		});
	}

	/** 为所有WebView设置截图 */
	private void prepareCapture() {
		// The main activity width is used for both width and height, so each screenshot is square.
		int imgWidth = Controller.getInstance().getMainActivity().mWidth;
		int len = mWebViewModule.getViewFlipperWebView().getChildCount();
		for (int i = 0; i < len; i++) {
			CustomWebView webView = (CustomWebView) mWebViewModule.getViewFlipperWebView().getChildAt(i);
			// Home tabs reuse the controller's main capture instead of a screenshot of their web
			// view.
			if (webView.isHome()) {
				mWebViewModule.getEntitiesWebView().get(i).setCapture((Controller.getInstance()
						.getMainCapture()));
			} else {
				mWebViewModule.getEntitiesWebView().get(i).setCapture(ImageUtil.takeScreenShot(
						webView, imgWidth, imgWidth));
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/** 移除标签 */
	private void removeTab(int position) {
		// After removal the list is refreshed and both counters are set to the new child count.
		mWebViewModule.removeWebView(position);
		mAdapter.notifyDataSetChanged();
		mTabNum0.setText(String.valueOf(mWebViewModule.getViewFlipperWebView().getChildCount()));
		mTabNum1.setText(String.valueOf(mWebViewModule.getViewFlipperWebView().getChildCount()));
	}

	/** 适配器 */
	private class SwipeDismissLVAdapter extends BaseAdapter {

		public int getCount() {
			// The row count comes from the entity list, not from the flipper.
			return mWebViewModule.getEntitiesWebView().size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			viewHolder holder = null;
			// A new row view is inflated only when none is recycled; its child views are cached in
			// a holder stored as the tag.
			if (null == convertView) {
				holder = new viewHolder();
				convertView = getLayoutInflater().inflate(R.layout.tabmanager_lvitem, null);
				holder.img = (ImageView) convertView.findViewById(R.id.tabmanager_lvitem_img);
				holder.remove = (ImageView) convertView.findViewById(R.id.tabmanager_lvitem_remove);
				holder.title = (TextView) convertView.findViewById(R.id.tabmanager_lvitem_title);
				holder.selected = convertView.findViewById(R.id.tabmanager_lvitem_selected);

				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			BookmarkEntity entity = mWebViewModule.getEntitiesWebView().get(position);
			if (entity.getTitle() != null) {
				holder.title.setText(entity.getTitle());
			}

			/* 设置选中 */
			if (position == mWebViewModule.getCurrentPostion()) {
				// The marker is shown only for the current tab and hidden on every other row, so a
				// recycled row does not keep it.
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.GONE);
			}

			try {
				holder.img.setImageBitmap(entity.getCapture());
			} catch (Exception e) {
			}

			// The position is stored on the button because the listener is replaced each time the
			// row is bound, and the click must read the row's current position.
			holder.remove.setTag(position);
			holder.remove.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					removeTab(position);
				}
			});
			return convertView;
		}

		private class viewHolder {
			ImageView img;
			ImageView remove;
			TextView title;
			View selected;
		}
	}

}
