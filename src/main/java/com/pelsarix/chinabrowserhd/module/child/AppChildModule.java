/*
 * Keeps the home page's app grid in step with its data and its drag-edit state. A load first shows
 * the list that ApiClient.requestHomeApp returns when called with false. A worker thread then
 * calls it with true and posts the result to mHandler, which rebuilds the grid on the handler's
 * thread. Each rebuild fills the mEntitiesAll list the DragAdapter was given: the defaults first,
 * then the user's apps from AppScreenDao, then one empty entity. A long click enters edit mode,
 * and ending it, including through resetByOrientation, writes the user apps' positions back to the
 * DAO.
 */
package com.pelsarix.chinabrowserhd.module.child;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.DownloadCreateActivity;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.components.draggrid.DragAdapter;
import com.pelsarix.chinabrowserhd.components.draggrid.DragGridView;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.dao.AppScreenDao;
import com.pelsarix.chinabrowserhd.entity.AppEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页-应用模块
 */
@SuppressLint("HandlerLeak")
public class AppChildModule implements View.OnClickListener {

    private MainActivity mActivity;

    private DragGridView mGridViewApp;
    private DragAdapter mAdapterApp;
    /**
     * Defaults from the last non-null ApiClient result; they form the leading part of
     * mEntitiesAll.
     */
    private List<AppEntity> mEntitiesDefault = new ArrayList<AppEntity>();
    /**
     * The list handed to the DragAdapter, so it is rebuilt in place and never replaced. With 4
     * defaults and 2 user apps it holds 7 entries, and index 6 is the empty "add" tile.
     */
    private List<AppEntity> mEntitiesAll = new ArrayList<AppEntity>();
    /**
     * Pixel width of one grid cell, set by resetByOrientation and passed to the adapter.
     */
    private int mWidth = 1;

    private View mView;
    private View mEditView;
    private Button mFinishedBtn;

    private Thread mThread;

    /**
     * Handler() binds to the looper of the thread that constructs the module, so reloadEntities
     * runs there and not on the worker. Any exception from the cast or the reload is swallowed.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            try {
                // A null result keeps the previous defaults, but the user part is still re-read
                // from the DAO.
                reloadEntities((List<AppEntity>) msg.obj);
            } catch (Exception e) {
            }
        }
    };

    public AppChildModule(MainActivity activity, View view, View editView) {
        mActivity = activity;
        mView = view;
        mEditView = editView;
        // init must come first, because reloadDatas reaches resetByOrientation, which uses
        // mAdapterApp and mGridViewApp.
        init();
        reloadDatas();
    }

    public DragGridView getDragGridView() {
        return mGridViewApp;
    }

    public DragAdapter getDragAdapter() {
        return mAdapterApp;
    }

    public List<AppEntity> getEntitiesDefault() {
        return mEntitiesDefault;
    }

    public List<AppEntity> getEntitiesAll() {
        return mEntitiesAll;
    }

    public void reloadDatas() {
        // Synchronous call with false. The same request with true follows on a background thread
        // in requestApi.
        List<AppEntity> entities = ApiClient.requestHomeApp(
                (AppContext) mActivity.getApplicationContext(), false);
        reloadEntities(entities);
        requestApi();
    }

    private void init() {
        mGridViewApp = (DragGridView) mView
                .findViewById(R.id.homecontain_main_app_gridview);
        // The adapter is built over mEntitiesAll, so later clear/addAll calls on that list change
        // what it shows after notifyDataSetChanged.
        mAdapterApp = new DragAdapter(mActivity, mEntitiesAll);
        mGridViewApp.setAdapter(mAdapterApp);
        mGridViewApp
                .setOnCLongClickListener(new DragGridView.OnCLongClickListener() {
                    @Override
                    public void onCLongClick() {
                        onStartDrag();
                    }
                });

        ((Button) mEditView.findViewById(R.id.editstatus_undo_btn_app))
                .setOnClickListener(this);
        mFinishedBtn = (Button) mEditView
                .findViewById(R.id.editstatus_finished_btn_app);
        mFinishedBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.editstatus_finished_btn_app:
            // Ends drag-edit mode, which also saves the new order.
            if (mAdapterApp != null) {
                onCompletedDrag();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 重置列表数据
     * 
     * @param entities
     */
    private void reloadEntities(List<AppEntity> entities) {
        AppScreenDao dao = new AppScreenDao(mActivity);

        // Because size() is never negative, only a null list is rejected here and the old defaults
        // are kept.
        if (entities != null && entities.size() >= 0) {
            mEntitiesDefault.clear();
            mEntitiesDefault.addAll(entities);
        }

        // 主页用户自定义应用列表
        mEntitiesAll.clear();
        // Defaults must come first: onDeleteAppItem and savedOrderAfterDrag treat every index from
        // mEntitiesDefault.size() onward as a user app.
        mEntitiesAll.addAll(mEntitiesDefault);
        mEntitiesAll.addAll(dao.getApps());

        // 添加一个空的AppEntity来当“添加”图标
        AppEntity entity = new AppEntity();
        // The trailing empty entity; savedOrderAfterDrag stops one short of the end so it is never
        // stored.
        mEntitiesAll.add(entity);

        // This also ends any drag in progress, which saves the order, before the columns are
        // recomputed.
        resetByOrientation();

        dao.close();
    }

