/*
 * Holds one process-wide object through which activities, captured screen bitmaps, program data,
 * the download lists and the app to open are passed between screens. It is reached only through
 * getInstance. Each value is kept in a plain field that its setter replaces without checks. The
 * getters return the stored objects themselves, so every caller shares the same bitmaps and lists.
 * Nothing here clears a field on its own; a value stays until a setter is called again, with null
 * or a new object.
 */
package com.pelsarix.chinabrowserhd.controller;

import android.app.NotificationManager;
import android.graphics.Bitmap;

import com.pelsarix.chinabrowserhd.FavAndHisActivity;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.SpecialScanActivity;
import com.pelsarix.chinabrowserhd.UserControllerActivity;
import com.pelsarix.chinabrowserhd.download.DownloadItem;
import com.pelsarix.chinabrowserhd.downloadebook.EbookDownloadItem;
import com.pelsarix.chinabrowserhd.entity.AppEntity;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;

import java.util.ArrayList;
import java.util.List;

public class Controller {

    /**
     * Returns the single shared instance. The holder class, and with it the instance, is
     * initialized on the first call. JVM class initialization runs that step once, even when
     * several threads call at the same time.
     */
    public static Controller getInstance() {
        return ControllerHolder.INSTANCE;
    }

    public static final class ControllerHolder {
        private static final Controller INSTANCE = new Controller();

        private ControllerHolder() {}
    }

    /**
     * Each activity reference stays here after the activity finishes, until its setter is called
     * again with null or another instance.
     */
    private MainActivity mainActivity;
    private UserControllerActivity userControllerActivity;
    private FavAndHisActivity favAndHisActivity;
    private SpecialScanActivity specialScanActivity;

    /**
     * Two capture bitmaps are kept in separate fields with separate accessors, so setting one
     * never changes the other.
     */
    private Bitmap mainCapture;


    /**
     * Starts as an empty list of groups, so getProgramDatas returns a non-null list unless
     * setProgramDatas is given null.
     */
    private List<List<SpecialEntity>> programDatas = new ArrayList<>();
    private SpecialEntity selectedProgram = null;
    private boolean turnToBrowserDefaultActivity = false;
    private NotificationManager notificationManager;
    /**
     * Both download lists are created once and never reassigned. The getters hand out the live
     * list, so items added through the add methods or through a returned list are seen by every
     * caller.
     */
    private List<DownloadItem>mDownloadItems = new ArrayList<>();
    private List<EbookDownloadItem>mEbookDownloadItems = new ArrayList<>();
    private AppEntity openAppEntity = null;

    private Bitmap mBitmapCapture;

    public Bitmap getmBitmapCapture() {
        return mBitmapCapture;
    }

    public void setmBitmapCapture(Bitmap mBitmapCapture) {
        this.mBitmapCapture = mBitmapCapture;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public UserControllerActivity getUserControllerActivity() {
        return userControllerActivity;
    }

    public void setUserControllerActivity(UserControllerActivity userControllerActivity) {
        this.userControllerActivity = userControllerActivity;
    }

    public FavAndHisActivity getFavAndHisActivity() {
        return favAndHisActivity;
    }

    public void setFavAndHisActivity(FavAndHisActivity favAndHisActivity) {
        this.favAndHisActivity = favAndHisActivity;
    }

    public SpecialScanActivity getSpecialScanActivity() {
        return specialScanActivity;
    }

    public void setSpecialScanActivity(SpecialScanActivity specialScanActivity) {
        this.specialScanActivity = specialScanActivity;
    }

    public List<List<SpecialEntity>> getProgramDatas() {
        return programDatas;
    }

    public void setProgramDatas(List<List<SpecialEntity>> programDatas) {
        this.programDatas = programDatas;
    }

    public SpecialEntity getSelectedProgram() {
        return selectedProgram;
    }

    public void setSelectedProgram(SpecialEntity selectedProgram) {
        this.selectedProgram = selectedProgram;
    }

    public Bitmap getMainCapture() {
        return mainCapture;
    }

    public void setMainCapture(Bitmap mainCapture) {
        this.mainCapture = mainCapture;
    }


    public boolean isTurnToBrowserDefaultActivity() {
        return turnToBrowserDefaultActivity;
    }

    public void setTurnToBrowserDefaultActivity(boolean turnToBrowserDefaultActivity) {
        this.turnToBrowserDefaultActivity = turnToBrowserDefaultActivity;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public void setNotificationManager(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    public List<DownloadItem> getDownloadItems() {
        return mDownloadItems;
    }

    public void addDownloadItems(DownloadItem mDownloadItem) {
        mDownloadItems.add(mDownloadItem);
    }

    public List<EbookDownloadItem> getEbookDownloadItems() {
        return mEbookDownloadItems;
    }

    public void addEbookDownloadItems(EbookDownloadItem mEbookDownloadItem) {
        mEbookDownloadItems.add(mEbookDownloadItem);
    }

    public AppEntity getOpenAppEntity() {
        return openAppEntity;
    }

    public void setOpenAppEntity(AppEntity openAppEntity) {
        this.openAppEntity = openAppEntity;
    }
}
