/*
 * Feeds a download list that mixes section header rows with file rows, and each file row belongs
 * to one of two groups chosen by the interval index of its DownloadInfo. Two flags, mExpanding for
 * group 0 and mExpanded for group 1, decide whether a group's file rows are shown and which arrow
 * its header draws. Clicking a header flips its flag and rebinds the list. While a file row is
 * bound, its views are recorded in seven item-keyed maps exposed through getters, so other code
 * can update a row's text, icons and progress without a full rebind. Taps on the operation button
 * open, pause or resume the download, and delete requests go to the owning
 * DownloadManagerActivity.
 */
package com.pelsarix.chinabrowserhd.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.DownloadManagerActivity;
import com.pelsarix.chinabrowserhd.common.ImageUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Silences the lint warning raised by inflating row layouts with a null parent in getView.
 */
@SuppressLint("InflateParams")
public class DownloadAdapter extends BaseAdapter {

    private static final String TAG = "DownloadAdapter2";

    /**
     * The constructor casts the passed context, so the adapter can only be built from a
     * DownloadManagerActivity, which supplies strings, resources and the delete callback.
     */
    private DownloadManagerActivity mActivity;
    /**
     * Holds the caller's own list, not a copy; changes to it appear after notifyDataSetChanged.
     */
    private List<DownloadItem> mDownloadItems;
    private LayoutInflater mInflater;
    /**
     * Expansion state of group 0 (mExpanding) and group 1 (mExpanded); both groups start open.
     */
    private boolean mExpanding = true;
    private boolean mExpanded = true;
    /**
     * In edit mode each file row shows its delete icon instead of the operation button, and long
     * presses do nothing.
     */
    private boolean mEditStatus = false;
    /**
     * Each entry is overwritten whenever its item's row is bound, so a map holds the view that
     * last displayed that item; Hashtable rejects null keys and values.
     */
    private Map<DownloadItem, TextView> mDownloadTitle;
    private Map<DownloadItem, TextView> mDownloadSize;
    private Map<DownloadItem, TextView> mDownloadStatus;
    private Map<DownloadItem, ImageView> mDownloadDelete;
    private Map<DownloadItem, ImageView> mDownloadIcon;
    private Map<DownloadItem, ImageView> mDownloadOpt;
    private Map<DownloadItem, ProgressBar> mDownloadProgress;

    public DownloadAdapter(Context context, List<DownloadItem> downloadItems) {
        mActivity = (DownloadManagerActivity) context;
        mDownloadItems = downloadItems;
        mInflater = LayoutInflater.from(context);
        mDownloadTitle = new Hashtable<DownloadItem, TextView>();
        mDownloadSize = new Hashtable<DownloadItem, TextView>();
        mDownloadStatus = new Hashtable<DownloadItem, TextView>();
        mDownloadDelete = new Hashtable<DownloadItem, ImageView>();
        mDownloadIcon = new Hashtable<DownloadItem, ImageView>();
        mDownloadOpt = new Hashtable<DownloadItem, ImageView>();
        mDownloadProgress = new Hashtable<DownloadItem, ProgressBar>();
    }

    public Map<DownloadItem, TextView> getDownloadTitle() {
        return mDownloadTitle;
    }

    public Map<DownloadItem, TextView> getDownloadSize() {
        return mDownloadSize;
    }

    public Map<DownloadItem, TextView> getDownloadStatus() {
        return mDownloadStatus;
    }

    public Map<DownloadItem, ImageView> getDownloadDelete() {
        return mDownloadDelete;
    }

    public Map<DownloadItem, ImageView> getDownloadIcon() {
        return mDownloadIcon;
    }

    public Map<DownloadItem, ImageView> getDownloadOpt() {
        return mDownloadOpt;
    }

    public Map<DownloadItem, ProgressBar> getDownloadProgress() {
        return mDownloadProgress;
    }

    /**
     * Rebinding every visible row makes the delete and operation buttons swap at once.
     */
    public void setEditStatus(boolean edit) {
        mEditStatus = edit;
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return mEditStatus;
    }