    /**
     * 重新在加载用户添加的应用列表
     */
    public void reloadAppScreen() {
        // Same as reloadDatas, but it starts no network refresh.
        List<AppEntity> entities = ApiClient.requestHomeApp(
                (AppContext) mActivity.getApplicationContext(), false);
        reloadEntities(entities);
    }

    public void resetByOrientation() {
        onCompletedDrag();
        // Orientation 1 takes the column count from the "app_tabletype" preference, which defaults
        // to 3 and has a floor of 2. On a 1080 px display a stored 4 gives 270 px cells, while a
        // stored 1 becomes 2 columns of 540 px. Orientation 2 always uses 5 columns, so 1920 / 5 =
        // 384 px. Any other value leaves both unchanged.
        if (mActivity.mOrientation == 1) {
            // 获取自定义图标个数
            int column = Math.max(
                    2,
                    ((AppContext) mActivity.getApplicationContext())
                            .getSharedPreferences().getInt("app_tabletype", 3));
            mWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth()
                    / column;
            mGridViewApp.setNumColumns(column);
        } else if (mActivity.mOrientation == 2) {
            mWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth()
                    / 5;
            mGridViewApp.setNumColumns(5);
        }
        mAdapterApp.setItemWidth(mWidth);
    }

    /**
     * 从服务器获取主页应用列表
     */
    public void requestApi() {
        // An earlier fetch still running is interrupted before the new thread starts.
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppEntity> entities = ApiClient.requestHomeApp(
                        (AppContext) mActivity.getApplicationContext(), true);
                Message msg = mHandler.obtainMessage();
                // The result is posted even when it is null; the handler and reloadEntities deal
                // with that.
                msg.obj = entities;
                mHandler.sendMessage(msg);
            }
        });
        mThread.start();
    }

    private void onStartDrag() {
        // Stopping the parent and the view pager from taking touches lets a drag move freely.
        // onCompletedDrag undoes each of these steps.
        mAdapterApp.mEdit = true;
        mAdapterApp.notifyDataSetChanged();
        mEditView.setVisibility(View.VISIBLE);
        mGridViewApp.getParent().requestDisallowInterceptTouchEvent(true);
        mActivity.mHomePageModule.mHomePageMain.getViewPager().setScroll(false);
    }

    /**
     * 拖动完成
     */
    public void onCompletedDrag() {
        // Without edit mode this does nothing, so resetByOrientation can call it on every reload.
        if (mAdapterApp.mEdit) {
            mAdapterApp.mLongClick = false;
            mGridViewApp.onStopDrag();
            mGridViewApp.isDrag = false;
            mAdapterApp.mEdit = false;
            mAdapterApp.notifyDataSetChanged();
            mEditView.setVisibility(View.GONE);

            mGridViewApp.getParent().requestDisallowInterceptTouchEvent(false);
            mActivity.mHomePageModule.mHomePageMain.getViewPager().setScroll(
                    true);

            // The order is persisted only after the grid has left edit mode.
            savedOrderAfterDrag();
        }
    }

    public void onDeleteAppItem(int id) {
        AppScreenDao dao = new AppScreenDao(mActivity);
        dao.deleteApp(id);
        // Only the user's apps, which follow the defaults, are looked at: their ids are rows of
        // tb_appscreen and may equal a default's id.
        for (AppEntity entity : mEntitiesAll.subList(mEntitiesDefault.size(), mEntitiesAll.size())) {
            if (entity.getId() == id) {
                // The break is required: removing through mEntitiesAll invalidates the subList
                // iterator, so the next iteration would throw ConcurrentModificationException.
                mEntitiesAll.remove(entity);
                break;
            }
        }
        mAdapterApp.notifyDataSetChanged();
        dao.close();
    }

    /**
     * 保存拖拽完成后所有 App 的顺序
     * 
     */
    private void savedOrderAfterDrag() {
        AppScreenDao dao = new AppScreenDao(mActivity);

        dao.deleteApp(-1L);

        // With 3 defaults and 6 adapter entries (3 defaults, 2 user apps, the add tile), i runs
        // over 3 and 4. Each app is stored with its absolute index as app_order.
        int i = mEntitiesDefault.size();
        for (int len = mAdapterApp.mEntities.size() - 1; i < len; i++) {
            AppEntity entity = mAdapterApp.mEntities.get(i);
            entity.setApp_order(i);
            dao.addApp(entity);
        }
        mAdapterApp.notifyDataSetChanged();

        dao.close();
    }

    public void onOpen() {
        // Type "app" opens the installed package, or else starts DownloadCreateActivity with the
        // entity's download URL when one is present. Types other than "app" and "func" load
        // entity.getLink() in the home web view and record a "yingyong_app" statistics event.
        AppEntity entity = Controller.getInstance().getOpenAppEntity();
        if ("app".equals(entity.getType())) {
            if (CommonUtil.checkPackage(mActivity, entity.getPackage_m())) {
                CommonUtil.openAppByPackage(mActivity, entity.getPackage_m());
            } else if (entity.getApp_download() != null) {
                Intent intent = new Intent(mActivity,
                        DownloadCreateActivity.class);
                intent.putExtra("url", entity.getApp_download());
                intent.putExtra("filename", "");
                mActivity.startActivity(intent);
            }
        } else if ("func".equals(entity.getType())) {

        } else {
            mActivity.mHomePageModule.mHomePageWebView.turnToWebSite(
                    entity.getLink(), true);
            StatService
                    .onEvent(mActivity, "yingyong_app", "link:" + entity.getLink(), 1);
        }
    }
}
