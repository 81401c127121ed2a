package com.pelsarix.chinabrowserhd.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers: screenshots of views, skin pictures (plain and blurred) and decoding.
 */
public class ImageUtil {
	/** The blurred skin is drawn from a copy this many times smaller. */
	private static final int BLUR_SCALE = 12;

	/** 截取 view 的图像；宽高大于0时缩放到该宽度并从顶部截取该高度 */
	public static Bitmap takeScreenShot(View view, int width, int height) {
		int w = Math.max(1, view.getWidth());
		int h = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		if (width <= 0 || height <= 0) {
			return bitmap;
		}
		int scaledHeight = Math.max(1, Math.round((float) h * width / w));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, scaledHeight, true);
		return Bitmap.createBitmap(scaled, 0, 0, width, Math.min(height, scaledHeight));
	}

	/** 将 view 的图像存为截图目录下的 name.jpg，返回文件路径 */
	public static String View2Bitmap2File(View view, String name, int size) {
		String path = FileUtil.getSDCardPath(FileUtil.DIR_SCREENSHOT) + name + ".jpg";
		FileUtil.bitmap2File(path, takeScreenShot(view, size, size));
		return path;
	}

	public static Bitmap getSkinBmpByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 模糊处理后的皮肤 */
	public static Bitmap getSkinByBlur(Context context, String path) {
		Bitmap src = BitmapFactory.decodeFile(path);
		if (src == null) {
			return null;
		}
		Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / BLUR_SCALE),
				Math.max(1, src.getHeight() / BLUR_SCALE), true);
		return Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true);
	}

	public static Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	public static Bitmap bytes2Bitmap(byte[] bytes, BitmapFactory.Options opts) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}

	/** 图片缩放到 width x height 以内，JPEG 编码后转为 Base64 文本 */
	public static String getFile2StrBase64(String path, int width, int height) {
		Bitmap bitmap = BitmapZoom.bitmapZoomBySize(BitmapFactory.decodeFile(path), width, height);
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