    @Override
    public int getCount() {
        return mDownloadItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mDownloadItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A layout is inflated only when no recycled view is offered; a recycled view brings its
        // ViewHolder through the tag, which skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.download_layout_lvitem, null);
            holder.layoutSection = (RelativeLayout) convertView.findViewById(R.id.lvitem_section);
            holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.lvitem_item);
            holder.sectionTitle = (TextView) convertView.findViewById(R.id.section_title_tv);
            holder.sectionArrow = (ImageView) convertView.findViewById(R.id.section_arrow_iv);
            holder.itemFilename = (TextView) convertView.findViewById(R.id.item_filename_tv);
            holder.itemSize = (TextView) convertView.findViewById(R.id.item_size);
            holder.itemStatus = (TextView) convertView.findViewById(R.id.item_status);
            holder.itemDelete = (ImageView) convertView.findViewById(R.id.item_delete_iv);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon_iv);
            holder.itemOpt = (ImageView) convertView.findViewById(R.id.item_opt_btn);
            holder.itemProgressBar = (ProgressBar) convertView
                    .findViewById(R.id.item_progressbar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DownloadItem downloadItem = mDownloadItems.get(position);
        DownloadInfo downloadInfo = downloadItem.mDownloadInfo;
        // Header rows reuse the DownloadInfo file name as their title and hide the file part; for
        // example, a header with interval index 1 while mExpanded is false shows arrow_bottom.
        if (downloadInfo.isInterval()) {
            holder.layoutSection.setVisibility(View.VISIBLE);
            holder.layoutItem.setVisibility(View.GONE);
            holder.sectionTitle.setText(downloadInfo.getFilename());
            // && binds tighter than ||, so this reads (index 0 and mExpanding) or (index 1 and
            // mExpanded); any other index counts as collapsed.
            if (mExpanding && downloadInfo.getIntervalIndex() == 0
                    || mExpanded && downloadInfo.getIntervalIndex() == 1) {
                holder.sectionArrow.setImageResource(R.drawable.arrow_top);
            } else {
                holder.sectionArrow.setImageResource(R.drawable.arrow_bottom);
            }
        } else {
            holder.layoutSection.setVisibility(View.GONE);
            // Collapsed file rows stay in the list with their item layout GONE, so getCount still
            // includes them.
            if (mExpanding && downloadInfo.getIntervalIndex() == 0
                    || mExpanded && downloadInfo.getIntervalIndex() == 1) {
                holder.layoutItem.setVisibility(View.VISIBLE);
            } else {
                holder.layoutItem.setVisibility(View.GONE);
            }
            // Registering here ties the item to the views it is now bound to; the operation click
            // handler below looks up the status view of the tapped item in this map.
            mDownloadTitle.put(downloadItem, holder.itemFilename);
            mDownloadSize.put(downloadItem, holder.itemSize);
            mDownloadStatus.put(downloadItem, holder.itemStatus);
            mDownloadDelete.put(downloadItem, holder.itemDelete);
            mDownloadIcon.put(downloadItem, holder.itemIcon);
            mDownloadOpt.put(downloadItem, holder.itemOpt);
            mDownloadProgress.put(downloadItem, holder.itemProgressBar);
            setIcon(holder.itemIcon, downloadInfo);
            holder.itemFilename.setText(downloadInfo.getFilename());
            // The status field shows the speed string, which also serves as the finished marker
            // compared below.
            holder.itemStatus.setText(downloadInfo.getSpeed());
            holder.itemSize.setText(downloadInfo.getFinished());
            holder.itemProgressBar.setProgress(downloadInfo.getProgress());
        }
        // The header listener is attached on every row because the section layout always exists;
        // on file rows that layout is GONE and receives no clicks.
        holder.layoutSection.setTag(downloadInfo);
        holder.layoutSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadInfo item = (DownloadInfo) v.getTag();
                // Index 0 toggles mExpanding; every other index toggles mExpanded.
                if (item.getIntervalIndex() == 0) {
                    mExpanding = !mExpanding ? true : false;
                } else {
                    mExpanded = !mExpanded ? true : false;
                }
                notifyDataSetChanged();
            }
        });
        if (mEditStatus) {
            holder.itemOpt.setVisibility(View.GONE);
            holder.itemDelete.setVisibility(View.VISIBLE);
        } else {
            holder.itemOpt.setVisibility(View.VISIBLE);
            holder.itemDelete.setVisibility(View.GONE);
        }
        // download status
        if (downloadInfo.getSpeed().equalsIgnoreCase(
                mActivity.getString(R.string.str_download_task_finished))) {
            // A download counts as finished only when its speed text equals the finished string,
            // ignoring case; the bar is then INVISIBLE, keeping its space, and the button shows
            // the open image.
            holder.itemProgressBar.setVisibility(View.INVISIBLE);
            holder.itemOpt.setImageResource(R.drawable.dowload_opt_selector);
        } else {
            // Paused and running downloads get different progress drawables, and the button image
            // shows the action a tap will take: start when paused, pause when running.
            if (downloadItem.mDownloadInfo.isPause()) {
                ProgressBar progressbar = holder.itemProgressBar;
                Drawable dp = mActivity.getResources().getDrawable(
                        R.drawable.progressbar_style_download_pause);
                progressbar.setProgressDrawable(dp);
                holder.itemProgressBar.setVisibility(View.VISIBLE);
                holder.itemOpt.setImageResource(R.drawable.dowload_start_selector);
            } else {
                ProgressBar progressbar = holder.itemProgressBar;
                Drawable dp = mActivity.getResources().getDrawable(
                        R.drawable.progressbar_style_download_during);
                progressbar.setProgressDrawable(dp);
                holder.itemProgressBar.setVisibility(View.VISIBLE);
                holder.itemOpt.setImageResource(R.drawable.dowload_pause_selector);
            }
        }
        // The item travels in the view tag, so the listener acts on whichever item the recycled
        // row shows at click time.
        holder.itemOpt.setTag(downloadItem);
        holder.itemOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadItem item = (DownloadItem) v.getTag();
                if (item.mDownloadInfo.getSpeed().equalsIgnoreCase(
                        mActivity.getString(R.string.str_download_task_finished))) {
                    try {
                        // Any exception thrown by openFile is reported with the file-missing
                        // toast.
                        DownloadOpenFile.openFile(mActivity, item.mDownloadInfo.getLocalpath());
                    } catch (Exception e) {
                        ToastHelper.makeText(mActivity, R.string.str_download_file_unexist, ToastHelper.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    if (!item.mDownloadInfo.isPause()) {
                        Log.e(TAG, "暂停下载");
                        // The status text is set before the state change so the row reflects it at
                        // once; after a resume it shows 0 KB/S until the next speed update.
                        getDownloadStatus().get(item).setText(
                                mActivity.getString(R.string.str_download_task_paused));
                        item.pauseDownload();
                    } else {
                        Log.e(TAG, "继续下载");
                        getDownloadStatus().get(item).setText("0 KB/S");
                        item.resumeDownload();
                    }
                }
                notifyDataSetChanged();
            }
        });
        holder.itemDelete.setTag(downloadItem);
        holder.itemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadItem item = (DownloadItem) v.getTag();
                if (item != null) {
                    mActivity.onDelete(item);
                }
            }
        });
        holder.layoutItem.setTag(downloadItem);
        // Outside edit mode a long press asks the activity to delete the item and returns false,
        // so the press is not reported as consumed; in edit mode it returns true and does nothing.
        holder.layoutItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mEditStatus) {
                    return true;
                } else {
                    DownloadItem item = (DownloadItem) v.getTag();
                    if (item != null) {
                        mActivity.onDelete(item);
                    }
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * Picks an icon by case-sensitive file name suffix, checked in order: a finished .apk
     * (progress 100) shows the package's own icon and an unfinished one a generic apk image;
     * "Song.MP3" falls through to the generic file icon. A null info or name leaves the view
     * unchanged.
     */
    private void setIcon(ImageView iv, DownloadInfo downloadInfo) {
        if (downloadInfo != null && downloadInfo.getFilename() != null) {
            if (downloadInfo.getFilename().endsWith(".apk")) {
                if (downloadInfo.getProgress() == 100) {
                    Drawable d = getApkIcon(downloadInfo.getLocalpath());
                    iv.setImageDrawable(d);
                } else {
                    iv.setImageBitmap(ImageUtil.readBitmap(mActivity, R.drawable.download_icon_apk));
                }
            } else if (downloadInfo.getFilename().endsWith(".mp4")) {
                iv.setImageBitmap(ImageUtil.readBitmap(mActivity, R.drawable.download_icon_movie));
            } else if (downloadInfo.getFilename().endsWith(".mp3")) {
                iv.setImageBitmap(ImageUtil.readBitmap(mActivity, R.drawable.download_icon_music));
            } else if (downloadInfo.getFilename().endsWith(".zip")
                    || downloadInfo.getFilename().endsWith(".rar")) {
                iv.setImageBitmap(ImageUtil.readBitmap(mActivity, R.drawable.download_icon_zip));
            } else if (downloadInfo.getFilename().endsWith(".png")
                    || downloadInfo.getFilename().endsWith(".jpg")) {
                iv.setImageBitmap(ImageUtil.readBitmap(mActivity,
                        R.drawable.download_icon_picture));
            } else {
                iv.setImageBitmap(ImageUtil.readBitmap(mActivity, R.drawable.download_icon_file));
            }
        }
    }

    /**
     * Reads the package header of a downloaded archive; pointing sourceDir and publicSourceDir at
     * the archive lets PackageManager load the icon from that file. Returns null when the file
     * cannot be parsed, which clears the icon in setIcon.
     */
    private Drawable getApkIcon(String apkPath) {
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            return pm.getApplicationIcon(appInfo);
        }
        return null;
    }

    /**
     * Caches a row's views; one layout holds both the header part and the file part, and
     * visibility decides which one shows.
     */
    private class ViewHolder {
        RelativeLayout layoutSection;
        RelativeLayout layoutItem;
        TextView sectionTitle;
        ImageView sectionArrow;
        TextView itemFilename;
        TextView itemSize;
        TextView itemStatus;
        ImageView itemDelete;
        ImageView itemIcon;
        ImageView itemOpt;
        ProgressBar itemProgressBar;
    }
}
