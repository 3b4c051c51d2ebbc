/*
 * Plays one video file full-screen, taking its path from the "path" extra of the launching intent.
 * onCreate builds the MediaPlayer and sets its data source, but playback waits for the
 * SurfaceView's surface: surfaceCreated attaches the display and calls prepareAsync, and
 * onPrepared then seeks and starts. The flags isPause, mHasStopped, mIsDisplayCreated and
 * mIsDisplayDestroyed are shared by the lifecycle methods and the surface callbacks. They decide
 * whether a return to the foreground prepares the player again or resumes it. A play icon appears
 * when a tap pauses playback or the video ends, and tapping the icon resumes.
 */
package com.evrolio.android.nim.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrolio.android.R;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.IOException;

public class VideoActivity extends Activity implements MediaPlayer
        .OnPreparedListener, SurfaceHolder.Callback {

    /**
     * Set by onPause; when true, surfaceCreated and onStart call start() instead of prepareAsync,
     * then clear it.
     */
    private boolean isPause = false;
    private ImageView mPlayIcon;
    /**
     * Position in milliseconds that onPrepared seeks to before starting; only positive values
     * cause a seek.
     */
    private int duration = 0;
    /**
     * The path is read back in onCreate and handed to MediaPlayer.setDataSource, so it must be a
     * string that call accepts.
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    MediaPlayer player;
    private SurfaceView videoSurface;
    /**
     * Kept by surfaceCreated and surfaceDestroyed; onStart restarts playback only while both show
     * a live surface.
     */
    private boolean mIsDisplayDestroyed = true;
    private boolean mIsDisplayCreated = false;
    /**
     * Set in onStop so onStart can tell a return from the background apart from the first start.
     */
    private boolean mHasStopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar, so the video can use the whole screen that the size listener below
        // scales to.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        videoSurface = (SurfaceView) findViewById(R.id.video);
        mPlayIcon = (ImageView) findViewById(R.id.video_play);
        mPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayIcon.setVisibility(View.GONE);
                player.start();
            }
        });
        videoSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // Pauses only while playing and not at the end or at position -1, so at the very
                // end the completion listener shows the icon instead.
                if ((player.isPlaying())
                        && (!(player.getCurrentPosition() == player.getDuration()))
                        && (!(player.getCurrentPosition() == -1))) {
                    player.pause();
                    mPlayIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        videoSurface.getHolder().addCallback(this);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        // Rewinds to 0 and shows the icon, so tapping it replays from the beginning.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                player.seekTo(0);
                mPlayIcon.setVisibility(View.VISIBLE);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i2) {
                // 按屏幕宽高中较小的缩放比例适配视频
                float scale = StringUtils2.getScreenWidth() * 1.0f / i;
                // Example: a 1280x720 video on a 1080x1920 screen gives a width ratio of 0.84375
                // and a height ratio of about 2.67. The width ratio is kept and the surface
                // becomes 1080x607. When the two ratios are equal, the height ratio is used.
                if (!(scale < StringUtils2.getScreenHeight() * 1.0f / i2))
                    scale = (float) StringUtils2.getScreenHeight() * 1.0f / i2;
                ViewGroup.LayoutParams params = videoSurface.getLayoutParams();
                params.width = (int) (i * scale);
                params.height = (int) (i2 * scale);
                videoSurface.setLayoutParams(params);
            }
        });
        // finish() does not end onCreate, so the listeners above stay registered even when the
        // source fails.
        try {
            player.setDataSource(getIntent().getStringExtra("path"));
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native player; player must not be used after this.
        player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks isPause so that coming back continues from the same position instead of preparing
        // again.
        player.pause();
        isPause = true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Reached after prepareAsync from surfaceCreated or onStart; playback starts by itself,
        // without the play icon.
        Logger.debug("mediaplayer1","onPrepared");
        if (duration > 0) {
            player.seekTo(duration);
        }
        player.start();
    }

    @Override
    protected void onStart() {
        Logger.debug("mediaplayer1","onStart");
        super.onStart();
        // Acts only after onStop; on the first start, surfaceCreated handles playback instead.
        if (mHasStopped) {
            mHasStopped = false;
            if (!mIsDisplayDestroyed && mIsDisplayCreated) {
                if (!isPause) {
                    player.prepareAsync();
                } else {
                    mPlayIcon.setVisibility(View.GONE);
                    player.start();
                    isPause = false;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHasStopped = true;
        Logger.debug("mediaplayer1","onStop");
    }

    /**
     * Activity.onTouchEvent gets only touches that no view consumed, and any such touch closes the
     * player.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.debug("mediaplayer1","surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug("mediaplayer1","surfaceCreated");
        mIsDisplayDestroyed = false;
        mIsDisplayCreated = true;
        // The display must be attached before preparing so that frames render onto this surface.
        player.setDisplay(holder);
        if (!isPause) {
            player.prepareAsync();
        } else {
                mPlayIcon.setVisibility(View.GONE);
                player.start();
                isPause = false;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.debug("mediaplayer1","surfaceDestroyed");
        // Cleared here so onStart does not try to play while no surface exists.
        mIsDisplayCreated = false;
        mIsDisplayDestroyed = true;
    }


}
