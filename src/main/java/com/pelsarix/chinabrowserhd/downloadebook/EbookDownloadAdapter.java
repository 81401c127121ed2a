/*
 * Fills a grid with ebook and video download tasks, padding the list with blank cells so rows come
 * out full. Each getView call inflates a new cell and records its cover, status icon, name,
 * progress and shade views in maps keyed by the task item, so the getters reach the latest view of
 * each item. Taps on a cell move the task through its states via EbookDownloadItem, and for
 * finished items open a PDF viewer or video player. Edit mode, set by setEditStatue, turns the
 * status icon of paused and finished tasks into a delete button. Each tap that changes a task ends
 * with notifyDataSetChanged, which rebuilds every cell.
 */
package com.pelsarix.chinabrowserhd.downloadebook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.VideoPlayerActivity;
import com.pelsarix.chinabrowserhd.common.SpecialOperationUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.module.child.EbookModule;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.ebookdroid.pdfdroid.PdfViewerActivity;

@SuppressLint("InflateParams")
public class EbookDownloadAdapter extends BaseAdapter
{
	private List<EbookDownloadItem> mDownloadItems;
	private MainActivity mActivity;
	private EbookModule mBelongClass;

	private LayoutInflater mInflater;
	private int mColumns = 3;
	private int mWidth;
	private int mHeight;

	// 视图关联map表，key为一个EbookDownloadItem
	private Map<EbookDownloadItem, TextView> mEbookName;
	/**
	 * Each map holds the views from the most recent getView call for an item; every rebuild
	 * replaces the earlier entry.
	 */
	private Map<EbookDownloadItem, ImageView> mEbookImage, mEbookStatue;
	private Map<EbookDownloadItem, TextView> mEbookProgress;
	private Map<EbookDownloadItem, RelativeLayout> mEbookCover;
	/**
	 * In edit mode, paused and finished items show a delete icon, and tapping the status icon
	 * removes its task.
	 */
	private boolean mIsEdit;

	public EbookDownloadAdapter(MainActivity activity, EbookModule belongClass,
			List<EbookDownloadItem> ebookDownloadItems, int columns)
	{
		mActivity = activity;
		mBelongClass = belongClass;

		mDownloadItems = ebookDownloadItems;
		mInflater = LayoutInflater.from(activity);
		mColumns = columns;

		// Integer division comes first: a 720-pixel width in 3 columns gives 240, so a cell is 241
		// wide and (int)(1.3157894736842106 * 240) = 315 high. mColumns must be non-zero here and
		// in getCount.
		mWidth = mActivity.mWidth / mColumns + 1;
		mHeight = (int) (1.3157894736842106 * (mActivity.mWidth / mColumns));

		mEbookName = new Hashtable<EbookDownloadItem, TextView>();
		mEbookImage = new Hashtable<EbookDownloadItem, ImageView>();
		mEbookStatue = new Hashtable<EbookDownloadItem, ImageView>();
		mEbookProgress = new Hashtable<EbookDownloadItem, TextView>();
		mEbookCover = new Hashtable<EbookDownloadItem, RelativeLayout>();
	}

	/** 获取电子书名称View的集合 **/
	public Map<EbookDownloadItem, TextView> getEbookName()
	{
		return mEbookName;
	}

	/** 获取电子书图片View的集合 **/
	public Map<EbookDownloadItem, ImageView> getEbookImage()
	{
		return mEbookImage;
	}

	/** 获取电子书状态View的集合 **/
	public Map<EbookDownloadItem, ImageView> getEbookStatue()
	{
		return mEbookStatue;
	}

	/** 获取电子书进度View的集合 **/
	public Map<EbookDownloadItem, TextView> getEbookProgress()
	{
		return mEbookProgress;
	}

	/** 获取阴影View的集合 **/
	public Map<EbookDownloadItem, RelativeLayout> getEbookCover()
	{
		return mEbookCover;
	}

	/** 是否进入编辑状态 **/
	public boolean isEdit()
	{
		return mIsEdit;
	}

	public void setEditStatue(boolean isEdit)
	{
		mIsEdit = isEdit;

		// Redraws every cell so the status icons switch between the delete icon and the download
		// or ok icons.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Returns at least 9 cells for 3 columns and 10 for 5 columns; otherwise it rounds up to a
		// multiple of the column count. For example, 10 items in 3 columns give 10 + (3 - 1) = 12,
		// and 0 items in 4 columns give 0.
		return (mColumns == 3 && mDownloadItems.size() < 9) ? 9
				: (mColumns == 5 && mDownloadItems.size() < 10) ? 10 : ((mDownloadItems.size() % mColumns == 0) ? mDownloadItems
						.size() : (mDownloadItems.size() + (mColumns - (mDownloadItems.size() % mColumns))));// 自动补齐
	}

