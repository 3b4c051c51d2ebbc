/*
 * Plays one video fullscreen, with a description line and a thumbnail shown while it loads.
 * onCreate reads the intent extras, starts loading the thumbnail from a presigned URL, creates the
 * player with its surface callback and, on a mobile network, clears isReady and asks the user to
 * confirm. Surface creation and the dialog's play button share isReady: the first to run sets it,
 * and the second calls prepare(). prepare() passes STS credentials to the player and wires the
 * callbacks that start playback, toggle pause through the play icon and finish the activity on
 * completion; onDestroy stops and releases the player.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.network.state.NetworkStateManager;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.LoadingProgressView;

import java.io.IOException;

/**
 * Player state lives in these fields and is driven by lifecycle callbacks, the surface callback
 * and view clicks, all on the main thread except the thumbnail URL lookup.
 */
public class VerifyVideoViewActivity extends BaseActivity {

    private LoadingProgressView mLoadingProgressView;
    private TextView mVideoText;
    /**
     * Replaced in getIntentData, so this value is overwritten with the extra, or with null if the
     * caller omitted it.
     */
    private String vid = "d1572cc6c3944a76a05c07307efa0459";
    private String mDescription = "";
    private SurfaceView mSurfaceView;
    private AliyunVodPlayer mAliyunVodPlayer;
    /**
     * These three values are copied into every AliyunVidSts built in prepare().
     */
    public static final String ak = "YOUR_ACCESS_KEY_ID";
    public static final String as = "YOUR_ACCESS_KEY_SECRET";
    private static final String securityToken = "YOUR_SECURITY_TOKEN";
    private ImageView mPlayIcon;
    /**
     * Set by the completion listener and read by the play icon, which then replays from the start
     * instead of resuming.
     */
    private boolean isComplete = false;
    // Playback is prepared only once both the surface exists and the user has allowed playback.
    private boolean isReady = true;
    private ImageView mVideoThumb;
    private String imagePath = "";
    /**
     * Separates the first surface creation, which may prepare the player, from later re-creations,
     * which may only resume a paused one.
     */
    private boolean hasInited = false;


