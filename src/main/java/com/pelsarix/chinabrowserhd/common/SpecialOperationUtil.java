/*
 * Drives playback of the chosen FM entry through the shared PlayManager and mirrors every state
 * change into the home page's special module and into StatService listen events. startPlay records
 * the entity and status, and opens a timed listen event. pausePlay and stopPlay close that event.
 * resumePlay either resumes or restarts, depending on the link it last started itself.
 * mHandlerRadio is registered with the PlayManager in the constructor and only re-fetches the
 * PlayManager instance. promptNextDo switches to a queued entity: it pauses what is playing and
 * starts the queued entity one second later.
 */
package com.pelsarix.chinabrowserhd.common;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.soltetro.manager.PlayManager;
import cn.soltetro.utils.PlaybackEngine;

import com.baidu.mobstat.StatService;
import com.pelsarix.chinabrowserhd.MainActivity;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;

@SuppressLint("HandlerLeak")
public class SpecialOperationUtil {

    private MainActivity mActivity;
    private PlayManager mRadioPlayManager;
    public static enum STATUS {

        PLAYING, PAUSE, STOP
    };

    private SpecialEntity mFMEntity;

    /**
     * Link last started by resumePlay only; startPlay does not update it. Because it starts empty,
     * the first resumePlay calls play rather than resume unless the link itself is empty.
     */
    private String previousPlayFM = "";

    /**
     * Queued by setPromptSpecialEntitiy and played by promptNextDo. It is never cleared here, so
     * calling promptNextDo again plays the same entity again.
     */
    public SpecialEntity mPromptEntity;

    /**
     * Kept locally rather than asked of the PlayManager. It is set before the player call in
     * startPlay, pausePlay and stopPlay, and after it in resumePlay.
     */
    public STATUS mPlayStatus = STATUS.STOP;

    public SpecialOperationUtil(MainActivity activity) {
        // Starts with an empty entity, so methods that read mFMEntity before any setCurrentEntity
        // get a non-null object.
        mFMEntity = new SpecialEntity();
        mActivity = activity;
        mRadioPlayManager = PlayManager.getInstance(mActivity);
        // mHandlerRadio is a field initializer, so it already exists when it is passed here.
        mRadioPlayManager.addHandler(mHandlerRadio, true);
    }

    public PlayManager getPlayManager() {
        return mRadioPlayManager;
    }

    /**
     * Only selects the entity; nothing plays until startPlay() or resumePlay() is called.
     */
    public void setCurrentEntity(SpecialEntity entity) {
        mRadioPlayManager = PlayManager.getInstance(mActivity);
        mFMEntity = entity;
    }

    public SpecialEntity getCurrentEntity() {
        return mFMEntity;
    }

    public void startPlay() {
        startPlay(mFMEntity);
    }

    /**
     * A null entity is ignored entirely, leaving status, UI and statistics unchanged. onEvent
     * counts one listen, while onEventStart opens the timed event that pausePlay or stopPlay ends
     * with onEventEnd.
     */
    public void startPlay(SpecialEntity entity) {
        mRadioPlayManager = PlayManager.getInstance(mActivity);
        if (null != entity) {
            mPlayStatus = STATUS.PLAYING;
            mFMEntity = entity;
            mRadioPlayManager.play(mFMEntity.getTitle(), mFMEntity.getLink(), mFMEntity.getFmKey());
            mActivity.mHomePageModule.mHomePageMain.mSpecialModule.resetFmStatus(mFMEntity, true);
            Log.e("个性化定制", "播放FM\ntitle: " + mFMEntity.getTitle() + "\nlink: " + mFMEntity.getLink() + "\nfmkey: " + mFMEntity.getFmKey());
            StatService.onEvent(mActivity, "fm_listen", "fm:" + mFMEntity.getTitle(), 1);
            StatService.onEventStart(mActivity, "fm_listen", "fm:" + mFMEntity.getTitle());
        }
    }

