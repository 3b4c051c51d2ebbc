// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer, not served by any registry):
// a player that plays nothing. prepareAsync never gets ready: the player goes to the Error state
// and logs that it cannot play; none of the app's listeners (prepared, first frame, size,
// completion) is ever called.
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

public class AliyunVodPlayer implements IAliyunVodPlayer {

    private PlayerState state = PlayerState.Idle;

    public AliyunVodPlayer(Context context) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void prepareAsync(AliyunVidSts source) {
        state = PlayerState.Error;
        Log.w("AliyunVodPlayer", "cannot play " + source + ": no video player in this build");
    }

    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void replay() {
    }

    public void release() {
        state = PlayerState.Idle;
    }

    public boolean isPlaying() {
        return false;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }
}
