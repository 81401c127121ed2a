/*
 * Reads a code either from live camera frames or from one picture picked from the gallery, and
 * both paths go through the same decode method, which hands the text back and finishes the page on
 * the first hit. The camera is opened when the preview surface is created and released when it is
 * destroyed, so mCamera is non-null only while a preview runs. The torch button and the frame
 * callback rely on that. One MultiFormatReader serves both paths and is reset after every attempt.
 */
package com.pelsarix.chinabrowserhd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * 二维码扫描：相机预览逐帧识别，或从相册选一张图片识别；识别到的文字放在 "result" 中返回
 */
public class EqcodeCaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {
	/**
	 * Request code for the gallery pick; onActivityResult ignores any other code.
	 */
	private static final int REQUEST_ALBUM = 1;

	/**
	 * Reused for every attempt; decode resets it in its finally block whether or not a code was
	 * found.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();
	private Camera mCamera;
	/**
	 * Torch state as last requested; it is only toggled while a camera is open.
	 */
	private boolean mLightOn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eqcode_capture_layout);

		((TextView) findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_ercode_capture_title));
		((ImageView) findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);
		findViewById(R.id.ercode_capture_light).setOnClickListener(this);
		findViewById(R.id.ercode_capture_pic).setOnClickListener(this);
		((SurfaceView) findViewById(R.id.ercode_capture_preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_topbar_btnleft:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.ercode_capture_light:
			// With no open camera, the button does nothing and mLightOn stays as it was.
			if (mCamera != null) {
				mLightOn = !mLightOn;
				Camera.Parameters params = mCamera.getParameters();
				params.setFlashMode(mLightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(params);
			}
			break;
		case R.id.ercode_capture_pic:
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_ALBUM);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other requests and empty results return without a toast.
		if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			// decodeStream gives null for data it can't decode, and a failed open throws into the
			// catch. Both cases leave bitmap null and lead to the failure toast.
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// decode runs only on a real bitmap. On success it has already finished the page, so no
		// toast appears.
		if (bitmap == null || !decode(luminance(bitmap))) {
			ToastHelper.makeText(this, R.string.str_ercode_scan_failure, ToastHelper.LENGTH_SHORT).show();
		}
	}

	private static LuminanceSource luminance(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// One int per pixel, so a 1000x800 picture needs 800000 ints, and the whole image is read
		// at full size.
		int[] pixels = new int[w * h];
		// A stride of w packs the rows back to back, which is the layout RGBLuminanceSource reads.
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new RGBLuminanceSource(w, h, pixels);
	}

	/** 识别成功时返回结果并关闭本页 */
	private boolean decode(LuminanceSource source) {
		try {
			// HybridBinarizer turns luminance into black and white. An image with no readable code
			// throws a ReaderException, which is caught below as a miss.
			String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// The caller reads the text under the key "result".
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
			return true;
		} catch (ReaderException e) {
			return false;
		} finally {
			// Runs on both hit and miss, so the reader carries nothing into the next frame or
			// picture.
			mReader.reset();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// PlanarYUVLuminanceSource reads the first width*height bytes of the frame as luminance.
		// The crop covers the whole frame and is not mirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The return value is ignored: a miss just waits for the next frame, and a hit has already
		// finished the page.
		decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open returns null when there is no back-facing camera, so the next call
			// throws and lands in the catch.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			// From here on, frames reach onPreviewFrame until surfaceDestroyed clears the
			// callback.
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			// 没有相机时仍可从相册识别
			mCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// The callback is cleared before the camera is stopped and released, so no frame
			// arrives for a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
