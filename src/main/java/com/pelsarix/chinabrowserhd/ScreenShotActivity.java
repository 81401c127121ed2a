/*
 * Lets the user draw over a captured page bitmap and save the combined picture as an image file.
 * The captured bitmap comes from the shared Controller instance and sits in an ImageView under a
 * CustomGraffitiView, which is sized to the screen minus the bottom bar. One SetDialog holds three
 * panels: pen, eraser and clear confirm. Every click first hides all three, then shows only the
 * one that button needs. Pen and eraser widths are kept in fields, pushed to the drawing view on
 * each button press and seek bar change, and drawn as circle previews. Saving goes through
 * ShareMethodActivity, whose result decides whether onSave runs.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.common.ImageUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.components.CustomGraffitiView;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.io.File;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ScreenShotActivity extends BaseActivity implements OnClickListener,OnSeekBarChangeListener{

	private ImageView mBackGround;
	private CustomGraffitiView mGraffitiView;
	private Button mBtnPen,mBtnEraser,mBtnClean,mBtnBack,mBtnSave;
	private SetDialog mDialogSet;
	private LinearLayout mSetLayoutPen,mSetLayoutEraser,mSetLayoutClear;
	private ImageView mPreviewPen,mPreviewEraser;
	/**
	 * Request code used both when starting ShareMethodActivity and when matching its reply in
	 * onActivityResult.
	 */
	public static final int REQUESTCODAE_SHARE = 0;
	
	/**
	 * Holds color resource IDs, not ARGB values; each one is resolved with getColor only when it
	 * is applied to the drawing view or a preview.
	 */
	int[] mColorsPen = new int[]{
			R.color.graffiti_pencolor_00,R.color.graffiti_pencolor_01,R.color.graffiti_pencolor_02,
			R.color.graffiti_pencolor_03,R.color.graffiti_pencolor_04,R.color.graffiti_pencolor_05,
			R.color.graffiti_pencolor_10,R.color.graffiti_pencolor_11,R.color.graffiti_pencolor_12,
			R.color.graffiti_pencolor_13,R.color.graffiti_pencolor_14,R.color.graffiti_pencolor_15};
	/**
	 * Starts on the last entry (index 11, graffiti_pencolor_15); the array initializer above runs
	 * first because it is declared earlier.
	 */
	private int mColorPen = mColorsPen[11];
	/**
	 * Widths are in pixels and stored as 8 plus the seek bar progress, so a progress of 0 gives 8
	 * and a progress of 20 gives 28.
	 */
	private int mWidthPen = 8;
	private int mWidthEraser = 8;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra means portrait; any value other than portrait, including an unexpected
		// one, locks the screen to sensor landscape.
		int orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
		setRequestedOrientation(orientation==Configuration.ORIENTATION_PORTRAIT?ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.graffiti_layout);
		buildComponents();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// All three panels share one dialog, so they are hidden first and only the matching case
		// shows its own panel; the clear confirm buttons also pass through here and are hidden
		// before they are handled.
		mSetLayoutPen.setVisibility(View.GONE);
		mSetLayoutEraser.setVisibility(View.GONE);
		mSetLayoutClear.setVisibility(View.GONE);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.graffiti_clear_yes:
			mGraffitiView.clear();
			mDialogSet.dismiss();
			break;
		case R.id.graffiti_clear_no:
			mDialogSet.dismiss();
			break;
		case R.id.graffiti_btn_back:
			finish();
			break;
		case R.id.graffiti_btn_pen:
			clickPen();
			break;
		case R.id.graffiti_btn_eraser:
			clickEraser();
			break;
		case R.id.graffiti_btn_clear:
			// Only shows the confirm panel; the drawing is cleared only when graffiti_clear_yes is
			// pressed.
			mSetLayoutClear.setVisibility(View.VISIBLE);
			mDialogSet.show();
			break;
		case R.id.graffiti_btn_save:
			intent = new Intent(ScreenShotActivity.this,ShareMethodActivity.class);
			// Tells ShareMethodActivity to show its save button; its reply comes back through
			// onActivityResult under REQUESTCODAE_SHARE.
			intent.putExtra("cansave", true);
			startActivityForResult(intent, REQUESTCODAE_SHARE);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODAE_SHARE:
			// Only a RESULT_OK reply can reach onSave; leaving ShareMethodActivity with close or
			// back sets no result, so the drawing stays open.
			if(resultCode == RESULT_OK && data.getBooleanExtra("save", true)){
				onSave();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 保存涂鸦位图
	 */
	private void onSave() {
		// Writes the whole graffiti_layout, background plus drawing, as one bitmap named from the
		// current time in the pattern yyyyMMddhhmmss. Success is judged only by whether the
		// returned path exists. On success the toast shows that path and the activity closes; on
		// failure the drawing stays open so the user can try again.
		if(FileUtil.isSDCardMounting()){
			RelativeLayout saveLayout = (RelativeLayout) findViewById(R.id.graffiti_layout);
			String savePath = ImageUtil.View2Bitmap2File(saveLayout, DateUtil.formatterCurrentDate("yyyyMMddhhmmss"), 0);
			if (!new File(savePath).exists()) {
				ToastHelper.makeText(this, R.string.toast_download_pic_failure, ToastHelper.LENGTH_SHORT).show();
				return;
			}
			String successStr = getString(R.string.toast_download_pic_success);
			successStr += savePath;
			ToastHelper.makeText(this,successStr, ToastHelper.LENGTH_SHORT).show();
			finish();
		}else{
			ToastHelper.makeText(this,R.string.toast_sdcark_not_mounting, ToastHelper.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 初始化组件
	 */
	private void buildComponents() {
		// Wires the five bottom bar buttons to onClick, sizes the drawing area, loads the captured
		// page as the background and builds the settings dialog last; onClick needs the panel
		// fields that the dialog fills in.
		mBtnBack = (Button) findViewById(R.id.graffiti_btn_back);
		mBtnPen = (Button) findViewById(R.id.graffiti_btn_pen);
		mBtnEraser = (Button) findViewById(R.id.graffiti_btn_eraser);
		mBtnClean = (Button) findViewById(R.id.graffiti_btn_clear);
		mBtnSave = (Button) findViewById(R.id.graffiti_btn_save);
		mBtnBack.setOnClickListener(this);
		mBtnPen.setOnClickListener(this);
		mBtnEraser.setOnClickListener(this);
		mBtnClean.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		
		// 计算画板尺寸（不包含底部栏）
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int paintWidth = dm.widthPixels;
		// The bottom bar height is subtracted so the drawable area ends above the bar. For
		// example, a 1280 px tall display with a 96 px bar gives a 1184 px tall area.
		int paintHeight = dm.heightPixels - (int) getResources().getDimension(R.dimen.graffiti_bottombar_height);
		mGraffitiView = (CustomGraffitiView) findViewById(R.id.graffiti_paintarea);
		mGraffitiView.setGraffitiArea(paintWidth, paintHeight);
		
		// 设置底图
		mBackGround = (ImageView) findViewById(R.id.graffiti_bg);
		// Shows whatever bitmap Controller holds as its current capture, in a separate ImageView
		// beneath the drawing view.
		mBackGround.setImageBitmap(Controller.getInstance().getmBitmapCapture());
		
		// 设置画笔，橡皮擦的view
		mDialogSet = new SetDialog(this, R.style.StyleCommonDialogTheme);
	}
	
	/**
	 * 点击画笔按钮
	 */
	private void clickPen() {
		// Reapplies the stored pen width so switching back from the eraser returns the view to the
		// last chosen pen size, then swaps the two button icons to mark the pen as selected.
		mGraffitiView.setStrokeWidth(mWidthPen);
		mSetLayoutPen.setVisibility(View.VISIBLE);
		mDialogSet.show();
		Resources res = getResources();
		Drawable drawablePen = res.getDrawable(R.drawable.graffiti_pen_selector);
		Drawable drawableEraser = res.getDrawable(R.drawable.graffiti_eraser_unselector);
		mBtnPen.setCompoundDrawablesWithIntrinsicBounds(null, drawablePen, null, null);
		mBtnEraser.setCompoundDrawablesWithIntrinsicBounds(null, drawableEraser, null, null);
	}
	
	/**
	 * 点击橡皮按钮
	 */
	private void clickEraser() {
		// Works like clickPen: reapplies the stored eraser width, then swaps the button icons to
		// mark the eraser as selected.
		mGraffitiView.setEraserWidth(mWidthEraser);
		mSetLayoutEraser.setVisibility(View.VISIBLE);
		mDialogSet.show();
		Resources res = getResources();
		Drawable drawablePen = res.getDrawable(R.drawable.graffiti_pen_unselector);
		Drawable drawableEraser = res.getDrawable(R.drawable.graffiti_eraser_selector);
		mBtnPen.setCompoundDrawablesWithIntrinsicBounds(null, drawablePen, null, null);
		mBtnEraser.setCompoundDrawablesWithIntrinsicBounds(null, drawableEraser, null, null);
	}
	
	/**
	 * 设置笔宽预览
	 */
	private void setPenWidthPreview(int progress,int color,ImageView img) {
		// Draws a square of side graffiti_preview_width holding a background disk that fills it,
		// and on top a disk of diameter progress in the given color resource. Callers pass the
		// width itself (progress plus 8), so a width of 20 draws a disk of radius 10 px centred in
		// the square; for odd widths, integer division drops the half pixel.
		int defaultWidth = (int) getResources().getDimension(R.dimen.graffiti_preview_width);
		Bitmap bg = Bitmap.createBitmap(defaultWidth, defaultWidth, Config.ARGB_8888);
		Bitmap bitmap = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		paint.setStyle(Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.graffiti_pencolor_itemview_bg));
		canvas.drawCircle(defaultWidth / 2, defaultWidth / 2, defaultWidth / 2, paint);
		paint.setColor(getResources().getColor(color));
		canvas.drawCircle(defaultWidth / 2, defaultWidth / 2, progress / 2, paint);
		img.setImageBitmap(bitmap);
	}
	
	/**
	 * 画笔，橡皮擦的dialog
	 */
	private class SetDialog extends Dialog{

		/**
		 * Inflated settings layout. init also writes its panels and previews into the activity's
		 * fields, so those fields stay null until buildComponents creates the dialog.
		 */
		private View mSetView;
		
		public SetDialog(Context context, int theme) {
			super(context, theme);
			init();
		}

		private void init() {
			// 加载布局
			mSetView = getLayoutInflater().inflate(R.layout.dialog_graffiti_set, null);
			
			mSetLayoutPen = (LinearLayout) mSetView.findViewById(R.id.graffiti_pen_layout);
			mSetLayoutEraser = (LinearLayout) mSetView.findViewById(R.id.graffiti_eraser_layout);
			mSetLayoutClear = (LinearLayout) mSetView.findViewById(R.id.graffiti_clear_layout);
			
			// 初始化画笔颜色
			GridView mPenGridView = (GridView) mSetView.findViewById(R.id.graffiti_pen_gridview);
			// The adapter gets the same array that the click listener indexes, so a grid position
			// maps directly to an entry of mColorsPen.
			PenColorSelectorAdapter adapter = new PenColorSelectorAdapter(ScreenShotActivity.this,mColorsPen);
			mPenGridView.setAdapter(adapter);
			mPenGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Stores the chosen color, redraws the pen preview at the current width and
					// applies the resolved ARGB color to the drawing view.
					mColorPen = mColorsPen[position];
					setPenWidthPreview(mWidthPen,mColorPen,mPreviewPen);
					mGraffitiView.setColor(getResources().getColor(mColorPen));
				}
			});
			
			SeekBar skPen = (SeekBar) mSetView.findViewById(R.id.graffiti_pen_seekbar);
			// Both seek bars report to the activity's onProgressChanged, which tells them apart by
			// view id.
			skPen.setOnSeekBarChangeListener(ScreenShotActivity.this);
			
			SeekBar skEraser = (SeekBar) mSetView.findViewById(R.id.graffiti_eraser_seekbar);
			skEraser.setOnSeekBarChangeListener(ScreenShotActivity.this);
			
			mPreviewPen = (ImageView) mSetView.findViewById(R.id.graffiti_pen_preview);
			mPreviewEraser = (ImageView) mSetView.findViewById(R.id.graffiti_eraser_penpreview);
			
			Button btnClearYes = (Button) mSetView.findViewById(R.id.graffiti_clear_yes);
			// The clear confirm buttons go to the activity's onClick, which hides every panel
			// before handling them.
			btnClearYes.setOnClickListener(ScreenShotActivity.this);
			Button btnClearNo  = (Button) mSetView.findViewById(R.id.graffiti_clear_no);
			btnClearNo.setOnClickListener(ScreenShotActivity.this);
			
			// 调整宽高。（竖屏：宽度=屏幕宽度；横屏：宽度=屏幕高度）
			int winWidth = getWindowManager().getDefaultDisplay().getWidth();
			int winHeight = getWindowManager().getDefaultDisplay().getHeight();
			// The dialog width is the shorter screen side, so it matches the portrait width in
			// either orientation. For example, a 1280 by 800 landscape screen gives 800.
			if(winWidth>winHeight){
				winWidth = winHeight;
			}
			setContentView(mSetView, new LinearLayout.LayoutParams(winWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window mw = getWindow();
			mw.setWindowAnimations(R.style.StyleBottomMenu);
			WindowManager.LayoutParams lp = mw.getAttributes();
			lp.x = 0;// 新位置X坐标
			// Sets the y offset to the full display height and applies the attributes through
			// onWindowAttributesChanged, with the StyleBottomMenu animation for showing and
			// hiding.
			lp.y = winHeight;// 新位置Y坐标
			mSetView.setFocusableInTouchMode(true);
			onWindowAttributesChanged(lp);
			// Tapping outside dismisses the dialog; the shown panel stays visible until the next
			// onClick hides it.
			setCanceledOnTouchOutside(true);
		}
		
		/**
		 * 笔颜色选择适配器
		 */
		public class PenColorSelectorAdapter extends BaseAdapter{
			
			/**
			 * Shows one swatch per entry of the color resource array; getItem and getItemId return
			 * placeholders because the click listener uses only the position.
			 */
			private Context mContext;
			private int[] colorList;
			
			public PenColorSelectorAdapter(Context mContext, int[] colorList) {
				this.mContext = mContext;
				this.colorList = colorList;
			}
			
			@Override
			public int getCount() {
				return colorList.length;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled cell when one is given and only resets its swatch background.
				if(convertView==null){
					LayoutInflater inflater = LayoutInflater.from(mContext);
					convertView = inflater.inflate(R.layout.graffiti_pencolor_gvitem,null);
				}
				View view = convertView.findViewById(R.id.graffiti_pancolor_gvitem_view);
				view.setBackgroundResource(colorList[position]);
				
				return convertView;
			}
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Runs for user drags and for programmatic changes alike, because fromUser is not checked.
		// Each bar stores 8 plus the progress, redraws its preview and applies the new width; the
		// eraser preview is drawn in white.
		switch (seekBar.getId()) {
		case R.id.graffiti_pen_seekbar:
			mWidthPen = (progress+8);
			setPenWidthPreview((progress+8),mColorPen,mPreviewPen);
			mGraffitiView.setStrokeWidth(mWidthPen);
			break;
		case R.id.graffiti_eraser_seekbar:
			mWidthEraser = (progress+8);
			setPenWidthPreview((progress+8),R.color.color_white,mPreviewEraser);
			mGraffitiView.setEraserWidth(mWidthEraser);
			break;
		}
	}

	/**
	 * Start and stop of tracking need no action, since widths are applied as the progress changes.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
