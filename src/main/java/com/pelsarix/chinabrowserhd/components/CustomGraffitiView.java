/*
 * Lets the user draw pen strokes and erase them on two same-sized ARGB_4444 bitmaps shown over a
 * background screenshot. setGraffitiArea must run before any touch, draw or setter call, because
 * it creates the bitmaps and canvases they all use. Touches build a smoothed Path that onDraw
 * shows live. On release the Path is committed and recorded with its Paint in savePaths, which
 * undo and clear trim and then replay onto fresh bitmaps.
 */
package com.pelsarix.chinabrowserhd.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 涂鸦视图
 */
public class CustomGraffitiView extends View {

	private Paint mPaint;
	private float mX, mY;
	private int mHeight, mWidth;
	private Path mPath;// 线路,路径
	private DrawPath dp;
	/**
	 * The Floot pair holds committed strokes and is drawn first; the Surface pair holds the stroke
	 * in progress and is wiped on every move.
	 */
	private Canvas mSurfaceCanvas, mFlootCanvas;
	private Bitmap mSurfaceBitmap, mFlootBitmap;
	private int mPainWidth = 8;
	private int mEraserWidth = 8;
	private boolean mIsEraser = false;
	private int mPainColor;
	/**
	 * Static, so all instances share one history, and each construction replaces it with an empty
	 * list. Each entry is a one-key map, "pen" or "eraser", to a stroke's path and paint.
	 */
	private static List<Map<String, DrawPath>> savePaths;
	private Point mEventPoint = new Point();

	public CustomGraffitiView(Context context) {
		super(context);
		init(context);
	}

