/*
 * Runs the home page's ebook tab: a grid of download items with an image banner as its header. The
 * constructor shows the cached banner and list from ApiClient calls made with false, then fetches
 * both again with true on two worker threads that post to mHandler. reloadListCache reconciles
 * each server list with EbookDownloadDao by link, rebuilds the shared item list in Controller and
 * recreates the grid adapter over it. Download events come from EbookDownloadEventController
 * through onDownloadEvent and are handed to mDownloadHandler to update progress text or redraw.
 * Edit mode pauses running downloads and locks the view pager until it is finished.
 */
package com.pelsarix.chinabrowserhd.module.child;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.components.GridViewWithHeaderAndFooter;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.download.DownloadUtil;
import com.pelsarix.chinabrowserhd.downloadebook.EbookDownloadAdapter;
import com.pelsarix.chinabrowserhd.downloadebook.EbookDownloadDao;
import com.pelsarix.chinabrowserhd.downloadebook.EbookDownloadEventController;
import com.pelsarix.chinabrowserhd.downloadebook.EbookDownloadItem;
import com.pelsarix.chinabrowserhd.downloadebook.EbookEntity;
import com.pelsarix.chinabrowserhd.downloadebook.IEbookDownloadEventListener;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.finddreams.bannerview.CircleFlowIndicator;
import com.finddreams.bannerview.ViewFlow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页-电子书
 */
public class EbookModule implements IEbookDownloadEventListener, View.OnClickListener {
    private static final String TAG = "EbookModule"; 

    /**
     * The two handlers read these codes differently. In mHandler, 0 carries a banner result and 1
     * a list result; in mDownloadHandler, 1 is a progress update and 3 a finished download.
     */
    private static final int HANDLE_DOWNLOAD_RESETLIST = 0;
    private static final int HANDLE_DOWNLOAD_PROGRESS = 1;
    private static final int HANDLE_DOWNLOAD_PAUSE = 2;
    private static final int HANDLE_DOWNLOAD_FINISHED = 3;

    private MainActivity mActivity;
    private EbookDownloadDao mEbookDownloadDao;

    private GridViewWithHeaderAndFooter mGridView;
    private EbookDownloadAdapter mAdapter;
    private Button mFinishedBtn;
    private View mView, mEditView, mViewBanner;
    private ViewFlow mViewFlowBanner;
    private CircleFlowIndicator mFlowIndicator;

    /**
     * Current banner entries, replaced as a whole by reloadBannerCache; BannerImgAdapter reads
     * from this list.
     */
    public List<EbookEntity> mEntityBanner = new ArrayList<EbookEntity>();

    /**
     * 3 columns in orientation 1 and 5 otherwise, set in resetByOrientation.
     */
    private int mColumns = 3;

