/*
 * Lets the user view the current avatar and replace it with a camera shot or a gallery pick, which
 * is then cropped to a square and uploaded. Control returns through onActivityResult three times,
 * routed by request code. The camera or gallery result goes to startPhotoZoom, which starts the
 * crop activity writing to mAvatarPath. The crop result triggers the upload through OssManager. On
 * success the cropped file is shown, the user's face is set to a presigned URL and a
 * UserAvatarChangedEvent is posted. The fields imageUri and mAvatarPath must be set before their
 * matching result arrives.
 */
package com.evrolio.android.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soundcloud.android.crop.Crop;
import com.evrolio.android.R;
import com.evrolio.android.event.user.UserAvatarChangedEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewAvatarActivity extends BaseBlackTitleActivity {

    /**
     * URL of the current avatar, read from the "image_url" extra and loaded by Picasso in
     * initView.
     */
    private String mAvatarUrl;

    private ImageView mUserAvatar;
    private TextView mCapture;
    private TextView mPhoto;
    /**
     * Absolute path of the crop output file; startPhotoZoom sets it, and the crop-result branch
     * uploads and decodes it.
     */
    private String mAvatarPath;
    private Uri mAvatarUri;
    /**
     * File URI the camera writes into; takePhoto sets it and the camera-result branch hands it to
     * the crop step, since the camera may return no data.
     */
    private Uri imageUri;
    private String filename;
    /**
     * These request codes route onActivityResult, so each must stay distinct.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x110;
    private static final int REQUEST_CODE_PHOTO = 0x111;
    private static final int REQUEST_CODE_CUTTING = 0x112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_avatar);
        // Must run before initView, which loads mAvatarUrl into the image view.
        getIntentData();
        setTitle();
        initView();
    }


    private void getIntentData() {
        mAvatarUrl = getIntent().getStringExtra("image_url");
    }

    private void initView() {
        mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        mCapture = (TextView) findViewById(R.id.take_photo);
        mPhoto = (TextView) findViewById(R.id.select_from_photos);

        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pickIntent, REQUEST_CODE_PHOTO);
            }
        });

        mCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission this asks for it with request code 1, and
                // onRequestPermissionsResult opens the camera once it is granted.
                if (ActivityCompat.checkSelfPermission(ViewAvatarActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ViewAvatarActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            1);
                } else {
                    takePhoto();
                }
            }
        });


        LinearLayout.LayoutParams layoutParams  = (LinearLayout.LayoutParams) mUserAvatar.getLayoutParams();
        // Makes the view square by giving it a height equal to the screen width minus the side
        // margins, e.g. 1080 - 20 - 20 = 1040.
        layoutParams.height = StringUtils2.getScreenWidth() - layoutParams.leftMargin - layoutParams.rightMargin;
        Picasso.with(this).load(mAvatarUrl).into(mUserAvatar);
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.user_avatar);
    }

    /**
     * Creates an empty .jpg in the public DCIM directory, named from the formatted current date
     * and replacing any existing file of that name. Its URI is passed as EXTRA_OUTPUT so the
     * camera saves there. An IOException is only printed and the camera still opens.
     */
    private void takePhoto() {
        Intent intent = new Intent();
        //指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat sdf = new SimpleDateFormat("");
        //设置日期格式
        filename = sdf.format(new Date(System.currentTimeMillis()));
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File tempFile1 = new File(file, filename + ".jpg");
        try {
            if (tempFile1.exists()) {
                tempFile1.delete();
            }
            tempFile1.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Kept in a field so the camera-result branch can find the photo after the camera returns.
        imageUri = Uri.fromFile(tempFile1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);//打开相机
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera saves to imageUri and may return no data.
        if (data != null || (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode != RESULT_CANCELED)) {
            // The camera branch uses the stored imageUri rather than data, which may be null here.
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                startPhotoZoom(imageUri);
            } else if (requestCode == REQUEST_CODE_PHOTO) {//调用相册视图
                // A NullPointerException from this step is caught and only printed, so the crop is
                // then skipped.
                try {
                    startPhotoZoom(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CODE_CUTTING) {//裁减图片
                // The loading dialog is shown before the upload starts, and both callbacks dismiss
                // it.
                LoadingManager.getInstance().show(this);
                // Uploads the cropped file at mAvatarPath. Both callbacks switch to the UI thread
                // with runOnUiThread before touching views.
                OssManager.getInstance().uploadFace(mAvatarPath, new OssManager.UploadCallback() {
                    @Override
                    public void onFailure2() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(ViewAvatarActivity.this,
                                        R.string.upload_avatar_fail_tips);
                                LoadingManager.getInstance().dismiss(ViewAvatarActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onSuccess2(final String url) {
                        // Decodes the cropped file on the callback's thread before switching to
                        // the UI thread.
                        final Bitmap bitmap = BitmapFactory.decodeFile(mAvatarPath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mUserAvatar.setImageBitmap(bitmap);
                                LoadingManager.getInstance().dismiss(ViewAvatarActivity.this);
                                // With no scheduler given, this runs presignPublicUrl on the
                                // subscribing thread, here the UI thread. The presigned result
                                // becomes the user's face.
                                rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
                                    @Override
                                    public void call(rx.Subscriber<? super String> subscriber) {
                                        subscriber.onNext(OssManager.getInstance().presignPublicUrl(url));
                                    }
                                }).subscribe(new SimpleSubscriber<String>() {
                                    @Override
                                    public void onNext(String s) {
                                        UserManager.getInstance().getUser().setFace(s);
                                    }
                                });
                                // The event carries the raw upload URL, not the presigned one.
                                EventBus.getDefault().post(new UserAvatarChangedEvent(url));
                                Intent data = new Intent();
                                // The result intent carries the crop file path under "image_path".
                                data.putExtra("image_path", mAvatarPath);
                                setResult(RESULT_CANCELED, data);
                            }
                        });

                    }
                }, null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores requestCode and grantResults and checks the camera permission again directly, so
        // any grant of it leads to takePhoto.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    /**
     * Ensures a "crop" directory exists under the external cache and picks a new output name from
     * FileNameUtils, overwriting mAvatarPath on each call. It then starts a square crop capped at
     * 500x500 whose result returns with REQUEST_CODE_CUTTING.
     */
    public void startPhotoZoom(Uri uri) {
        String dirString = getExternalCacheDir() + "/crop";
        File file = new File(dirString);
        if (!file.exists()) {
            file.mkdirs();
        }
        mAvatarPath = file.getAbsolutePath() + "/" + FileNameUtils.generateFileName();
        mAvatarUri = Uri.fromFile(new File(mAvatarPath));
        Crop.of(uri, mAvatarUri).asSquare()
                .withMaxSize(500, 500).start(this, REQUEST_CODE_CUTTING);
    }

}