	@Override
	public Object getItem(int position)
	{
		// Padding positions have no item and return null; getItemId returns 0 for them.
		return (position < mDownloadItems.size()) ? mDownloadItems.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return (position < mDownloadItems.size()) ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored; inflating a fresh cell on each call is what keeps the maps
		// pointing at the views currently shown.
		View view = mInflater.inflate(R.layout.ebook_item, null);

		// ************* 初始化对应控件/视图 ***************//
		final RelativeLayout rl_layout = (RelativeLayout) view.findViewById(R.id.ebook_item_contain);
		ImageView iv_book = (ImageView) view.findViewById(R.id.ebook_item_img);
		final ImageView iv_opt = (ImageView) view.findViewById(R.id.ebook_item_statue);

		// 是否含有视频
		ImageView iv_videoIcon = (ImageView) view.findViewById(R.id.ebook_item_videoicon);

		// 电子书名称
		TextView tv_name = (TextView) view.findViewById(R.id.ebook_item_name);

		// 阴影View
		RelativeLayout rl_cover = (RelativeLayout) view.findViewById(R.id.ebook_item_cover);

		// 百分比
		TextView tv_progress = (TextView) view.findViewById(R.id.ebook_item_progress);

		final Button btn = (Button) view.findViewById(R.id.ebook_item_click);

		// Fixes every cell to the size computed in the constructor so the grid rows line up.
		view.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));

		// ********** 进行数据的填充 **********//
		if (position < mDownloadItems.size())
		{
			// The entity is captured for the listeners below, which read its task state at tap
			// time rather than at bind time.
			final EbookDownloadItem ebookDownloadItem = mDownloadItems.get(position);
			final EbookEntity eBookEntity = ebookDownloadItem.mEbookEntity;

	        // *********************
	        // 初始化map
	        // **********************//
	        mEbookImage.put(ebookDownloadItem, iv_book);
	        // Overwrites any entry left by an earlier getView, so updates made through the getters
	        // reach this new cell.
	        mEbookStatue.put(ebookDownloadItem, iv_opt);
	        mEbookName.put(ebookDownloadItem, tv_name);
	        mEbookProgress.put(ebookDownloadItem, tv_progress);
	        mEbookCover.put(ebookDownloadItem, rl_cover);			

			iv_book.setVisibility(View.VISIBLE);
			iv_opt.setVisibility(View.VISIBLE);
			tv_name.setVisibility(View.VISIBLE);
			rl_cover.setVisibility(View.VISIBLE);			

			// 显示是否含有视频符号（类型2为视频）
			if (eBookEntity.getType() == 2)
			{
				iv_videoIcon.setVisibility(View.VISIBLE);
			} else {
				iv_videoIcon.setVisibility(View.GONE);
			}

			// 封面
			ImageLoader.getInstance().displayImage(eBookEntity.getImg(),
					iv_book, ((AppContext) mActivity
							.getApplicationContext()).mImgOptionsDefault);

			// 名字
			tv_name.setText(eBookEntity.getName());

			// 设置进度
			tv_progress.setText(new DecimalFormat("0.00").format(eBookEntity.getProgress()));
			
	        // 填充过渡效果
	        switch (eBookEntity.getTaskstate())
	        {
	            // A state without a case keeps the layout's default icon and the cover made
	            // visible above.
	            case EbookDownloadDao.EBOOK_DOWNLOAD_NO:
	            	rl_cover.setVisibility(View.INVISIBLE);//不显示
	            	iv_opt.setImageResource(R.drawable.ebook_download);//设置为下载
	                break;
	            case EbookDownloadDao.EBOOK_DOWNLOAD_ING:
	            	rl_cover.setVisibility(View.VISIBLE);//显示
	            	iv_opt.setImageResource(R.drawable.ebook_pause);	            	
	                break;
	            case EbookDownloadDao.EBOOK_DOWNLOAD_PAUSE:
	            	rl_cover.setVisibility(View.VISIBLE);//显示
	                iv_opt.setImageResource(mIsEdit ? R.drawable.ebook_delete : R.drawable.ebook_download);	                
	                break;
	            case EbookDownloadDao.EBOOK_DOWNLOAD_FINISH:
	            	rl_cover.setVisibility(View.INVISIBLE);//不显示
	            	iv_opt.setImageResource(mIsEdit ? R.drawable.ebook_delete : R.drawable.ebook_ok);
	                break;
	        }
	        
			// 按钮堪称一个集合体，设置长点击和点击事件
			btn.setTag(ebookDownloadItem);
			// A tap first leaves edit mode if it is active, then acts on the entity's current
			// state: a task that is not downloaded or is paused resumes, a downloading task
			// pauses, and a finished task opens. The icon changes at once, but
			// notifyDataSetChanged at the end rebuilds the cell from whatever state the entity
			// then holds.
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 完成修改
					if (mIsEdit) mBelongClass.onCompletedEdit();

					EbookDownloadItem ebookItem = (EbookDownloadItem) v.getTag();

					switch (eBookEntity.getTaskstate())
					{
						// 未下载（播放）
						case EbookDownloadDao.EBOOK_DOWNLOAD_NO:
							getEbookStatue().get(ebookItem).setImageResource(R.drawable.ebook_pause);
							ebookItem.resumeDownload();
							// Type 2 is video: playback starts from the online link while the
							// download goes on.
							if(eBookEntity.getType() == 2)
								playVideoDuringDownload(eBookEntity);
							break;
						// 下载中（播放）
						case EbookDownloadDao.EBOOK_DOWNLOAD_ING:
							getEbookStatue().get(ebookItem).setImageResource(R.drawable.ebook_download);
							ebookItem.pauseDownload();
							break;
						// 下载暂停（播放）
						case EbookDownloadDao.EBOOK_DOWNLOAD_PAUSE:
							getEbookStatue().get(ebookItem).setImageResource(R.drawable.ebook_pause);
							ebookItem.resumeDownload();
							if(eBookEntity.getType() == 2)
								playVideoDuringDownload(eBookEntity);
							break;
						// 下载完成（播放）
						case EbookDownloadDao.EBOOK_DOWNLOAD_FINISH:
						    // Any exception while opening a finished item, such as a null local
						    // path reaching new File, shows the missing-file toast instead.
						    try{
							    // 电子书播放（类型1为电子书）
							    if (ebookItem.mEbookEntity.getType() == 1)
							    {
							    	// 判断文件是否存在
							        File file = new File(ebookItem.mEbookEntity.getLocalpath());
							        // Ebooks of type 1 open in PdfViewerActivity through a file
							        // URI only if the file exists; otherwise the corrupted-file
							        // toast is shown.
							        if (file.exists())
							        {
							        	Uri path = Uri.fromFile(file);
							            Intent intent = new Intent(Intent.ACTION_VIEW, path);
							            intent.setClass(mActivity, PdfViewerActivity.class);
							            mActivity.startActivity(intent);
							        }
							        else
							        {
							            ToastHelper.makeText(mActivity, R.string.ebook_file_corrupted, ToastHelper.LENGTH_LONG).show();
							        }
							     }
							     // 视频播放
							     else
							     {
							        // 停止收音机播放
							     	pauseFMPlay();
							                
							      	// Any type other than 1 is treated as video, and the player
							      	// gets the stored local path along with the online link.
							      	Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
							        // 传递视频名称，视频在线链接和视频本地路径
							        intent.putExtra("name", ebookItem.mEbookEntity.getName());
							        intent.putExtra("online_link", ebookItem.mEbookEntity.getLink());
							        intent.putExtra("local_path", ebookItem.mEbookEntity.getLocalpath());
							        mActivity.startActivity(intent);
							     }
						    }catch (Exception e){
						    	ToastHelper.makeText(mActivity, R.string.str_download_file_unexist, ToastHelper.LENGTH_SHORT).show();
						    }
							
						    break;
					}

					// 重绘电子书页面
					notifyDataSetChanged();
				}
			});

			// 按钮长点击事件，将之发送到mBelongClass
			btn.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// 完成修改
					if (mIsEdit == true)
						mBelongClass.onCompletedEdit();
					else
						mBelongClass.onLongClickEvent();

					// Returning true consumes the long press, so the click listener does not also
					// run.
					return true;
				}
			});

			// 按钮“-或√”的事件
			iv_opt.setTag(ebookDownloadItem);
			// Acts only in edit mode; outside it, tapping the icon does nothing in this listener.
			iv_opt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 如果当前是编辑状态按钮事件是移除
					if (mIsEdit == true)
					{
						// The item removes its own task, and the refresh then rebuilds the grid
						// from mDownloadItems.
						ebookDownloadItem.removeDownload();

						notifyDataSetChanged();

						ToastHelper.makeText(mActivity, R.string.ebook_deleted_success, ToastHelper.LENGTH_LONG).show();
					}
				}
			});
		} else
		{// 空白占位项
			// Padding cells get no listeners, so tapping them triggers nothing.
			iv_book.setVisibility(View.INVISIBLE);
			iv_opt.setVisibility(View.INVISIBLE);
			tv_name.setVisibility(View.INVISIBLE);
			rl_cover.setVisibility(View.INVISIBLE);
		}

		return view;
	}
	
	/**
	 * 
	 * 说明：下载过程中播放视频
	 *
	 */
	private void playVideoDuringDownload(EbookEntity ebook){
		// Sends an empty local path, unlike the finished-video branch, so only the online link
		// carries a location.
		pauseFMPlay();
            
		Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
        // 传递视频名称，视频在线链接和视频本地路径
        intent.putExtra("name", ebook.getName());
        intent.putExtra("online_link", ebook.getLink());
        intent.putExtra("local_path", "");
        mActivity.startActivity(intent);
	}
	
	private void pauseFMPlay(){
		// Pauses the radio only when it is playing, then resets the home page play state either
		// way. Any exception in this chain is swallowed, so the video launch that follows still
		// runs.
		try{
			// 停止收音机播放
			if(Controller.getInstance().getMainActivity().mSpecialOperationUtil.mPlayStatus == SpecialOperationUtil.STATUS.PLAYING){
				Controller.getInstance().getMainActivity().mSpecialOperationUtil.pausePlay();
			}
			Controller.getInstance().getMainActivity().mHomePageModule.mHomePageChildCate.resetPlayStatus();
		}catch(Exception e){}
	}
}
