package com.pelsarix.chinabrowserhd.module;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.common.AnimUtil;
import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.common.StringUtil;
import com.pelsarix.chinabrowserhd.components.webview.CustomWebView;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 搜索输入栏
 * 
 */
public class SearchInputStatusModule implements View.OnClickListener,
		TextView.OnEditorActionListener {

	private View mView;
	private MainActivity mActivity;

	// 搜索输入
	private LinearLayout mSearchLayout;
	private Button mBtnSearch;
	private ImageView mBtnEngine;
	private ImageView mBtnEngineArrow;
	public EditText mSearchKeyEdt;

	public SearchInputStatusModule(MainActivity activity, View view) {
		this.mActivity = activity;
		this.mView = view;

		mSearchLayout = (LinearLayout) mView
				.findViewById(R.id.mainlayout_search_layout);
		mBtnSearch = (Button) mView.findViewById(R.id.searchbar_btn_cancel);
		mBtnSearch.setOnClickListener(this);
		mBtnEngine = (ImageView) mView.findViewById(R.id.searchbar_engine_icon);
		mBtnEngineArrow = (ImageView) mView
				.findViewById(R.id.searchbar_engine_arrow);

		mBtnEngine.setOnClickListener(this);
		mBtnEngineArrow.setOnClickListener(this);

		mSearchKeyEdt = (EditText) mView
				.findViewById(R.id.searchbar_edt_inpput);
		mSearchKeyEdt.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchbar_engine_icon:
		case R.id.searchbar_engine_arrow:
			// The drop-down is anchored under the engine icon for both views, at offsets 0 and 26,
			// and the keyboard is hidden after it opens.
			mActivity.mEngineSelectorModule.showAsDropDown(mBtnEngine, 0, 26);
			CommonUtil.hideKeyBoard(mActivity, mSearchKeyEdt);
			break;
		case R.id.searchbar_btn_cancel:
			hintSearch();
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏搜索栏
	 */
	public void hintSearch() {
		CommonUtil.hideKeyBoard(mActivity, mSearchKeyEdt);
		// The layout is set GONE 260 ms after the keyboard is hidden, and the fade-out is attached
		// after that.
		mSearchLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSearchLayout.setVisibility(View.GONE);
				mSearchLayout.setAnimation(AnimUtil
						.setAlphaAnim(1.0f, 0.0f, 250));
			}
		}, 260);
	}

	/**
	 * 刷新搜索引擎图标
	 */
	public void setEngineIcon(String icon) {
		// A null icon leaves the current image as it is. Otherwise ImageLoader loads the icon with
		// the app's default image options.
		if (icon != null) {
			ImageLoader.getInstance().displayImage(icon, mBtnEngine,
					((AppContext) mActivity.getApplicationContext()).mImgOptionsDefault);
		}
	}

	/**
	 * 检查是否显示
	 */
	public boolean isShown() {
		// View.isShown is true only when this layout and all its ancestors are visible and
		// attached to a window.
		return mSearchLayout.isShown();
	}

	/**
	 * 显示搜索
	 */
	public void showSearch() {
		mSearchLayout.setVisibility(View.VISIBLE);
		mSearchLayout
				.setAnimation(AnimUtil.setAlphaAnim(0.0f, 1.0f, 250));
		mSearchKeyEdt.requestFocus();
		// The cursor is put at the end of the old text before the URL below may replace it.
		mSearchKeyEdt.setSelection(mSearchKeyEdt.getText().toString().length());
		mSearchLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				CommonUtil.showKeyBoard(mActivity, mSearchKeyEdt);
			}
		}, 260);

		CustomWebView webView = mActivity.mHomePageModule.mHomePageWebView
				.getCurrentWebView();
		String strUrl = webView.getUrl();
		// The field gets the page URL only when the page is not home and the URL is not blank.
		// Otherwise the earlier text stays.
		if (!webView.isHome() && strUrl != null && strUrl.trim().length() > 0)
			mSearchKeyEdt.setText(strUrl);
	}

	/**
	 * 仅设置地址，不显示搜索输入栏
	 */
	public void setWebViewUrl(String url) {
		// Only sets the text; a null url is ignored, and the bar's visibility does not change.
		if (url != null)
			mSearchKeyEdt.setText(url);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.searchbar_edt_inpput:
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {

				hintSearch();
				String strLink = mSearchKeyEdt.getText().toString();
				if (!strLink.startsWith("http://")
						&& !strLink.startsWith("https://"))
					strLink = "http://" + strLink;
				// isUrl tests the string after the scheme has been added.
				if (!StringUtil.isUrl(strLink)) {
					// Text that is not a URL is searched: the engine prefix is joined to the
					// typed text, encoded but for its spaces, without the added scheme.
					strLink = mActivity.mEngineSelectorModule.mEngineStr
							+ Uri.encode(mSearchKeyEdt.getText().toString(), " ");
					mActivity.mHomePageModule.mHomePageWebView.turnToWebSite(
							strLink, false);
				} else {
					mActivity.mHomePageModule.mHomePageWebView.turnToWebSite(
							strLink, false);
				}

				CommonUtil.hideKeyBoard(mActivity, mSearchKeyEdt);
			}
			break;
		default:
			break;
		}
		// Returns true for every view and action, so the editor action is reported as handled even
		// when it is not a search.
		return true;
	}
}
