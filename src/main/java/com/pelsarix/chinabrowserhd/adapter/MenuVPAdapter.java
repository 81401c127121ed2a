/*
 * Backs the main menu's ViewPager: each page is a pre-built view from the supplied list, holding a
 * grid whose titles and icons come from nested resource arrays indexed by page and whose action
 * ids come from Constant.SYSMENU_IDS for that page. A grid click reads the id stored on the item's
 * icon and hands it to clickEvent, which first dismisses the menu and then dispatches on the id:
 * it starts an activity for result, flips a stored preference, or calls a module on MainActivity.
 * The no-picture, seamless and full-screen flags live in the app SharedPreferences, and GVAdapter
 * reads them back to highlight those items. Refresh, find and add-favourite are disabled while the
 * current web view is the home page.
 */
package com.pelsarix.chinabrowserhd.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.BaseActivity;
import com.pelsarix.chinabrowserhd.CaptureActivity;
import com.pelsarix.chinabrowserhd.EqcodeResultActivity;
import com.pelsarix.chinabrowserhd.ExitActivity;
import com.pelsarix.chinabrowserhd.FavAndHisActivity;
import com.pelsarix.chinabrowserhd.LanguageActivity;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.OtherActivity;
import com.pelsarix.chinabrowserhd.SettingActivity;
import com.pelsarix.chinabrowserhd.ShareMethodActivity;
import com.pelsarix.chinabrowserhd.SkinActivity;
import com.pelsarix.chinabrowserhd.TableTypeActivity;
import com.pelsarix.chinabrowserhd.UserControllerActivity;
import com.pelsarix.chinabrowserhd.UserLoginActivity;
import com.pelsarix.chinabrowserhd.common.Constant;
import com.pelsarix.chinabrowserhd.common.ImageUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.module.MenuModule;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.List;

@SuppressLint("InflateParams")
public class MenuVPAdapter extends PagerAdapter {
    public static final String TAG = "MenuVPAdapter";

    private MainActivity mActivity;
    private LayoutInflater mInflater;
    /**
     * Pre-built page views, one per menu page; the page count and every position lookup go through
     * this list.
     */
    private List<View> mViews;
    /**
     * App-wide preferences holding the toggle flags and the stored user id that clickEvent and the
     * grid read.
     */
    private SharedPreferences mAppSpf;

