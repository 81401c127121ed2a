/*
 * Runs a find-in-page bar over the home page web view. Its widgets are looked up in the given root
 * view. Each edit of the query is sent to that web view's onFindOnPage with false, and the up and
 * down arrows step through matches with onFindNext. showFindLayout clears the query, slides the
 * bar and the empty button in, and raises the keyboard once the animation ends. hintFindLayout
 * calls onFindOnPage with null and true, hides the keyboard, then hides the bar after a delay.
 * Every web view call goes through mActivity.mHomePageModule, so that module must exist before any
 * text change or click reaches this class.
 */
package com.pelsarix.chinabrowserhd.module;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.common.AnimUtil;
import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 页内查找
 * 
 */
public class FindOnPageModule implements View.OnClickListener {

	private View mView;
	private MainActivity mActivity;

	public LinearLayout mFindLayout;
	private Button mEmptyBtn;
	private Button mCancelBtn;
	private ImageView mUpIv;
	private ImageView mDownIv;
	private EditText mInputEdt;
	private TextView mNumTv;

	public FindOnPageModule(MainActivity activity, View view) {
		this.mActivity = activity;
		this.mView = view;

		mEmptyBtn = (Button) mView.findViewById(R.id.find_on_page_empty_btn);
		mCancelBtn = (Button) mView.findViewById(R.id.find_on_page_cancel_btn);
		mFindLayout = (LinearLayout) mView.findViewById(R.id.find_on_page);
		mUpIv = (ImageView) mView.findViewById(R.id.find_on_page_up_iv);
		mDownIv = (ImageView) mView.findViewById(R.id.find_on_page_down_iv);
		mInputEdt = (EditText) mView.findViewById(R.id.find_on_page_input_edt);
		mNumTv = (TextView) mView.findViewById(R.id.find_on_page_num_tv);
		// The match count label starts hidden, and nothing in this class makes it visible again.
		mNumTv.setVisibility(View.GONE);

		mEmptyBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mUpIv.setOnClickListener(this);
		mDownIv.setOnClickListener(this);

		mInputEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Every change searches again with the whole current text, not only the changed
				// range.
				mActivity.mHomePageModule.mHomePageWebView.onFindOnPage(
						mInputEdt.getText().toString(), false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.find_on_page_cancel_btn:
			// Cancel goes through hintFindLayout, so it also ends the search in the web view, not
			// just the view's visibility.
			hintFindLayout();
			break;
		case R.id.find_on_page_up_iv:
			CommonUtil.hideKeyBoard(mActivity, mInputEdt);
			// Up passes false and down passes true to onFindNext. Both first hide the keyboard.
			mActivity.mHomePageModule.mHomePageWebView.onFindNext(false);
			break;
		case R.id.find_on_page_down_iv:
			CommonUtil.hideKeyBoard(mActivity, mInputEdt);
			mActivity.mHomePageModule.mHomePageWebView.onFindNext(true);
			break;
		case R.id.find_on_page_empty_btn:
			// The empty button only hides the keyboard. It leaves the query text as it is.
			CommonUtil.hideKeyBoard(mActivity, mInputEdt);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示查找
	 */
	public void showFindLayout() {
		// The field is cleared first, so each opening of the bar starts from an empty query.
		mInputEdt.setText("");
		mFindLayout.setVisibility(View.VISIBLE);
		mFindLayout.setAnimation(AnimUtil.setTranslateAnim(1.0f, 1.0f, 0f,
				1.0f, 250));
		mEmptyBtn.setVisibility(View.VISIBLE);
		mEmptyBtn.setAnimation(AnimUtil.setAlphaAnim(0.0f, 1.0f, 250));
		mInputEdt.requestFocus();
		// The 260 ms delay is just past the 250 ms slide-in, so the keyboard comes up after the
		// bar has finished moving.
		mInputEdt.postDelayed(new Runnable() {

			@Override
			public void run() {
				CommonUtil.showKeyBoard(mActivity, mInputEdt);

			}
		}, 260);
	}

	/**
	 * 隐藏查找
	 */
	public void hintFindLayout() {
		mActivity.mHomePageModule.mHomePageWebView.onFindOnPage(null, true);
		CommonUtil.hideKeyBoard(mActivity, mInputEdt);
		// The bar and the empty button are set GONE before their 250 ms out-animations are
		// attached. Both steps wait 260 ms after the keyboard is hidden.
		mInputEdt.postDelayed(new Runnable() {

			@Override
			public void run() {
				mFindLayout.setVisibility(View.GONE);
				mFindLayout.setAnimation(AnimUtil.setTranslateAnim(1.0f, 1.0f,
						1.0f, 0f, 250));
				mEmptyBtn.setVisibility(View.GONE);
				mEmptyBtn.setAnimation(AnimUtil.setAlphaAnim(1.0f, 0.0f, 250));
			}
		}, 260);
	}
}
