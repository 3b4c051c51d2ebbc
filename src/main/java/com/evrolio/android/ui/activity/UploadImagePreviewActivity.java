/*
 * Previews an image given by URI and returns a file path for upload to the calling screen.
 * getIntentData reads the URI, then initView runs getImages, which decodes the full bitmap into
 * mBitmap and passes it through ImageUtil.scaleToWidth with 1440 to fill mScaledBitmap. The
 * Observable has no scheduler, so subscribe runs the decode on the main thread before returning,
 * and both bitmaps are set when initView continues. The checkbox decides whether submitResult
 * returns the source file's path or a cached copy of the scaled bitmap. An IOException while
 * decoding finishes the activity.
 */
package com.evrolio.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.evrolio.android.R;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.io.IOException;

public class UploadImagePreviewActivity extends BaseBlackTitleActivity{
    /**
     * Key of the launch extra, which is read as a Uri.
     */
    public static final String INTENT_KEY_BITMAP="bitmap";
    public static final String INTENT_KEY_FILE_PATH="file_path";
    public static final String INTENT_KEY_ORIGINAL_IMAGE="original_image";
    /**
     * Passed to setResult as the result code in both branches of submitResult.
     */
    public static final int REQUEST_CODE_PREVIEW=0x00002000;
    private PhotoView mPhotoView;
    private Bitmap mBitmap;
    private Uri mBitmapUri;
    private String mFilePath;
    private CheckBox mCheckBox;
    private Bitmap mScaledBitmap;
    private View mCheckboxContainer;
    private TextView mOriginalImageSize;

    private void getImages() {
        // The Observable below only ever signals onNext or onError, so onCompleted stays empty;
        // onNext shows the scaled bitmap unless the checkbox is already ticked, and then it shows
        // the full one.
        Subscriber loader=new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Without a bitmap there is nothing to preview or submit, so the screen closes.
                finish();
            }

            @Override
            public void onNext(Bitmap bitmap) {
                if(!mCheckBox.isChecked()){
                    mPhotoView.setImageBitmap(bitmap);
                }else{
                    mPhotoView.setImageBitmap(mBitmap);
                }
            }
        };

        Observable<Bitmap> observable=Observable.create(
                new Observable.OnSubscribe<Bitmap>(){
                    @Override
                    public void call(Subscriber<? super Bitmap> subscriber) {
                        try {
                            // Full-size decode through the content resolver; an IOException goes
                            // to onError and stops here, leaving both bitmaps unset.
                            mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mBitmapUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                            return;
                        }
                        // The scaled copy is the only value emitted, and it is what gets cached
                        // when the original is not chosen.
                        mScaledBitmap = ImageUtil.scaleToWidth(mBitmap, 1440);
                        subscriber.onNext(mScaledBitmap);
                    }
                }
        );
        observable.subscribe(loader);
    }

    private void getIntentData() {
        mBitmapUri=(Uri)getIntent().getParcelableExtra(INTENT_KEY_BITMAP);
    }

    private void initView(){
        mPhotoView=(PhotoView)findViewById(R.id.image_view);

        mCheckBox= (CheckBox) findViewById(R.id.original_image_check_box);
        mCheckboxContainer=findViewById(R.id.checkbox_container);
        StringUtils2.applyPadding(mCheckBox, 16, 16, 16, 16);
        mOriginalImageSize=(TextView)findViewById(R.id.original_image_size);

        getImages();
        // Repeats the choice onNext made, using the bitmaps getImages has already filled in
        // synchronously.
        mPhotoView.setImageBitmap(mCheckBox.isChecked() ? mBitmap : mScaledBitmap);

        mCheckboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click anywhere on the row toggles the checkbox and so fires its change
                // listener.
                mCheckBox.performClick();
            }
        });

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the size label changes here, and the PhotoView keeps the bitmap set at load
                // time. When checked, the URI is resolved to a file path, and that file's byte
                // length, formatted by FileNameUtils.formatSize, fills the
                // original_image_with_size pattern.
                if(isChecked){
                    String filePath=FileNameUtils.getPath(UploadImagePreviewActivity.this,mBitmapUri);
                    File file=new File(filePath);
                    mOriginalImageSize.setText(String.format(getResources().getString(R.string.original_image_with_size),FileNameUtils.formatSize(file.length())));
                }else{
                    mOriginalImageSize.setText(R.string.original_image);
                }
            }
        });
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.choose_images);
        setRightText(R.string.app_save);
        setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitResult must come before finish so the result intent is set when the
                // activity closes.
                submitResult();
                finish();
            }
        });
        setRightTextVisibility(true);
    }

    private void submitResult() {
        Intent intent;
        // When checked, this returns the path of the source file itself with the original flag
        // true. When unchecked, it writes mScaledBitmap to the cache via ImageUtil.saveToCache and
        // returns that new path with the flag false.
        if(mCheckBox.isChecked()){
            intent=new Intent();
            String filePath=FileNameUtils.getPath(UploadImagePreviewActivity.this,mBitmapUri);
            intent.putExtra(INTENT_KEY_FILE_PATH,filePath);
            intent.putExtra(INTENT_KEY_ORIGINAL_IMAGE,true);
            setResult(REQUEST_CODE_PREVIEW, intent);
        }else{
            intent=new Intent();
            String filePath=ImageUtil.saveToCache(mScaledBitmap,UploadImagePreviewActivity.this);
            intent.putExtra(INTENT_KEY_FILE_PATH,filePath);
            intent.putExtra(INTENT_KEY_ORIGINAL_IMAGE,false);
            setResult(REQUEST_CODE_PREVIEW, intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image_preview);
        // getIntentData must run before initView, since getImages decodes from mBitmapUri.
        getIntentData();
        setTitle();
        initView();
    }
}