	public CustomGraffitiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomGraffitiView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		mPainColor = getResources().getColor(R.color.graffiti_pencolor_15);
		mPath = new Path();
		savePaths = new ArrayList<Map<String, DrawPath>>();
		resetPaint(false);
	}

	/**
	 * The screenshot held by Controller becomes the background, which the view draws beneath the
	 * bitmaps.
	 */
	public void setTakeScreen() {
		Bitmap newb = Controller.getInstance().getmBitmapCapture();
		Drawable drawable = new BitmapDrawable(newb);
		setBackgroundDrawable(drawable);

	}

	/**
	 * A new Paint is built instead of changing the old one, because each saved DrawPath keeps a
	 * reference to the Paint it was drawn with. Changing that Paint would alter recorded strokes
	 * when they are replayed.
	 */
	public void resetPaint(boolean isEraser) {
		mPath = new Path();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置抗锯齿
		mPaint.setStyle(Paint.Style.STROKE);// 绘画风格
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		if (isEraser) {
			mPaint.setColor(Color.BLUE);
			mPaint.setAlpha(0x0);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			mPaint.setDither(true);
			mPaint.setStrokeWidth(mEraserWidth);
			// CLEAR, set last, is the mode in effect, so eraser strokes wipe pixels to
			// transparent.
			Xfermode xFermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
			mPaint.setXfermode(xFermode);
		} else {
			mPaint.setAlpha(0x1);
			mPaint.setStrokeWidth(mPainWidth);// 设置画笔宽度
			mPaint.setColor(mPainColor);
		}
	}

	public void setGraffitiArea(int w, int h) {
		mWidth = w;
		mHeight = h;
		mFlootBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		mFlootCanvas = new Canvas(mFlootBitmap);

		mSurfaceBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		mSurfaceCanvas = new Canvas(mSurfaceBitmap);
		mSurfaceCanvas.drawColor(Color.TRANSPARENT);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// After ACTION_UP sets mPath to null, this is all that gets drawn.
		canvas.drawBitmap(mFlootBitmap, 0, 0, null);
		if (mIsEraser) {
			if (mPath != null) {
				// In eraser mode the live path is cleared straight out of the committed bitmap,
				// which is then drawn again to show the gap.
				mFlootCanvas.drawPath(mPath, mPaint);
				canvas.drawBitmap(mFlootBitmap, 0, 0, null);
			}
		} else {
			if (mPath != null) {
				// 实时的显示
				mSurfaceCanvas.drawPath(mPath, mPaint);
				// The surface bitmap was emptied on the last move, so it holds only the current
				// path.
				canvas.drawBitmap(mSurfaceBitmap, 0, 0, null);
				canvas.drawPath(mPath, mPaint);
			}
		}
	}

	private void onTouchDown(Point p) {
		mPath.moveTo(p.x, p.y);
		mX = p.x;
		mY = p.y;
	}

	private void onTouchMove(Point p) {
		float dx = Math.abs(p.x - mX);
		float dy = Math.abs(p.y - mY);

		if (dx > 0 || dy > 0) {
			// The curve runs from the last point, used as control, to the midpoint with the new
			// point. For example, last (10,20) and new (30,40) give quadTo(10,20,20,30).
			mPath.quadTo(mX, mY, (p.x + mX) / 2, (p.y + mY) / 2);
			mX = p.x;
			mY = p.y;
		} else if (dx == 0 || dy == 0) {
			// An unmoved point gets a target offset by one pixel, so (10,20) twice gives
			// quadTo(10,20,10.5,20.5) and stores (11,21).
			mPath.quadTo(mX, mY, (p.x + 1 + mX) / 2, (p.y + 1 + mY) / 2);
			mX = p.x + 1;
			mY = p.y + 1;
		}
	}

	private void onTouchUp() {
		// Extends the curve to the last recorded point, since quadTo stops at a midpoint.
		mPath.lineTo(mX, mY);
		Map<String, DrawPath> tempMap = new HashMap<String, DrawPath>();
		// 保存这次的涂鸦痕迹
		if (mIsEraser) {
			mSurfaceCanvas.drawPath(mPath, mPaint);
			tempMap.put("eraser", dp);
		} else {
			mFlootCanvas.drawPath(mPath, mPaint);
			tempMap.put("pen", dp);
		}
		// dp shares this Path object, so the record keeps the finished stroke after mPath is
		// cleared below.
		savePaths.add(tempMap);
		mPath = null;
		mFlootCanvas.drawBitmap(mSurfaceBitmap, 0, 0, null);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		mEventPoint.set((int) event.getX(), (int) event.getY());
		// 返回相对于该控件的坐标
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath = new Path();
			dp = new DrawPath();
			dp.path = mPath;
			dp.paint = mPaint;// 记录下之前的定点信息，以及画笔的风格样式
			onTouchDown(mEventPoint);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(mEventPoint);
			// Wiped because onDraw redraws the whole growing path into it each frame; otherwise
			// copies would stack.
			mSurfaceBitmap.eraseColor(Color.TRANSPARENT);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			onTouchUp();
			invalidate();
			break;
		}
		// Consuming every event keeps MOVE and UP coming here for the whole gesture.
		return true;
	}

	private class DrawPath {
		public Path path;// 记录路径
		public Paint paint;
	}

	/*
	 * 清除掉该View上所有绘画痕迹，还原View的背景图片
	 */
	public void clear() {
		if (savePaths != null && savePaths.size() > 0) {
			savePaths.clear();
			redrawOnBitmap();
		}
	}

	/*
	 * 清除上次绘画痕迹，直到全部清除
	 */
	public void undo() {
		if (savePaths != null && savePaths.size() > 0) {
			// 清除上一次的绘画痕迹
			savePaths.remove(savePaths.size() - 1);
			redrawOnBitmap();
		}
	}

	/*
	 * 重新在Bitmap上画图
	 */
	private void redrawOnBitmap() {
		/*
		 * 将Bitmap初始化，重新创建一个Bitmap对象，因为每次对Paint 的属性进行设置后，都是对整个Bitmap进行在进行覆盖，
		 * 前一次设置的Paint的属性就会被后一次给覆盖掉，所以需要将当前的Bitmap清空，然后再进行重新绘画。
		 */
		mFlootBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);
		mFlootCanvas.setBitmap(mFlootBitmap);
		mSurfaceBitmap = Bitmap.createBitmap(mWidth, mHeight,Bitmap.Config.ARGB_4444);
		mSurfaceCanvas.setBitmap(mSurfaceBitmap);
		// 墨迹保存在List中
		for (Map<String, DrawPath> map : savePaths) {
			// Each map has one key, so the first key tells pen from eraser. Replaying in list
			// order lets an erasure clear only ink recorded before it.
			if (map.keySet().iterator().next().equals("eraser")) {
				mFlootCanvas.drawPath(map.get("eraser").path,
						map.get("eraser").paint);
			} else if (map.keySet().iterator().next().equals("pen")) {
				mFlootCanvas.drawPath(map.get("pen").path, map.get("pen").paint);
			}
		}
		invalidate();
	}

	/**
	 * 橡皮的宽度
	 * 
	 * @param width
	 */
	public void setEraserWidth(int width) {
		mIsEraser = true;
		// A width of zero or less keeps the previous width.
		if (width > 0) {
			mEraserWidth = width;
		}
		resetPaint(true);
		mFlootCanvas.drawBitmap(mSurfaceBitmap, 0, 0, null);
	}

	/**
	 * 画笔宽度
	 * 
	 * @param width
	 */
	public void setStrokeWidth(int width) {
		mIsEraser = false;
		if (width > 0) {
			mPainWidth = width;
		}
		resetPaint(false);
		mFlootCanvas.drawBitmap(mSurfaceBitmap, 0, 0, null);
	}

	/**
	 * 画笔的颜色
	 * 
	 * @param color
	 */
	public void setColor(int color) {
		mIsEraser = false;
		mPainColor = color;
		resetPaint(false);
		mFlootCanvas.drawBitmap(mSurfaceBitmap, 0, 0, null);
	}

}
