/*
 * Plays local audio files through one shared MediaPlayer owned by an eagerly created singleton,
 * and measures clip lengths with a separate throwaway player. The stored completion listener fires
 * when playback ends by itself, and play and togglePlay also call it directly before they switch
 * or stop a clip, so a caller can reset the previous item's state. togglePlay stops only the path
 * that is currently playing and returns false; otherwise it returns true and leaves the call to
 * play to the caller.
 */
package com.evrolio.android.util;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.evrolio.android.application.EvroLio;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer {
    private MediaPlayer player;
    /**
     * Starts empty, so togglePlay cannot match any path until play has run once.
     */
    private String currentPath = "";
    private PlayCompleteListener completionListener;

    private static AudioPlayer instance = new AudioPlayer();

    private AudioPlayer() {
        player = new MediaPlayer();
    }

    public static AudioPlayer getInstance() {
        return instance;
    }

    /**
     * The listener is attached to the player for natural completion and also kept in the field, so
     * play and togglePlay can fire it themselves.
     */
    public void setCompletionListener(final PlayCompleteListener listener) {
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    listener.onComplete();
                }
            });
        }
        this.completionListener = listener;
    }

    public boolean togglePlay(String path) {
        boolean playDependsOnOtherStatus = true;
        if (currentPath.equals(path) && player.isPlaying()) {
            if (completionListener != null)
                completionListener.onComplete();
            stop();
            playDependsOnOtherStatus = false;
        }
        return playDependsOnOtherStatus;
    }

    public void stop() {
        if (player != null && player.isPlaying())
            player.stop();
    }

    public void play(String path) {
        try {
            if (completionListener != null)
                completionListener.onComplete();
            // Set before the file is opened, so a failed open still leaves this path as the
            // current one.
            currentPath = path;
            FileInputStream fileInputStream = null;
            fileInputStream = new FileInputStream(path);
            try {
                // reset puts the shared player back to idle, whatever the previous clip's state
                // was, so that a new data source can be set.
                player.reset();
                player.setDataSource(fileInputStream.getFD());
            } finally {
                fileInputStream.close();
            }
            player.prepare();
            // 播放音频
            player.start();
        } catch (IOException e) {
            // Errors from open, prepare or start are only logged, and by this point the listener
            // has already fired.
            Log.e("MediaUtil", "play error:" + e);
        }
    }

    /**
     * 获取语音时长
     */
    public long loadDuration(String voicePath) {
        // A separate player leaves the shared one and its clip untouched. A null from create,
        // meaning the source could not be opened, gives 0; otherwise the length is in
        // milliseconds.
        MediaPlayer mediaPlayer = MediaPlayer.create(EvroLio.application, Uri.parse(voicePath));
        if (mediaPlayer == null)
            return 0;
        long duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }

    public interface PlayCompleteListener {
        void onComplete();
    }
}
