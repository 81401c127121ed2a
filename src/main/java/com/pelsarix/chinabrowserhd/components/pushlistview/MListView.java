/*
 * Adds pull-down refresh and pull-up load-more to a ListView by resizing two views while the
 * finger moves. The header is added in the constructor, so it is row 0, and its content's layout
 * height follows a downward pull at the top. The footer is added on the first setAdapter, and its
 * content's bottom margin follows an upward pull at the end. On release onTouchEvent compares
 * these sizes with mHeaderContentHeight and PULL_LOAD_MORE_DELTA. Passing them sets mRefreshing or
 * mLoadingMore and calls the listener. While a flag is set, that pull is ignored until stopRefresh
 * or stopLoadMore clears it.
 */
package com.pelsarix.chinabrowserhd.components.pushlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 * 
 * Its own header (pulled down at the top of the list) is position 0; its footer (pulled up at
 * the end of the list) follows the adapter's rows. Releasing a pull that went far enough calls
 * the listener's onRefresh / onLoadMore; the caller ends it with stopRefresh / stopLoadMore.
 */
public class MListView extends ListView {

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IMListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 拉动距离与手指移动距离之比的倒数 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过此距离（像素）松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IMListViewListener mListener;
	/**
	 * -1 means no previous y; every event other than down or move resets it to -1, and the next
	 * event seeds it before deltas are taken.
	 */
	private float mLastY = -1;
	/**
	 * Set once a move in the current gesture resized the header or footer; read at release.
	 */
	private boolean mPulled;

	private View mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * The header height that arms a refresh, and the height kept while refreshing.
	 */
	private int mHeaderContentHeight;
	private boolean mRefreshing = false;

	public View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private boolean mPullLoadEnable = true;
	private boolean mLoadingMore = false;
	/**
	 * Keeps later setAdapter calls from adding the footer a second time.
	 */
	private boolean mFooterAdded = false;

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.mlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.mlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.mlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.mlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.mlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.mlistview_header_time);
		mHeaderContentHeight = getResources().getDimensionPixelSize(R.dimen.refresh_listview_head_height);
		// Height 0 collapses the header until the user pulls.
		setHeaderHeight(0);
		// Adding it before any adapter makes it position 0, which the pull-down check in
		// onTouchEvent relies on.
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.mlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.mlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.mlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.mlistview_footer_hint_textview);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部视图放在所有数据行之后，只添加一次
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setMListViewListener(IMListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 是否可上拉加载更多；不可用时隐藏底部内容
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// GONE drops the footer content's space entirely, so nothing is left to pull.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			mLoadingMore = false;
			// A margin left over from a pull is collapsed when load-more is turned off.
			setFooterBottomMargin(0);
		}
		// Resets the hint and hides the progress bar whether enabled or not.
		setFooterState(false);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			// Collapse the header and return its arrow and hint to the idle look.
			setHeaderHeight(0);
			setHeaderState(false);
		}
	}

	public void stopLoadMore() {
		if (mLoadingMore) {
			mLoadingMore = false;
			setFooterState(false);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A header that is already partly open also takes moves that shrink it, so the finger
			// can push it back up. Example: a 90 px drag down from collapsed gives height 50.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 顶部下拉：展开头部
				mPulled = true;
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				// The hint reads ready only while the header is taller than its content height.
				setHeaderState(getHeaderHeight() > mHeaderContentHeight);
				// Holding selection at row 0 keeps the growing header at the top instead of
				// letting the list scroll.
				setSelection(0);
				// Returning without super keeps the list from scrolling by the same move.
				return true;
			} else if (mPullLoadEnable && !mLoadingMore && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 底部上拉：抬高底部
				mPulled = true;
				// An upward move has a negative delta, so subtracting it grows the margin.
				// Example: delta -90 adds 50, which is not yet above 50.
				setFooterBottomMargin((int) (getFooterBottomMargin() - deltaY / OFFSET_RADIO));
				setFooterState(getFooterBottomMargin() > PULL_LOAD_MORE_DELTA);
				return true;
			}
			break;
		default:
			mLastY = -1;
			if (mPulled) {
				// the list saw no move, so it would take the release as a tap on the row pressed
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			// A header already refreshing is left at its content height.
			if (getHeaderHeight() > 0 && !mRefreshing) {
				if (getHeaderHeight() > mHeaderContentHeight) {
					// 松手刷新
					mRefreshing = true;
					// Snap to exactly the content height so the progress bar shows in full while
					// refreshing.
					setHeaderHeight(mHeaderContentHeight);
					mHeaderArrow.setVisibility(View.INVISIBLE);
					mHeaderProgressBar.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.mlistview_header_hint_loading);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					// Too short a pull just collapses the header with no refresh.
					setHeaderHeight(0);
				}
			}
			if (getFooterBottomMargin() > 0) {
				if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					// 松手加载更多
					mLoadingMore = true;
					mFooterHint.setVisibility(View.INVISIBLE);
					mFooterProgressBar.setVisibility(View.VISIBLE);
					if (mListener != null) {
						mListener.onLoadMore();
					}
				}
				// The margin goes back to 0 on every release, whether load-more started or not.
				setFooterBottomMargin(0);
			}
			break;
		}
		// super still gets the release, which may now be a cancel, so the list ends the gesture in
		// its own way.
		return super.onTouchEvent(ev);
	}

	/** The height of the header's content: the list measures a header of height 0 at full size. */
	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamping at 0 keeps a negative height from reaching layout, where -1 and -2 are
		// MATCH_PARENT and WRAP_CONTENT.
		params.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(params);
	}

	/** 头部提示：ready为true时"松开刷新"，箭头朝上 */
	private void setHeaderState(boolean ready) {
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.INVISIBLE);
		// Rotating the arrow 180 degrees turns it up when ready.
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderHint.setText(ready ? R.string.mlistview_header_hint_ready : R.string.mlistview_header_hint_normal);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		params.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(params);
	}

	/** 底部提示：ready为true时"松开加载更多" */
	private void setFooterState(boolean ready) {
		// Showing the hint and hiding the progress bar restores the idle look after a load ends.
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterProgressBar.setVisibility(View.INVISIBLE);
		mFooterHint.setText(ready ? R.string.mlistview_footer_hint_ready : R.string.mlistview_footer_hint_normal);
	}
}
