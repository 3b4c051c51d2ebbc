/*
 * Wraps MediaRecorder for one recording at a time. Start stops and releases any recording still
 * running, then opens a new timestamped AAC file in the cache directory. Stop releases the
 * recorder and keeps the elapsed time in duration.
 */
package com.evrolio.android.nim.record;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.Logger;

import java.io.IOException;

/**
 * 按住说话的录音：用麦克风录成 AAC 文件，放在缓存目录下。
 * 每次 startRecording 换一个新文件；stopRecording 之后 getFilePath / getDuration 给出这次的结果。
 */
public class VoiceRecorder {
    private static final String TAG = "voice_recorder";

    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    /**
     * 这次录音的时长（毫秒）；没能开始录音时为 0
     */
    private long duration;

    public void startRecording() {
        // Finishing a previous run first releases its recorder. Its duration is then reset, so the
        // new attempt starts at 0.
        stopRecording();
        duration = 0;
        filePath = FileNameUtils.toFilePath("voice_" + System.currentTimeMillis() + ".aac");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            // The start time uses elapsedRealtime, which wall-clock changes do not affect.
            startTime = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            // 麦克风不可用（被占用或没有权限）：这次不录，时长为 0
            Logger.error(TAG, "start recording failed: " + e);
            // filePath already names the new file at this point. Callers must therefore check
            // duration, not the path, to learn whether anything was recorded.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 停止录音并记下时长。没有在录音时什么也不做。
     */
    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        duration = SystemClock.elapsedRealtime() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就停止时还没有数据，文件不可用
            Logger.error(TAG, "stop recording failed: " + e);
            duration = 0;
        }
        recorder.release();
        recorder = null;
    }

    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }
}