    /**
     * Banner and list have separate threads, so restarting one fetch never interrupts the other.
     */
    private Thread mThreadBanner, mThreadList;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // A failed fetch that yields null is dropped, and the cached content stays on screen.
            if (msg.obj == null) {
                return;
            }
            switch (msg.what) {
            // A banner result, posted by requestBanner.
            case HANDLE_DOWNLOAD_RESETLIST:
                reloadBannerCache((List<EbookEntity>) msg.obj);
                break;

            // A list result, posted by requestList.
            case HANDLE_DOWNLOAD_PROGRESS:
                reloadListCache((List<EbookEntity>) msg.obj);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Created like mHandler, so it is bound to the constructing thread's looper, and download
     * updates touch the adapter there.
     */
    private Handler mDownloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLE_DOWNLOAD_PROGRESS:
                EbookDownloadItem downloadItem = (EbookDownloadItem) msg.obj;
                refreshDownloadListItem(downloadItem);
                break;

            case HANDLE_DOWNLOAD_PAUSE:
                break;

            case HANDLE_DOWNLOAD_RESETLIST:
                resetByOrientation();
                break;

            case HANDLE_DOWNLOAD_FINISHED:
                // A finished download redraws the whole grid instead of a single cell.
                mAdapter.notifyDataSetChanged();
                break;

            default:
                break;
            }
        };
    };

    public EbookModule(MainActivity activity, View view, View editView) {

        mActivity = activity;
        mView = view;
        mEditView = editView;
        mEbookDownloadDao = new EbookDownloadDao(mActivity);
        FileUtil.getSDCardPath("/Ebook/");
        // Registers this module to receive onDownloadEvent callbacks.
        EbookDownloadEventController.getInstance().addDownloadListener(this);

        // init must run before either reload: reloadBannerCache uses mViewFlowBanner, and
        // reloadListCache ends in resetByOrientation, which uses mGridView.
        init();

        // 加载或缓存banner
        reloadBannerCache(ApiClient.requestEbookBanner((AppContext) mActivity.getApplicationContext(), 
                "%s/zhie/index.php?m=book&a=booknew", false));
        requestBanner();

        // 加载或缓存电子书列表
        reloadListCache(ApiClient.requestEbook((AppContext) mActivity.getApplicationContext(), 
                "%s/zhie/index.php?m=book", false));
        requestList();
    }

    @SuppressLint("NewApi")
    private void init() {
        mGridView = (GridViewWithHeaderAndFooter) mView
                .findViewById(R.id.homepage_ebook_gridview);
        // Banner
        mViewBanner = LayoutInflater.from(mActivity).inflate(
                R.layout.banner_imgs, null);
        mViewFlowBanner = (ViewFlow) mViewBanner.findViewById(R.id.viewflow);
        mFlowIndicator = (CircleFlowIndicator) mViewBanner
                .findViewById(R.id.viewflowindic);
        // The banner is attached as a header in init, before resetByOrientation can set any
        // adapter.
        mGridView.addHeaderView(mViewBanner);

        resetByOrientation();

        ((Button) mEditView.findViewById(R.id.editstatus_undo_btn_ebook))
                .setOnClickListener(this);
        mFinishedBtn = (Button) mEditView
                .findViewById(R.id.editstatus_finished_btn_ebook);
        mFinishedBtn.setOnClickListener(this);
    }

    public void resetByOrientation() {
        // Edit mode is closed first, so the edit bar and the pager's scrolling are restored before
        // the adapter is replaced.
        if (mAdapter != null && mAdapter.isEdit()) {
            onCompletedEdit();
        }
        // With no items in Controller, the columns and adapter stay as they were, and mAdapter
        // stays null until a non-empty list has been loaded.
        if(Controller.getInstance().getEbookDownloadItems().size() > 0){
            if (mActivity.mOrientation == 1) {
                mColumns = 3;
            } else {
                mColumns = 5;
            }
            mGridView.setNumColumns(mColumns);
            // 加载或缓存电子书列表
            mAdapter = new EbookDownloadAdapter(mActivity,
                    this, Controller.getInstance().getEbookDownloadItems(), mColumns);
            mGridView.setAdapter(mAdapter);
        }
    }

    public void onLongClickEvent() {
        // Enters edit mode and pauses each item whose task state is EBOOK_DOWNLOAD_ING. Pausing
        // does not change the adapter, so mAdapter must already exist here.
        viewDisplayByEditStatue(true);
        for (EbookDownloadItem item : Controller.getInstance().getEbookDownloadItems()) {
            if (item.mEbookEntity.getTaskstate() == EbookDownloadDao.EBOOK_DOWNLOAD_ING) {
                item.pauseDownload();
            }
        }
        mAdapter.setEditStatue(true);
    }

    public void onCompletedEdit() {
        viewDisplayByEditStatue(false);
        mAdapter.setEditStatue(false);
    }

    private void viewDisplayByEditStatue(boolean edit) {
        // The edit bar is shown while editing; touch interception and pager scrolling are blocked
        // for the same period and restored when it ends.
        mEditView.setVisibility(edit ? View.VISIBLE : View.GONE);
        mGridView.getParent().requestDisallowInterceptTouchEvent(edit);
        mActivity.mHomePageModule.mHomePageMain.getViewPager()
                .setScroll(!edit);
    }

    /**
     * 加载或缓存 Banner
     * 
     * @param entities
     */
    private void reloadBannerCache(List<EbookEntity> entities) {
        // Null or empty lists are ignored and the current banner stays.
        if (entities != null && entities.size() > 0) {
            mEntityBanner.clear();
            mEntityBanner.addAll(entities);
            // The adapter is created only after mEntityBanner is refilled, because its mSize field
            // is read from the list size at construction.
            BannerImgAdapter imgAdapter = new BannerImgAdapter();
            mViewFlowBanner.setAdapter(imgAdapter.setInfiniteLoop(mEntityBanner
                    .size() > 1));
            mViewFlowBanner.setmSideBuffer(mEntityBanner.size());
            mViewFlowBanner.setFlowIndicator(mFlowIndicator);
            // With a single entry nothing rotates. Otherwise the banner advances every 7000 ms and
            // starts at size * 1000. For 4 banners that is position 4000, and 4000 % 4 = 0 shows
            // the first banner, with room to scroll back.
            if (mEntityBanner.size() > 1) {
                mViewFlowBanner.setTimeSpan(7000L);
                mViewFlowBanner.setSelection(mEntityBanner.size() * 1000);
                mViewFlowBanner.startAutoFlowTimer();
            }
        }
    }

    /**
     * 请求电子书 Banner
     */
    private void requestBanner() {
        if (mThreadBanner != null && mThreadBanner.isAlive()) {
            mThreadBanner.interrupt();
        }
        mThreadBanner = new Thread(new Runnable() {
            @Override
            public void run() {
                List<EbookEntity> entities = ApiClient.requestEbookBanner(
                        (AppContext) mActivity.getApplicationContext(), 
                        "%s/zhie/index.php?m=book&a=booknew", true);
                Message msg = mHandler.obtainMessage();
                msg.what = HANDLE_DOWNLOAD_RESETLIST;
                msg.obj = entities;
                mHandler.sendMessage(msg);
            }
        });
        mThreadBanner.start();
    }

    /**
     * 加载或缓存电子书列表
     * 
     * @param entities
     */
    private void reloadListCache(List<EbookEntity> entities) {
        if (entities != null && entities.size() > 0) {
            // Server entries and stored tasks are matched by link, ignoring case.
            boolean exist = false;
            List<EbookEntity> entitiesTask = mEbookDownloadDao
                    .queryList(-1);
            // 对比数据库记录没有的下载，添加记录
            for (EbookEntity entity : entities) {
                exist = false;
                for (EbookEntity entity1 : entitiesTask) {
                    if (entity.getLink().equalsIgnoreCase(entity1.getLink())) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    // Type 1 gives "pdf" and any other type "mp4". A name "A/B" of type 1 becomes
                    // "A_B.pdf" under the /Ebook/ SD card path. A null name is formatted as
                    // "null.pdf".
                    String format = entity.getType() == 1 ? "pdf"
                            : "mp4";
                    String filename = String.format("%s.%s",
                            toFileNamePart(entity.getName()), format);
                    String localPath = FileUtil
                            .getSDCardPath("/Ebook/");
                    entity.setFilename(filename);  
                    entity.setLocalpath(localPath + filename);
                    // Each new link gets its own task id from DownloadUtil and starts in the
                    // EBOOK_DOWNLOAD_NO state.
                    entity.setTaskid(DownloadUtil.getTaskId());
                    entity.setTaskstate(EbookDownloadDao.EBOOK_DOWNLOAD_NO);
                    mEbookDownloadDao.insert(entity);
                    Log.e(TAG, "添加下载任务:" + entity.getLink());
                }
            }
            // 对比当前列表，清除服务端已经下架的电子书
            for (EbookEntity entity : entitiesTask) {
                exist = false;
                for (EbookEntity entity1 : entities) {
                    if (entity.getLink().equalsIgnoreCase(entity1.getLink())) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    mEbookDownloadDao.removeById(entity.getTaskid());
                }
            }

            // The DAO is queried again so the shared items reflect both the inserts and the
            // removals above. The Controller list is then cleared and refilled with one
            // EbookDownloadItem per stored task.
            entitiesTask = mEbookDownloadDao.queryList(-1);
            Controller.getInstance().getEbookDownloadItems().clear();
            for (EbookEntity entity : entitiesTask) {
                // 在程序重启的时候，如果任务下载中状态，设置状态为暂停
                if (entity.getTaskstate() == EbookDownloadDao.EBOOK_DOWNLOAD_ING) {
                    entity.setTaskstate(EbookDownloadDao.EBOOK_DOWNLOAD_PAUSE);
                }
                EbookDownloadItem downloadItem = new EbookDownloadItem(mActivity,
                        entity);
                Controller.getInstance().addEbookDownloadItems(downloadItem);
            }

            // The adapter is rebuilt over the refilled shared list.
            resetByOrientation();
        }
    }

    /**
     * 将名称中的路径分隔符替换，使其只作为单个文件名使用
     */
    private static String toFileNamePart(String name) {
        if (name == null) {
            return null;
        }
        // Both '/' and '\' become '_', so a name cannot add directory levels to the local path.
        return name.replace('/', '_').replace('\\', '_');
    }

    /**
     * 请求电子书列表
     */
    private void requestList() {
        if (mThreadList != null && mThreadList.isAlive()) {
            mThreadList.interrupt();
        }
        mThreadList = new Thread(new Runnable() {
            @Override
            public void run() {
                List<EbookEntity> entities = ApiClient.requestEbook(
                        (AppContext) mActivity.getApplicationContext(), 
                        "%s/zhie/index.php?m=book", true);
                Message msg = mHandler.obtainMessage();
                // A list result, which mHandler passes to reloadListCache.
                msg.what = HANDLE_DOWNLOAD_PROGRESS;
                msg.obj = entities;
                mHandler.sendMessage(msg);
            }
        });
        mThreadList.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.editstatus_undo_btn_ebook:
        case R.id.editstatus_finished_btn_ebook:
            // Both buttons end editing; the null check covers the case where no list has loaded
            // yet.
            if (mAdapter != null) {
                onCompletedEdit();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onDownloadEvent(String eventType, Object object) {
        Message msg = Message.obtain();
        if ("EDOWNLOAD_PROGRESS".equals(eventType)) {
            msg.what = HANDLE_DOWNLOAD_PROGRESS;
            msg.obj = object;
            mDownloadHandler.sendMessage(msg);
        } else if ("EDOWNLOAD_PAUSE"
                .equals(eventType)
                || "EDOWNLOAD_RESUME"
                        .equals(eventType)) {
        } else if ("EDOWNLOAD_FINISHED"
                .equals(eventType)) {
            msg.what = HANDLE_DOWNLOAD_FINISHED;
            msg.obj = object;
            mDownloadHandler.sendMessage(msg);
        } else if ("EDOWNLOAD_RESETLIST"
                .equals(eventType)) {
            resetByOrientation();
        } else if ("EDOWNLOAD_REMOVE"
                .equals(eventType)) {
        }
    }

    /**
     * 刷新下载状态项
     */
    private void refreshDownloadListItem(EbookDownloadItem downloadItem) {
        final EbookEntity downloadInfo = downloadItem.mEbookEntity;
        if (downloadInfo != null) {
            // The adapter maps items to their progress TextView. With no entry for this item
            // nothing is updated, and a found view is written through post so setText runs on that
            // view's thread.
            final TextView progress = mAdapter.getEbookProgress().get(
                    downloadItem);
            if (progress != null) {
                progress.post(new Runnable() {
                    @Override
                    public void run() {
                        // The "0.00" pattern shows two decimals, so a progress of 12.3456 appears
                        // as "12.35".
                        progress.setText(new DecimalFormat("0.00")
                                .format(downloadInfo.getProgress()));
                    }
                });
            }
        }
    }

    /**
     * In loop mode the adapter reports Integer.MAX_VALUE items and wraps each position onto the
     * banner list; otherwise it reports the real count.
     */
    private class BannerImgAdapter extends BaseAdapter {
        private boolean mIsInfiniteLoop = false;
        /**
         * The size is read once, at construction. reloadBannerCache creates a new adapter after
         * each refill, so the value matches the list.
         */
        private int mSize = mEntityBanner.size();

        public BannerImgAdapter() {
        }

        private int getPosition(int position) {
            // With 3 banners, position 3001 maps to entry 1. Outside loop mode the position is
            // used unchanged.
            return mIsInfiniteLoop ? position % mSize : position;
        }

        @Override
        public int getCount() {
            return mIsInfiniteLoop ? Integer.MAX_VALUE : mEntityBanner.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new ImageView is created only when no recycled view is given; its holder is kept
            // in the tag so it can be reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = holder.imageView = new ImageView(mActivity);
                holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The photo URL is trimmed and loaded with the application's mImgOptionsDefault.
            ImageLoader
                    .getInstance()
                    .displayImage(
                            mEntityBanner.get(getPosition(position)).getPhoto()
                                    .trim(),
                            holder.imageView,
                            ((AppContext) mActivity.getApplicationContext())
                                    .mImgOptionsDefault);

            // The listener is set on every bind, so a recycled view opens the entry for its
            // current position. A non-blank refurl is opened in the home web view, and edit mode
            // is then ended.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = mEntityBanner.get(getPosition(position))
                            .getRefurl();
                    if (url.trim().length() > 0) {
                        mActivity.mHomePageModule.mHomePageWebView.turnToWebSite(
                                url, true);
                        onCompletedEdit();
                    }
                }
            });

            return convertView;
        }

        /**
         * Returns this, so the call can be chained inside setAdapter.
         */
        public BannerImgAdapter setInfiniteLoop(boolean isInfiniteLoop) {
            this.mIsInfiniteLoop = isInfiniteLoop;
            return this;
        }

        private class ViewHolder {
            ImageView imageView;
        }

    }
}
