/*
 * Plays one video, either from a local file path or from an Aliyun VOD video id, depending on the
 * extras that start() writes and getIntentData() reads. onCreate inflates the layout and loads
 * those extras into mIsLocal and mVideoId. initView then gives AliyunVodPlayerView the matching
 * source and turns on autoplay. The other lifecycle callbacks forward resume, stop and destroy to
 * the player, so playback follows the activity's state.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.evrolio.android.R;
import com.evrolio.android.util.Logger;

public class ServiceVideoPlayActivity extends BaseActivity {
    /**
     * These three credentials go onto the AliyunVidSts source in the remote branch of initView,
     * together with the video id, on every remote playback.
     */
    private static final String accessKeyId = "YOUR_ACCESS_KEY_ID";
    private static final String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    private static final String securityToken = "YOUR_SECURITY_TOKEN";
    private View mBack;
    private AliyunVodPlayerView mPlayerView;
    private String mVideoId;
    /**
     * Tells which extra mVideoId came from: true means it holds a file path, false means it holds
     * a VOD video id.
     */
    private boolean mIsLocal=false;

    /**
     * The keys read here must match the ones start() writes. If is_local_video is absent, mIsLocal
     * stays false and the id is read from video_id.
     */
    private void getIntentData() {
        mIsLocal = getIntent().getBooleanExtra("is_local_video", false);
        if (mIsLocal) {
            mVideoId=getIntent().getStringExtra("video_path");
        }else{
            mVideoId = getIntent().getStringExtra("video_id");
        }
    }

    private void initView() {
        mBack = findViewById(R.id.title_icon_container);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPlayerView = (AliyunVodPlayerView) findViewById(R.id.video_view);
        if (mIsLocal) {// 本地视频路径播放
            AliyunLocalSource.AliyunLocalSourceBuilder asb = new AliyunLocalSource.AliyunLocalSourceBuilder();
            asb.setSource(mVideoId);
            AliyunLocalSource mLocalSource = asb.build();
            mPlayerView.setLocalSource(mLocalSource);
            mPlayerView.setAutoPlay(true);
        } else {
            AliyunVidSts aliyunVidSts = new AliyunVidSts();
            aliyunVidSts.setVid(mVideoId);
            aliyunVidSts.setAcId(accessKeyId);
            aliyunVidSts.setAkSceret(accessKeySecret);
            aliyunVidSts.setSecurityToken(securityToken);
            mPlayerView.setVidSts(aliyunVidSts); // 设置VID,点播线路
            mPlayerView.setAutoPlay(true); // 开启自动播放
            // Only remote sources get the offline cache, stored under test_save_cache in the
            // external storage root; local files are played straight from their path.
            String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_save_cache";
            mPlayerView.setPlayingCache(true, savePath, 60 * 60 /*缓存周期*/, 300L /*缓存大小*/); // 开启离线缓存
        }

    }

    /**
     * A local video puts its path under video_path and sets is_local_video. A remote one puts its
     * id under video_id only, and the missing flag sends getIntentData down the remote branch.
     */
    public static void start(Context context, String videoId, boolean isLocal) {
        Intent intent = new Intent(context, ServiceVideoPlayActivity.class);
        if (isLocal) {
            intent.putExtra("is_local_video", true);
            intent.putExtra("video_path", videoId);
        } else {
            intent.putExtra("video_id", videoId);
        }
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_video_play);
        getIntentData();
        initView();
    }

    @Override
    protected void onDestroy() {
        Logger.debug("mediaplayer1", "onDestroy");
        // The player is released before the activity's own teardown runs.
        mPlayerView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayerView.onResume();
    }

    @Override
    protected void onStop() {
        mPlayerView.onStop();
        super.onStop();
    }
}
