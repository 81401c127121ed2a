/*
 * A popup list of search engines that tracks the chosen engine's link and keeps it in shared
 * preferences. The main constructor first fills the list synchronously from
 * ApiClient.requestEngineItems with false. It then starts a worker thread that repeats the call
 * with true and posts the result to mHandler, which refills the list on the handler's thread.
 * reloadEngineItems and selectedEngine both set mEnginePosition, mEngineStr, the search input's
 * engine icon and the entities' choice flags. They work on mEntities, the same list the adapter
 * draws from. mEngineStr starts from preferences under a language-dependent key and is replaced
 * once loaded items provide a choice.
 */
package com.pelsarix.chinabrowserhd.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.entity.EngineEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({
        "HandlerLeak", "InflateParams"
})
public class EngineSelectorModule extends PopupWindow {
    private static final String TAG = "EngineSelectorModule";
    private MainActivity mActivity;

    private View mView;

    private ListView mListView;
    public MAdapter mAdapter;

    private LayoutInflater mInflater;

    public String mEngineStr;

    public List<EngineEntity> mEntities = new ArrayList<EngineEntity>();
    public int mEnginePosition;// 选中元素位置

    // Preference key for the chosen link. It differs by request language, so "tr" and other
    // languages each keep their own choice.
    public String mEngineKey;
    public String mEngineValue;

    public EngineSelectorModule(Context context) {
        // This constructor sets none of the fields, so the activity, list and adapter stay null.
        super(context);
    }

    public EngineSelectorModule(MainActivity activity, View view, int width, int height) {
        super(view, width, height);

        mActivity = activity;
        mView = view;
        mInflater = LayoutInflater.from(mActivity);

        // A non-null background lets touches outside the popup dismiss it, together with the
        // outside-touchable flag.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);

        // init must run first, because reloadEngineItems notifies mAdapter and may save under
        // mEngineKey.
        init();

        // Gives an immediate list. The thread started next repeats the request with true and
        // replaces this list when its result arrives.
        reloadEngineItems(ApiClient.requestEngineItems(
                (AppContext) mActivity.getApplicationContext(), false));

        requestEngineItems();
    }

    private void init() {
        mListView = (ListView) mView.findViewById(R.id.dialog_engine_choice_listview);
        mAdapter = new MAdapter();
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedEngine(position);
            }
        });

        String lan = LanguageUtil.getRequestLan((AppContext) mActivity.getApplicationContext());
        // Any language other than "tr" uses the cn key and the Baidu default link.
        mEngineKey = lan.equals("tr") ? "browser_engine_tr" : "browser_engine_cn";
        mEngineValue = lan.equals("tr") ? "https://www.yandex.com/yandsearch?text="
                : "http://www.baidu.com/s?word=";

        // This stored or default link stays current until reloadEngineItems finds or sets a chosen
        // entry.
        mEngineStr = ((AppContext) mActivity.getApplicationContext()).getSharedPreferences()
                .getString(mEngineKey, mEngineValue);

    }

    // Makes the entity at position current: it sets the icon, saves the link, closes the popup and
    // moves the choice mark so only that entity is flagged. The position must be a valid index
    // into mEntities.
    public void selectedEngine(int position) {
        mEnginePosition = position;

        EngineEntity entity = mEntities.get(position);

        mEngineStr = entity.getLink();

        mActivity.mSearchInputStatusModule.setEngineIcon(entity.getColorIcon());

        ((AppContext) mActivity.getApplicationContext()).getSharedPreferences().edit()
                .putString(mEngineKey, mEngineStr).commit();

        // The popup closes before the mark moves. notifyDataSetChanged still refreshes the rows
        // for the next time the popup is shown.
        this.dismiss();

        int len = mEntities.size();
        for (int i = 0; i < len; i++) {
            mEntities.get(i).setEngineChoice(false);
        }
        mEntities.get(position).setEngineChoice(true);
        mAdapter.notifyDataSetChanged();
    }

    // The first flagged entity becomes current, and any later flags are left as they are. An empty
    // list leaves mEnginePosition and mEngineStr unchanged.
    private void reloadEngineItems(List<EngineEntity> entities) {
        mEntities.clear();
        mEntities.addAll(entities);
        mAdapter.notifyDataSetChanged();

        boolean get = false;

        int len = mEntities.size();
        for (int i = 0; i < len; i++) {
            if (mEntities.get(i).isEngineChoice()) {
                mEnginePosition = i;
                EngineEntity entity = mEntities.get(i);
                mEngineStr = entity.getLink();
                mActivity.mSearchInputStatusModule.setEngineIcon(entity.getColorIcon());

                get = true;
                break;
            }
        }

        // Only when nothing is flagged. For example, with three entities and no flag, index 0 is
        // flagged, becomes current and has its link saved.
        if (!get && mEntities.size() >= 1) {
            mEnginePosition = 0;
            EngineEntity entity = mEntities.get(0);
            mEngineStr = entity.getLink();
            mEntities.get(0).setEngineChoice(true);
            mAdapter.notifyDataSetChanged();

            mActivity.mSearchInputStatusModule.setEngineIcon(entity.getColorIcon());
            ((AppContext) mActivity.getApplicationContext()).getSharedPreferences().edit()
                    .putString(mEngineKey, mEngineStr).commit();
        }
    }

    // Created during field initialization, so it handles messages on the thread that constructs
    // the module. Any exception while reloading is caught and dropped, leaving whatever state was
    // reached.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                @SuppressWarnings("unchecked")
                List<EngineEntity> entities = (List<EngineEntity>) msg.obj;
                reloadEngineItems(entities);
            } catch (Exception e) {
            }
        }
    };

    private Thread mThread;

    private void requestEngineItems() {
        // run never checks the interrupt flag, so an interrupted request can still post its
        // result.
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }

        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                List<EngineEntity> entities = ApiClient.requestEngineItems(
                        (AppContext) mActivity.getApplicationContext(), true);

                // The result goes through the handler so the list and adapter change on the
                // handler's thread, not on this worker.
                Message msg = mHandler.obtainMessage();
                msg.obj = entities;
                mHandler.sendMessage(msg);
            }
        });

        mThread.start();
    }

    // Draws rows straight from mEntities. getItem returns null and getItemId returns 0, so callers
    // work from positions and mEntities.
    public class MAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mEntities.size();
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
            ViewHolder holder;
            // A row is inflated only when there is no view to reuse. Its child views are cached in
            // a ViewHolder stored as the row's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dialog_engine_choice_lvitem, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.dialog_engine_choice_lvitem_icon);
                holder.choice = (ImageView) convertView
                        .findViewById(R.id.dialog_engine_choice_lvitem_arrow);
                holder.title = (TextView) convertView
                        .findViewById(R.id.dialog_engine_choice_lvitem_title);
                holder.line = convertView.findViewById(R.id.dialog_engine_choice_lvitem_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Hides the divider under the last row. With four entries, for example, row 3 has no
            // line and rows 0 to 2 show it.
            if (position == mEntities.size() - 1) {
                // 最后一个元素
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }

            EngineEntity entity = mEntities.get(position);

            holder.title.setText(entity.getTitle());
            ImageLoader.getInstance().displayImage(entity.getIcon(), holder.icon,
                    ((AppContext) mActivity.getApplicationContext()).mImgOptionsDefault);

            // The check mark shows only on flagged entities.
            if (entity.isEngineChoice())
                holder.choice.setVisibility(View.VISIBLE);
            else
                holder.choice.setVisibility(View.GONE);

            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            ImageView choice;

            TextView title;
            View line;
        }
    }

}