    public void pausePlay() {
        mPlayStatus = STATUS.PAUSE;
        // If pause throws, stopPlay takes over, so the status ends as STOP rather than PAUSE.
        try {
            mActivity.mSpecialOperationUtil.mRadioPlayManager.pause();
        } catch (Exception e) {
            stopPlay();
        }
        mActivity.mHomePageModule.mHomePageMain.mSpecialModule.resetFmStatus(mFMEntity, false);
        StatService.onEventEnd(mActivity, "fm_listen", "fm:" + mFMEntity.getTitle());
    }

    public void resumePlay() {
        // Example: after startPlay(A) and pausePlay, previousPlayFM is still empty, so this calls
        // play for A and records A's link. A later pause and resume of A then calls resume()
        // instead.
        if (previousPlayFM.equalsIgnoreCase(mFMEntity.getLink())) {
            mRadioPlayManager.resume();
        } else {
            mRadioPlayManager.play(mFMEntity.getTitle(), mFMEntity.getLink(), mFMEntity.getFmKey());
            previousPlayFM = mFMEntity.getLink();
        }
        mPlayStatus = STATUS.PLAYING;
        mActivity.mHomePageModule.mHomePageMain.mSpecialModule.resetFmStatus(mFMEntity, true);

        if (mFMEntity != null) {
            StatService.onEventStart(mActivity, "fm_listen", "fm:" + mFMEntity.getTitle());
        }
    }

    public void stopPlay() {
        mPlayStatus = STATUS.STOP;
        // stop() is only called when the player is not already stopped. The UI reset below runs
        // either way.
        if (!mRadioPlayManager.isStop()) {
            mRadioPlayManager.stop();
        }
        mActivity.mHomePageModule.mHomePageMain.mSpecialModule.resetFmStatus(mFMEntity, false);
        // Unlike pausePlay, stopping also resets the play status of the child category page.
        mActivity.mHomePageModule.mHomePageChildCate.resetPlayStatus();
        if (mFMEntity != null) {
            StatService.onEventEnd(mActivity, "fm_listen", "fm:" + mFMEntity.getTitle());
        }
    }

    /**
     * Both handled codes only re-fetch the PlayManager singleton; any other code does nothing.
     */
    public void updateState(int playstate) {
        switch (playstate) {
            case -101: {
                mRadioPlayManager = PlayManager.getInstance(mActivity);
                break;
            }
            case -1: {
                mRadioPlayManager = PlayManager.getInstance(mActivity);
                break;
            }
        }

    }

    
    private Handler mHandlerRadio = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the activity is finishing. Only MSG_PLAY_STATE with arg1
            // == 1 reaches updateState, and arg2 carries the state code.
            if (!mActivity.isFinishing()) {
                switch (msg.what) {
                    case PlaybackEngine.MSG_PLAY_STATE: {
                        int arg1 = msg.arg1;
                        if (arg1 == 1) {
                            updateState(msg.arg2);
                        } 
                        break;
                    }
                }
            }
        }
    };
    
    public void setPromptSpecialEntitiy(SpecialEntity entity){
        mPromptEntity = entity;
    }
    
    public void promptNextDo(){
        if(null != mPromptEntity) {
            // mChanging stays true for the whole switch and is cleared in the delayed task below.
            mActivity.mHomePageModule.mHomePageChildCate.mChanging = true;
            mActivity.mHomePageModule.mHomePageChildCate.resetPlayStatus() ;
            try {
                if (!mActivity.mSpecialOperationUtil.mRadioPlayManager.isStop()) {
                    // The player is paused, not stopped, and any exception is swallowed so that
                    // the delayed start still gets scheduled.
                    mActivity.mSpecialOperationUtil.mRadioPlayManager.pause();
                }
            } catch (Exception e) {
            }
            
            //延迟一秒后播放提示的节目
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.mHomePageModule.mHomePageChildCate.mChanging = false ;
                    mActivity.mSpecialOperationUtil.startPlay(mPromptEntity);
                }
            }, 1000); 

        }
    }
}
