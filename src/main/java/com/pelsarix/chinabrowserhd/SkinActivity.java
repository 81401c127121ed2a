/*
 * Lets the user choose, add and delete background skins shown in a grid, and saves the choice when
 * the top-bar right button is pressed. The skin list and the skin in use come from CommonDao. The
 * adapter treats the entity flagged with used_n 1 as the pending choice (mEntityNew) and previews
 * it, while mEntityOld keeps the skin in use on entry. Adding runs from the method dialog through
 * the camera or gallery, onActivityResult, the crop layout and handleCroped, which stores the file
 * and the row. mStatus switches between choosing (USED) and deleting (EDIT) by long press, the
 * right button or back.
 */
package com.pelsarix.chinabrowserhd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.common.BitmapZoom;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.common.ImageUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.dao.CommonDao;
import com.pelsarix.chinabrowserhd.entity.SkinEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the top bar, the crop buttons and the method dialog's
 * buttons, all routed through onClick by view id.
 */
public class SkinActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int RESULT_PHOTO = 0;
    private static final int RESULT_ALBUM = 1;
    private static final int RESULT_CROP = 2;
    /**
     * Prefix of each custom skin's file name, followed by its number, under the internal skin
     * folder.
     */
    private static final String SAVENAME = "_skin_";

    /**
     * USED lets a tile tap select a skin; EDIT shows delete icons on custom skins and hides the
     * add tile.
     */
    enum STATUS {
        USED,
        EDIT
    }

    private STATUS mStatus = STATUS.USED;

    /**
     * Camera output file; after a gallery pick it holds the picked image's path instead.
     */
    private String mTempPath;
    /**
     * Image being cropped; scaled in handleCroping, replaced by the cropped result in handleCroped
     * and recycled in onDestroy.
     */
    private Bitmap mTempBitmap;
    private ImageView mSkinImg;
    private Button mTopbarRbtn;
    private GridView mGridView;
    private SkinAdapter mAdapter;
    /**
     * The last entry stands for the add tile: getView draws the add icon for it, and custom skins
     * are inserted just before it.
     */
    private List<SkinEntity> mEntities = new ArrayList<SkinEntity>();
    private CommonDao mCommonDao;
    private MethodDialog mMethodDialog;
    /**
     * Skin currently flagged in the grid, set by getView whenever it draws an entity with used_n
     * 1.
     */
    private SkinEntity mEntityNew;
    /**
     * Skin in use when the screen opened; it cannot be deleted, and its id is compared with
     * mEntityNew on confirm.
     */
    private SkinEntity mEntityOld;
    //裁剪相关变量
    private LinearLayout mCropLayout;
    private CropImageView mCropImageView;
    private Button mCropBackBtn;
    private Button mCropYesBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_layout);
        mCommonDao = new CommonDao(this);
        buildComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page to the statistics service; paired with the call in onPause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTempBitmap != null) {
            mTempBitmap.recycle();
            mTempBitmap = null;
        }
    }

    private void buildComponents() {
        // Camera captures are written to this fixed file in the SD cache folder, then read back in
        // onActivityResult.
        mTempPath = FileUtil.getSDCachePath() + "_skintemp_";
        // Both start as the skin in use, so confirming without a change writes nothing.
        mEntityOld = mCommonDao.getUsedSkin();
        mEntityNew = mCommonDao.getUsedSkin();
        mSkinImg = (ImageView) this.findViewById(R.id.layout_skin_img);
        mSkinImg.setImageBitmap(ImageUtil.getSkinBmpByPath(FileUtil.getInternalSkinPath(this) + mEntityOld.getFilename()));
        //TopBar
        ((ImageView) this.findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_skin_title));
        mTopbarRbtn = (Button) this.findViewById(R.id.second_topbar_btnright1);
        mTopbarRbtn.setText(getString(R.string.str_skin_btnused));
        mTopbarRbtn.setVisibility(View.VISIBLE);
        mTopbarRbtn.setOnClickListener(this);
        //GridView
        mGridView = (GridView) this.findViewById(R.id.skin_gridview);
        mEntities = mCommonDao.getSkins(true);
        mAdapter = new SkinAdapter();
        mGridView.setAdapter(mAdapter);
        //CropLayout
        mMethodDialog = new MethodDialog(this, R.style.StyleCommonDialogTheme);
        mCropLayout = (LinearLayout) this.findViewById(R.id.croplayout);
        mCropImageView = (CropImageView) this.findViewById(R.id.skin_croplayout_cropimageview);
        mCropBackBtn = (Button) this.findViewById(R.id.croplayout_back_btn);
        mCropYesBtn = (Button) this.findViewById(R.id.croplayout_yes_btn);
        mCropBackBtn.setOnClickListener(this);
        mCropYesBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_common_btn1:
                mMethodDialog.dismiss();
                choiceMethod(false);
                break;
            case R.id.dialog_common_btn2:
                mMethodDialog.dismiss();
                choiceMethod(true);
                break;
            case R.id.dialog_common_cancel_btn:
                mMethodDialog.dismiss();
                break;
            case R.id.second_topbar_btnleft:
                finish();
                break;
            // In USED the button confirms the choice; in EDIT it leaves edit mode and relabels
            // itself.
            case R.id.second_topbar_btnright1: {
                if (mStatus == STATUS.USED) {//点击【使用】
                    updateUsedSkin();
                } else if (mStatus == STATUS.EDIT) {//点击【完成】
                    mStatus = STATUS.USED;
                    // Appends a space before the refresh; getView trims names, so the shown text
                    // stays the same.
                    mEntityOld.setName(mEntityOld.getName() + " ");
                    mAdapter.notifyDataSetChanged();
                    mTopbarRbtn.setText(getString(R.string.str_skin_btnused));
                }
            }
            break;
            // Back on the crop layout drops the crop without saving anything.
            case R.id.croplayout_back_btn:
                mCropLayout.setVisibility(View.GONE);
                break;
            case R.id.croplayout_yes_btn:
                handleCroped();
                break;

        }
    }

    /**
     * Writes to the database only when the flagged skin differs from the one in use, and then
     * returns RESULT_OK so the caller can tell a change happened; it finishes either way.
     */
    private void updateUsedSkin() {
        if (mEntityOld.getId() != mEntityNew.getId()) {//需更新数据库，并finish返回
            mCommonDao.updateUsedSkin(mEntityOld.getId(), mEntityNew.getId());
            setResult(RESULT_OK);
        }
        this.finish();
    }

    /**
     * Clears the in-use flag on every entity, so the next setUsed_n(1) leaves a single flagged
     * entity.
     */
    private void helpResetUsed_n() {
        for (SkinEntity entity : mEntities) {
            entity.setUsed_n(0);
        }
    }

    /**
     * The camera writes the full image to mTempPath through EXTRA_OUTPUT; the gallery returns a
     * content URI in the result instead.
     */
    public void choiceMethod(boolean isphoto) {
        if (isphoto) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempPath)));
            startActivityForResult(intent, RESULT_PHOTO);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, RESULT_ALBUM);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        // Reads the file the camera wrote; on a read error the exception is only
                        // printed and cropping still starts with whatever mTempBitmap holds.
                        mTempBitmap = ImageUtil.bytes2Bitmap(FileUtil.readStream(new FileInputStream(mTempPath)), null);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    handleCroping();
                }
                break;
            case RESULT_ALBUM:
                if (resultCode == RESULT_OK) {
                    Uri originalUri = data.getData();
                    try {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // Resolve the picked content URI to a file path so it can be read as a
                        // stream; if the lookup fails, nothing is read or cropped.
                        Cursor actualimagecursor = managedQuery(originalUri, proj, null, null,
                                null);
                        int actual_image_column_index = actualimagecursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        actualimagecursor.moveToFirst();
                        mTempPath = actualimagecursor
                                .getString(actual_image_column_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.makeText(this, R.string.str_skin_toast_add_failure, 2500).show();
                        // break leaves the switch, so super.onActivityResult still runs after a
                        // failed lookup.
                        break;
                    }
                    try {
                        mTempBitmap = ImageUtil.bytes2Bitmap(FileUtil.readStream(new FileInputStream(mTempPath)), null);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    handleCroping();
                    handleCroping();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fits the picked image into the screen width and the height left above the bottom bar before
     * showing it in the crop view; for example, a 720x1280 screen with a 96 px bar gives a
     * 720x1184 box.
     */
    private void handleCroping() {
        int screenwidth = mWidth;
        int screenheight = mHeight - (int) getResources().getDimension(R.dimen.bottombar_height);
        mTempBitmap = BitmapZoom.bitmapZoomBySize(mTempBitmap, screenwidth, screenheight);
        mCropImageView.setImageBitmap(mTempBitmap);
        mCropLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the crop into a new custom skin: picks a free number, stores the row to get its id,
     * writes the bitmap as SAVENAME plus the number, flags it as the chosen skin and inserts it
     * before the add tile. A null crop shows a failure toast and leaves the crop layout open.
     */
    private void handleCroped() {
        mTempBitmap = mCropImageView.getCroppedImage();
        if (mTempBitmap != null) {//如果裁剪适当，则自动写入skin文件夹和更新数据库
            //计算得到所要保存的自定义皮肤名称
            String name = getCustomSkinName();
            SkinEntity entity = new SkinEntity();
            entity.setDef(0);//自定义皮肤
            // The table keeps the bare name, as CommonDao.getSkins adds the custom prefix when it
            // reads; the entity shown now gets the prefix after the insert.
            entity.setName(name);
            entity.setUsed_n(1);
            entity.setFilename(SAVENAME + name);
            // addSkin's return value becomes the id later used for deletes and for the in-use
            // comparison.
            entity.setId(mCommonDao.addSkin(entity));//写入数据库并添加id
            entity.setName(getString(R.string.str_skin_defaultname_custom) + name);
            FileUtil.bitmap2File(FileUtil.getInternalSkinPath(this) + entity.getFilename(), mTempBitmap);//写入文件
            helpResetUsed_n();//先取消使用标志
            // Relies on the add tile being in the list: with n entries the new skin lands at index
            // n-1 and the add tile moves to n.
            mEntities.add(mEntities.size() - 1, entity);//在最后一个位置之前插入
            mAdapter.notifyDataSetChanged();
            mCropLayout.setVisibility(View.GONE);//隐藏裁剪Layout
        } else {
            ToastHelper.makeText(this, R.string.str_skin_toast_add_failure, 2500).show();
        }
    }

    /**
     * 计算出保存自定义皮肤的名称
     */
    private String getCustomSkinName() {
        // The new number is the lowest one that no custom skin uses yet (getSkins reads the names
        // with the custom prefix), e.g. names "1","3" give "2" and names "1","2" give "3".
        List<SkinEntity> entities = mCommonDao.getSkins(false);
        String name = null;
        int len = entities.size();
        String prefix = getString(R.string.str_skin_defaultname_custom);
        // Tries 1..len in order and stops at the first number that no name matches; the inner loop
        // scans all entities without breaking.
        for (int i = 0; i < len && name == null; i++) {
            name = String.valueOf(i + 1);
            for (SkinEntity entity : entities) {
                if (entity.getName().equals(prefix + name)) {
                    name = null;
                }
            }
        }
        // Every number 1..len is taken, or there are no custom skins, so the next one is len+1;
        // with none this gives "1".
        if (name == null) {
            name = String.valueOf(entities.size() + 1);
        }
        return name;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCropLayout.isShown()) {
                mCropLayout.setVisibility(View.GONE);
                return result;
            } else if (mStatus == STATUS.EDIT) {//点击【完成】
                mStatus = STATUS.USED;
                mEntityOld.setName(mEntityOld.getName() + " ");
                mAdapter.notifyDataSetChanged();
                mTopbarRbtn.setText(getString(R.string.str_skin_btnused));
                return result;
            } else {
                finish();
            }
        }
        // Other keys, and back after finish(), fall through to the default handling.
        result = super.onKeyDown(keyCode, e);
        return result;
    }

    /**
     * Binds mEntities to the grid; besides drawing, it updates mEntityNew and the large preview
     * and installs the tap, long-press and delete handlers for each tile.
     */
    private class SkinAdapter extends BaseAdapter {
        public SkinAdapter() {

        }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder hold;
            if (convertView == null) {
                // Inflated views keep their child views in a ViewHolder tag, so recycled views
                // skip the lookups.
                convertView = getLayoutInflater().inflate(R.layout.skin_gvitem, null);
                hold = new ViewHolder();
                hold.img = (ImageView) convertView.findViewById(R.id.skin_gvitem_img);
                hold.name = (TextView) convertView.findViewById(R.id.skin_gvitem_name);
                hold.choice = (ImageView) convertView.findViewById(R.id.skin_gvitem_choice_img);
                hold.delete = (ImageView) convertView.findViewById(R.id.skin_gvitem_delete_img);
                convertView.setTag(hold);
            } else {
                hold = (ViewHolder) convertView.getTag();
            }
            SkinEntity entity = mEntities.get(position);
            // trim removes the spaces appended when the mode changes.
            hold.name.setText(entity.getName().trim());
            if (position == mEntities.size() - 1) {
                hold.img.setImageResource(R.drawable.skin_add);
            } else {
                hold.img.setImageBitmap(ImageUtil.getSkinBmpByPath(FileUtil.getInternalSkinPath(SkinActivity.this) + entity.getFilename()));
            }
            // The flagged entity becomes mEntityNew and fills the preview, so a tap only needs to
            // move the flag and refresh.
            if (entity.getUsed_n() == 1) {
                mEntityNew = mEntities.get(position);
                hold.choice.setVisibility(View.VISIBLE);
                mSkinImg.setImageBitmap(ImageUtil.getSkinBmpByPath(FileUtil.getInternalSkinPath(SkinActivity.this) + entity.getFilename()));
            } else {
                hold.choice.setVisibility(View.GONE);
            }
            if (mStatus == STATUS.USED) {
                hold.delete.setVisibility(View.GONE);
            } else if (mStatus == STATUS.EDIT) {
                // Default skins come first in the list, so only indexes from DEFAULT_SKIN_COUNT on
                // get a delete icon.
                if (position >= CommonDao.DEFAULT_SKIN_COUNT) {
                    hold.delete.setVisibility(View.VISIBLE);
                } else {
                    hold.delete.setVisibility(View.GONE);
                }
            } else {
                hold.delete.setVisibility(View.GONE);
            }
            if (mStatus == STATUS.EDIT && position == mEntities.size() - 1) {//当进入【完成】状态时，不显示最后一个【添加】按钮
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
            // The position is kept in the tag because the view may be recycled for another
            // position; the handlers read it back at click time.
            hold.img.setTag(position);
            hold.img.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mStatus != STATUS.EDIT) {
                        int pos = Integer.valueOf(v.getTag().toString());
                        if (pos == mEntities.size() - 1) {//【添加】按钮
                            mMethodDialog.show();
                        } else {//【使用皮肤】按钮
                            helpResetUsed_n();//先取消使用标志
                            mEntities.get(pos).setUsed_n(1);//设置使用标志
                            mAdapter.notifyDataSetChanged();//刷新
                        }
                    }
                }
            });
            hold.img.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    int pos = Integer.valueOf(v.getTag().toString());
                    // Edit mode opens only when the list holds more than DEFAULT_SKIN_COUNT
                    // entries; a long press while in EDIT returns to USED.
                    if (mStatus == STATUS.USED && mEntities.size() > CommonDao.DEFAULT_SKIN_COUNT) {//【使用】状态
                        mStatus = STATUS.EDIT;
                        mTopbarRbtn.setText(getString(R.string.str_skin_btnfinished));
                        mEntities.get(pos).setName(mEntities.get(pos).getName() + " ");
                    } else if (mStatus == STATUS.EDIT) {//【完成】状态
                        mStatus = STATUS.USED;
                        mTopbarRbtn.setText(getString(R.string.str_skin_btnused));
                    }
                    mAdapter.notifyDataSetChanged();//刷新
                    return true;
                }
            });
            hold.delete.setTag(position);
            hold.delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int pos = Integer.valueOf(v.getTag().toString());
                    // The skin in use on entry is refused; a skin that is only flagged can still
                    // be deleted.
                    if (mEntities.get(pos).getId() == mEntityOld.getId()) {
                        ToastHelper.makeText(SkinActivity.this, R.string.str_skin_toast_using, 2500).show();
                    } else {//点的不是当前使用皮肤所在的位置
                        if (mEntities.get(pos).getUsed_n() == 1) {//先更新使用标志
                            // If the deleted tile was flagged, the flag moves to the previous
                            // tile, clamped to index 0.
                            mEntities.get(Math.max(0, pos - 1)).setUsed_n(1);
                        }
                        mCommonDao.deleteSkin(mEntities.get(pos).getId());
                        mEntities.remove(pos);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView img;
            ImageView delete;
            ImageView choice;
            TextView name;
        }
    }

    /**
     * Bottom menu offering gallery or camera; its buttons report to SkinActivity.onClick.
     */
    private class MethodDialog extends Dialog {
        private View mMethodView;

        public MethodDialog(Context context, int theme) {
            super(context, theme);
            init();
        }

        private void init() {
            mMethodView = getLayoutInflater().inflate(R.layout.dialog_common, null);
            Button cancel = (Button) mMethodView.findViewById(R.id.dialog_common_cancel_btn);
            cancel.setOnClickListener(SkinActivity.this);
            Button album = (Button) mMethodView.findViewById(R.id.dialog_common_btn1);
            Button photo = (Button) mMethodView.findViewById(R.id.dialog_common_btn2);
            album.setText(getString(R.string.str_skin_dialog_add_album));
            photo.setText(getString(R.string.str_skin_dialog_add_photo));
            album.setOnClickListener(SkinActivity.this);
            photo.setOnClickListener(SkinActivity.this);
            //设置对话框的View
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            int menuWidth = width;
            if (width > height) {
                menuWidth = height;
            }
            this.setContentView(mMethodView, new LinearLayout.LayoutParams(menuWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            Window window = this.getWindow();
            window.setWindowAnimations(R.style.StyleBottomMenu);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            // The y offset is set to the screen height, and onWindowAttributesChanged then applies
            // the edited attributes along with the bottom-menu animation style.
            wl.y = height;
            mMethodView.setFocusableInTouchMode(true);
            this.onWindowAttributesChanged(wl);
            this.setCanceledOnTouchOutside(true);
        }
    }
}
