/*
 * Lets the user cut a region out of a screen capture held by Controller and hands the result to
 * ScreenShotActivity. The capture is shown in an image view under a CustomCaptureView selection.
 * The crop and full-crop buttons both go through completedCrop, which shows a progress dialog and
 * runs cropImage on a new thread. The cropped bitmap is posted to mHandler on the UI thread, which
 * stores it in Controller in place of the capture, starts ScreenShotActivity with the orientation
 * and finishes.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsarix.chinabrowserhd.components.CustomCaptureView;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 截屏并裁切功能
 */

@SuppressLint("HandlerLeak")
@TargetApi(9)
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Built on the UI thread, so handleMessage runs there; the only messages sent to it come from
	 * completedCrop and carry the cropped bitmap in msg.obj.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Controller.getInstance().setmBitmapCapture((Bitmap) msg.obj);
			Intent intent = new Intent(CaptureActivity.this, ScreenShotActivity.class);
			// Passes mOrientation on under the same extra key this screen reads in onCreate.
			intent.putExtra("orientation", mOrientation);
			startActivity(intent);
			CaptureActivity.this.finish();
		}
	};

	/*************************************************
	 ************************************************* 
	 ****************************** 成员变量 ***********************
	 ************************************************* 
	 ************************************************/
	private Button mBtnCrop; // 裁切按钮
	private Button mBtnFull; // 全屏裁切按钮
	private Button mBtnCancel; // 取消按钮
	private CustomCaptureView mCaptureView; // 截图视图
	private ImageView mOriginImage; // 原图
	/**
	 * Starts as the capture from Controller; cropImage replaces it with a copy scaled to the image
	 * view.
	 */
	private Bitmap mBitmap;
	/**************************************************
	 ************************************************** 
	 ********************************* 生命周期 ***********************
	 ************************************************** 
	 *************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra means portrait; the sensor variants lock the axis but still allow the
		// 180-degree flip.
		int orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		setContentView(R.layout.capture_layout);
		buildComponents();
	}

	private void buildComponents() {
		// 原图控件
		mOriginImage = (ImageView) findViewById(R.id.capture_image_origin);
		// 获取原图
		mBitmap = Controller.getInstance().getmBitmapCapture();
		mOriginImage.setImageBitmap(mBitmap);

		// 裁切控件
		mCaptureView = (CustomCaptureView) findViewById(R.id.capture_view);
		// 裁切按钮
		mBtnCrop = (Button) findViewById(R.id.capture_btn_crop);
		// 全屏裁切按钮
		mBtnFull = (Button) findViewById(R.id.capture_btn_fullcrop);
		// 取消按钮
		mBtnCancel = (Button) findViewById(R.id.capture_btn_cancel);

		// 按钮监听
		mBtnCrop.setOnClickListener(this);
		mBtnFull.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	/**
	 * 裁切图片
	 */
	private Bitmap cropImage() {
		// 获取剪切矩形
		Rect cut_rect = mCaptureView.getCaptureRect();
		// 宽度
		int width = cut_rect.width();
		// 高度
		int height = cut_rect.height();

		// The destination has the selection's size. The selection is in view coordinates, so the
		// source is first stretched to the image view's exact size and cut_rect then picks the
		// pixels the user sees. For example, a 1080x1920 capture in a 540x960 view is halved, and
		// a rect of (100,100)-(300,300) takes what were pixels 200..600 of the capture.
		Bitmap dst_bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// 创建画布
		Canvas canvas = new Canvas(dst_bmp);
		// 目标位图中的矩形坐标（左上角为远点）
		Rect dst_rect = new Rect(0, 0, width, height);

		// 通过此处调节使 缩放后的图片，能准确根据图片缩放倍数 提取相应范围的位图
		mBitmap = regulationBitmap(mBitmap);

		// 绘制图像
		canvas.drawBitmap(mBitmap, cut_rect, dst_rect, null);
		return dst_bmp;
	}

	/**
	 * 判断图片的缩放倍数 调节图片大小
	 */
	private Bitmap regulationBitmap(Bitmap bitmap) {
		// Each axis is scaled on its own, so the aspect ratio is not kept when view and bitmap
		// differ in shape. For example, a 540x900 view and a 1080x1920 bitmap give factors 0.5 and
		// 0.46875 and a 540x900 result.
		int image_view_w = mOriginImage.getWidth();
		int image_view_h = mOriginImage.getHeight();
		int bitmap_w = bitmap.getWidth();
		int bitmap_h = bitmap.getHeight();
		// 计算缩放比例
		float scaleWidth = (float) image_view_w / bitmap_w;
		float scaleHeight = (float) image_view_h / bitmap_h;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap_w, bitmap_h, matrix, true);
		return resizeBmp;
	}

	/**
	 * 启动后台裁切处理
	 */
	public void startBackgroundJob(String title, String message, Runnable job, Handler handler) {
		// The dialog is shown on the UI thread before the worker starts, and CropJob dismisses it
		// when the job ends.
		Dialog mProgressDialog = new Dialog(this, R.style.StyleCommonDialogTheme);
		LayoutInflater inflate = LayoutInflater.from(this);
		View view = inflate.inflate(R.layout.progress_custom, null);
		mProgressDialog.addContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// 不可以取消
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		// The crop runs off the UI thread so the dialog can draw while the bitmap is scaled and
		// copied.
		new Thread(new CropJob(job, mProgressDialog)).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_btn_crop:
			completedCrop();
			break;
		case R.id.capture_btn_fullcrop:
			// Called before completedCrop so the rectangle that cropImage reads reflects it.
			mCaptureView.fullCrop();
			completedCrop();
			break;
		case R.id.capture_btn_cancel:
			setResult(RESULT_CANCELED);
			CaptureActivity.this.finish();
			overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
			break;
		}
	}

	/**
	 * 完成裁切
	 */
	private void completedCrop() {
		Runnable job = new Runnable() {
			@Override
			public void run() {
				// Message.obtain with mHandler as target carries the bitmap back to the UI thread;
				// cropImage itself runs on the worker thread.
				Message msg = Message.obtain(mHandler);
				msg.obj = cropImage();
				msg.sendToTarget();
			}
		};

		startBackgroundJob(
				getString(R.string.str_capture),
				getString(R.string.str_capture_saving),
				job, mHandler);
	}

	/*************************************************
	 ************************************************* 
	 ******************* 自己函数 ******************
	 ************************************************* 
	 ************************************************/
	private class CropJob implements Runnable {
		private final Runnable mJob;
		private final Dialog mDialog;

		public CropJob(Runnable job, Dialog dialog) {
			mDialog = dialog;
			mJob = job;
		}

		@Override
		public void run() {
			try {
				mJob.run();
			} finally {
				// 窗口仍存在时才关闭等待提示
				if (mDialog.getWindow() != null) {
					mDialog.dismiss();
				}
			}
		}
	}
}