    /**
     * The extra keys here must match the ones read in getIntentData.
     */
    public static void start(Context context, String description, String objectKey, String imagePath) {
        Intent intent = new Intent(context, VerifyVideoViewActivity.class);
        intent.putExtra("certify_skill_description", description);
        intent.putExtra("object_key", objectKey);
        intent.putExtra("image_path", imagePath);
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug("mediaplayer1", "onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("mediaplayer1", "onCreate");
        // Window flags and background are set around setContentView so the video area starts
        // fullscreen and black.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        setContentView(R.layout.activity_verify_video_view);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
        getIntentData();
        initTextView();
        mPlayIcon = (ImageView) findViewById(R.id.video_play);
        mVideoThumb = (ImageView) findViewById(R.id.video_thumb);
        loadImage();
        mLoadingProgressView = (LoadingProgressView) findViewById(R.id.loading_view);
        mLoadingProgressView.start();
        mLoadingProgressView.setVisibility(View.VISIBLE);
        // The player and surface callback must exist before the network check, because the
        // dialog's play button may call prepare() and use mAliyunVodPlayer.
        initMediaPlayer();
        // isReady is cleared before the surface exists, so surfaceCreated will wait for the user's
        // choice instead of preparing.
        if (NetworkStateManager.getInstance().getNetWorkState() == NetworkStateManager.NETWORK_MOBILE) {
            isReady = false;
            createNetworkStateDialog().show();
        }
    }


    /**
     * The dialog can only be left through its two buttons; outside touches and back are ignored,
     * and cancel also finishes the activity.
     */
    private Dialog createNetworkStateDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_mobile_network);
        UiUtils.setFullWidthDialog(dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setWindowAnimations(R.style.centerDialogAnim);
        TextView confirmCancel = (TextView) dialog.findViewById(R.id.confirm_cancel);
        TextView goPlay = (TextView) dialog.findViewById(R.id.go_play);
        confirmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        goPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // If isReady is already true here, surfaceCreated ran first and set it, so the
                // surface is attached and preparing can start now; otherwise setting it lets
                // surfaceCreated prepare later.
                if (isReady) {
                    try {
                        prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    isReady = true;
                }
            }
        });
        return dialog;
    }


    private void getIntentData() {
        // A missing extra yields null for each of these fields.
        vid = getIntent().getStringExtra("object_key");
        mDescription = getIntent().getStringExtra("certify_skill_description");
        imagePath = getIntent().getStringExtra("image_path");
    }

    private void initMediaPlayer() {
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        mSurfaceView.getHolder().setKeepScreenOn(true);
        mAliyunVodPlayer = new AliyunVodPlayer(this);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                Logger.debug("mediaplayer1", "surfaceCreated");
                // The display is attached on every creation, because the surface is rebuilt after
                // the activity returns to the foreground.
                mAliyunVodPlayer.setDisplay(mSurfaceView.getHolder());
                if (!hasInited) {
                    if (isReady) {
                        try {
                            prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isReady = true;
                    }
                    hasInited = true;
                } else if (mPlayIcon != null && mPlayIcon.getVisibility() != View.VISIBLE &&
                        mAliyunVodPlayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused && mAliyunVodPlayer
                        .getCurrentPosition() != mAliyunVodPlayer.getDuration()) {
                    // A later surface creation resumes playback only when the user did not pause
                    // it (play icon hidden), the player is paused (as onPause leaves it), and the
                    // end has not been reached.
                    mAliyunVodPlayer.start();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                Logger.debug("mediaplayer1", "surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                Logger.debug("mediaplayer1", "surfaceDestroyed");
            }
        });
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the video pauses only mid-playback: not when the position equals the
                // duration, and not when it reads -1.
                if (mAliyunVodPlayer.isPlaying() && mAliyunVodPlayer.getCurrentPosition() != mAliyunVodPlayer
                        .getDuration() && mAliyunVodPlayer.getCurrentPosition() != -1) {
                    mAliyunVodPlayer.pause();
                    mPlayIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        mAliyunVodPlayer.setOnVideoSizeChangedListener(new IAliyunVodPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // Fit the video inside the screen, keeping its aspect ratio.
                float scale = 1.0f * StringUtils2.getScreenWidth() / width < 1.0f * StringUtils2.getScreenHeight() / height ? 1.0f * StringUtils2
                        .getScreenWidth() / width : 1.0f * StringUtils2.getScreenHeight() / height;
                // Example: a 1080x1920 screen and a 1280x720 video give width ratio 0.84375 and
                // height ratio about 2.667, so scale is 0.84375 and the surface becomes 1080x607
                // after int truncation.
                ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
                layoutParams.width = (int) (width * scale);
                layoutParams.height = (int) (scale * height);
                mSurfaceView.setLayoutParams(layoutParams);
            }
        });
    }


    private void initTextView() {
        mVideoText = (TextView) findViewById(R.id.image_text);
        mVideoText.setText(mDescription);
    }


    private void loadImage() {
        // The object key and presigned URL are computed inside the observable, and the transformer
        // is applied before the result reaches Picasso in onNext.
        rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
            @Override
            public void call(rx.Subscriber<? super String> subscriber) {
                String objectKey = OssManager.getInstance().toObjectKey(imagePath);
                subscriber.onNext(OssManager.getInstance().presignPrivateUrl(objectKey));
            }
        }).compose(new IoMainTransformer()).subscribe(new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                Picasso.with(VerifyVideoViewActivity.this).load(s).into(mVideoThumb);
            }
        });
    }

    /**
     * Called once, from whichever of surfaceCreated or the dialog's play button runs second, so
     * the listeners below are registered a single time.
     */
    private void prepare() throws IOException {
        AliyunVidSts vidSts = new AliyunVidSts();
        vidSts.setVid(vid);
        vidSts.setAcId(ak);
        vidSts.setAkSceret(as);
        vidSts.setSecurityToken(securityToken);
        vidSts.setQuality("FD");
        mAliyunVodPlayer.prepareAsync(vidSts);
        mAliyunVodPlayer.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                mVideoThumb.setVisibility(View.GONE);
            }
        });
        mAliyunVodPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // The thumbnail is shown again when preparation finishes and hidden by the
                // first-frame listener, so it covers the surface until video appears.
                mVideoThumb.setVisibility(View.VISIBLE);
                mLoadingProgressView.stop();
                mLoadingProgressView.setVisibility(View.GONE);
                mAliyunVodPlayer.start();
            }
        });
        mPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After completion the player is replayed from the start; otherwise it resumes
                // from the paused position.
                if (isComplete) {
                    mAliyunVodPlayer.replay();
                    isComplete = false;
                } else {
                    mAliyunVodPlayer.start();
                }
                mPlayIcon.setVisibility(View.GONE);
            }
        });
        mAliyunVodPlayer.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // The activity finishes right after completion, so the replay path above is
                // reached only if the icon is tapped before the finish takes effect.
                isComplete = true;
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        Logger.debug("mediaplayer1", "onDestroy");
        // The player is stopped and released before super.onDestroy, and it is not used again once
        // released.
        mAliyunVodPlayer.stop();
        mAliyunVodPlayer.release();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        Logger.debug("mediaplayer1", "onPause");
        // The pause leaves the play icon hidden, which lets surfaceCreated recognise this
        // automatic pause and resume playback when the activity returns.
        if (mAliyunVodPlayer.isPlaying() && mAliyunVodPlayer.getCurrentPosition() != mAliyunVodPlayer.getDuration()) {
            mAliyunVodPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("mediaplayer1", "onResume");
    }


}
