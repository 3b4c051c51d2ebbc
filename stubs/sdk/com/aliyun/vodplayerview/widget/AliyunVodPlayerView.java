// Stand-in for the Aliyun VOD player view (com.aliyun.vodplayerview, the vendor's demo UI module,
// never published): an empty view that plays nothing and logs that it cannot play.
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;

public class AliyunVodPlayerView extends FrameLayout {

    private static final String TAG = "AliyunVodPlayerView";

    public AliyunVodPlayerView(Context context) {
        super(context);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLocalSource(AliyunLocalSource source) {
        Log.w(TAG, "cannot play " + source + ": no video player in this build");
    }

    public void setVidSts(AliyunVidSts source) {
        Log.w(TAG, "cannot play " + source + ": no video player in this build");
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setPlayingCache(boolean enable, String saveDir, int maxDuration, long maxSize) {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
