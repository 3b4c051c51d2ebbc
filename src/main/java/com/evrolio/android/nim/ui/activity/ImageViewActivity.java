/*
 * Shows an image full screen. The file is named by the "filename" extra, and tapping anywhere on
 * the root layout closes the activity. getImage decodes the file at a sample size chosen against
 * half the screen and rotates it according to EXIF. It returns null when the file cannot be read,
 * which leaves the view empty.
 */
package com.evrolio.android.nim.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrolio.android.R;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.FileNameUtils;

import java.io.IOException;

public class ImageViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_view);

        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        root.setOnClickListener(new FinishActivityClickListener());
        Intent intent = getIntent();
        String name = intent.getStringExtra("filename");
        ImageView imageView = (ImageView) findViewById(R.id.image);
        // On null, either a toast has already been shown or the EXIF read failed, and the image
        // view keeps its default content.
        Bitmap bitmap = getImage(FileNameUtils.toFilePath(name));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private Bitmap getImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imgH = options.outHeight;
        int imgW = options.outWidth;
        // the file could not be decoded, so there are no dimensions to scale by
        if (imgW <= 0 || imgH <= 0) {
            UiUtils.showToast(this, getString(R.string.file_not_found));
            return null;
        }
        int viewH = 0;
        int viewW = 0;
        // The target is half the screen along the image's longer side. For example, 4000x3000 on a
        // display 1080 wide gives viewW 540 and viewH 540*3000/4000 = 405.
        if (imgW > imgH) {
            viewW = getWindowManager().getDefaultDisplay().getWidth() / 2;
            viewH = viewW * imgH / imgW;
        } else {
            viewH = getWindowManager().getDefaultDisplay().getHeight() / 2;
            viewW = viewH * imgW / imgH;
        }
        int inSampleSize = 1;
        // Continuing, the image halves to 2000x1500. The sample size then rises to 2 (1000x750)
        // and to 4 (500x375). It stops once 500 is no longer above 540, so the decode is about
        // 1000x750.
        if (imgH > viewH || imgW > viewW) {
            imgH = imgH / 2;
            imgW = imgW / 2;
            imgH = imgH / inSampleSize;
            imgW = imgW / inSampleSize;
            while (imgH > viewH && imgW > viewW) {
                inSampleSize *= 2;
                imgH = imgH / 2;
                imgW = imgW / 2;
            }
        }
        try {
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            // Unlike the preview, this matrix only rotates and never scales. Any further fitting
            // is left to the ImageView.
            Matrix matrix = new Matrix();
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // A failed full decode gets the same toast as an undecodable file.
            if (bitmap == null) {
                UiUtils.showToast(this, getString(R.string.file_not_found));
                return null;
            }
            ExifInterface exifInterface = new ExifInterface(path);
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
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            // An EXIF read error returns null without a toast.
            return null;
        }
    }

}
