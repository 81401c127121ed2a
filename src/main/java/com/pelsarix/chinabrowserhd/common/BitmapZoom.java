package com.pelsarix.chinabrowserhd.common;

import android.graphics.Bitmap;

/**
 * Scales a picture to fit inside a size, keeping its proportions.
 */
public class BitmapZoom {

	public static Bitmap bitmapZoomBySize(Bitmap src, int width, int height) {
		// Null or a non-positive size returns the source unchanged.
		if (src == null || width <= 0 || height <= 0) {
			return src;
		}
		// The smaller ratio makes both sides fit: 400 x 200 into 100 x 100 gives 0.25, so 100 x
		// 50. A small source is enlarged; each side is at least 1 pixel.
		float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
		return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
				Math.max(1, Math.round(src.getHeight() * scale)), true);
	}
}
