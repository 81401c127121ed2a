/*
 * Plays a single video described by the launching intent's "local_path", "online_link" and "name"
 * extras, with the activity itself acting as the VideoView's prepared, completion and error
 * listener. A caption shows a loading label plus the name until onPrepared hides it, and the back
 * image simply finishes the activity. The app language is reset both when the screen is created
 * and when it is destroyed.
 */
package com.pelsarix.chinabrowserhd;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhdforchongqing.R;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final String TAG = "EbookVideoActivity";

    private VideoView mVideoView;
    private TextView mVideoName;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplay_layout);
        LanguageUtil.resetLanguage(getApplication());

        String local_path = getIntent().getStringExtra("local_path");
        String online_link = getIntent().getStringExtra("online_link");
        String name = getIntent().getStringExtra("name");

        mVideoView = (VideoView) findViewById(R.id.videoview);
        mVideoName = (TextView) findViewById(R.id.videoview_name);

        // A non-blank local path wins over the link; callers that want the online link pass an
        // empty string, and the extra must not be null because it is trimmed here.
        if (local_path.trim().length() > 0) {
            mVideoView.setVideoPath(local_path);
            Log.e(TAG, "Video online：" + local_path);
        } else {
            mVideoView.setVideoURI(Uri.parse(online_link));
            Log.e(TAG, "Video localPath：" + online_link);
        }

        mVideoName.setText(getString(R.string.str_webview_loading) + ": " + name);

        // The MediaController supplies the on-screen play, pause and seek controls for the video
        // view.
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();
        mVideoView.start();

        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        ((ImageView) findViewById(R.id.videoview_btnleft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LanguageUtil.resetLanguage((AppContext) getApplicationContext());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unconsumed, so under the MediaPlayer contract the
        // completion listener is invoked next and VideoView applies its own default error
        // handling.
        Log.e(TAG, "------- onError");
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e(TAG, "------- onCompletion");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e(TAG, "------- onPrepared");
        // GONE takes the caption out of the layout once the media is ready, so it only covers the
        // loading period.
        mVideoName.setVisibility(View.GONE);
    }

}
