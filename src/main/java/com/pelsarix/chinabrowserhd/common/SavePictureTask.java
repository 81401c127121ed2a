/*
 * Downloads an image on a background thread and saves it as a PNG. doInBackground takes the image
 * URL in params[0] and the target file path in params[1], decodes the stream to a Bitmap and hands
 * it to writeFile. It returns "error" on any failure and null on success. onPostExecute then shows
 * a failure toast, or a success toast that ends with the saved path.
 */
package com.pelsarix.chinabrowserhd.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.pelsarix.chinabrowserhdforchongqing.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SavePictureTask extends AsyncTask<String, String, String> {
	private static final String TAG = "SavePictureTask";
	private Context mContext;
	/**
	 * Set by writeFile and reset to null when writing fails, which doInBackground reads as
	 * failure.
	 */
	private File mFile;
	private String mFilePath;

	public SavePictureTask(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(String... params) {

		// Kept so onPostExecute can show the path in the success toast.
		mFilePath = params[1];
		try {
			URL url = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			if (is.toString().length() <= 38)
				return "error";
			Bitmap imgSave = BitmapFactory.decodeStream(is);
			// A stream that fails to decode gives a null bitmap; nothing is written and the
			// failure toast shows.
			if (imgSave == null) {
				is.close();
				return "error";
			}
			writeFile(params[1], imgSave);
			is.close();
			if (mFile == null)
				return "error";
		} catch (IOException e) {
			e.printStackTrace();
			return "error";
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Any result other than "error", including the null that means success, shows the success
		// toast.
		if (null != result && result.equals("error")) {
			ToastHelper.makeText(mContext,
					R.string.toast_download_pic_failure, ToastHelper.LENGTH_SHORT).show();
		} else {
			String successStr = mContext
					.getString(R.string.toast_download_pic_success)
					+ mFilePath;
			ToastHelper.makeText(mContext, successStr, ToastHelper.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}

	public void writeFile(String filepath, Bitmap imgSave) {

		if (imgSave != null && imgSave.toString().length() > 0) {
			try {
				mFile = new File(filepath);
				// An existing file at the path is replaced. The bitmap is always written as PNG,
				// so the quality argument has no effect and the file is PNG whatever its
				// extension.
				if (mFile.exists()) {
					mFile.delete();
				}
				mFile.createNewFile();
				FileOutputStream fOut = new FileOutputStream(mFile);
				imgSave.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
			} catch (FileNotFoundException e) {
				mFile = null;
				Log.d(TAG, "文件未找到:" + e.getMessage());
			} catch (IOException e) {
				mFile = null;
				Log.d(TAG, "文件创建错误:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
