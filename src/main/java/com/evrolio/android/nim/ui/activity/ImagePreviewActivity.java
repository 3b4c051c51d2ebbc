/*
 * Previews an image file whose path comes from the intent. The image is scaled to fit the screen
 * and rotated according to its EXIF orientation. A checkbox is labelled with the file size. The
 * send button returns the path and the checkbox state as RESULT_OK and finishes. The activity also
 * finishes when the file is missing or cannot be decoded.
 */
package com.evrolio.android.nim.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.BaseTitleActivity;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.UiUtils;

import java.io.File;
import java.io.IOException;

public class ImagePreviewActivity extends BaseTitleActivity {

    /**
     * Read from the "path" extra and returned unchanged in the result under the same key.
     */
    private String path;

    private CheckBox isOri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        // Must be looked up before showImage runs, because showImage writes the size into its
        // label.
        isOri = (CheckBox) findViewById(R.id.isOri);
        setTitle();
        showImage();
    }

    private void setTitle(){
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.chat_image_preview_title);
        setRightVisibility(true);
        setRightText(R.string.chat_image_preview_send);
        // Send returns the path and whether the checkbox is ticked, under "path" and "isOri", then
        // closes the preview.
        setRightClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("path", path);
                intent.putExtra("isOri", isOri.isChecked());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void showImage(){
        // An empty path leaves the activity open, with no image and with the checkbox label unset.
        if (path.equals("")){
            return;
        }

        int inSampleSize = 1;
        File file = new File(path);
        if (!file.exists()) {
            finish();
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. A value of
        // zero or less then means the file is not an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Finishes when the file could not be decoded as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            finish();
            return;
        }

        long size = file.length();
        // When the file reports zero bytes, the size is estimated as width*height/3. For example,
        // 1200x900 gives 360000, which is shown as "351K".
        if (size == 0) {
            size = options.outWidth * options.outHeight / 3;
        }

        int width = 0;
        int height = 0;
        int imgH = options.outHeight;
        int imgW = options.outWidth;
        // Portrait or square images fit the display height, and landscape images fit the width.
        // For example, 3000x4000 on a 1080x1920 display gives height 1920 and width 1920*3000/4000
        // = 1440.
        if (imgW <= imgH) {
            height = getWindowManager().getDefaultDisplay().getHeight();
            width = height * imgW / imgH;
        } else {
            width = getWindowManager().getDefaultDisplay().getWidth();
            height = width * imgH / imgW;
        }

        // Continuing the example, 4000x3000 halves to 2000x1500. Both are still above 1920x1440,
        // so inSampleSize becomes 2 and the dimensions become 1000x750. The loop stops because it
        // needs both dimensions above the target.
        if (imgH > height || imgW > width) {
            imgH = imgH / 2;
            imgW = imgW / 2;
            imgH = imgH / inSampleSize;
            imgW = imgW / inSampleSize;
            while (imgH > height && imgW > width) {
                inSampleSize *= 2;
                imgH = imgH / 2;
                imgW = imgW / 2;
            }
        }

        isOri.setText(getString(R.string.chat_image_preview_ori) + "(" + getFileSize(size) + ")");

        try {
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            // Takes the original bounds again, because the loop above changed imgH and imgW.
            imgH = options.outHeight;
            imgW = options.outWidth;
            // The scale maps the sampled size onto the target. In the example, sx = 1440/(3000/2)
            // = 0.96 and sy = 1920/2000 = 0.96.
            float sx = (float) width / (imgW / inSampleSize);
            float sy = (float) height / (imgH / inSampleSize);
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sy);
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            ExifInterface exifInterface = new ExifInterface(path);
            // Only the 90, 180 and 270 degree tags rotate the image. Every other orientation value
            // is drawn as decoded.
            int rotate = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            switch (rotate) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                default:
                    break;
            }
            // Applies the scale and then any rotation in one filtered copy of the decoded bitmap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ImageView imageView = (ImageView) findViewById(R.id.image);
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            // An IOException from reading EXIF shows a toast and leaves the image view empty.
            UiUtils.showToast(this, getString(R.string.chat_image_preview_load_err));
        }

    }

    /**
     * Uses integer division, so values are truncated. 1023 gives "1023B", 1536 gives "1K" and
     * 5500000 gives "5M".
     */
    private String getFileSize(long size){
        StringBuilder text = new StringBuilder();
        if (size < 1024) {
            text.append(size).append("B");
        } else {
            if (size < 1024 * 1024) {
                text.append(size / 1024).append("K");
            } else {
                text.append(size / 1024 / 1024).append("M");
            }
        }
        return text.toString();
    }
}
