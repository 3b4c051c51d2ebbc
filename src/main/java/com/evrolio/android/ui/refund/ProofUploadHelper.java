/*
 * Turns an image picked or captured for a refund proof slot into an uploaded URL, and keeps the
 * listener's slot UI in step. onActivityResult decodes the request code into a slot index, asks
 * the listener for that slot's tag, and passes the file path to uploadImage. uploadImage either
 * reuses a URL cached for the same path, or it decodes, orients and downsizes the image, shows a
 * preview at once and uploads JPEG bytes through OssManager. Upload callbacks are posted back to
 * the UI thread through the activity, where a success fills urlCache and progress is broadcast on
 * EventBus.
 */
package com.evrolio.android.ui.refund;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.event.proof.ProofUploadProgressChanged;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.oss.OssManager.UploadCallback;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class ProofUploadHelper {

    ProofUploadListener listener;
    Activity activity;
    /**
     * Maps a local file path to the URL it was uploaded to. It is written from the UI-thread
     * success callback and read in uploadImage, so both sides lock on the map itself.
     */
    final HashMap<String, String> urlCache = new HashMap<>();
    /**
     * Holds the tag most recently resolved in onActivityResult. uploadImage works from its own tag
     * parameter, not this field.
     */
    private String tag;
    private long orderId;

    public ProofUploadHelper(Activity activity, ProofUploadListener listener, long orderId) {
        this.activity = activity;
        this.listener = listener;
        this.orderId = orderId;
    }

    /**
     * The key is the fixed prefix, then the current user id, then a key from OssManager, so each
     * upload lands under the user's folder with its own name.
     */
    private String buildObjectKey() {
        return "shop/verify/" + UserManager.getInstance().getUserId() + "/" + OssManager.getInstance().generateObjectKey();
    }


    /**
     * Request codes carry a source in the high nibble and a slot in the low nibble. For example,
     * 0x1003 takes the content-URI branch for slot 3. The file-path branch matches only 0x2000
     * exactly, so its slot index is always 0.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // the low four bits of the request code carry the image slot index
        final int index = requestCode & 0xf;
        if ((requestCode & 0xf000) == 0x1000) {
            try {
                String realPath;
                Uri uri = data.getData();
                realPath = FileNameUtils.getPath(activity, uri);
                tag = listener.resolveTag(realPath, index);
                uploadImage(realPath, tag);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 0x2000) {
            String mFilePath = data.getStringExtra("file_path");
            // The tag is resolved before the empty-path check, so the listener is asked even when
            // nothing gets uploaded.
            tag = listener.resolveTag(mFilePath, index);
            if (!StringUtils2.isEmpty(mFilePath)) {
                uploadImage(mFilePath, tag);
            }
        }
    }

    public void uploadImage(final String path, final String tag) {
        if (!StringUtils2.isEmpty(path)) {
            String url;
            // A cache hit means this exact path was uploaded before. The stored URL is reused and
            // no new upload starts.
            synchronized (urlCache) {
                url = urlCache.get(path);
            }
            if (!StringUtils2.isEmpty(url)) {
                // The preview is decoded with 250 as the size bound and then rotated by the EXIF
                // angle, so it displays upright.
                Bitmap preview = ImageUtil.decodeSampledFileFit(path, 250);
                int degress = ImageUtil.readExifRotation(path);
                if (degress != 0) {
                    preview = ImageUtil.rotate(preview, degress);
                }
                listener.showPreview(preview, tag);
                listener.showUploadedImage(url, tag);
                // upload state 2: uploaded
                listener.setUploadState(tag, 2);
            } else {
                UploadCallback callback = new UploadCallback() {
                    // Copies the slot tag into the callback, so each reply updates the slot that
                    // started it even while other uploads run.
                    String uploadTag = tag;

                    @Override
                    public void onFailure2() {
                        // Upload replies may arrive on a worker thread, so all UI work is posted
                        // to the activity's main thread.
                        ProofUploadHelper.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(activity, "上传图片失败");
                                // upload state 3: failed
                                listener.setUploadState(uploadTag, 3);
                            }
                        });
                    }

                    @Override
                    public void onSuccess2(final String url) {
                        ProofUploadHelper.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.showUploadedImage(url, uploadTag);
                                listener.setUploadState(uploadTag, 2);
                                synchronized (urlCache) {
                                    // A URL is cached only after a success, so a path whose upload
                                    // failed is uploaded again on the next attempt.
                                    urlCache.put(path, url);
                                }
                            }
                        });

                    }
                };
                OSSProgressCallback<PutObjectRequest> progressCallback = new OSSProgressCallback<PutObjectRequest>() {
                    String uploadTag = tag;

                    @Override
                    public void onProgress(PutObjectRequest putObjectRequest, final long curSize, final long totalSize) {
                        ProofUploadHelper.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reports progress as a fraction; for example, 512 of 2048 bytes
                                // posts 0.25 for this tag. The 1.0f factor forces float division.
                                EventBus.getDefault().post(new ProofUploadProgressChanged(1.0f * curSize / totalSize, uploadTag));
                            }
                        });

                    }
                };
                // The upload copy is decoded with 1440 as the bound, then rotated and scaled by
                // rotateAndScale with the same bound.
                Bitmap source = ImageUtil.decodeSampledFile(path, 1440);
                int degrees = ImageUtil.readExifRotation(path);
                Bitmap bitmap = ImageUtil.rotateAndScale(source, 1440, degrees);
                // Recycles the source only when rotateAndScale returned a new bitmap. If it
                // returned the same object, recycling would break the bitmap that is about to be
                // previewed and uploaded.
                if (source != bitmap) {
                    source.recycle();
                }
                // tall images get a centered 250x250 crop as preview; the full image is still uploaded
                if (bitmap.getHeight() > EvroLio.largeImageThreshold) {
                    Matrix matrix = new Matrix();
                    // Scale is the larger ratio, so the short side fills 250 px. For a 1000x3000
                    // bitmap, scale = max(0.25, 0.083) = 0.25, the crop origin is (0, 1000) and
                    // the crop is 1000x1000, scaled down to 250x250.
                    float ratioW = 250f / bitmap.getWidth();
                    float ratioH = 250f / bitmap.getHeight();
                    float scale = Math.max(ratioW, ratioH);
                    matrix.setScale(scale, scale);
                    Bitmap cropped = Bitmap.createBitmap(bitmap, (int) ((scale * bitmap.getWidth() - 250) / 2 / scale), (int) ((scale * bitmap.getHeight() - 250) / 2 / scale), (int) (250 / scale), (int) (250 / scale), matrix, true);
                    listener.showPreview(cropped, tag);
                } else {
                    listener.showPreview(bitmap, tag);
                }
                byte[] bytes = ImageUtil.toJpegBytes(bitmap);
                // The bytes come from the rotated and scaled bitmap, not the original file, so the
                // uploaded image has the same orientation as the preview.
                OssManager.getInstance().uploadBytes(false, bytes, buildObjectKey(), progressCallback, callback, null);
            }
        }
    }

}
