/*
 * Records one clip from the camera into the path the caller gave. The surface callbacks open the
 * camera and start the preview once the surface exists, and free recorder and camera when it goes
 * away. The button toggles between startRecording and stopRecording by mRecording. The recorder
 * borrows the camera through unlock, and releaseRecorder locks it back, which is why
 * surfaceDestroyed frees the recorder before the camera.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 录一段视频发到聊天：预览相机画面，点录制开始，再点停止，视频写到调用方给的路径（extra "path"）。
 * 录好返回 RESULT_OK，Intent 的 "videoPath" 是这个路径；取消、相机不可用或录制失败时返回 RESULT_CANCELED。
 */
public class RecordVideoActivity extends BaseActivity implements SurfaceHolder.Callback {
    private static final String TAG = "record_video";
    private static final String KEY_PATH = "path";

    private SurfaceView mPreview;
    private TextView mRecordButton;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    private String mPath;
    /**
     * True only between a successful start and the next stop or pause; it decides what the button
     * does.
     */
    private boolean mRecording = false;

    public static void start(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, RecordVideoActivity.class);
        intent.putExtra(KEY_PATH, path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        mPath = getIntent().getStringExtra(KEY_PATH);
        mPreview = (SurfaceView) findViewById(R.id.record_preview);
        mPreview.getHolder().addCallback(this);
        mRecordButton = (TextView) findViewById(R.id.record_button);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        findViewById(R.id.record_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 录到一半离开界面：这段视频作废
        if (mRecording) {
            // The flag is cleared so that the next tap starts a fresh recording; the partial file
            // is deleted and the button label is reset.
            mRecording = false;
            releaseRecorder();
            new File(mPath).delete();
            mRecordButton.setText("录制");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() with no id opens the first back-facing camera and returns null if
            // there is none; the null case joins the same failure path as a thrown error.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no back camera");
            }
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "open camera failed: " + e);
            // The camera is freed before finishing so that a half-opened camera is not kept.
            releaseCamera();
            UiUtils.showToast(this, "无法打开相机");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder goes first because releaseRecorder relocks the camera, which must still
        // exist at that point.
        releaseRecorder();
        releaseCamera();
    }

    private void startRecording() {
        if (mCamera == null) {
            return;
        }
        try {
            // unlock hands the camera to MediaRecorder; the setters follow the order MediaRecorder
            // requires: camera and sources, then output format, then encoders, file and surface,
            // then prepare and start.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mPath);
            mRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
            mRecorder.prepare();
            mRecorder.start();
            mRecording = true;
            mRecordButton.setText("停止");
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "start recording failed: " + e);
            // On failure the recorder is dropped and the camera relocked, so the preview can be
            // used for another try; mRecording stays false.
            releaseRecorder();
            UiUtils.showToast(this, "录像失败");
        }
    }

    /**
     * 停止录制并把视频路径交回调用方
     */
    private void stopRecording() {
        mRecording = false;
        try {
            // stop throws a RuntimeException when no valid data was recorded, such as after a tap
            // right after start.
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就停止时没有数据，文件不可用
            Logger.error(TAG, "stop recording failed: " + e);
            releaseRecorder();
            new File(mPath).delete();
            mRecordButton.setText("录制");
            UiUtils.showToast(this, "录像时间太短");
            return;
        }
        releaseRecorder();
        Intent data = new Intent();
        data.putExtra("videoPath", mPath);
        setResult(RESULT_OK, data);
        finish();
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            // reset comes before release; the camera is relocked only when a recorder had taken
            // it, so a second call does nothing.
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Preview is stopped before release; mCamera is set to null so that startRecording and
            // releaseRecorder see there is no camera.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
