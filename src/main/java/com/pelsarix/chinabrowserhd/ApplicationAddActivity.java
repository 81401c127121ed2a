/*
 * Lets the user add entries to the app screen by browsing categories returned by ApiClient. The
 * left ListView shows mEntities, whose index 0 is always a synthetic "custom" entry added by
 * reloadEntities. Tapping a category copies its children into mEntitiesChild for the GridView and
 * flips the ViewFlipper to the grid for any index other than 0. onCreate first fills the list from
 * requestMoreApp with false, then requestApi repeats the call with true on a worker thread and
 * posts the list to mHandler for a main-thread reload. Grid buttons either store an entity through
 * AppScreenDao or, if it is already added, pass it to Controller and finish with RESULT_OK.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelsarix.chinabrowserhd.api.ApiClient;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.dao.AppScreenDao;
import com.pelsarix.chinabrowserhd.entity.AppEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * HandlerLeak covers the anonymous inner Handler, and InflateParams covers the null-parent
 * inflation in both adapters.
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class ApplicationAddActivity extends BaseActivity implements View.OnClickListener{
    
    private static final String TAG = "ApplicationAddActivity";
    
    /* -------- WIdget -------- */
    private LayoutInflater mInflater;
    private LinearLayout mBtnFavorite;
    private LinearLayout mBtnHistory;
    private LinearLayout mBtnFunction;
    private LinearLayout mBtnCustom;
    private ListView mListViewCat;
    private GridView mGridViewChild;
    // reloadEntities notifies this adapter, so it must exist before the first reload in onCreate.
    private CatAdapter mAdapterCat;
    private CatChildAdapter mAdapterCatChild;
    private ViewFlipper mVFApp;
    
    /* -------- Object Instance -------- */
    private Thread mThread;
    
    /* -------- Local Variable -------- */
    private List<AppEntity> mEntities = new ArrayList<AppEntity>();
    // mEntitiesChild holds references to the selected category's child entities, so setting added
    // on one of them also changes the object inside mEntities.
    private List<AppEntity> mEntitiesChild = new ArrayList<AppEntity>();
    
    /* -------- Handler -------- */
    @SuppressWarnings("unchecked")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.obj is the list posted by requestApi. Any exception from reloadEntities is
                // swallowed here, so a failed refresh shows nothing to the user.
                reloadEntities((List<AppEntity>) msg.obj);
            } catch (Exception e) {
            }
        }
    };
    
    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        setContentView(R.layout.appscreen_addlayout);

        // This must run before reloadEntities, which calls notifyDataSetChanged on mAdapterCat.
        buildComponents();

        /* 加载本地数据 */
        List<AppEntity> entities = ApiClient.requestMoreApp((AppContext) getApplicationContext(), false);
        // The first pass uses requestMoreApp with false and runs on the main thread before the
        // refresh below.
        reloadEntities(entities);
        
        // The second pass repeats the request with true off the main thread, and its list replaces
        // the first through mHandler.
        requestApi();
    }
    
    private void buildComponents(){
        // Both adapters inflate their rows with this inflater.
        mInflater = getLayoutInflater();
        
        /* TopBar */
        ((ImageView) findViewById(R.id.second_topbar_btnleft)).setOnClickListener(ApplicationAddActivity.this);
        ((TextView)findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_appscreen_add_title));
        ((ImageView) findViewById(R.id.second_topbar_btnright)).setOnClickListener(this);
        
        /* Listview */
        mListViewCat = (ListView) findViewById(R.id.appscreen_add_category_listview);
        mAdapterCat = new CatAdapter();
        mListViewCat.setAdapter(mAdapterCat);
        
        /* ViewFlipper */
        mVFApp = (ViewFlipper) findViewById(R.id.appscreen_add_viewflipper);
        
        /* 顶部按钮 */
        mBtnFavorite = (LinearLayout) findViewById(R.id.appscreen_addfrom_favorite);
        mBtnHistory = (LinearLayout) findViewById(R.id.appscreen_addfrom_history);
        mBtnFunction = (LinearLayout) findViewById(R.id.appscreen_addfrom_function);
        mBtnCustom = (LinearLayout) findViewById(R.id.appscreen_addfrom_custom);
        
        /* 事件绑定 */
        mBtnFavorite.setOnClickListener(this);
        mBtnHistory.setOnClickListener(this);
        mBtnFunction.setOnClickListener(this);
        mBtnCustom.setOnClickListener(this);
        
        mGridViewChild = (GridView) findViewById(R.id.appscreen_add_gridview);
        mAdapterCatChild = new CatChildAdapter();
        mGridViewChild.setAdapter(mAdapterCatChild);
        
    }

    @Override
    public void onClick(View v) {
        // The favourite, history and function buttons all open ApplicationNormalActivity, with a
        // "page" extra choosing which list it shows; the custom button opens
        // ApplicationCustomActivity instead.
        switch (v.getId()) {
            case R.id.appscreen_addfrom_favorite:
                Intent intent = new Intent(ApplicationAddActivity.this, ApplicationNormalActivity.class);
                intent.putExtra("page", ApplicationNormalActivity.PAGE_FAV);
                startActivity(intent);
                break;
            case R.id.appscreen_addfrom_history:
                Intent intent1 = new Intent(ApplicationAddActivity.this, ApplicationNormalActivity.class);
                intent1.putExtra("page", ApplicationNormalActivity.PAGE_HIS);
                startActivity(intent1);
                break;
            case R.id.appscreen_addfrom_function:
                Intent intent2 = new Intent(ApplicationAddActivity.this, ApplicationNormalActivity.class);
                intent2.putExtra("page", ApplicationNormalActivity.PAGE_FUN);
                startActivity(intent2);
                break;
            case R.id.appscreen_addfrom_custom:
                Intent intent3 = new Intent(ApplicationAddActivity.this, ApplicationCustomActivity.class);
                startActivity(intent3);
                break;
            case R.id.second_topbar_btnleft:
                // Leaving through the back button reports RESULT_CANCELED; only tapping an
                // already-added grid entry reports RESULT_OK.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.second_topbar_btnright:
                Intent searchIntent = new Intent(this, ApplicationSearchActivity.class);
                startActivity(searchIntent);
                break;
            default:
                break;
        }
    }
    
    private class CatAdapter extends BaseAdapter{
        
        /**
         * This is the index into mEntities of the selected category, and it starts at 0, the
         * custom entry.
         */
        private int mSelected = 0;
        
        /**
         * Children are copied only when the entity's catid is 0 or more and it has a non-null
         * child list; otherwise the grid keeps whatever it showed before. For example, selecting 2
         * copies mEntities[2]'s children and shows flipper child 1, while selecting 0 shows
         * flipper child 0.
         */
        public void selectedCategory(int select){
            mSelected = select;
            // The list is notified first so the newly selected button is redrawn disabled and the
            // old one enabled.
            this.notifyDataSetChanged();
            if(mEntities.get(select).getCatid() >= 0){
                List<AppEntity> entities = mEntities.get(select).getChildEntities();
                if(entities != null){
                    mEntitiesChild.clear();
                    mEntitiesChild.addAll(mEntities.get(select).getChildEntities());
                    mAdapterCatChild.notifyDataSetChanged();
                }
            }
            mVFApp.setDisplayedChild((select == 0)? 0 : 1);
        }

        @Override
        public int getCount() {
            // The count includes the synthetic custom entry at index 0.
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
        public View getView(int position, View convertVeiw, ViewGroup parent) {
            final ViewHolder hold;
            // New rows are inflated once and their Button is cached in a ViewHolder tag, and
            // recycled rows reuse it.
            if(convertVeiw == null){
                hold = new ViewHolder();
                convertVeiw = mInflater.inflate(R.layout.appscreen_category_lvitem, null);
                hold.title = (Button) convertVeiw.findViewById(R.id.appscreen_category_lvitem_title);
                convertVeiw.setTag(hold);
            } else {
                hold = (ViewHolder) convertVeiw.getTag();
            }
            AppEntity entity = mEntities.get(position);
            hold.title.setText(entity.getTitle());
            // The selected category's button is disabled, so it cannot be tapped again while it is
            // selected.
            if(position == mSelected){
                hold.title.setEnabled(false);
            } else {
                hold.title.setEnabled(true);
            }
            // The position is stored on the button because recycled views change position, and the
            // click handler reads it back from the tag.
            hold.title.setTag(position);
            hold.title.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.valueOf(v.getTag().toString());
                    selectedCategory(index);
                }
            });
            return convertVeiw;
        }
        private class ViewHolder{
            Button title;
        }
    }
    
    private class CatChildAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The grid shows only the children copied by selectedCategory, and it is empty until a
            // category with children is chosen.
            return mEntitiesChild.size();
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
        public View getView(int position, View convertVeiw, ViewGroup parent) {
            final ViewHolder hold;
            if(convertVeiw == null){
                hold = new ViewHolder();
                convertVeiw = mInflater.inflate(R.layout.appscreen_classes_gvitem, null);
                hold.icon = (ImageView) convertVeiw.findViewById(R.id.appscreen_classes_gvitem_icon);
                hold.title = (TextView) convertVeiw.findViewById(R.id.appscreen_classes_gvitem_title);
                hold.click = (Button) convertVeiw.findViewById(R.id.appscreen_classes_gvitem_click);
                convertVeiw.setTag(hold);
            } else {
                hold = (ViewHolder) convertVeiw.getTag();
            }
            AppEntity entity = mEntitiesChild.get(position);
            hold.title.setText(entity.getTitle());
            // The icon is loaded by Universal Image Loader using the application's mImgOptionsApp
            // display options.
            ImageLoader.getInstance().displayImage(entity.getIcon(), hold.icon,  ((AppContext) getApplicationContext()).mImgOptionsApp);
            // The button shows "open" for entities already on the app screen and "add" otherwise,
            // each with its own text colour and background.
            if(entity.isAdded()){
                hold.click.setText(getString(R.string.str_appscreen_listitem_btnopen));
                hold.click.setTextColor(getResources().getColorStateList(R.color.appscreen_btntvopen_selector));
                hold.click.setBackgroundResource(R.drawable.appscreen_btnopen_selector);
            } else {
                hold.click.setText(getString(R.string.str_appscreen_listitem_btnadd));
                hold.click.setTextColor(getResources().getColorStateList(R.color.appscreen_btntvadd_selector));
                hold.click.setBackgroundResource(R.drawable.appscreen_btnadd_selector);
            }
            // As in CatAdapter, the tag carries the current position into the reused view's click
            // handler.
            hold.click.setTag(position);
            hold.click.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.valueOf(v.getTag().toString());
                    AppEntity entity = mEntitiesChild.get(position);
                    // For an added entity, Controller keeps it as the entity to open, and
                    // RESULT_OK tells the caller to act on it.
                    if(entity.isAdded()){
                        Controller.getInstance().setOpenAppEntity(entity);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // The entity is saved through a DAO that is opened and closed for each
                        // tap. The button is then restyled directly rather than through
                        // notifyDataSetChanged.
                        AppScreenDao dao = new AppScreenDao(ApplicationAddActivity.this);
                        dao.addApp(entity);
                        dao.close();
                        ((Button)v).setText(getString(R.string.str_appscreen_listitem_btnopen));
                        ((Button)v).setTextColor(getResources().getColorStateList(R.color.appscreen_btntvopen_selector));
                        ((Button)v).setBackgroundResource(R.drawable.appscreen_btnopen_selector);
                        // Marking the shared entity as added makes later rebinds and reselections
                        // of the category show "open".
                        mEntitiesChild.get(position).setAdded(true);
                    }
                }
            });
            return convertVeiw;
        }
        
        private class ViewHolder{
            ImageView icon;
            TextView title;
            Button click;
        }
        
    }
    
    /**
     * 重新加载应用列表
     * @param entities
     */
    private void reloadEntities(List<AppEntity> entities){
        // The custom entry is always prepended before the fetched list. For example, three
        // returned categories give four rows, with custom at 0. mSelected and mEntitiesChild are
        // left as they were.
        mEntities.clear();
        AppEntity entityCustom = new AppEntity();
        entityCustom.setTitle(getString(R.string.str_custom));
        mEntities.add(entityCustom);
        mEntities.addAll(entities);
        mAdapterCat.notifyDataSetChanged();
    }
    
    /**
     * 强制刷新接口，拉去最新数据
     */
    private void requestApi(){
        // Any earlier refresh still running is interrupted before mThread is replaced.
        if(mThread != null && mThread.isAlive()){
            mThread.interrupt();
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, and the result is posted unchanged for handleMessage
                // to apply.
                List<AppEntity> entities =  ApiClient.requestMoreApp((AppContext) getApplicationContext(), true);
                Message msg = mHandler.obtainMessage();
                msg.obj = entities;
                mHandler.sendMessage(msg);
            }
        });
        mThread.start();
    }

}
