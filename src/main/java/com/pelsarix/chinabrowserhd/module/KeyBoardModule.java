package com.pelsarix.chinabrowserhd.module;

import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.common.AnimUtil;
import com.pelsarix.chinabrowserhdforchongqing.R;

public class KeyBoardModule implements View.OnClickListener {

	private View mView;
	private MainActivity mActivity;

	// 键盘快捷按钮
	public LinearLayout mKBTopbarLayout;
	private Button mBtnWww;
	private Button mBtnSprit;
	private Button mBtnPoint;
	private Button mBtnCom;
	private Button mBtnCN;
	private Button mBtnLeft;
	private Button mBtnRight;

	public KeyBoardModule(MainActivity activity, View view) {
		this.mActivity = activity;
		this.mView = view;

		mKBTopbarLayout = (LinearLayout) mView
				.findViewById(R.id.keyboard_topbar_layout);
		mBtnWww = (Button) mView.findViewById(R.id.keyboard_topbar_www);
		mBtnSprit = (Button) mView.findViewById(R.id.keyboard_topbar_sprit);
		mBtnPoint = (Button) mView.findViewById(R.id.keyboard_topbar_point);
		mBtnCom = (Button) mView.findViewById(R.id.keyboard_topbar_com);
		mBtnCN = (Button) mView.findViewById(R.id.keyboard_topbar_cn);
		mBtnLeft = (Button) mView.findViewById(R.id.keyboard_topbar_left);
		mBtnRight = (Button) mView.findViewById(R.id.keyboard_topbar_right);

		mBtnWww.setOnClickListener(this);
		mBtnSprit.setOnClickListener(this);
		mBtnPoint.setOnClickListener(this);
		mBtnCom.setOnClickListener(this);
		mBtnCN.setOnClickListener(this);
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The text is read before the switch, so every insert is added at the end of the whole
		// text, not at the cursor.
		String text = mActivity.mSearchInputStatusModule.mSearchKeyEdt
				.getText().toString();
		// -1 means "no cursor move". Only left and right set a value of 0 or more, so every other
		// id, default included, takes the rewrite branch.
		int selectPos = -1;
		switch (v.getId()) {
		case R.id.keyboard_topbar_left:
			// Clamped at 0: a cursor at 3 moves to 2, and a cursor at 0 stays at 0.
			selectPos = Math.max(
					mActivity.mSearchInputStatusModule.mSearchKeyEdt
							.getSelectionStart() - 1, 0);
			break;
		case R.id.keyboard_topbar_right:
			// Clamped at the text length: in "abc" a cursor at 2 moves to 3, and a cursor at 3
			// stays at 3.
			selectPos = Math.min(
					mActivity.mSearchInputStatusModule.mSearchKeyEdt
							.getSelectionStart() + 1, text.length());
			break;
		case R.id.keyboard_topbar_www:
			text += "www.";
			break;
		case R.id.keyboard_topbar_sprit:
			text += "/";
			break;
		case R.id.keyboard_topbar_point:
			text += ".";
			break;
		case R.id.keyboard_topbar_com:
			text += ".com";
			break;
		case R.id.keyboard_topbar_cn:
			text += ".cn";
			break;
		default:
			break;
		}
		if (selectPos >= 0)
			mActivity.mSearchInputStatusModule.mSearchKeyEdt
					.setSelection(selectPos);
		else {
			// The whole field is rewritten and the cursor goes to the end. For example, "abc" with
			// .com becomes "abc.com" with the cursor at 7.
			mActivity.mSearchInputStatusModule.mSearchKeyEdt.setText(text);
			mActivity.mSearchInputStatusModule.mSearchKeyEdt.setSelection(text
					.length());
		}
	}

	/**
	 * 根据设备屏幕方向，变更布局
	 */
	public void resetByOrientation() {
		// In portrait, if the search bar or the keyboard is not up, the bar's visibility is left
		// unchanged. An orientation that is neither portrait nor landscape changes nothing.
		if (mActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mActivity.mSearchInputStatusModule.isShown()
					&& mActivity.mIskeyboardShow) {
				mKBTopbarLayout.setVisibility(android.view.View.VISIBLE);
				mKBTopbarLayout.setAnimation(AnimUtil.setAlphaAnim(0.0f, 1.0f,
						180));
			}
		} else if (mActivity.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			mKBTopbarLayout.setVisibility(android.view.View.GONE);
			mKBTopbarLayout.setAnimation(AnimUtil.setAlphaAnim(1.0f, 0.0f, 180));
		}
	}
}
