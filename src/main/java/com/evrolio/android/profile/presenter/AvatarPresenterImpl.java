/*
 * Lets the user choose a new avatar from the gallery or the camera, crops it to a square of at
 * most 500 by 500 pixels, uploads the crop through OssManager and then shows it and stores its
 * URL. The flow runs showPhotoPicker, then the chooser dialog, then a gallery (273) or camera
 * (272) activity, then onActivityResultHandled, then cropImage, then the crop result
 * (Crop.REQUEST_CROP), then the upload. Shared state ties the steps together: cropSourceUri must
 * be set before cropImage runs, and croppedPath is what the upload later sends. Each crop output
 * is recorded in tempFilePaths, and finishPage cancels any running upload and deletes those files.
 * onNewIntent keeps an image_url extra that getPageTitle returns.
 */
package com.evrolio.android.profile.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.soundcloud.android.crop.Crop;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.event.user.UserAvatarChangedEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.user.AvatarView;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.verify.view.VerifyPageView;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AvatarPresenterImpl implements VerifyPageView {

    /**
     * Absolute path of the latest crop output, written by cropImage and read when the upload
     * starts and again when it succeeds and the bitmap is decoded.
     */
    private String croppedPath;
    private Uri croppedUri;
    /**
     * The OSS upload in flight. A new task cancels the previous one, and finishPage cancels it
     * too.
     */
    private OSSAsyncTask uploadTask;
    /**
     * URI handed to the camera as EXTRA_OUTPUT: a file URI up to API 23 and a FileProvider content
     * URI above that.
     */
    private Uri outputUri;
    private String captureTime;
    /**
     * Crop output files made during this page, deleted by finishPage. The camera capture file is
     * not added here.
     */
    private List<String> tempFilePaths;
    private AvatarView view;
    private String imageUrl;
    /**
     * Input for cropImage. It is set by startCrop for gallery picks and by showCamera for
     * captures.
     */
    private Uri cropSourceUri;

    public AvatarPresenterImpl(AvatarView view) {
        this.view = view;
        tempFilePaths = new ArrayList<>();
    }

    private void startCrop(Uri source) {
        cropSourceUri = source;
        cropImage();
    }

    private void cropImage() {
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is used instead.
        File cacheDir = EvroLio.application.getExternalCacheDir();
        if (cacheDir == null) cacheDir = EvroLio.application.getCacheDir();
        File cropDir = new File(cacheDir.getAbsolutePath(), "crop");
        if( ! cropDir.exists())cropDir.mkdirs();
        File file = new File(cropDir, FileNameUtils.generateFileName());
        // A file already at the generated name is removed, so the crop writes to a fresh target.
        if (file.exists()) {
            file.delete();
        }
        croppedPath = file.getAbsolutePath();
        // The path is recorded before the crop starts, so finishPage can delete the file even if
        // the crop or the upload never finishes.
        tempFilePaths.add(croppedPath);
        croppedUri = Uri.fromFile(file);
        // The crop activity is started from the hosting activity, and its result comes back to
        // onActivityResultHandled with Crop.REQUEST_CROP.
        Crop.of(cropSourceUri, croppedUri).asSquare().withMaxSize(500,500).start(view.getBaseActivity());
    }

    private Dialog buildChooserDialog() {
        final Dialog dialog = new Dialog(view.getBaseActivity(), R.style.dialog);
        dialog.setContentView(R.layout.dialog_change_avatar);
        UiUtils.setupTransparentDialog(dialog);
        UiUtils.setBottomGravityDialog(dialog);
        dialog.getWindow().setWindowAnimations(R.style.bottomDialogAnim);
        TextView takePhoto = (TextView) dialog.findViewById(R.id.take_photo);
        TextView pickPhoto = (TextView) dialog.findViewById(R.id.choose_photo);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel_text);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        pickPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // 273: pick from gallery
                AvatarPresenterImpl.this.view.startActivityForResult(intent, 273);
                dialog.dismiss();
            }
        });

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the CAMERA permission this tap only requests it (request code 1) and
                // closes the dialog, so the camera does not open in this pass. The user has to tap
                // again.
                int permitcamera = ActivityCompat.checkSelfPermission(view.getBaseActivity(), Manifest.permission.CAMERA);
                if (permitcamera != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(view.getBaseActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                    dialog.dismiss();
                } else {
                    showCamera();
                    dialog.dismiss();
                }

            }
        });
        return dialog;
    }

    @Override
    public String getPageTitle() {
        // Returns the image_url extra stored by onNewIntent, or null before any intent has
        // arrived.
        return imageUrl;
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        // 272: camera, 273: gallery
        if (data != null || (requestCode == 272 && resultCode != Activity.RESULT_CANCELED)) {
            if (requestCode == 272) {
                // cropImage reads the cropSourceUri that showCamera stored when the capture
                // started.
                cropImage();
            } else if (requestCode == 273) {
                // Here data is non-null, because 273 is not 272. Any NullPointerException raised
                // while starting the crop is printed, and the flow ends there.
                try {
                    Uri uri = data.getData();
                    startCrop(uri);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
                view.showLoading();
                // Uploads the file at croppedPath. The first callback reports the outcome, and the
                // second hands over the OSSAsyncTask so it can be cancelled.
                OssManager.getInstance().uploadFace(getCroppedPath(), new OssManager.UploadCallback() {
                    @Override
                    public void onFailure2() {
                        // The UI changes are posted with runOnUiThread, so this callback does not
                        // touch views directly on the thread it runs on.
                        view.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.showToast(R.string.upload_avatar_fail_tips);
                                view.dismissLoading();
                            }
                        });
                    }

                    @Override
                    public void onSuccess2(final String publicUrl) {
                        // The crop is decoded on the callback's thread, and only the ready bitmap
                        // is passed to the UI thread.
                        final Bitmap bitmap = BitmapFactory.decodeFile(getCroppedPath());
                        view.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.updateUserAvatar(bitmap);
                                view.dismissLoading();
                                // With a public bucket configured, the stored face URL is built
                                // locally through toPublicUrl. Otherwise presignPublicUrl runs on
                                // a worker thread through IoMainTransformer and the result is
                                // saved on the main thread. In both branches the event carries the
                                // raw publicUrl, not the converted one.
                                if (OssManager.getInstance().getInitInfo() != null && ! StringUtils2.isEmpty(OssManager.getInstance().getInitInfo().getPublic_bucket())) {
                                    String presignUrl = OssManager.getInstance().toPublicUrl(publicUrl);
                                    UserManager.getInstance().getUser().setFace(presignUrl);
                                    UserManager.getInstance().save();
                                    EventBus.getDefault().post(new UserAvatarChangedEvent(publicUrl));
                                }else{
                                    Observable.create(new Observable.OnSubscribe<String>() {
                                        @Override
                                        public void call(Subscriber<? super String> subscriber) {
                                            String presignUrl = OssManager.getInstance().presignPublicUrl(publicUrl);
                                            subscriber.onNext(presignUrl);
                                        }
                                    }).compose(new IoMainTransformer()).subscribe(new SimpleSubscriber() {
                                        public void saveFace(String url){
                                            UserManager.getInstance().getUser().setFace(url);
                                            UserManager.getInstance().save();
                                            EventBus.getDefault().post(new UserAvatarChangedEvent(publicUrl));
                                        }
                                        @Override
                                        public void onNext(Object o) {
                                            saveFace((String) o);
                                        }
                                    });

                                }
                            }
                        });
                    }
                }, new OssManager.TaskCallback() {
                    @Override
                    public void onTaskCreated(OSSAsyncTask task) {
                        // Only the newest upload is kept, and any earlier task is cancelled before
                        // it is replaced.
                        if (uploadTask != null) uploadTask.cancel();
                        uploadTask = task;
                    }
                });
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        imageUrl = intent.getStringExtra("image_url");
    }

    public String getCroppedPath() {
        return croppedPath;
    }

    @Override
    public void showPhotoPicker() {
        buildChooserDialog().show();
    }

    @Override
    public void showCamera() {
        Intent getImageByCamera = new Intent();
        getImageByCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        captureTime = new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));
        File fileDir = new File(view.getBaseActivity().getExternalCacheDir(), "images");
        // The capture always goes to the same file name and is deleted and recreated each time, so
        // only the latest capture exists.
        File file = new File(fileDir, "user_avatar.jpg");
        try {
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // the camera writes through outputUri, the crop later reads the plain file uri
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            outputUri = Uri.fromFile(file);
            cropSourceUri = outputUri;
        } else {
            outputUri = FileProvider.getUriForFile(view.getBaseActivity(),
                    EvroLio.application.getApplicationInfo().processName+".fileprovider",
                    file);
            cropSourceUri = Uri.fromFile(file);
        }
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Both grant flags let the camera app open the content URI for writing.
        getImageByCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // These extras are hints to the camera app, and whether they take effect depends on the
        // app that handles the intent.
        getImageByCamera.putExtra("return-data", false);

        getImageByCamera.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        getImageByCamera.putExtra("noFaceDetection", true);
        // A result under 272 leads to cropImage in onActivityResultHandled.
        view.startActivityForResult(getImageByCamera, 272);
    }

    @Override
    public void finishPage() {
        // The upload is cancelled first, so a late success cannot decode a crop file that the loop
        // below has deleted.
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
        if (!ListUtils.isEmpty(tempFilePaths)) {
            for (String path : tempFilePaths) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
            // The list is cleared so a later call does not try the same paths again.
            tempFilePaths.clear();
        }
    }
}