    public MenuVPAdapter(MainActivity activity, List<View> views) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mViews = views;
        mAppSpf = ((AppContext) mActivity.getApplication()).getSharedPreferences();
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    /**
     * Removes the same list entry that instantiateItem attached for this position.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(mViews.get(position));
    }

    @Override
    public Object instantiateItem(View view, int position) {
        // Only positions below MenuModule.mMenuPage are attached; since position is already below
        // it, the modulo returns position unchanged (mMenuPage 2, position 1 gives 1). Adding at
        // child index 0 matters because findViewById on the pager searches children in order, so
        // the grid lookup below reaches the page just added first.
        if (position < MenuModule.mMenuPage) {
            ((ViewPager) view).addView(mViews.get(position % MenuModule.mMenuPage), 0);
        }

        // Both are arrays of resource references with one entry per page: titles point to string
        // arrays and icons to typed arrays of drawables; getResourceId yields -1 when an entry is
        // missing.
        TypedArray arrTitles = mActivity.getResources().obtainTypedArray(R.array.system_menu_titles);
        TypedArray arrIcons = mActivity.getResources().obtainTypedArray(R.array.system_menu_icons);

        final String[] titles = mActivity.getResources().getStringArray(arrTitles.getResourceId(position, -1));
        // This page's ids must line up with its titles and icons, because the grid indexes all
        // three by the same item position up to the title count.
        final String[] ids = Constant.SYSMENU_IDS[position];
        TypedArray arrIcons1 = mActivity.getResources().obtainTypedArray(arrIcons.getResourceId(position, -1));
        // Icon ids are copied into a plain int array so the grid no longer needs the TypedArray
        // after it is recycled.
        int[] icons = new int[titles.length];
        int len = titles.length;
        for (int i = 0; i < len; i++) {
            icons[i] = arrIcons1.getResourceId(i, -1);
        }

        GridView gv = ((GridView) view.findViewById(R.id.mainlayout_menu_gridview));
        gv.setAdapter(new GVAdapter(titles, icons, ids));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The action id comes from the tag getView put on the icon, not from the click
                // position; disabled items never reach here because the grid skips clicks when
                // isEnabled returns false.
                String clickId = ((ImageView) view.findViewById(R.id.mainlayout_menu_gvitem_icon)).getTag().toString();
                clickEvent(clickId);
            }
        });

        // Each obtained TypedArray is recycled once its values have been copied out.
        arrTitles.recycle();
        arrIcons.recycle();
        arrIcons1.recycle();
        // The page view itself is returned as the key object, which isViewFromObject matches by
        // equality.
        return mViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Performs one menu action by id; an id matching no branch only closes the menu.
     */
    public void clickEvent(String id) {
        // Dismissal comes first: in full-screen mode the hint bar is hidden, otherwise the menu,
        // so the menu is gone before any new screen or dialog opens.
        if (mAppSpf.getBoolean("app_fullscreen", false)) {
            mActivity.mTopBottomModule.fullScreenHintBar(false);
        } else {
            mActivity.mMenuModule.responseHintMenu(false);
        }

        Intent intent;
        // Each branch matches one id from Constant.SYSMENU_IDS; launches use
        // startActivityForResult with a BaseActivity request code so MainActivity can react when
        // they return.
        if (id.equals("addfav")) {
            mActivity.mTopBottomModule.onFavorite(true);

        } else if (id.equals("fav-his")) {
            intent = new Intent(mActivity, FavAndHisActivity.class);
            mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_FAVANDHIS);

        } else if (id.equals("language")) {
            intent = new Intent(mActivity, LanguageActivity.class);
            mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_LANGUAGE);

        } else if (id.equals("refresh")) {
            mActivity.mTopBottomModule.onRefresh();
        } else if (id.equals("screenshot")) {
            // The capture of the main view is parked in the Controller singleton before
            // CaptureActivity starts, and the current orientation travels as an extra.
            Controller.getInstance().setmBitmapCapture(ImageUtil.takeScreenShot(mActivity.mMainView, 0, 0));
            intent = new Intent(mActivity, CaptureActivity.class);
            intent.putExtra("orientation", mActivity.mOrientation);
            mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_SCREENSHOT);

        } else if (id.equals("find")) {
            mActivity.mFindOnPageModule.showFindLayout();

        } else if (id.equals("share")) {
            intent = new Intent(mActivity, ShareMethodActivity.class);
            mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_SHAREMETHOD);

        } else if (id.equals("account")) {
            // A stored user id above zero counts as signed in; the default 0 sends the user to the
            // login screen instead.
            if (mAppSpf.getInt("user_id", 0) > 0) {
                intent = new Intent(mActivity, UserControllerActivity.class);
            } else {
                intent = new Intent(mActivity, UserLoginActivity.class);
            }
            mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_ACCOUNT);

        } else if (id.equals("nopicture")) {
            // Toggles read the current flag, commit its negation synchronously, then act on the
            // new value: browser_nopic false becomes true, the "open" toast is shown and the home
            // web views are reinitialised so the change takes effect.
            boolean nopic = mAppSpf.getBoolean("browser_nopic", false);
            mAppSpf.edit().putBoolean("browser_nopic", !nopic).commit();

            String msg = mActivity.getString(!nopic ? R.string.str_toast_nopic_open : R.string.str_toast_nopic_close);
            ToastHelper.makeText(mActivity, msg, ToastHelper.LENGTH_LONG).show();

            Controller.getInstance().getMainActivity().mHomePageModule.mHomePageWebView.reInitWebViews(true);
        } else if (id.equals("fullscreen")) {
            boolean isFull = mAppSpf.getBoolean("app_fullscreen", false);
            // The new full-screen value is applied to the bars at once and also decides which
            // dismissal path the next clickEvent takes.
            mAppSpf.edit().putBoolean("app_fullscreen", !isFull).commit();
            mActivity.mTopBottomModule.setFullScreen(!isFull);
        } else if (id.equals("brightness")) {
            mActivity.mDialogBrightnessModule.showBrightnessDialog();

        } else if (id.equals("seamless")) {
            boolean seamless = mAppSpf.getBoolean("browser_seamless", false);
            // Besides the preference, the new value is mirrored in AppContext.mSeamless; the toast
            // duration here is the literal 2500.
            mAppSpf.edit().putBoolean("browser_seamless", !seamless).commit();
            ToastHelper.makeText(mActivity,
                    !seamless ? R.string.str_toast_seamless_open : R.string.str_toast_seamless_close, 2500).show();
            ((AppContext) mActivity.getApplicationContext()).mSeamless = !seamless;
        } else if (id.equals("ercode")) {
            intent = new Intent(mActivity, EqcodeResultActivity.class);
            mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_EQCODE);

        } else if (id.equals("skin")) {
            intent = new Intent(mActivity, SkinActivity.class);
            mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_SKIN);
        } else if (id.equals("tableType")) {
            intent = new Intent(mActivity, TableTypeActivity.class);
            mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_TABLETYPE);
        } else if (id.equals("setting")) {
            intent = new Intent(mActivity, SettingActivity.class);
            mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_SETTING);

        } else if (id.equals("feedback")) {
            OtherActivity.openOtherUrl(mActivity, OtherActivity.OTHER_FEEDBACK);
            Log.e("意见反馈:", "意见反馈");
        } else if (id.equals("shutdown")) {
            intent = new Intent(mActivity, ExitActivity.class);
            mActivity.startActivityForResult(intent, BaseActivity.REQUESTCODE_EXIT);
            Log.e("退出:", "退出");
        }
    }

    /**
     * Grid adapter for one menu page; titles, icons and ids are parallel arrays that share
     * positions.
     */
    private class GVAdapter extends BaseAdapter {

        private String[] mTitles;
        private int[] mIcons;
        private String[] mIds;

        public GVAdapter(String[] titles, int[] icons, String[] ids) {
            mTitles = titles;
            mIcons = icons;
            mIds = ids;
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public Object getItem(int position) {
            // Placeholder item and id; clicks are resolved through the icon tag instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Refresh, find and add-favourite are disabled while the current web view shows the
            // home page; getView greys the same three items to match.
            if (mIds[position].equals("refresh") && mActivity.mHomePageModule.mHomePageWebView.getCurrentWebView().isHome()) {
                return false;
            }
            if (mIds[position].equals("find") && mActivity.mHomePageModule.mHomePageWebView.getCurrentWebView().isHome()) {
                return false;
            }
            if (mIds[position].equals("addfav") && mActivity.mHomePageModule.mHomePageWebView.getCurrentWebView().isHome()) {
                return false;
            }
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder kept as the view's tag, so every per-item
            // property has to be set again on each call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.mainlayout_menu_gvitem, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.mainlayout_menu_gvitem_icon);
                holder.title = (TextView) convertView.findViewById(R.id.mainlayout_menu_gvitem_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(mTitles[position]);
            holder.icon.setImageResource(mIcons[position]);
            // The item click listener reads this tag as the action id.
            holder.icon.setTag(mIds[position]);

            // Each of the three toggle items reflects its stored flag: when on, the title uses
            // color_text_blue and the "close2" icon replaces the one set just above.
            if (mIds[position].equals("nopicture")) {
                boolean nopic = mAppSpf.getBoolean("browser_nopic", false);
                holder.title.setTextColor(nopic ?
                        mActivity.getResources().getColorStateList(R.color.color_text_blue) :
                        mActivity.getResources().getColorStateList(R.color.menu_text_selector));
                holder.icon.setImageResource(
                        nopic ? R.drawable.menuicon_nopicture_close2 : R.drawable.menuicon_nopicture_selector);
            }
            if (mIds[position].equals("seamless")) {
                boolean seamless = mAppSpf.getBoolean("browser_seamless", false);
                holder.title.setTextColor(seamless ?
                        mActivity.getResources().getColorStateList(R.color.color_text_blue) :
                        mActivity.getResources().getColorStateList(R.color.menu_text_selector));
                holder.icon.setImageResource(
                        seamless ? R.drawable.menuicon_seamless_close2 : R.drawable.menuicon_seamless_selector);
            }
            if (mIds[position].equals("fullscreen")) {
                boolean fullscreen = mAppSpf.getBoolean("app_fullscreen", false);
                holder.title.setTextColor(fullscreen ?
                        mActivity.getResources().getColorStateList(R.color.color_text_blue) :
                        mActivity.getResources().getColorStateList(R.color.menu_text_selector));
                holder.icon.setImageResource(
                        fullscreen ? R.drawable.menuicon_fullscreen_close2 : R.drawable.menuicon_fullscreen_selector);
            }

            // Enabled state is set in both branches so a recycled view never keeps the state of
            // the item it showed before.
            if (mActivity.mHomePageModule.mHomePageWebView.getCurrentWebView().isHome()
                    && (mIds[position].equals("refresh") || mIds[position].equals("find") || mIds[position].equals("addfav"))) {
                holder.icon.setEnabled(false);
                holder.title.setEnabled(false);
            } else {
                holder.icon.setEnabled(true);
                holder.title.setEnabled(true);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
        }
    }

}
