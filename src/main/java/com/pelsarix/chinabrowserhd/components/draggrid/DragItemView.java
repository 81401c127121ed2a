/*
 * Wraps each grid cell and tells a tap from a long press when neither dragging nor edit mode is
 * active. A press dims the icon, sets the grid's shared mItemDown flag and, for every tile but the
 * add tile, schedules a check 500 ms later. If the flag is still set at that check, the adapter's
 * mLongClick is raised and the flag cleared, so the release opens nothing. Otherwise a release
 * calls the OnOpenListener, while a cancel only restores the icon.
 */
package com.pelsarix.chinabrowserhd.components.draggrid;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhdforchongqing.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DragItemView extends RelativeLayout {

	private final long responseDelayed = 500;
	private MainActivity mActivity;

	public DragItemView(Context context) {
		this(context, null);
	}

	public DragItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mActivity = ((MainActivity) context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// In drag or edit mode, touches go through normal dispatch to the children, which lets the
		// delete button receive them.
		if (mActivity.mHomePageModule.mHomePageMain.mAppModule.getDragGridView().isDrag
				|| mActivity.mHomePageModule.mHomePageMain.mAppModule
						.getDragAdapter().mEdit) {
			return super.dispatchTouchEvent(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((ImageView) findViewById(R.id.app_site_gvitem_icon))
						.setAlpha(180);
				mActivity.mHomePageModule.mHomePageMain.mAppModule
						.getDragGridView().mItemDown = true;
				// The add tile, the last entity, never starts the long-press timer.
				if (Integer.valueOf(this.getTag().toString()) != mActivity.mHomePageModule.mHomePageMain.mAppModule
						.getEntitiesAll().size() - 1) {
					mHandlerLongPressed.postDelayed(mRunnableLongPressed,
							responseDelayed);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (event.getAction() == MotionEvent.ACTION_UP
						&& mActivity.mHomePageModule.mHomePageMain.mAppModule
						.getDragGridView().mItemDown)
					onOpen();
				((ImageView) findViewById(R.id.app_site_gvitem_icon))
						.setAlpha(255);
				mActivity.mHomePageModule.mHomePageMain.mAppModule
						.getDragGridView().mItemDown = false;
				break;
			default:
				break;
			}
			// Returning true claims the gesture, so ACTION_UP and ACTION_CANCEL arrive here.
			return true;
		}
	}

	private OnOpenListener mOnOpenListener;
	private Handler mHandlerLongPressed = new Handler();
	private Runnable mRunnableLongPressed = new Runnable() {
		@Override
		public void run() {
			if (mActivity.mHomePageModule.mHomePageMain.mAppModule
					.getDragGridView().mItemDown) {
				mActivity.mHomePageModule.mHomePageMain.mAppModule
						.getDragAdapter().mLongClick = true;
				mActivity.mHomePageModule.mHomePageMain.mAppModule
						.getDragGridView().mItemDown = false;
			}
		}
	};

	public void setOnOpenListener(OnOpenListener onOpenListener) {
		this.mOnOpenListener = onOpenListener;
	}

	public void onOpen() {
		if (mOnOpenListener != null) {
			mOnOpenListener.onOpen(this);
		}
	}

	public interface OnOpenListener {
		void onOpen(DragItemView button);
	}

}
